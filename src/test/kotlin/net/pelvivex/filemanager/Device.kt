/*
 * Sets up an empty shared storage, starts activities the way the launcher would, and reads the
 * file list the way a person looks at it. Call emptyStorage before opening the app so the list
 * screen reads the new root. openFromLauncher runs the splash, advances the main looper by two
 * seconds so the splash's delayed start fires, and then builds the activity the splash started.
 * The row helpers idle the looper first, so queued list updates are laid out before their views
 * are read.
 */
package net.pelvivex.filemanager

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment

import java.io.File
import java.time.Duration

// The device under Robolectric: its storage, its launcher and what a person sees on the list.

val storageRoot: File get() = Environment.getExternalStorageDirectory()

/**
 * Empties the shared storage, named "0" as on a phone. FileProvider keeps the roots it found for the
 * whole run, so it stays in one place.
 */
fun emptyStorage() {
    // An absolute path pins the folder to the working directory; deleting and then recreating it
    // leaves an empty directory whether or not it existed before.
    val root = File("target/storage/0").absoluteFile
    root.deleteRecursively()
    root.mkdirs()
    // After this, Environment.getExternalStorageDirectory, and so storageRoot, returns this
    // folder; the next line also registers it as an external directory.
    ShadowEnvironment.setExternalStorageDirectory(root.toPath())
    ShadowEnvironment.addExternalDir(root.path)
}

/** Starts the activity that [intent] names, as the system does. */
fun start(intent: Intent): ActivityController<out Activity> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

/** What the launcher starts: the manifest's MAIN/LAUNCHER activity. */
fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().run { packageManager.getLaunchIntentForPackage(packageName)!! }

/**
 * Moves the main looper's clock forward by the given seconds and runs every task that falls due;
 * the default of 0 runs only tasks that are already due.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Taps the app's icon, lets the splash pass and returns the list screen it opens. */
fun openFromLauncher(onSplash: (Activity) -> Unit = {}): ActivityController<out Activity> {
    val splash = start(launcherIntent()).get()
    onSplash(splash)
    idle(2)
    // Takes the intent the splash started and removes it from the queue, so the splash must have
    // started an activity within the two seconds.
    return start(shadowOf(splash).nextStartedActivity)
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * A RecyclerView's children are only the row views that are attached, so only the rows that were
 * laid out are returned, in screen order.
 */
fun Activity.rowViews(): List<View> {
    idle()
    val list = findViewById<RecyclerView>(R.id.recycler_view_files)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun Activity.rows(): List<String> = rowViews().map { it.findViewById<TextView>(R.id.tv_file_name).text.toString() }

/**
 * first throws if no row shows exactly this name.
 */
fun Activity.tap(name: String) = rowViews().first { it.findViewById<TextView>(R.id.tv_file_name).text == name }.performClick()
