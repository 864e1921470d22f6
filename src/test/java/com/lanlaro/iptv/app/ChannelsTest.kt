/*
 * Robolectric tests for ChannelsActivity. They cover the playlist of a tapped category with its
 * logos, search filtering and closing, the up arrow, and the cases where the screen's extra is
 * missing or its playlist never arrives. Host opens the screens and runs the looper until rows
 * appear.
 */
package com.lanlaro.iptv.app

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.lanlaro.iptv.app.model.M3UItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {

    @Test
    fun aRowOpensItsChannelsWithTheirLogos() {
        val grid = Host.channels("News")
        // The title is the category's name followed by " Channels".
        assertEquals("News Channels", (grid.context as ChannelsActivity).supportActionBar!!.title)
        // Rows keep the playlist's order, not alphabetical order.
        assertEquals(listOf("Daily News", "World Report", "Offline News"), Host.names(grid))
        val logo = grid.getChildAt(0).findViewById<ImageView>(R.id.channelLogo)
        // The logo is 64 px square, the launcher icon that stands in for it 48 px.
        assertTrue(Host.waitUntil { (logo.drawable as? BitmapDrawable)?.bitmap?.width == 64 })
    }

    @Test
    fun searchFiltersTheChannelsAndTheUpArrowCloses() {
        val grid = Host.channels("News")
        val channels = grid.context as ChannelsActivity
        val search = Host.find(channels.window.decorView, SearchView::class.java)!!
        search.isIconified = false
        // Lower-case "news" matches "Daily News" and "Offline News" but not "World Report".
        search.setQuery("news", false)
        assertTrue(Host.waitUntil { Host.names(grid) == listOf("Daily News", "Offline News") })
        val close = search.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        // The first click clears the query and the second closes the search. Only then do all
        // three rows come back.
        close.performClick()
        close.performClick()
        assertTrue(Host.waitUntil { Host.names(grid).size == 3 })

        // A RoboMenuItem with the home id stands in for tapping the up arrow.
        channels.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(channels.isFinishing)
    }

    @Test
    fun withoutItsExtraTheScreenClosesWithoutACrash() {
        // Created without the CHANNEL_INFO extra, the activity finishes during create. The destroy
        // after that must not throw either.
        val controller = Robolectric.buildActivity(ChannelsActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun closingSearchBeforeTheChannelsArriveKeepsTheScreen() {
        // The server has no such playlist, so the channels never arrive.
        val intent = Intent().putExtra("CHANNEL_INFO", M3UItem("Missing", "missing.m3u"))
        val channels = Robolectric.buildActivity(ChannelsActivity::class.java, intent).setup().get()
        val search = Host.find(channels.window.decorView, SearchView::class.java)!!
        // Opening and closing search while the list is still empty must neither close the screen
        // nor hide the progress bar.
        search.isIconified = false
        search.isIconified = true
        assertTrue(!channels.isFinishing && channels.findViewById<View>(R.id.progressBar).visibility == View.VISIBLE)
    }
}
