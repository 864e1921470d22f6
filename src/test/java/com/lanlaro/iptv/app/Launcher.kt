package com.lanlaro.iptv.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AbsListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app under Robolectric, its host here, as a launcher would: MainActivity through
 * create, start, resume and visible, then the looper runs until the screen settles and the screen
 * is printed. Not a test (surefire's default names leave it out): README's start command runs it.
 * -Dtaps="Country;Germany" taps the views or drawer items with those texts in turn, as a user
 * would ("long:" before a text presses it long, "back" presses back), follows the screens they
 * open and prints what they hand to other apps.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        // A stack of the screens opened so far. The last one receives each tap.
        val screens = mutableListOf<Activity>(Host.launch(MainActivity::class.java))
        settle(screens.last())
        print(screens.last())
        // Empty or blank steps, as from a trailing ';', are ignored.
        for (step in System.getProperty("taps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val activity = screens.last()
            println("> $step")
            when {
                step == "back" -> activity.onBackPressed()
                step.startsWith("long:") -> press(activity, step.removePrefix("long:"), long = true)
                else -> press(activity, step, long = false)
            }
            // Settles the screen that was tapped before looking at what it started.
            settle(activity)
            // peek leaves the intent in place, because Host.next below takes it itself.
            val intent = shadowOf(activity).peekNextStartedActivity()
            // An intent with a component names one of the app's activities, which is then built
            // and pushed.
            if (intent?.component != null) {
                @Suppress("UNCHECKED_CAST")
                screens += Host.next(activity, Class.forName(intent.component!!.className) as Class<Activity>)
                settle(screens.last())
            } else if (intent != null) {
                // Other intents, such as the share chooser or a browser link, are only consumed
                // and printed, so the next step's peek does not see them again.
                shadowOf(activity).nextStartedActivity
                // For a chooser, the wrapped SEND intent's text is printed as well.
                val shared = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)
                println("started: " + listOfNotNull(intent.action, intent.dataString, intent.type, intent.`package`, shared).joinToString(" "))
            }
            // Drops screens that finished, such as after back or the up arrow, but always keeps
            // the first, so a closed home screen is printed as "(closed)".
            while (screens.size > 1 && screens.last().isFinishing) screens.removeAt(screens.size - 1)
            print(screens.last())
        }
    }

    /** Presses the drawer item, or else the view (a dialog's first, or a list's row) that shows [text]. */
    private fun press(activity: Activity, text: String, long: Boolean) {
        // Drawer items take precedence over any view that shows the same text.
        val menu = activity.findViewById<NavigationView?>(R.id.navigationView)?.menu
        menu?.children?.firstOrNull { it.title.toString() == text }?.let {
            menu.performIdentifierAction(it.itemId, 0)
            return
        }
        // A showing dialog is searched first, and the activity only when the dialog has no match.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        var view = dialog?.let { find(it, text) } ?: find(activity.window.decorView, text) ?: error("nothing shows \"$text\"")
        // Climbs to the nearest clickable ancestor, for example from a row's label to the row. It
        // stops at a list's direct child, because those rows are clicked through the list.
        while (!view.isClickable && !view.isLongClickable && view.parent is View && view.parent !is AbsListView) view = view.parent as View
        val list = view.parent as? AbsListView
        when {
            long -> view.performLongClick()
            // performItemClick with the row's position and id, so the list's OnItemClickListener
            // fires.
            list != null -> list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
            else -> view.performClick()
        }
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        // && binds before ||, so a view matches as a TextView with that exact text, or as any view
        // with that content description.
        if (view is android.widget.TextView && view.text.toString() == text || view.contentDescription == text) return view
        if (view is android.view.ViewGroup) {
            for (child in view.children) find(child, text)?.let { return it }
        }
        return null
    }

    /** Lets the looper run until the screen's texts have stayed the same for half a second. */
    private fun settle(activity: Activity) {
        // Holds the last snapshot and how many checks in a row have matched it.
        var last = ""
        var same = 0
        Host.waitUntil {
            val now = Host.texts(activity.window.decorView).toString()
            same = if (now == last) same + 1 else 0
            last = now
            // Ten equal checks in a row, 50 ms apart, means 500 ms of looper time without change.
            // After 10 s waitUntil gives up and the screen is printed as it is.
            same >= 10
        }
    }

    private fun print(activity: Activity) {
        // The action bar's title wins, because AppCompat screens set their title there.
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        println("== ${activity.javaClass.simpleName}: $title" + if (activity.isFinishing) " (closed)" else "")
        activity.findViewById<NavigationView?>(R.id.navigationView)?.menu?.children?.let { items ->
            println("drawer: " + items.joinToString(", ") { it.title.toString() + if (it.isChecked) " (checked)" else "" })
        }
        println("screen: " + Host.texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("dialog: " + Host.texts(it.window!!.decorView).joinToString(" | ")) }
        // The latest toast is printed even if an earlier step showed it.
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }
}
