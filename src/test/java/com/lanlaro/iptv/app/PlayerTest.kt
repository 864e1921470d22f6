/*
 * Robolectric tests that open channels from the grid Host.channels gives and check the player
 * screen. play taps a channel and builds the PlayerActivity that the grid's ChannelsActivity
 * started. The checks then poll views through visible, since playback settles on its own time. The
 * cases are a playing stream, one the server lacks, a lifecycle trip that must replace the
 * ExoPlayer, the external player button and the default_player preference.
 */
package com.lanlaro.iptv.app

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.lanlaro.iptv.app.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /**
     * The grid's context is cast to ChannelsActivity, so the grid must come from that screen; each
     * call yields a fresh PlayerActivity, letting one grid play several channels in turn.
     */
    private fun play(grid: RecyclerView, name: String): PlayerActivity {
        Host.tap(grid, name)
        return Host.next(grid.context as ChannelsActivity, PlayerActivity::class.java)
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden; an id absent from
     * the layout throws here.
     */
    private fun visible(player: PlayerActivity, id: Int) = player.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aChannelPlaysItsStreamInThePlayer() {
        val grid = Host.channels("News")
        // An HLS stream, a progressive one, and one that the server does not have.
        for (name in listOf("Daily News", "World Report")) {
            val player = play(grid, name)
            assertEquals(name, player.findViewById<TextView>(R.id.channelName).text)
            // waitUntil's answer is asserted, so a condition that never comes true fails the test
            // rather than passing.
            assertTrue(Host.waitUntil { !visible(player, R.id.progressBar) })
            assertTrue(!visible(player, R.id.errorMessage))
        }
        val offline = play(grid, "Offline News")
        assertTrue(Host.waitUntil { visible(offline, R.id.errorMessage) && !visible(offline, R.id.progressBar) })

        offline.findViewById<View>(R.id.channelName).performClick()
        assertTrue(offline.isFinishing)
    }

    @Test
    fun leavingThePlayerAndComingBackReleasesTheOldPlayerAndPlaysAgain() {
        val grid = Host.channels("News")
        Host.tap(grid, "World Report")
        // Built by hand from the started intent, unlike play, so the test holds the controller and
        // can step the lifecycle itself.
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(grid.context as ChannelsActivity).nextStartedActivity).setup()
        val view = screen.get().findViewById<PlayerView>(R.id.playerView)
        val first = view.player!!
        // The short WAV plays through: READY, then ENDED.
        assertTrue(Host.waitUntil { first.playbackState >= Player.STATE_READY })
        screen.pause().stop().start().resume()
        assertEquals(Player.STATE_IDLE, first.playbackState)
        // !== compares references: the view must hold a new player, ready or ended, with
        // playWhenReady set so it starts without a tap.
        assertTrue(Host.waitUntil { view.player !== first && view.player!!.playbackState >= Player.STATE_READY && view.player!!.playWhenReady })
    }

    @Test
    fun theExternalPlayerButtonHandsTheStreamOnAndCloses() {
        val player = play(Host.channels("News"), "World Report")
        player.findViewById<View>(R.id.btnExternalPlayer).performClick()
        val intent = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // StandInServer maps the path after /iptvhub/master/ into its playlists folder, so this
        // URL serves playlists/streams/movie.wav.
        assertEquals("https://playlists.example/iptvhub/master/streams/movie.wav", intent.dataString)
        assertEquals("video/*", intent.type)
        assertTrue(player.isFinishing)
    }

    @Test
    fun theDefaultPlayerOpensTheInstalledEditionOrSaysNoneIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mxtech.videoplayer.pro" })
        // "3" is the value SettingsTest shows as MX Player.
        PrefsManager(app).savePrefs("default_player", "3")
        val grid = Host.channels("News")
        Host.tap(grid, "World Report")
        val intent = shadowOf(grid.context as ChannelsActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.mxtech.videoplayer.pro", intent.`package`)
        assertEquals("https://playlists.example/iptvhub/master/streams/movie.wav", intent.dataString)

        // "4" names a player whose package is never installed here, so the same tap ends in a
        // toast.
        PrefsManager(app).savePrefs("default_player", "4")
        Host.tap(grid, "World Report")
        assertEquals("KM Player is not installed on your device", ShadowToast.getTextOfLatestToast())
    }
}
