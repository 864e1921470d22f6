/*
 * Robolectric tests for favourites. They cover adding and removing a channel by long-pressing its
 * row or tapping the player's heart, the favourites screen's empty and filled states, and how
 * DataSource matches and deletes rows. Every test starts from an empty table, because the Room
 * database is a singleton kept across tests.
 */
package com.lanlaro.iptv.app

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lanlaro.iptv.app.database.DataSource
import com.lanlaro.iptv.app.database.DbHelper
import com.lanlaro.iptv.app.model.M3UItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its name and URL equal the "World Report" row of the News playlist, so favouriting that row
     * makes this item match.
     */
    private val worldReport = M3UItem("World Report", "https://playlists.example/iptvhub/master/streams/movie.wav")

    @Before
    fun emptyTheDatabase() {
        // The database is a process-wide singleton, so it outlives each test's application.
        DbHelper.getInstance(app).clearAllTables()
    }

    /**
     * Returns the positive button's label before clicking it, so the caller sees which action was
     * offered. It then idles the looper so the database change lands before the assert.
     */
    private fun longPress(grid: RecyclerView, name: String): String {
        Host.row(grid, name).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val action = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val label = action.text.toString()
        action.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return label
    }

    @Test
    fun aLongPressAddsTheChannelThenRemovesIt() {
        val grid = Host.channels("News")
        // The same long press offers Add when the channel is not a favourite and Remove once it
        // is.
        assertEquals("Add", longPress(grid, "World Report"))
        assertTrue(DataSource(app).isFavoriteChannel(worldReport))
        assertEquals("Remove", longPress(grid, "World Report"))
        assertFalse(DataSource(app).isFavoriteChannel(worldReport))
    }

    @Test
    fun thePlayersHeartButtonToggles() {
        val grid = Host.channels("News")
        Host.tap(grid, "World Report")
        val player = Host.next(grid.context as ChannelsActivity, PlayerActivity::class.java)
        val heart = player.findViewById<ImageView>(R.id.btnFavourite)
        // createdFromResId shows which drawable the heart shows. It starts as not-favourite,
        // because the table was emptied.
        assertEquals(R.drawable.ic_not_favorite, shadowOf(heart.drawable).createdFromResId)
        heart.performClick()
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.drawable).createdFromResId)
        assertTrue(DataSource(app).isFavoriteChannel(worldReport))
        heart.performClick()
        assertEquals(R.drawable.ic_not_favorite, shadowOf(heart.drawable).createdFromResId)
        assertFalse(DataSource(app).isFavoriteChannel(worldReport))
    }

    @Test
    fun theFavouritesScreenListsThemByNameOrShowsThereAreNone() {
        val empty = Host.home()
        // Opens the favourites screen through the drawer while the table is empty.
        empty.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.action_favourite, 0)
        assertTrue(Host.waitUntil { empty.findViewById<View>(R.id.noFavourites)?.visibility == View.VISIBLE })

        // Added while the screen shows there are none, as the player in another window would.
        DataSource(app).addToFavouriteChannels(worldReport)
        // Added after World Report but listed before it, so the screen sorts by name and not by
        // insertion order.
        DataSource(app).addToFavouriteChannels(M3UItem("Daily News", "https://playlists.example/iptvhub/master/streams/live.m3u8"))
        assertTrue(Host.waitUntil {
            empty.findViewById<RecyclerView>(R.id.rvChannelsList)?.let { Host.names(it) } == listOf("Daily News", "World Report")
        })
        // Once rows exist, the empty-state view is hidden again.
        assertEquals(View.GONE, empty.findViewById<View>(R.id.noFavourites).visibility)
    }

    @Test
    fun aFavouriteIsMatchedByNameAndUrlTogetherAndRemovedByItsId() {
        val data = DataSource(app)
        data.addToFavouriteChannels(worldReport)
        // Matching needs name and URL together: the same name with another URL does not count.
        assertFalse(data.isFavoriteChannel(M3UItem("World Report", "https://elsewhere.example/movie.wav")))
        assertFalse(data.isFavoriteChannel(M3UItem("Other", worldReport.tvURL)))
        // Removal goes by the row id that getChannelId looks up, not by the item itself.
        data.removeFromFavourites(data.getChannelId(worldReport))
        assertFalse(data.isFavoriteChannel(worldReport))
    }
}
