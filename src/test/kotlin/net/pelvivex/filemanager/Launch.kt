/*
 * Seeds the storage with two folders and a text file before the launch, so the printed rows and
 * list.png show known content. The splash image is taken inside the callback, before
 * openFromLauncher idles past the splash.
 */
package net.pelvivex.filemanager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The start: runs the app from its launcher icon on Robolectric, the stand-in for the device,
 * prints the list screen and saves target/splash.png and target/list.png. Its name keeps it out
 * of the test run; start it with `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        emptyStorage()
        File(storageRoot, "Download").mkdirs()
        File(storageRoot, "Pictures").mkdirs()
        File(storageRoot, "notes.txt").writeText("hello")
        val list = openFromLauncher { save(it, "splash.png") }.get()
        println("Path: " + list.text(R.id.tv_current_path))
        list.rows().forEach { println("  $it") }
        save(list, "list.png")
    }

    /**
     * Idling first runs any layout still queued, so the decor view has its final size before it is
     * drawn.
     */
    private fun save(activity: Activity, name: String) {
        idle()
        val view = activity.window.decorView
        // Drawing into this bitmap gives real pixels only because the class uses native graphics
        // mode; the bitmap is as large as the decor view's laid-out size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect; the file goes into target
        // under the working directory.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/$name")
    }
}
