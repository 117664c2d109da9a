/*
 * Checks the splash timing one second at a time. After one second, nothing has started and the
 * splash stays open. After the second second, the list activity has been started and the splash is
 * finishing.
 */
package net.pelvivex.filemanager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherShowsSplashThenStartsListAfterTwoSecondsAndFinishes() {
        val splash = start(launcherIntent()).get()
        assertTrue(splash is SplashActivity)
        assertNotNull(splash.findViewById(R.id.splash_logo))
        idle(1)
        // peek leaves the intent queued, so the later nextStartedActivity still finds it.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        idle(1)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
