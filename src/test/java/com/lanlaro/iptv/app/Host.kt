/*
 * Helpers that drive the app under Robolectric the way a device and a user would. launch creates
 * the manifest's content providers and then the activity. next builds whatever activity another
 * one started. waitUntil advances the main looper and also sleeps for real, so work on other
 * threads, such as network and database calls, can finish. The row helpers read only the rows a
 * RecyclerView has laid out.
 */
package com.lanlaro.iptv.app

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part that a device would do: installs the manifest's content providers, runs the main
 * looper while the stand-in server answers, and starts the activities that the app asks for.
 */
object Host {

    /** Starts the app's process with its providers, then [type] through create, start, resume and visible. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val app = RuntimeEnvironment.getApplication()
        // Creates each provider the package declares, using its ProviderInfo, before any activity
        // runs. orEmpty covers a package with none.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper in 50 ms steps until the condition holds, for 10 s at most. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        // A wall-clock limit, because the looper's clock moves only when idleFor moves it.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Runs tasks that fall due within the next 50 ms of looper time. The condition is
            // checked only after a step, never before the first one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            // Real time for background threads to post their results.
            Thread.sleep(10)
        }
        return false
    }

    /** Takes the activity that [from] started through create, start, resume and visible. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each call takes the next started
        // activity, and throws if there is none.
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the app and waits for the category rows, as a user would before going on. */
    fun home(): MainActivity {
        val main = launch(MainActivity::class.java)
        // check throws IllegalStateException if no rows appear within the wait.
        check(waitUntil { names(main.findViewById(R.id.categoryList)).isNotEmpty() })
        return main
    }

    /** Opens the app, then the channels of the [category] row, and waits for them. */
    fun channels(category: String): RecyclerView {
        val main = home()
        tap(main.findViewById(R.id.categoryList), category)
        val grid = next(main, ChannelsActivity::class.java).findViewById<RecyclerView>(R.id.rvChannelsList)
        check(waitUntil { names(grid).isNotEmpty() })
        return grid
    }

    /** The channel names that [list]'s rows show. */
    fun names(list: RecyclerView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.channelName).text.toString() }

    /** The row of [list] that shows [name]. */
    fun row(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.channelName).text == name }

    /** Taps the row of [list] that shows [name]. */
    fun tap(list: RecyclerView, name: String) {
        row(list, name).performClick()
    }

    /** The first view of [type] under [view]. */
    fun <T : View> find(view: View, type: Class<T>): T? = when {
        // Depth first, checking the view itself before its children, so the outermost match wins.
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** The texts of the visible text views under [view], and [labels] of buttons, in layout order. */
    fun texts(view: View): List<String> = when {
        // Subtrees that are INVISIBLE or GONE are skipped whole, including their children.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so blank fields do not count as screen content.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        // Image buttons appear by their content description in brackets, for example [Favourite].
        view is ImageView && view.contentDescription != null -> listOf("[${view.contentDescription}]")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
