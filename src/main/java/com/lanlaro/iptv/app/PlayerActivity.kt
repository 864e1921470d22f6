/*
 * Plays one IPTV channel, passed in as an M3UItem under the "CHANNEL_DETAILS" intent extra, and
 * lets the user mark it as a favourite or hand its stream to an outside app. onCreate reads the
 * channel and wires the buttons against the DataSource. initializePlayer builds the ExoPlayer,
 * binds it to the PlayerView and passes the stream URI to buildMediaSource, which prepares
 * playback and starts it. On API 24 and up the player lives from onStart to onStop; below that, it
 * lives from onResume to onPause.
 */
package com.lanlaro.iptv.app

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lanlaro.iptv.app.database.DataSource
import com.lanlaro.iptv.app.model.M3UItem

class PlayerActivity : AppCompatActivity() {
    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var dataSource: DataSource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Without a channel there is nothing to show, so the activity closes and onCreate returns
        // before any button listener is set.
        val channelDetails: M3UItem = intent.getParcelableExtra("CHANNEL_DETAILS") ?: run {
            finish()
            return
        }

        dataSource = DataSource(this)
        // This is a var because the favourite button's listener captures it and flips it on each
        // tap. The stored id is loaded only for a channel already saved, so the remove branch has
        // an id to pass.
        var isFavouriteChannel: Boolean = dataSource.isFavoriteChannel(channelDetails)
        if (isFavouriteChannel) {
            setFavouriteIcon(R.drawable.ic_favorite)
            channelDetails.id = dataSource.getChannelId(channelDetails)
        } else {
            setFavouriteIcon(R.drawable.ic_not_favorite)
        }

        findViewById<ImageView>(R.id.btnFavourite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Adding stores the id returned by addToFavouriteChannels in channelDetails.id,
                // which a later tap's remove branch passes to removeFromFavourites.
                if (!isFavouriteChannel) {
                    isFavouriteChannel = true
                    setFavouriteIcon(R.drawable.ic_favorite)
                    channelDetails.id = dataSource.addToFavouriteChannels(channelDetails)
                    Toast.makeText(this@PlayerActivity, "Added to favourite", Toast.LENGTH_SHORT).show()
                } else {
                    isFavouriteChannel = false
                    setFavouriteIcon(R.drawable.ic_not_favorite)
                    dataSource.removeFromFavourites(channelDetails.id)
                    Toast.makeText(this@PlayerActivity, "Removed from favourite", Toast.LENGTH_SHORT).show()
                }
            }
        })

        findViewById<ImageView>(R.id.btnExternalPlayer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(channelDetails.tvURL), "video/*")
                startActivity(intent)
                finish()
            }
        })

        findViewById<TextView>(R.id.channelName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    private fun setFavouriteIcon(resId: Int) {
        findViewById<ImageView>(R.id.btnFavourite)
            .setImageDrawable(ResourcesCompat.getDrawable(resources, resId, null))
    }

    private fun initializePlayer() {
        val channelDetails: M3UItem = intent.getParcelableExtra("CHANNEL_DETAILS") ?: run {
            finish()
            return
        }

        val channelName: TextView = findViewById(R.id.channelName)
        channelName.text = channelDetails.tvName

        val trackSelector = DefaultTrackSelector(this)
        // Limits the video tracks the player may select to standard definition, so
        // higher-resolution variants in a stream are not picked.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd())
        exoPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()

        val playerView: PlayerView = findViewById(R.id.playerView)
        playerView.player = exoPlayer
        exoPlayer?.addListener(object : Player.EventListener{
            override fun onIsPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The screen stays on only while playback is wanted and the player is buffering or
                // ready. For example, pausing sets playWhenReady to false and lets the screen
                // sleep, but leaves the spinner as it was.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                    findViewById<PlayerView>(R.id.playerView).keepScreenOn = false
                } else {
                    findViewById<PlayerView>(R.id.playerView).keepScreenOn = true
                    if (playbackState == Player.STATE_BUFFERING) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    } else if (playbackState == Player.STATE_READY) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                }
            }

            // On any playback error the spinner is hidden, the error text is shown, and the video
            // surface is detached from the player.
            override fun onPlayerError(error: ExoPlaybackException) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.errorMessage).visibility = View.VISIBLE
                exoPlayer?.clearVideoSurface()
            }

        })

        // Shows and hides the overlay layout together with the player controls by copying their
        // visibility value.
        findViewById<PlayerView>(R.id.playerView).setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                findViewById<RelativeLayout>(R.id.layoutContainer).visibility = visibility
            }
        })

        val mediaUrl = Uri.parse(channelDetails.tvURL)
        buildMediaSource(mediaUrl)
    }

    private fun buildMediaSource(mediaUrl: Uri) {
        // inferContentType looks at the URI's extension, so a URL ending in .m3u8 takes the HLS
        // branch, and anything else, such as a .mp4 link, is read as a progressive stream.
        val type: Int = Util.inferContentType(mediaUrl)
        val dataSourceFactory: com.google.android.exoplayer2.upstream.DataSource.Factory = DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)))
        val mediaSource: MediaSource = when (type) {
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUrl)
            else -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUrl)
        }

        // Setting playWhenReady to true starts playback as soon as enough data is buffered.
        exoPlayer?.prepare(mediaSource)
        exoPlayer?.playWhenReady = true
    }

    private fun pausePlayer() {
        exoPlayer?.playWhenReady = false
    }

    private fun resumePlayer() {
        exoPlayer?.playWhenReady = true
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, and lays out content as if
     * the bars were absent so the video keeps its place when they reappear on a swipe.
     */
    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        findViewById<PlayerView>(R.id.playerView).systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun releasePlayer() {
        if (exoPlayer != null) {
            val playerView: PlayerView = findViewById(R.id.playerView)
            playerView.player = null
            exoPlayer?.release()
            // Clearing the field lets onStart, or the null check in onResume, build a fresh player.
            exoPlayer = null
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // Below API 24 this is where the player is built. On later versions it runs only when no
        // player exists after onStart.
        if (Util.SDK_INT < Build.VERSION_CODES.N || exoPlayer == null) {
            initializePlayer()
        }
        resumePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Below API 24 the player is also released here, because onResume builds a new one.
        pausePlayer()
        if (Util.SDK_INT < Build.VERSION_CODES.N) releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        pausePlayer()
        // onStart builds a new player on API 24+, so this one is released here.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) releasePlayer()
    }

    override fun onDestroy() {
        // Releases any remaining player and removes the channel extra from this activity's intent
        // before the superclass teardown.
        releasePlayer()
        intent.removeExtra("CHANNEL_DETAILS")
        super.onDestroy()
    }

}
