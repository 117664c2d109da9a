/*
 * Drives the list screen from the launcher through the access gate, browsing, the tappable path,
 * Back, search and opening files. Each test checks visible views, row names, toasts and started
 * intents. Before every test, storage() rebuilds a fixed tree, and the expected root order apps,
 * Zed, a.txt, b.txt follows from it. All-files access is switched through the shadowed
 * AppOpsManager; tests that never set it still see the list.
 */
package net.pelvivex.filemanager

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The shared application is used both to set app-op modes and to switch on activity resolution
     * checks.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The folder apps holds an empty folder, Device, and readme.txt. b.txt is written before
     * a.txt, so the list must sort by name rather than by creation order.
     */
    @Before
    fun storage() {
        emptyStorage()
        File(storageRoot, "apps/Device").mkdirs()
        File(storageRoot, "apps/readme.txt").writeText("r")
        File(storageRoot, "Zed").mkdirs()
        File(storageRoot, "b.txt").writeText("b")
        File(storageRoot, "a.txt").writeText("a")
    }

    /**
     * Sets the manage-external-storage op for this app's uid: MODE_ALLOWED grants access and
     * MODE_ERRORED denies it.
     */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun Activity.query() = findViewById<SearchView>(R.id.search_view).query.toString()

    /**
     * Passing false sets the text without submitting, so the list filters as it does while typing.
     */
    private fun Activity.search(text: String) = findViewById<SearchView>(R.id.search_view).setQuery(text, false)

    /**
     * Returns "" when the message view is hidden, so one assertion covers both "no message" and
     * its wording.
     */
    private fun Activity.message() = if (visible(R.id.tv_no_files)) text(R.id.tv_no_files) else ""

    // Job 2: the all-files access gate

    @Test
    fun withoutAccessThePromptAsksSettingsAndTheResultOrAResumeReadsTheGrantAgain() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        val controller = openFromLauncher()
        val main = controller.get()
        assertTrue(main.visible(R.id.permission_prompt_layout))
        assertFalse(main.visible(R.id.file_manager_content))

        main.findViewById<View>(R.id.btn_grant_permission).performClick()
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.action)
        assertEquals("package:net.pelvivex.filemanager", asked.dataString)

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // Access is granted before the result arrives, and the result is a cancel; the gate opens
        // anyway, so the screen reads the current grant rather than the result code.
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertFalse(main.visible(R.id.permission_prompt_layout))
        assertEquals(listOf("apps", "Zed", "a.txt", "b.txt"), main.rows())

        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // Access is revoked while the app is away; pause and resume must bring the prompt back.
        controller.pause().resume()
        assertTrue(main.visible(R.id.permission_prompt_layout))
        assertFalse(main.visible(R.id.file_manager_content))
    }

    // Job 3: browse

    @Test
    fun theRootListsFoldersFirstThenFilesByNameIgnoringCaseWithTheirIcons() {
        val main = openFromLauncher().get()
        // apps comes before Zed even though plain string order puts "Z" before "a", which shows
        // the sort ignores case; both folders still come before the files.
        assertEquals(listOf("apps", "Zed", "a.txt", "b.txt"), main.rows())
        // createdFromResId shows which drawable resource each icon was set from.
        val icons = main.rowViews().map { shadowOf(it.findViewById<ImageView>(R.id.iv_file_icon).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.folder, R.drawable.folder, R.drawable.file, R.drawable.file), icons)
        assertEquals("", main.message())
    }

    @Test
    fun anEmptyFolderSaysSoAndOneThatVanishedCannotBeAccessed() {
        val controller = openFromLauncher()
        val main = controller.get()
        main.tap("apps")
        main.tap("Device")
        assertEquals("No files or folders in this directory.", main.message())

        // Deleting the parent of the folder being shown makes the listing fail on resume: the
        // message gives the absolute path, a toast appears and the rows empty.
        File(storageRoot, "apps").deleteRecursively()
        controller.pause().resume()
        assertEquals("Could not access directory: " + File(storageRoot, "apps/Device").absolutePath, main.message())
        assertEquals("Directory does not exist or is not valid.", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), main.rows())
    }

    // Job 4: open a folder

    @Test
    fun tappingAFolderListsItAndClearsTheSearch() {
        val main = openFromLauncher().get()
        // "app" matches only apps; after the tap, the query is empty and the whole folder is
        // listed.
        main.search("app")
        main.tap("apps")
        assertEquals("", main.query())
        assertEquals(listOf("Device", "readme.txt"), main.rows())
    }

    // Job 5: the tappable path

    @Test
    fun thePathShowsEachFolderAndTappingOneListsItAndClearsTheSearch() {
        val main = openFromLauncher().get()
        main.tap("apps")
        main.tap("Device")
        // The root is labelled Device, so the path reads root, apps, Device.
        assertEquals("Device/apps/Device", main.text(R.id.tv_current_path))

        main.search("read")
        val path = main.findViewById<TextView>(R.id.tv_current_path)
        // The test takes spans 0, 1 and 2 to be root, apps and Device, in the order they appear in
        // the text.
        val segments = (path.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        segments[1].onClick(path)
        assertEquals(listOf("Device", "readme.txt"), main.rows())
        assertEquals("", main.query())
        segments[2].onClick(path)
        assertEquals("No files or folders in this directory.", main.message())
        segments[0].onClick(path)
        assertEquals(listOf("apps", "Zed", "a.txt", "b.txt"), main.rows())
    }

    // Job 6: Back

    @Test
    fun backGoesToTheParentClearingTheSearchAndLeavesAtTheRoot() {
        val main = openFromLauncher().get()
        main.tap("apps")
        // "zzz" hides every row; Back must clear it and list the parent.
        main.search("zzz")
        main.onBackPressed()
        assertEquals("", main.query())
        assertEquals(listOf("apps", "Zed", "a.txt", "b.txt"), main.rows())
        assertFalse(main.isFinishing)
        // At the root, Back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // Job 7: search

    @Test
    fun searchFiltersByCaseInsensitiveSubstringAndClearingRestoresTheList() {
        val main = openFromLauncher().get()
        // "TX" matches a.txt and b.txt case-insensitively, and no folder name contains it.
        main.search("TX")
        assertEquals(listOf("a.txt", "b.txt"), main.rows())
        main.search("q")
        assertEquals(emptyList<String>(), main.rows())
        // The no-results message quotes the query, here "q".
        assertEquals("No results found for \"q\".", main.message())
        main.search("")
        assertEquals(listOf("apps", "Zed", "a.txt", "b.txt"), main.rows())
        assertEquals("", main.message())
    }

    // Job 8: open a file

    @Test
    fun tappingAFileViewsItThroughTheProviderWithItsType() {
        File(storageRoot, "x.zzq").writeText("x")
        File(storageRoot, "my notes.txt").writeText("n")
        val main = openFromLauncher().get()
        main.tap("a.txt")
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The expected URI uses the provider authority and puts the file under the provider's
        // external root name.
        assertEquals(Uri.parse("content://net.pelvivex.filemanager.provider/external/a.txt"), view.data)
        assertEquals("text/plain", view.type)
        // The read grant lets the viewing app read the content URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        main.tap("x.zzq")
        assertEquals("*/*", shadowOf(main).nextStartedActivity.type)
        main.tap("my notes.txt")
        assertEquals("text/plain", shadowOf(main).nextStartedActivity.type)
    }

    @Test
    fun aFileNoAppOpensOrOutsideTheProviderShowsTheError() {
        val outside = File.createTempFile("outside", ".txt")
        // The link sits inside storage but points outside it. FileProvider resolves the real path,
        // finds it under no configured root and throws, and the toast shows that exception
        // message.
        Files.createSymbolicLink(File(storageRoot, "link.txt").toPath(), outside.toPath())
        val main = openFromLauncher().get()
        main.tap("link.txt")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not open file: Failed to find configured root"))

        // With checks on, starting an activity that nothing resolves throws. The expected toast is
        // the prefix plus the exception message, which here is the intent's action.
        shadowOf(app).checkActivities(true)
        main.tap("a.txt")
        assertEquals("Could not open file: " + Intent.ACTION_VIEW, ShadowToast.getTextOfLatestToast())
    }
}
