/*
 * Declares the Room database that holds M3UItem rows and hands out one shared instance through
 * getInstance.
 */
package com.lanlaro.iptv.app.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.lanlaro.iptv.app.model.M3UItem

@Database(entities = [M3UItem::class], version = 2, exportSchema = false)
abstract class DbHelper : RoomDatabase() {
    abstract fun getFavoriteChannelsDao(): FavouriteChannelsDao

    companion object {
        private var INSTANCE: DbHelper? = null
        private var DATABASE_NAME = "redbox_tv"

        fun getInstance(context: Context): DbHelper {
            // This is reassigned before any build, so the database file is named after the app's
            // package and the initial value is never used.
            DATABASE_NAME = context.packageName
            if (INSTANCE == null) {
                synchronized(DbHelper::class.java) {
                    // Main-thread queries are allowed so the blocking DAO calls can run from UI
                    // code.
                    INSTANCE = Room.databaseBuilder(context, DbHelper::class.java, DATABASE_NAME).allowMainThreadQueries().build()
                }
            }
            return INSTANCE!!
        }
    }
}
