/*
 * Caches one app's info as a Room row keyed by package name, and can be passed between Android
 * components as a Parcelable. Images are stored through ImageConverter as JSON text, and the whole
 * server response can be kept in extraJson. toAppInfo turns a row back into an AppInfo, and the
 * nested AppInfoDao reads and writes the rows.
 */
package com.zenlelix.rocket.tap.app.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import com.zenlelix.rocket.commonlibrary.bean.Image
import com.zenlelix.rocket.commonlibrary.bean.Matchable
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.tap.app.converter.ImageConverter

@Entity(tableName = "AppInfoLocalBean")
@TypeConverters(ImageConverter::class)
class AppInfoLocalBean(
    @PrimaryKey val pkg: String,
    var title: String = "",
    var version: String? = null,
    var lastUpdated: Long = 0L,
    var icon: Image? = null,
    var cover: Image? = null,
    var extraJson: String? = null
) : Parcelable, Matchable {

    fun hasExtraJson(): Boolean = extraJson != null

    /**
     * Prefers the saved JSON when it parses to non-null, else builds from the columns; this
     * mapping undoes the one in AppInfoLocalRepository.saveOrUpdate (banner stored in icon, icon
     * stored in cover), so images return to their original slots.
     */
    fun toAppInfo(): AppInfo {
        val ext = extraJson
        if (ext != null) {
            val info = GsonProvider.getGson().fromJson<AppInfo>(ext, AppInfo::class.java)
            if (info != null) return info
        }
        return AppInfo(
            appId = version,
            rawIdentifier = pkg,
            title = title,
            banner = icon,
            icon = cover,
        )
    }

    /**
     * True only for another AppInfoLocalBean with the same pkg; no other field is compared.
     */
    override fun matches(model: Matchable?): Boolean {
        if (model is AppInfoLocalBean && model.pkg == pkg) return true
        return false
    }

    override fun describeContents(): Int = 0

    /**
     * Field order must stay the same as in createFromParcel, which reads the values back by
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pkg)
        parcel.writeString(title)
        parcel.writeString(version)
        parcel.writeLong(lastUpdated)
        parcel.writeParcelable(icon, flags)
        parcel.writeParcelable(cover, flags)
        parcel.writeString(extraJson)
    }

    companion object CREATOR : Parcelable.Creator<AppInfoLocalBean> {
        override fun createFromParcel(parcel: Parcel): AppInfoLocalBean {
            // The !! reads hold because pkg and title are non-null properties and so are always
            // written as non-null strings.
            return AppInfoLocalBean(
                pkg = parcel.readString()!!,
                title = parcel.readString()!!,
                version = parcel.readString(),
                lastUpdated = parcel.readLong(),
                icon = parcel.readParcelable(AppInfoLocalBean::class.java.classLoader),
                cover = parcel.readParcelable(AppInfoLocalBean::class.java.classLoader),
                extraJson = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AppInfoLocalBean?> {
            return kotlin.arrayOfNulls(size)
        }
    }

    @Dao
    abstract class AppInfoDao {

        /**
         * REPLACE turns insert into an upsert on pkg.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        abstract fun insert(info: AppInfoLocalBean)

        /**
         * Delete and insert run in one transaction, so an exception during the insert rolls back
         * the delete.
         */
        @Transaction
        open fun replaceAll(list: MutableList<AppInfoLocalBean>) {
            deleteAll()
            insertAll(list)
        }

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        abstract fun insertAll(list: MutableList<AppInfoLocalBean>)

        @Query("DELETE FROM `AppInfoLocalBean`")
        abstract fun deleteAll(): Int

        @Query("SELECT * FROM `AppInfoLocalBean`")
        abstract fun getAll(): MutableList<AppInfoLocalBean>

        @Query("SELECT * FROM `AppInfoLocalBean` WHERE `pkg` = :pkg")
        abstract fun getByPackage(pkg: String): AppInfoLocalBean?

        @Query("DELETE FROM `AppInfoLocalBean` WHERE `pkg`=:pkg")
        abstract fun deleteByPackage(pkg: String): Int

        @Update
        abstract fun update(info: AppInfoLocalBean)

        /**
         * The LiveData re-queries when the table changes and holds null while no row matches.
         */
        @Query("SELECT * FROM `AppInfoLocalBean` WHERE `pkg` = :pkg")
        abstract fun observeByPackage(pkg: String): LiveData<AppInfoLocalBean>
    }
}
