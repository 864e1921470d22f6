/*
 * Shows the favourite channels stored through DataSource in a grid whose column count follows the
 * screen width in dp. The Room LiveData of favourites is observed for as long as the view exists.
 * Each emission either refills the ChannelAdapter and shows the grid, or hides the grid and shows
 * the noFavourites view.
 */
package com.lanlaro.iptv.app.fragment

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlaro.iptv.app.R
import com.lanlaro.iptv.app.adapter.ChannelAdapter
import com.lanlaro.iptv.app.database.DataSource
import com.lanlaro.iptv.app.model.M3UItem

class FavouriteFragment : Fragment() {
    private lateinit var observer: Observer<List<M3UItem>>
    private lateinit var favouriteChannels: LiveData<List<M3UItem>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dataSource = DataSource(requireContext())
        // The adapter starts empty, and rows arrive only through the observer below.
        val favouriteChannelsAdapter = ChannelAdapter(requireContext(), listOf())
        val layoutManager = GridLayoutManager(context, calculateSpanCount(), GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvChannelsList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvChannelsList).adapter = favouriteChannelsAdapter
        favouriteChannels = dataSource.getAllFavouriteChannels()
        // A non-empty list replaces the grid contents and shows the grid. A null or empty list
        // hides the grid and shows the noFavourites view instead.
        observer = Observer { favouriteList: List<M3UItem>? ->
            if (!favouriteList.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvChannelsList).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.noFavourites).visibility = View.GONE
                favouriteChannelsAdapter.resetChannelsList(favouriteList)
                favouriteChannelsAdapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvChannelsList).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.noFavourites).visibility = View.VISIBLE
            }
        }
        // This is tied to the view lifecycle, so emissions start once the view is started and stop
        // once it is destroyed.
        favouriteChannels.observe(this.viewLifecycleOwner, observer)
    }

    /**
     * Converts the full display width to dp and maps it to a column count. For 1080 px at density
     * 3.0, dpWidth is 360, which gives 3 columns, and 600 dp gives 5. Anything over 720 dp keeps
     * 7.
     */
    private fun calculateSpanCount(): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val density: Float = resources.displayMetrics.density
        val dpWidth = (displayMetrics.widthPixels / density).toInt()
        var gridWidth = 7
        if (dpWidth in 0..480) {
            gridWidth = 3
        } else if (dpWidth in 481..540) {
            gridWidth = 4
        } else if (dpWidth in 541..640) {
            gridWidth = 5
        } else if (dpWidth in 641..720) {
            gridWidth = 6
        }
        return gridWidth
    }

    override fun onDestroy() {
        // Detaches the observer here in addition to the removal bound to the view lifecycle.
        favouriteChannels.removeObserver(observer)
        super.onDestroy()
    }
}
