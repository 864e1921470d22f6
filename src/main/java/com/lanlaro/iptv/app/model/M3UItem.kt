/*
 * Holds one playlist channel. It can be passed between screens as a Parcelable and stored by Room
 * as a favourites row.
 */
package com.lanlaro.iptv.app.model

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One #EXTINF entry of an M3U playlist, and one row of the favourites table.
 */
@Entity(tableName = "favourite_channels")
class M3UItem(
    @ColumnInfo(name = "name") var tvName: String,
    @ColumnInfo(name = "url") var tvURL: String,
    @ColumnInfo(name = "icon") var tvIcon: String = "",
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int = 0
) : Parcelable {

    /**
     * Writes the fields in constructor order, and createFromParcel reads them back in that same
     * order, so adding a field means changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tvName)
        parcel.writeString(tvURL)
        parcel.writeString(tvIcon)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<M3UItem> {
            override fun createFromParcel(parcel: Parcel): M3UItem {
                // The !! holds for parcels written by writeToParcel, which only writes non-null
                // Strings.
                return M3UItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<M3UItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
