/*
 * Home screen with three tabs that each download an index playlist: by country, by category or by
 * language. Each tab's click handler shows a spinner, empties the stored list, marks and restyles
 * the chosen tab, sets the adapter's icon mode and asks FileDownloader for the matching m3u file.
 * FileDownloader then calls back onFileDownloaded, which hides the spinner, stores the items in
 * mPlaylist and hands them to ChannelCategoryAdapter. The search menu filters mPlaylist by name.
 * The first onResume after the view is built clicks the category tab, so a list loads without user
 * input.
 */
package com.lanlaro.iptv.app.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.lanlaro.iptv.app.R
import com.lanlaro.iptv.app.adapter.ChannelCategoryAdapter
import com.lanlaro.iptv.app.model.M3UItem
import com.lanlaro.iptv.app.utils.ApiClient
import com.lanlaro.iptv.app.utils.FileDownloader

/**
 * Implementing FileDownloadListener lets this fragment register itself with fileDownloader and
 * receive downloaded lists in onFileDownloaded.
 */
class HomeFragment : Fragment(), FileDownloader.FileDownloadListener {

    private lateinit var categoryAdapter: ChannelCategoryAdapter
    private lateinit var fileDownloader: FileDownloader

    /**
     * showListBy sets all three flags together, so at most one is true, and
     * setSelectedListBackground reads them to choose the styling.
     */
    private var showListByCountry: Boolean = false
    private var showListByCategory: Boolean = false
    private var showListByLanguage: Boolean = false
    /**
     * Set to true in every onViewCreated and cleared by onResume, so the automatic category load
     * runs once for each new view.
     */
    private var firstTimeEnter: Boolean = false


    /**
     * Loaded once in onViewCreated; left, center and right match the positions of the country,
     * category and language tabs.
     */
    private var selectedLeftDrawable: Drawable? = null
    private var selectedCenterDrawable: Drawable? = null
    private var selectedRightDrawable: Drawable? = null

    private var unselectedLeftDrawable: Drawable? = null
    private var unselectedCenterDrawable: Drawable? = null
    private var unselectedRightDrawable: Drawable? = null

    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0

    /**
     * Holds the full last downloaded list; search filters from it and closing search restores it,
     * while the adapter may show a filtered subset.
     */
    private var mPlaylist = mutableListOf<M3UItem>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without this call onCreateOptionsMenu is not invoked, and the search box never appears.
        setHasOptionsMenu(true)

        selectedLeftDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_selected_left,null)
        selectedCenterDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_selected_center,null)
        selectedRightDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_selected_right,null)

        unselectedLeftDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_unselected_left,null)
        unselectedCenterDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_unselected_center,null)
        unselectedRightDrawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_channels_category_unselected_right,null)

        selectedTextColor = ResourcesCompat.getColor(resources,R.color.colorWhite,null)
        unselectedTextColor = ResourcesCompat.getColor(resources,R.color.colorPrimaryText,null)

        firstTimeEnter = true

        fileDownloader = FileDownloader(requireContext())
        fileDownloader.setFileDownloadListener(this)

        // Starts empty; resetChannelsList replaces its contents once a download or a search
        // produces items.
        categoryAdapter = ChannelCategoryAdapter(emptyList())
        requireView().findViewById<RecyclerView>(R.id.categoryList).addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        requireView().findViewById<RecyclerView>(R.id.categoryList).adapter = categoryAdapter

        // showListBy must run before setSelectedListBackground, which reads the flags it sets; the
        // download starts last, after the spinner is visible. The country tab turns default icons
        // off, while the category and language tabs turn them on.
        requireView().findViewById<TextView>(R.id.channelsCountry).setOnClickListener {
            resetPlaylist()
            showListBy(R.id.channelsCountry)
            setSelectedListBackground()
            categoryAdapter.setDefaultIconDisplay(false)
            // All three tabs use the same base URL and differ only in the file name passed.
            fileDownloader.getIPTVFile(ApiClient.IPTV_INDEX_URL, "country.m3u")
        }

        requireView().findViewById<TextView>(R.id.channelsCategory).setOnClickListener {
            resetPlaylist()
            showListBy(R.id.channelsCategory)
            setSelectedListBackground()
            categoryAdapter.setDefaultIconDisplay(true)
            fileDownloader.getIPTVFile(ApiClient.IPTV_INDEX_URL, "category.m3u")
        }

        requireView().findViewById<TextView>(R.id.channelsLanguage).setOnClickListener {
            resetPlaylist()
            showListBy(R.id.channelsLanguage)
            setSelectedListBackground()
            categoryAdapter.setDefaultIconDisplay(true)
            fileDownloader.getIPTVFile(ApiClient.IPTV_INDEX_URL, "language.m3u")
        }
    }

    /**
     * Clearing mPlaylist here means a search typed while a download is running matches nothing,
     * because onQueryTextChange skips an empty list.
     */
    private fun resetPlaylist(){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.categoryList).visibility = View.GONE
        if(mPlaylist.isNotEmpty()) mPlaylist.clear()
    }

    /**
     * Example: reference = R.id.channelsCategory gives country false, category true and language
     * false.
     */
    private fun showListBy(reference: Int) {
        showListByCountry = reference == R.id.channelsCountry
        showListByCategory = reference == R.id.channelsCategory
        showListByLanguage = reference == R.id.channelsLanguage
    }

    private fun setSelectedListBackground() {
        // The first true flag wins; if none is true, no tab's look changes. The chosen tab gets
        // the selected shape for its position and white text, and the other two get unselected
        // shapes and primary text color.
        when {
            showListByCountry -> {
                requireView().findViewById<TextView>(R.id.channelsCountry).background = selectedLeftDrawable
                requireView().findViewById<TextView>(R.id.channelsCountry).setTextColor(selectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsCategory).background = unselectedCenterDrawable
                requireView().findViewById<TextView>(R.id.channelsCategory).setTextColor(unselectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsLanguage).background = unselectedRightDrawable
                requireView().findViewById<TextView>(R.id.channelsLanguage).setTextColor(unselectedTextColor)
            }
            showListByCategory -> {
                requireView().findViewById<TextView>(R.id.channelsCountry).background = unselectedLeftDrawable
                requireView().findViewById<TextView>(R.id.channelsCountry).setTextColor(unselectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsCategory).background = selectedCenterDrawable
                requireView().findViewById<TextView>(R.id.channelsCategory).setTextColor(selectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsLanguage).background = unselectedRightDrawable
                requireView().findViewById<TextView>(R.id.channelsLanguage).setTextColor(unselectedTextColor)
            }
            showListByLanguage -> {
                requireView().findViewById<TextView>(R.id.channelsCountry).background = unselectedLeftDrawable
                requireView().findViewById<TextView>(R.id.channelsCountry).setTextColor(unselectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsCategory).background = unselectedCenterDrawable
                requireView().findViewById<TextView>(R.id.channelsCategory).setTextColor(unselectedTextColor)
                requireView().findViewById<TextView>(R.id.channelsLanguage).background = selectedRightDrawable
                requireView().findViewById<TextView>(R.id.channelsLanguage).setTextColor(selectedTextColor)
            }
        }
    }

    /**
     * Shows the list again and replaces both the stored copy and the adapter contents with the new
     * download.
     */
    override fun onFileDownloaded(playlist: ArrayList<M3UItem>) {
        // A list that arrives after the user has left Home has no view to fill.
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.categoryList).visibility = View.VISIBLE
        // Clearing before addAll keeps only the newest download in mPlaylist, even if an earlier
        // list was still stored.
        if(mPlaylist.isNotEmpty()) mPlaylist.clear()
        mPlaylist.addAll(playlist)
        categoryAdapter.resetChannelsList(playlist)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes any items already in the menu, so only the items from search_menu
        // remain.
        menu.clear()
        inflater.inflate(R.menu.search_menu, menu)
        val search = menu.findItem(R.id.action_search)
        // The cast assumes action_search declares a SearchView as its action view.
        val searchView = search.actionView as SearchView
        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to SearchView's default behavior.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Matching is a case-insensitive substring test on tvName; for example "news"
                // matches "World News HD". Empty text does not reset the adapter, so the last
                // filtered list stays until the close listener runs.
                if (newText.isNullOrEmpty().not() && mPlaylist.isNotEmpty()) {
                    val filteredList = mutableListOf<M3UItem>()
                    for (item in mPlaylist) {
                        if (item.tvName.contains(newText!!,true)) {
                            filteredList.add(item)
                        }
                    }
                    categoryAdapter.resetChannelsList(filteredList)
                }
                return false
            }
        })

        // Restores the full stored list when search is closed; returning false lets SearchView
        // carry out its normal close.
        searchView.setOnCloseListener {
            categoryAdapter.resetChannelsList(mPlaylist)
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the click, so later resumes on the same view do not download
        // again.
        if(firstTimeEnter) {
            firstTimeEnter = false
            requireView().findViewById<TextView>(R.id.channelsCategory).performClick()
        }
    }

}
