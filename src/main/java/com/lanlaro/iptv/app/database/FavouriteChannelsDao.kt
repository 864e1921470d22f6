/*
 * Declares the Room queries on the favourite_channels table that DataSource uses.
 */
package com.lanlaro.iptv.app.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.lanlaro.iptv.app.model.M3UItem

@Dao
interface FavouriteChannelsDao {
    @Insert
    fun addFavouriteChannel(channel: M3UItem): Long

    /**
     * EXISTS yields 1 when a row has exactly this name and url and 0 otherwise, and DataSource
     * compares the result against 1.
     */
    @Query("SELECT EXISTS (SELECT name FROM favourite_channels " +
            "WHERE name = :name AND url = :url)")
    fun isFavoriteChannel(name: String?, url: String?): Int

    @Query("DELETE FROM favourite_channels WHERE  _id = :id")
    fun removeFavouriteChannel(id: Int)

    @Query("SELECT _id FROM favourite_channels WHERE name = :name AND url = :url")
    fun getChannelId(name: String?, url: String?): Int

    /**
     * The LiveData re-emits the list, sorted by name, whenever the table changes.
     */
    @get:Query("SELECT * FROM favourite_channels ORDER BY name")
    val allFavouriteChannels: LiveData<List<M3UItem>>
}
