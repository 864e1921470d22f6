package com.lanlaro.iptv.app

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app under Robolectric, its host here, as a launcher would: MainActivity through
 * create, start, resume and visible, then the looper runs until the screen settles and the screen
 * is printed. Not a test (surefire's default names leave it out): README's start command runs it.
 * -Dtaps="Country;Germany" taps the views or drawer items with those texts in turn, as a user
 * would, and follows the screens they open.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        var activity: Activity = Host.launch(MainActivity::class.java)
        settle(activity)
        print(activity)
        for (text in System.getProperty("taps").orEmpty().split(';').filter { it.isNotBlank() }) {
            println("> tap \"$text\"")
            tap(activity, text.trim())
            settle(activity)
            org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity()?.component?.let {
                @Suppress("UNCHECKED_CAST")
                activity = Host.next(activity, Class.forName(it.className) as Class<Activity>)
                settle(activity)
            }
            print(activity)
        }
    }

    private fun tap(activity: Activity, text: String) {
        val menu = activity.findViewById<NavigationView?>(R.id.navigationView)?.menu
        val item = menu?.children?.firstOrNull { it.title.toString() == text }
        if (item != null) {
            menu.performIdentifierAction(item.itemId, 0)
            return
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        val view = dialog?.let { find(it, text) } ?: find(activity.window.decorView, text) ?: error("nothing shows \"$text\"")
        var clickable: View = view
        while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is android.widget.TextView && view.text.toString() == text) return view
        if (view is android.view.ViewGroup) {
            for (child in view.children) find(child, text)?.let { return it }
        }
        return null
    }

    /** Lets the looper run until the screen's texts have stayed the same for half a second. */
    private fun settle(activity: Activity) {
        var last = ""
        var same = 0
        Host.waitUntil {
            val now = Host.texts(activity.window.decorView).toString()
            same = if (now == last) same + 1 else 0
            last = now
            same >= 10
        }
    }

    private fun print(activity: Activity) {
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        println("== ${activity.javaClass.simpleName}: $title" + if (activity.isFinishing) " (closed)" else "")
        activity.findViewById<NavigationView?>(R.id.navigationView)?.menu?.children?.let { items ->
            println("drawer: " + items.joinToString(", ") { it.title.toString() + if (it.isChecked) " (checked)" else "" })
        }
        println("screen: " + Host.texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("dialog: " + Host.texts(it.window!!.decorView).joinToString(" | ")) }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }
}
