package ua.valtavo.ip

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ua.valtavo.ip.activities.HomeActivity

/**
 * The start (README): runs the backend stand-in, launches the LAUNCHER activity as Android would,
 * lets the app run through the splash, then prints the screen it reached with its texts and writes
 * a screenshot to target/screen.png. With -Dthrough=home it then goes through the first-run screens
 * as a new user would (the first choice on each) to Home, and starts the app once more.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = ProcessBuilder("python3", "stubs/backend/server.py", "8089").inheritIO().start()
        try {
            // The backend gets a fixed half-second head start, and nothing checks that it is
            // listening.
            Thread.sleep(500)
            AppDriver.fresh()
            shadowOf(AppDriver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val splash = AppDriver.launch()
            println("Started ${splash.javaClass.simpleName}")
            // If the splash started nothing, its own screen is shown.
            var screen = AppDriver.next(splash) ?: splash
            AppDriver.runUntil(2000)
            show(screen)
            if (System.getProperty("through") == "home") {
                while (screen !is HomeActivity) {
                    screen.findViewById<View>(R.id.cvSurfAnonymously)?.performClick()
                    // firstNotNullOf throws when none of the three buttons is on the screen, which
                    // ends the run.
                    listOf(R.id.btnDone, R.id.cvContinue, R.id.btnPrimary).firstNotNullOf { screen.findViewById<View>(it) }.performClick()
                    AppDriver.runUntil(2000)
                    // A click that started no activity leaves the same screen, which is clicked
                    // again.
                    if (shadowOf(screen).peekNextStartedActivity() == null) continue
                    screen = AppDriver.next(screen)!!
                    show(screen)
                }
                println("Starting the app again")
                show(AppDriver.next(AppDriver.launch())!!)
            }
        } finally {
            backend.destroy()
        }
    }

    private fun show(activity: Activity) {
        println("Reached ${activity.javaClass.simpleName}, showing:")
        fun texts(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) println("  ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
        }
        val root = activity.window.decorView
        texts(root)
        // createBitmap rejects a width or height of zero, which a view that was never laid out
        // has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Each call overwrites the file, so it holds the last screen shown.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
