/*
 * Prepares two statements against the given RoomDatabase: an insert into the TapTapPosterBean
 * table (ttpid, poster, cover and areaLabel) and a statement that deletes every row of that table.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TapTapPosterRoomDao extends TapTapPosterItem.TapTapPosterDao {

    public TapTapPosterRoomDao(RoomDatabase roomDatabase) {
        new EntityInsertionAdapter<TapTapPosterItem>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `TapTapPosterBean` (`ttpid`,`poster`,`cover`,`areaLabel`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TapTapPosterItem value) {
                stmt.bindLong(1, value.getTaptapID());
                // Each nullable string column is bound with bindNull when its getter returns null,
                // because bindString does not accept null; otherwise the string is stored as is.
                if (value.getPoster() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPoster());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCover());
                }
                if (value.getAreaLabel() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAreaLabel());
                }
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `TapTapPosterBean`";
                return _query;
            }
        };
    }
}
