/*
 * Wraps the favourite-channels DAO from the shared DbHelper instance and matches channels by their
 * tvName and tvURL pair. Every call blocks the caller's thread, except the favourites list, which
 * arrives as LiveData.
 */
package com.lanlaro.iptv.app.database

import android.content.Context

import androidx.lifecycle.LiveData

import com.lanlaro.iptv.app.model.M3UItem

class DataSource(context: Context) {
    private val favouriteChannelsDao: FavouriteChannelsDao = DbHelper.getInstance(context).getFavoriteChannelsDao()

    fun addToFavouriteChannels(channel: M3UItem): Int {
        // Room returns the new row id as a Long, and it is narrowed to Int here.
        return favouriteChannelsDao.addFavouriteChannel(channel).toInt()
    }

    fun isFavoriteChannel(channel: M3UItem): Boolean {
        return (favouriteChannelsDao.isFavoriteChannel(channel.tvName, channel.tvURL) == 1)
    }

    fun removeFromFavourites(channelId: Int) {
        favouriteChannelsDao.removeFavouriteChannel(channelId)
    }

    fun getChannelId(favouriteChannel: M3UItem): Int {
        return favouriteChannelsDao.getChannelId(favouriteChannel.tvName, favouriteChannel.tvURL)
    }

    fun getAllFavouriteChannels(): LiveData<List<M3UItem>> {
        return favouriteChannelsDao.allFavouriteChannels
    }
}
