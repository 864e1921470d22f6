/*
 * Shows the channels of one playlist entry as a searchable grid. onCreate reads the M3UItem passed
 * under CHANNEL_INFO and asks FileDownloader for that entry's playlist. The spinner stays up until
 * the download listener fills mChannelPlaylist and builds the adapter. After that, the search box
 * filters the list by name into the adapter, and closing the search hands the full list back.
 * AdsManager shows a banner from onCreate and follows the pause, resume and destroy callbacks,
 * with a countdown deciding when an interstitial is loaded and shown.
 */
package com.lanlaro.iptv.app

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlaro.iptv.app.adapter.ChannelAdapter
import com.lanlaro.iptv.app.model.M3UItem
import com.lanlaro.iptv.app.utils.AdsManager
import com.lanlaro.iptv.app.utils.FileDownloader

import java.util.ArrayList

class ChannelsActivity : AppCompatActivity() {

    /**
     * Countdown of resumes until the next interstitial; it runs 2, 1, 0 and then starts again at
     * 2.
     */
    private var showAdIn: Int = 2
    private lateinit var adsManager: AdsManager
    private lateinit var adapter: ChannelAdapter
    /**
     * Full downloaded playlist, kept as the source for every search filter and for restoring the
     * grid when the search closes.
     */
    private var mChannelPlaylist:MutableList<M3UItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channels)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Without the selected entry there is nothing to download, so the screen closes before any
        // ads or views are set up.
        val info = intent.getParcelableExtra<M3UItem>("CHANNEL_INFO")
        if (info == null) {
            finish()
            return
        }

        adsManager = AdsManager(this)
        adsManager.loadBannerAds(findViewById(R.id.adContainer))

        supportActionBar?.title = "${info.tvName} Channels"
        val layoutManager = GridLayoutManager(this, calculateSpanCount())
        layoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvChannelsList).layoutManager = layoutManager

        // The spinner shows and the grid hides until the download listener swaps them back.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvChannelsList).visibility = View.GONE

        val fileDownloader = FileDownloader(this)
        fileDownloader.getIPTVFile("https://playlists.example/iptvhub/master/", info.tvURL)
        fileDownloader.setFileDownloadListener(object : FileDownloader.FileDownloadListener {
            override fun onFileDownloaded(playlist: ArrayList<M3UItem>) {
                // Stored in mChannelPlaylist so later queries can filter it and closing the search
                // can restore it.
                mChannelPlaylist.addAll(playlist)
                adapter = ChannelAdapter(this@ChannelsActivity, mChannelPlaylist)
                findViewById<RecyclerView>(R.id.rvChannelsList).adapter = adapter
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvChannelsList).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Picks the column count from the screen's real width in dp, which is the real pixel width
     * divided by the density. For example, 1080 px at density 3.0 gives 360 dp and 3 columns, 1200
     * px at density 2.0 gives 600 dp and 5 columns, and anything past 720 dp gets 7.
     */
    private fun calculateSpanCount():Int {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        val density = resources.displayMetrics.density
        val deviceWidth = (outMetrics.widthPixels/density).toInt()
        return when {
            0 <= deviceWidth && 480 >= deviceWidth -> 3
            481 <= deviceWidth && 540 >= deviceWidth -> 4
            541 <= deviceWidth && 640 >= deviceWidth -> 5
            641 <= deviceWidth && 720 >= deviceWidth -> 6
            else -> 7
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val search = menu?.findItem(R.id.action_search)?.actionView as SearchView
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Nothing is filtered for an empty query or before the playlist has arrived, so
                // the adapter is only touched once the download has set it up.
                if (!newText.isNullOrEmpty() && mChannelPlaylist.isNotEmpty()) {
                    val filteredList: MutableList<M3UItem> = mutableListOf()
                    for (item in mChannelPlaylist) {
                        // Case-insensitive substring match on the channel name, so "news" matches
                        // "World News HD".
                        if (item.tvName.contains(newText, true)) {
                            filteredList.add(item)
                        }
                    }
                    adapter.resetChannelsList(filteredList)
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }
        })
        search.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Before the download has arrived there is no adapter and nothing to restore.
                if (mChannelPlaylist.isNotEmpty()) adapter.resetChannelsList(mChannelPlaylist)
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        adsManager.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adsManager.onResume()
        // Interstitial is loaded one resume ahead and shown every third resume
        if (showAdIn == 1) {
            adsManager.loadInterstitialAd()
        }
        if (showAdIn == 0) {
            showAdIn = 2
            adsManager.showInterstitialAd()
        } else {
            --showAdIn
        }
    }

    override fun onDestroy() {
        // Closed for a missing extra, the screen never set adsManager up.
        if (::adsManager.isInitialized) adsManager.onDestroy()
        intent.removeExtra("CHANNEL_INFO")
        super.onDestroy()
    }
}
