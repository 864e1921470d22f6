/*
 * Robolectric tests for the home screen's list. They cover the three tabs and the lists they load,
 * the country flags, search, and coming back to home. Each test starts from Host.home, so the
 * category rows are already shown. list is looked up once, and the last test finds it again
 * because leaving home removes it.
 */
package com.lanlaro.iptv.app

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lanlaro.iptv.app.model.M3UItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun start() {
        activity = Host.home()
        list = activity.findViewById(R.id.categoryList)
    }

    /**
     * The Category, Country and Language tabs are plain TextViews found by id.
     */
    private fun tab(id: Int) = activity.findViewById<TextView>(id)

    @Test
    fun theCategoryListLoadsOnOpen() {
        // Rows keep the server's order.
        assertEquals(listOf("News", "Music", "Kids"), Host.names(list))
    }

    @Test
    fun countryAndLanguageTabsRestyleTheTabsAndLoadTheirLists() {
        tab(R.id.channelsCountry).performClick()
        assertTrue(Host.waitUntil { Host.names(list) == listOf("Germany", "Guinea", "Japan") })
        val white = activity.getColor(R.color.colorWhite)
        val dark = activity.getColor(R.color.colorPrimaryText)
        // The chosen tab turns white and the other two take the primary text colour.
        assertEquals(listOf(white, dark, dark), listOf(R.id.channelsCountry, R.id.channelsCategory, R.id.channelsLanguage).map { tab(it).currentTextColor })

        tab(R.id.channelsLanguage).performClick()
        assertTrue(Host.waitUntil { Host.names(list) == listOf("English", "Spanish") })
        assertEquals(listOf(dark, dark, white), listOf(R.id.channelsCountry, R.id.channelsCategory, R.id.channelsLanguage).map { tab(it).currentTextColor })
    }

    @Test
    fun aCountryRowGetsTheFlagOfTheCountryWithItsExactName() {
        tab(R.id.channelsCountry).performClick()
        // The country API finds Equatorial Guinea, Guinea and Guinea-Bissau for "Guinea".
        assertTrue(Host.waitUntil { Host.names(list) == listOf("Germany", "Guinea", "Japan") })
        // Row 1 is Guinea, in the order asserted above.
        val logo = list.getChildAt(1).findViewById<ImageView>(R.id.channelLogo)
        // Picasso draws the flag resized to 74 x 64, over the 48 px launcher icon.
        assertTrue(Host.waitUntil { (logo.drawable as? BitmapDrawable)?.bitmap?.width == 74 })
        Host.tap(list, "Guinea")
        // The icon handed to the next screen carries GN, so the flag comes from the country whose
        // name is exactly "Guinea" and not from another match.
        assertEquals("https://www.countryflags.io/GN/flat/64.png",
            shadowOf(activity).nextStartedActivity.getParcelableExtra<M3UItem>("CHANNEL_INFO")!!.tvIcon)
    }

    @Test
    fun searchFiltersTheRowsByNameIgnoringCaseAndClosingRestoresThem() {
        val search = Host.find(activity.window.decorView, SearchView::class.java)!!
        search.isIconified = false
        // Upper-case "MUS" still matches "Music", so filtering ignores case.
        search.setQuery("MUS", false)
        assertTrue(Host.waitUntil { Host.names(list) == listOf("Music") })
        val close = search.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        // The first click clears the query and the second closes the search, restoring all rows.
        close.performClick()
        close.performClick()
        assertTrue(Host.waitUntil { Host.names(list) == listOf("News", "Music", "Kids") })
    }

    @Test
    fun leavingHomeBeforeItsListArrivesAndComingBackShowsTheList() {
        // Starts loading the country list and leaves before it can arrive.
        tab(R.id.channelsCountry).performClick()
        val drawer = activity.findViewById<NavigationView>(R.id.navigationView).menu
        drawer.performIdentifierAction(R.id.action_favourite, 0)
        // The home fragment has left the screen once its list is no longer in the view tree.
        assertTrue(Host.waitUntil { activity.findViewById<View>(R.id.categoryList) == null })
        drawer.performIdentifierAction(R.id.action_home, 0)
        assertTrue(Host.waitUntil {
            // Returning shows the category rows, not the country list that was requested before
            // leaving.
            activity.findViewById<RecyclerView>(R.id.categoryList)?.let { Host.names(it) } == listOf("News", "Music", "Kids")
        })
    }
}
