/*
 * Checks the start screen under Robolectric. Bringing the activity up runs the consent flow, which
 * must end with consent OBTAINED. A click on the start view then has to launch MainActivity and
 * finish the start screen.
 */
package com.dorvafen.fast.keyboard

import android.view.View
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    @Test
    fun showsConsentFormWhileRequiredThenStartOpensStepOne() {
        // setupActivity drives create, start and resume, so the consent flow has finished before
        // the status is read.
        val activity = Robolectric.setupActivity(StartActivity::class.java)
        // Only the form's showing obtains consent; showing it again once obtained would not end.
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)

        activity.findViewById<View>(R.id.start).performClick()
        // The shadow hands back the last intent the activity started, and the !! fails the test if
        // that intent names no component.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
