/*
 * Tests the two-step keyboard setup wizard and KeyboardService under Robolectric. Each test writes
 * the default input method to secure settings and sets the enabled list on the shadow
 * InputMethodManager before bringing an activity up. It then checks which intents, dialogs and
 * toasts follow. Every controller is recorded so that @After tears it down, and helpers idle the
 * main looper so that posted work runs before any assertion.
 */
package com.dorvafen.fast.keyboard

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorvafen.fast.keyboard.Setting.Setting
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WizardTest {
    /**
     * This is the application Robolectric built for the test, and it is shared by every lookup
     * below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The test changes what the wizard sees as enabled through setEnabledInputMethodInfoList.
     */
    private val inputMethods = shadowOf(app.getSystemService(InputMethodManager::class.java))
    // This keyboard as the system finds it through the app's manifest.
    private val keyboard = InputMethodInfo(app, app.packageManager.queryIntentServices(
        Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).single())
    /**
     * This is a keyboard from another package, whose id comes from the package and class names. It
     * is the default unless a test passes keyboard, so this app's keyboard starts out neither
     * default nor, unless added, enabled.
     */
    private val other = InputMethodInfo("com.example.other", "com.example.other.Keyboard", "Other", null)
    /**
     * Each controller is kept so that destroy() can take it down after the test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /**
     * The default input method is written before setup, so the activity already reads it during
     * create and resume.
     */
    private fun <T : Activity> start(type: Class<T>, default: InputMethodInfo = other): T {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, default.id)
        return Robolectric.buildActivity(type).setup().also { started += it }.get()
    }

    /**
     * Every activity started in the test is destroyed, in the order it was started.
     */
    @After
    fun destroy() = started.forEach { it.destroy() }

    // The next activity started, past the system's permission dialog.
    private fun next(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * The cast fails the test if the latest dialog is not an appcompat AlertDialog, and the title
     * is found through appcompat's own title id.
     */
    private fun dialog(title: String): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        return dialog
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // AlertDialog delivers button clicks through a posted message, so without idle the
        // listener would not have run yet.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tick() {
        // The test waits 700 ms of real time and then runs what is queued on the main looper, so a
        // check the activity schedules gets posted and handled.
        Thread.sleep(700)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun stepOneAsksForRecordAudioWithToastWhenRationaleIsDue() {
        val audio = arrayOf(Manifest.permission.RECORD_AUDIO)
        // On a first launch with no rationale due, the activity requests RECORD_AUDIO and shows no
        // toast.
        assertArrayEquals(audio, shadowOf(start(MainActivity::class.java)).lastRequestedPermission.requestedPermissions)
        assertNull(ShadowToast.getTextOfLatestToast())

        // Once the rationale is due, a fresh launch makes the same request and adds the toast.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(audio[0], true)
        assertArrayEquals(audio, shadowOf(start(MainActivity::class.java)).lastRequestedPermission.requestedPermissions)
        assertEquals("Requires RECORD_AUDIO permission", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectKeyboardOpensInputMethodSettingsOnOkAndThanksOnCancel() {
        val activity = start(MainActivity::class.java)
        activity.findViewById<View>(R.id.select_keyboard).performClick()
        press(dialog("Attention!"), DialogInterface.BUTTON_POSITIVE)
        val settings = next(activity)!!
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.action)
        // assertEquals on the whole flags value means NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.flags)

        activity.findViewById<View>(R.id.select_keyboard).performClick()
        press(dialog("Attention!"), DialogInterface.BUTTON_NEUTRAL)
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stepOneMovesOnOnceThisKeyboardIsEnabledAndStopsPolling() {
        // Only the other keyboard is enabled, so a tick must start nothing.
        inputMethods.setEnabledInputMethodInfoList(listOf(other))
        val activity = start(MainActivity::class.java)
        tick()
        assertNull(next(activity))
        assertFalse(activity.isFinishing)

        // Adding this keyboard lets the next tick start step two. A third tick starting nothing
        // shows the polling has stopped.
        inputMethods.setEnabledInputMethodInfoList(listOf(other, keyboard))
        tick()
        assertEquals(MainActivity1::class.java.name, next(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
        tick()
        assertNull(next(activity))
    }

    @Test
    fun tickQueuedBeforeResumeStartsNoSecondStep() {
        // Both steps are checked: the condition turns true while the activity is up, and a tick is
        // queued by the sleep without being run.
        for (type in listOf(MainActivity::class.java, MainActivity1::class.java)) {
            inputMethods.setEnabledInputMethodInfoList(listOf(other))
            val activity = start(type)
            inputMethods.setEnabledInputMethodInfoList(listOf(keyboard))
            Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.id)
            Thread.sleep(700)
            // Resuming finds the condition met and moves on once. The queued tick, idled
            // afterwards, must not start a second activity.
            started.last().pause().resume()
            assertNotNull(next(activity))
            tick()
            assertNull(next(activity))
        }
    }

    @Test
    fun defaultKeyboardMarksInputMethodButtonAndOpensSetting() {
        // With this keyboard already the default, step one marks the button and goes straight to
        // Setting.
        val activity = start(MainActivity::class.java, keyboard)
        activity.isMyInputMethodEnabled()
        val background = activity.findViewById<View>(R.id.select_inputmethod).background
        // createdFromResId records which resource the background drawable was inflated from.
        assertEquals(R.drawable.seletected_btn, shadowOf(background).createdFromResId)
        assertEquals(Setting::class.java.name, next(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAsksToExitWithAdAndRatesOrFinishes() {
        val activity = start(MainActivity::class.java)
        activity.onBackPressed()
        val exit = dialog("Are you Sure you want to Exit?")
        assertNotNull(exit.findViewById<AdView>(R.id.adview_main_back))
        // The negative button only closes the dialog.
        press(exit, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        press(dialog("Are you Sure you want to Exit?"), DialogInterface.BUTTON_NEUTRAL)
        val store = next(activity)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The neutral button opens the store page for this app's package and leaves the activity
        // running, so back can be pressed again.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName), store.data)

        activity.onBackPressed()
        press(dialog("Are you Sure you want to Exit?"), DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stepTwoOpensSettingOnceThisKeyboardIsDefault() {
        // While the other keyboard is the default, step two stays open and starts nothing.
        val waiting = start(MainActivity1::class.java)
        assertNull(next(waiting))
        assertFalse(waiting.isFinishing)

        val done = start(MainActivity1::class.java, keyboard)
        assertEquals(Setting::class.java.name, next(done)!!.component!!.className)
        assertTrue(done.isFinishing)
    }

    @Test
    fun keyboardTypesTheTappedKey() {
        // This confirms that the service found through the manifest belongs to this app.
        assertEquals(app.packageName, keyboard.packageName)
        val service = Robolectric.setupService(KeyboardService::class.java)
        val field = EditText(app)
        (service.onCreateInputMethodInterface() as InputMethod)
            .startInput(field.onCreateInputConnection(EditorInfo()), EditorInfo())
        val view = service.onCreateInputView() as KeyboardView
        // The view is placed in a resumed activity's window, so it is attached when it is touched.
        start(Setting::class.java).setContentView(view)
        val key = view.keyboard.keys[0]
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            // A tap is a down and then an up at the key's centre, and KeyboardView sends the key
            // on the up.
            view.onTouchEvent(MotionEvent.obtain(time, time, action, key.x + key.width / 2f, key.y + key.height / 2f, 0))
        }
        // The first key of the layout is expected to type q into the bound field.
        assertEquals("q", field.text.toString())
    }
}
