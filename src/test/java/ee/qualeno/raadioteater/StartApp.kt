/*
 * Launches MainActivity through Host, waits until the home list's adapter has items and idles one
 * more second. Then, for the activity window and any dialog window, it prints every visible text
 * and draws the window into a PNG file under target/. texts walks the view tree depth first, skips
 * views that are not shown or have no visible area, and drops blank texts.
 */
package ee.qualeno.raadioteater

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ee.qualeno.raadioteater.fragment.HomeFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: runs the app as Android starts it, against the API stand-in, prints the
 * texts on screen and saves each window as a PNG under target/. Not part of the test run.
 */
@RunWith(ProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
class StartApp {
    @Test
    fun run() {
        println("API stand-in: ${Host.api.url()}")
        val activity = Host.launch().get()
        Host.idleUntil {
            val home = Host.shown(activity.supportFragmentManager) as? HomeFragment
            (home?.view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter?.itemCount ?: 0) > 0
        }
        Host.idle(1000)
        show("activity", activity.window.decorView)
        Host.dialog(activity.supportFragmentManager)?.dialog?.window?.let { show("dialog", it.decorView) }
    }

    private fun show(name: String, root: View) {
        println("== $name")
        texts(root).forEach { println(it) }
        // The bitmap takes the root's laid-out size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(saved ${file.path})")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or fully clipped subtrees contribute nothing, so the printout matches what is on
        // screen.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @org.junit.BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }
}
