/*
 * Reads game records from a Room database by joining a base game table with extension, time and,
 * in most queries, TapTap poster tables, and maps each joined row into a GameBean. Each query
 * method builds or fixes its SQL, binds arguments into a pooled RoomSQLiteQuery, runs it through
 * DBUtil.query, looks up every needed column index by name, then walks the cursor. JSON text
 * columns are decoded through three converter instances that all methods share. The two LiveData
 * methods hand the query to a Callable that Room re-runs whenever a listed table changes, so their
 * statement is released only when that Callable is finalized. The blocking methods release their
 * statement in a finally block right after the cursor closes.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter;
import com.zenlelix.rocket.commonlibrary.bean.converter.GameDownloadBeanConverter;
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements GameBean.GameBeanDao over one RoomDatabase handle. It keeps no per-query state in
 * fields, so each method call acquires its own statement and cursor, and one instance can serve
 * repeated calls for as long as the database it was given stays usable.
 */
public final class GameDaoImpl implements GameBean.GameBeanDao {
    /**
     * Database that every query runs against and whose invalidation tracker drives the two
     * LiveData queries; it is supplied once in the constructor and never reassigned.
     */
    private final RoomDatabase __db;

    /**
     * Decodes the keyword and packageHide text columns into string lists. One instance is shared
     * by every query method and by both columns.
     */
    private final StringListConverter2 stringListConverter = new StringListConverter2();

    /**
     * Decodes the packageChannel text column into a list of BoosterGameChannel for each row read.
     */
    private final BoosterChannelListConverter channelConverter = new BoosterChannelListConverter();

    /**
     * Decodes the download text column into a GameDownloadBean. getUserGameById never calls it,
     * because that query does not read the download column.
     */
    private final GameDownloadBeanConverter downloadConverter = new GameDownloadBeanConverter();

    /**
     * Only stores the database reference; nothing is queried here, so construction does not touch
     * the database.
     */
    public GameDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * Returns an observable list of booster games whose gameId is in ids, each joined with its
     * extension, time and TapTap poster rows. The SQL is assembled at call time because the IN
     * list needs one placeholder per id. The list follows SQLite's row order, not the order of
     * ids. An id with no matching row adds nothing, and a repeated id still matches its row once,
     * because IN is a set test.
     */
    @Override
    public LiveData<List<GameBean>> getLiveByIds(List<Long> ids) {
        // Starts the dynamic SQL in a plain StringBuilder from Room's helper. The fixed prefix,
        // the placeholders and the closing parenthesis must together form exactly one statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        // LEFT JOINs keep a base row even when the extension, time or poster table has no match;
        // the joined columns then read back as NULL. The poster join keys on taptapID, while the
        // other two key on gameId.
        _stringBuilder.append(" FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId in (");
        final int _inputSize = ids.size();
        // Writes one comma-separated ? per element, so ids of [5, null, 9] turn the clause into in
        // (?,?,?), and the closing parenthesis is appended next.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Only the IN list takes arguments, so the bind count equals the number of ids and must
        // match the placeholders written above.
        final int _argCount = 0 + _inputSize;
        // Takes a statement from Room's shared pool, sized for argCount arguments. It goes back to
        // the pool only through the finalize override below, because the LiveData may run the
        // query many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds in list order starting at index 1, since SQLite argument indexes are one-based.
        // For [5, null, 9], index 1 gets 5, index 2 gets NULL and index 3 gets 9.
        for (Long _item : ids) {
            // A null element is bound as SQL NULL. x IN (NULL) is never true in SQL, so that
            // element matches no row, while the other ids still match.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Registers the query with the invalidation tracker for all four joined tables, so a write
        // to any of them makes the LiveData re-run call(). A table missing from this array could
        // change without refreshing observers. The false flag runs each query outside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"BoosterGameBean","BoosterGameExBean","GameTimeBean","TapTapPosterBean"}, false, new Callable<List<GameBean>>() {
            @Override
            public List<GameBean> call() throws Exception {
                // Runs on Room's query executor whenever the LiveData is active and a tracked
                // table changes. The same bound statement is reused on every run, so the ids are
                // fixed at the moment getLiveByIds was called.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run, before the row loop.
                    // CursorUtil throws if a name is absent from the result, so a renamed column
                    // fails the whole query rather than a single row.
                    final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
                    final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
                    final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
                    final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
                    final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
                    final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
                    final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
                    final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
                    final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
                    final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
                    final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
                    final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
                    final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
                    final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
                    final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
                    final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
                    final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfAreaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "areaLabel");
                    // Sized from getCount, which has the cursor count every row before the loop
                    // starts. An empty result gives an empty list, never null.
                    final List<GameBean> _result = new ArrayList<GameBean>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once
                    // and stops after the last.
                    while(_cursor.moveToNext()) {
                        final long _tmpGameId;
                        _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpLargeIconUrl;
                        _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                        final String _tmpSmallIconUrlWebp;
                        _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                        final String _tmpSchemeUrl;
                        _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                        final String _tmpWebPlatform;
                        _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final long _tmpTaptapID;
                        // taptapID is read as a primitive long, so a NULL here comes back as the
                        // cursor's default for NULL, which is zero on Android's SQLite cursor.
                        // Only parentID keeps NULL distinct.
                        _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                        final String _tmpAreaCode;
                        _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                        final String _tmpAreaName;
                        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfKeyword);
                        final List<String> _tmpKeyword;
                        // keyword is stored as text and decoded into a list by the shared
                        // converter. What a NULL or malformed value turns into is decided by
                        // StringListConverter2.fromJson.
                        _tmpKeyword = stringListConverter.fromJson(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                        final List<BoosterGameChannel> _tmpPackageChannel;
                        // packageChannel text is decoded into channel objects. The same raw text
                        // is what getByPackageChannel searches with instr.
                        _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                        final GameDownloadBean _tmpDownload;
                        // download text becomes one GameDownloadBean per row, through the
                        // converter instance that the other booster queries also use.
                        _tmpDownload = downloadConverter.fromJson(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                        final List<String> _tmpPackageHide;
                        // packageHide reuses the keyword converter, since both columns hold string
                        // lists in the same text form.
                        _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final boolean _tmpIsLocal;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                        // Booleans are stored as integers: any non-zero value, such as 1 or 2,
                        // reads as true, and 0 or NULL reads as false.
                        _tmpIsLocal = _tmp_4 != 0;
                        final Long _tmpParentID;
                        // parentID is the only nullable number mapped here. isNull is checked
                        // first, so a missing parent stays null instead of becoming 0, which would
                        // look the same as a stored 0.
                        if (_cursor.isNull(_cursorIndexOfParentID)) {
                            _tmpParentID = null;
                        } else {
                            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                        }
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final long _tmpLocalUpdateTime;
                        _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                        final String _tmpGuidesUrl;
                        _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                        final int _tmpAccelerateTimes;
                        _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                        final long _tmpLikeCount;
                        _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                        final boolean _tmpIsLike;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                        _tmpIsLike = _tmp_5 != 0;
                        final int _tmpRank;
                        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final long _tmpShowCardTime;
                        _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                        final String _tmpPoster;
                        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpAreaLabel;
                        _tmpAreaLabel = _cursor.getString(_cursorIndexOfAreaLabel);
                        final GameBean _item;
                        // Constructor arguments are not in column-read order. guidesUrl, read just
                        // after localUpdateTime, goes last, with poster, cover and areaLabel
                        // before it. When a column is added, this call must follow the GameBean
                        // constructor's parameter order, not the read order.
                        _item = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,_tmpPoster,_tmpCover,_tmpAreaLabel,_tmpGuidesUrl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or a converter
                    // throws. The statement is not released here, because later runs reuse it.
                    _cursor.close();
                }
            }

            // Hands the pooled statement back once the Callable itself is garbage-collected, that
            // is, after the LiveData no longer holds it. Releasing it sooner would let the pool
            // give it to another query while this one can still re-run.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocking lookup of a single user game by gameId, using the same three joins as the booster
     * queries. It returns null when no row matches, and only the first row when several do.
     */
    @Override
    public GameBean getUserGameById(long gid) {
        // The base table here is UserGameBean, joined on its own gameId and taptapID columns. The
        // WHERE clause has a single ? for gid.
        final String _sql = "SELECT * FROM `UserGameBean` LEFT JOIN `BoosterGameExBean` ON UserGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON UserGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON UserGameBean.taptapID=TapTapPosterBean.ttpid WHERE UserGameBean.gameId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // gid is a primitive long, so there is no null branch as in the methods that bind strings.
        _statement.bindLong(_argIndex, gid);
        // Room's check that this blocking query is not issued inside a suspending transaction; it
        // throws before any cursor is opened.
        __db.assertNotSuspendingTransaction();
        // Runs the statement directly on the calling thread, without copying the cursor and
        // without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Names are resolved against the UserGameBean join result. Each must exist there, or
            // the lookup throws before any row is read.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
            final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
            final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
            final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
            // No download or guidesUrl index is resolved in this method, so neither column is read
            // from the user-game result.
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
            final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
            final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfAreaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "areaLabel");
            final GameBean _result;
            // moveToFirst returns false on an empty result, which sends control to the null
            // branch. Any rows after the first are ignored.
            if (_cursor.moveToFirst()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpLargeIconUrl;
                _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                final String _tmpSmallIconUrlWebp;
                _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                final String _tmpSchemeUrl;
                _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                final String _tmpWebPlatform;
                _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKeyword);
                final List<String> _tmpKeyword;
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                final List<BoosterGameChannel> _tmpPackageChannel;
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPackageHide);
                final List<String> _tmpPackageHide;
                _tmpPackageHide = stringListConverter.fromJson(_tmp_2);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final boolean _tmpIsLocal;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_3 != 0;
                final Long _tmpParentID;
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                final int _tmpAccelerateTimes;
                _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                final long _tmpLikeCount;
                _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                final boolean _tmpIsLike;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLike);
                _tmpIsLike = _tmp_4 != 0;
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpShowCardTime;
                _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                final String _tmpPoster;
                _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpAreaLabel;
                _tmpAreaLabel = _cursor.getString(_cursorIndexOfAreaLabel);
                // download and guidesUrl are passed as null, so a GameBean from this method never
                // carries them, whatever the joined rows hold.
                _result = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,null,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,_tmpPoster,_tmpCover,_tmpAreaLabel,null);
            } else {
                // No matching user game: callers receive null rather than an empty bean and must
                // check for it.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, because release returns the
            // statement to Room's pool, where other queries can pick it up.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking lookup of one booster game by gameId, with its extension, time and poster data.
     * Unlike getUserGameById it also reads download and guidesUrl. It returns null when nothing
     * matches.
     */
    @Override
    public GameBean getBoosterGameById(long gid) {
        // Same joins as getLiveByIds, filtered by equality on a single gameId. If the joins
        // produce more than one row for that game, only the first is kept below.
        final String _sql = "SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, gid);
        // Fails fast when called from inside a suspending transaction, where Room does not allow a
        // blocking query.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Looked up before the moveToFirst test, so a missing column throws even when the game
            // does not exist.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
            final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
            final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
            final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
            final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
            final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
            final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
            final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfAreaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "areaLabel");
            final GameBean _result;
            // Only the first row is mapped. With no row the method returns null, so a missing game
            // never throws.
            if (_cursor.moveToFirst()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpLargeIconUrl;
                _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                final String _tmpSmallIconUrlWebp;
                _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                final String _tmpSchemeUrl;
                _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                final String _tmpWebPlatform;
                _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKeyword);
                final List<String> _tmpKeyword;
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                final List<BoosterGameChannel> _tmpPackageChannel;
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                final GameDownloadBean _tmpDownload;
                _tmpDownload = downloadConverter.fromJson(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                final List<String> _tmpPackageHide;
                _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final boolean _tmpIsLocal;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_4 != 0;
                final Long _tmpParentID;
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                final String _tmpGuidesUrl;
                _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                final int _tmpAccelerateTimes;
                _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                final long _tmpLikeCount;
                _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                final boolean _tmpIsLike;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                _tmpIsLike = _tmp_5 != 0;
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpShowCardTime;
                _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                final String _tmpPoster;
                _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpAreaLabel;
                _tmpAreaLabel = _cursor.getString(_cursorIndexOfAreaLabel);
                // Full constructor call including download and guidesUrl, in the same argument
                // order that getLiveByIds uses.
                _result = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,_tmpPoster,_tmpCover,_tmpAreaLabel,_tmpGuidesUrl);
            } else {
                // gid has no row in BoosterGameBean, so there is nothing to map.
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every path, including exceptions from a column lookup or from JSON decoding,
            // so neither the cursor nor the pooled statement is left held.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking call that returns the booster game whose gameId is gid together with every game
     * whose parentID equals gid. The list is empty when neither exists.
     */
    @Override
    public List<GameBean> getByIdOrParentId(long gid) {
        // One OR clause covers both the game and its children. For gid 7, rows with gameId 7 and
        // rows with parentID 7 are returned. With no ORDER BY, their relative order is whatever
        // SQLite yields.
        final String _sql = "SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.gameId = ? OR BoosterGameBean.parentID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The same gid is bound twice because each ? is a separate argument: index 1 feeds the
        // gameId test and index 2 feeds the parentID test.
        _statement.bindLong(_argIndex, gid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, gid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same column set as getBoosterGameById; each name must exist in the joined result, or
            // the lookup throws before any row is read.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
            final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
            final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
            final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
            final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
            final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
            final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
            final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfAreaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "areaLabel");
            // Capacity comes from the row count, so zero rows give an empty list rather than null.
            final List<GameBean> _result = new ArrayList<GameBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpLargeIconUrl;
                _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                final String _tmpSmallIconUrlWebp;
                _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                final String _tmpSchemeUrl;
                _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                final String _tmpWebPlatform;
                _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKeyword);
                final List<String> _tmpKeyword;
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                final List<BoosterGameChannel> _tmpPackageChannel;
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                final GameDownloadBean _tmpDownload;
                _tmpDownload = downloadConverter.fromJson(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                final List<String> _tmpPackageHide;
                _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final boolean _tmpIsLocal;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_4 != 0;
                final Long _tmpParentID;
                // The null check keeps a row without a parent as null. Callers can tell children,
                // whose parentID equals gid, apart from the matched game itself.
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                final String _tmpGuidesUrl;
                _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                final int _tmpAccelerateTimes;
                _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                final long _tmpLikeCount;
                _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                final boolean _tmpIsLike;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                _tmpIsLike = _tmp_5 != 0;
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpShowCardTime;
                _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                final String _tmpPoster;
                _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpAreaLabel;
                _tmpAreaLabel = _cursor.getString(_cursorIndexOfAreaLabel);
                final GameBean _item;
                // Each joined row becomes one GameBean with every mapped column, including the
                // poster fields from the TapTap join.
                _item = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,_tmpPoster,_tmpCover,_tmpAreaLabel,_tmpGuidesUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor first, then the pooled statement, on success and failure alike.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable list of booster games whose areaName equals area, sorted by rank with unranked
     * games last. poster, cover and areaLabel are not fetched, so they are null in every result.
     */
    @Override
    public LiveData<List<GameBean>> getLiveByArea(String area) {
        // coalesce replaces a missing rank with 2147483647, the largest 32-bit int, so games
        // without a rank or without an extension row sort after every ranked one. For ranks 3,
        // NULL and 1, the order is 1, 3, then the NULL one. Ties have no defined order.
        final String _sql = "SELECT *,coalesce(BoosterGameExBean.rank,2147483647) as realRank FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid WHERE BoosterGameBean.areaName = ? ORDER BY realRank ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null area binds SQL NULL. areaName = NULL is never true in SQL, so the list is then
        // empty.
        if (area == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, area);
        }
        // Only the three joined tables are observed. TapTapPosterBean is not joined here, so
        // changes to it do not re-run this query.
        return __db.getInvalidationTracker().createLiveData(new String[]{"BoosterGameBean","BoosterGameExBean","GameTimeBean"}, false, new Callable<List<GameBean>>() {
            @Override
            public List<GameBean> call() throws Exception {
                // Re-executed with the same bound area on every invalidation; a different area
                // needs a new call to getLiveByArea.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The lookup list stops at showCardTime: poster, cover and areaLabel are not
                    // in this result, and the extra realRank column is not read.
                    final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
                    final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
                    final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
                    final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
                    final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
                    final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
                    final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
                    final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
                    final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
                    final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
                    final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
                    final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
                    final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
                    final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
                    final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
                    // rank is read as stored, not as realRank. An unranked game is sorted last,
                    // yet this primitive read gives the cursor's default for NULL, which is zero
                    // on Android's SQLite cursor.
                    final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
                    // Rows arrive already ordered by realRank, and appending them one by one keeps
                    // that order in the list.
                    final List<GameBean> _result = new ArrayList<GameBean>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final long _tmpGameId;
                        _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpLargeIconUrl;
                        _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                        final String _tmpSmallIconUrlWebp;
                        _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                        final String _tmpSchemeUrl;
                        _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                        final String _tmpWebPlatform;
                        _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final long _tmpTaptapID;
                        _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                        final String _tmpAreaCode;
                        _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                        final String _tmpAreaName;
                        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfKeyword);
                        final List<String> _tmpKeyword;
                        _tmpKeyword = stringListConverter.fromJson(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                        final List<BoosterGameChannel> _tmpPackageChannel;
                        _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                        final GameDownloadBean _tmpDownload;
                        _tmpDownload = downloadConverter.fromJson(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                        final List<String> _tmpPackageHide;
                        _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final boolean _tmpIsLocal;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                        _tmpIsLocal = _tmp_4 != 0;
                        final Long _tmpParentID;
                        if (_cursor.isNull(_cursorIndexOfParentID)) {
                            _tmpParentID = null;
                        } else {
                            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                        }
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final long _tmpLocalUpdateTime;
                        _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                        final String _tmpGuidesUrl;
                        _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                        final int _tmpAccelerateTimes;
                        _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                        final long _tmpLikeCount;
                        _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                        final boolean _tmpIsLike;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                        _tmpIsLike = _tmp_5 != 0;
                        final int _tmpRank;
                        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final long _tmpShowCardTime;
                        _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                        final GameBean _item;
                        // poster, cover and areaLabel are passed as null because no poster table
                        // is joined in this query; guidesUrl still goes last.
                        _item = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,null,null,null,_tmpGuidesUrl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the statement only when the Callable is collected, since each invalidation
            // re-runs call() with the same bound statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Only games that have a parent game (parentID > 0).
    @Override
    public List<GameBean> getAll() {
        // Rows with a NULL parentID are excluded as well, because NULL > 0 is not true in SQL.
        // There is no ORDER BY, so the list order is not fixed.
        final String _sql = "SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid LEFT JOIN `TapTapPosterBean` ON BoosterGameBean.taptapID=TapTapPosterBean.ttpid WHERE BoosterGameBean.parentID > 0";
        // Zero arguments: the SQL has no placeholders, so nothing is bound before the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard against this blocking read being run inside a suspending transaction; it
        // runs before the cursor is opened.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Includes the poster columns, since this query joins TapTapPosterBean like the id
            // lookups do.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
            final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
            final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
            final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
            final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
            final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
            final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
            final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfAreaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "areaLabel");
            // Every matching row is held in memory at once, with the capacity taken from the
            // cursor's row count.
            final List<GameBean> _result = new ArrayList<GameBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpLargeIconUrl;
                _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                final String _tmpSmallIconUrlWebp;
                _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                final String _tmpSchemeUrl;
                _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                final String _tmpWebPlatform;
                _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKeyword);
                final List<String> _tmpKeyword;
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                final List<BoosterGameChannel> _tmpPackageChannel;
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                final GameDownloadBean _tmpDownload;
                _tmpDownload = downloadConverter.fromJson(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                final List<String> _tmpPackageHide;
                _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final boolean _tmpIsLocal;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_4 != 0;
                final Long _tmpParentID;
                // Given the WHERE clause, every row reaching this point has a positive parentID,
                // so _tmpParentID is non-null for this method.
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                final String _tmpGuidesUrl;
                _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                final int _tmpAccelerateTimes;
                _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                final long _tmpLikeCount;
                _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                final boolean _tmpIsLike;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                _tmpIsLike = _tmp_5 != 0;
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpShowCardTime;
                _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                final String _tmpPoster;
                _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpAreaLabel;
                _tmpAreaLabel = _cursor.getString(_cursorIndexOfAreaLabel);
                final GameBean _item;
                // Full mapping, with the poster fields from the TapTap join and guidesUrl as the
                // last argument.
                _item = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,_tmpPoster,_tmpCover,_tmpAreaLabel,_tmpGuidesUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor first, then the pooled statement; the finally block also runs when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking search for booster games whose stored packageChannel text contains packageName. The
     * poster table is not joined, so poster, cover and areaLabel are null in the results.
     */
    @Override
    public List<GameBean> getByPackageChannel(String packageName) {
        // instr returns the 1-based position of the argument inside packageChannel, or 0 when it
        // is absent, and WHERE treats any non-zero position as true. The test is on raw text, so
        // an argument of com.a also matches text that contains com.ab.
        final String _sql = "SELECT * FROM `BoosterGameBean` LEFT JOIN `BoosterGameExBean` ON BoosterGameBean.gameId=BoosterGameExBean.id LEFT JOIN `GameTimeBean` ON BoosterGameBean.gameId=GameTimeBean.gtid WHERE instr(BoosterGameBean.packageChannel, ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null packageName binds NULL; instr with a NULL argument yields NULL, so no row
        // matches. A row whose packageChannel is NULL never matches either.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        // Room's check that this blocking query is not run inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Resolved against a result without poster columns, so only the columns up to
            // showCardTime are looked up here.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
            final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
            final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
            final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
            final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
            final int _cursorIndexOfAccelerateTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerateTimes");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
            final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfShowCardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "showCardTime");
            // With no ORDER BY, the list follows whatever order SQLite returns the matches in.
            final List<GameBean> _result = new ArrayList<GameBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpLargeIconUrl;
                _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                final String _tmpSmallIconUrlWebp;
                _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                final String _tmpSchemeUrl;
                _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                final String _tmpWebPlatform;
                _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKeyword);
                final List<String> _tmpKeyword;
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                final List<BoosterGameChannel> _tmpPackageChannel;
                // The channels are decoded from the same text that the instr filter searched, so
                // each result has at least one channel text holding the argument.
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
                final GameDownloadBean _tmpDownload;
                _tmpDownload = downloadConverter.fromJson(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
                final List<String> _tmpPackageHide;
                _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final boolean _tmpIsLocal;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_4 != 0;
                final Long _tmpParentID;
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                final String _tmpGuidesUrl;
                _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
                final int _tmpAccelerateTimes;
                _tmpAccelerateTimes = _cursor.getInt(_cursorIndexOfAccelerateTimes);
                final long _tmpLikeCount;
                _tmpLikeCount = _cursor.getLong(_cursorIndexOfLikeCount);
                final boolean _tmpIsLike;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsLike);
                _tmpIsLike = _tmp_5 != 0;
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpShowCardTime;
                _tmpShowCardTime = _cursor.getLong(_cursorIndexOfShowCardTime);
                final GameBean _item;
                // poster, cover and areaLabel are null because this SQL has no TapTapPosterBean
                // join; guidesUrl is the final argument.
                _item = new GameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpAccelerateTimes,_tmpLikeCount,_tmpIsLike,_tmpRank,_tmpTime,_tmpShowCardTime,null,null,null,_tmpGuidesUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing before releasing means the pooled statement is never returned to the pool
            // while its cursor is still open.
            _cursor.close();
            _statement.release();
        }
    }
}
