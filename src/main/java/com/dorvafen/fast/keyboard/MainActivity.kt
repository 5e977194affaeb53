/*
 * Runs the first setup step: it asks for the microphone permission, shows a banner ad, and gives
 * the user two buttons. One opens a notice dialog that leads to the system input-method settings;
 * the other opens the input-method picker. A Timer started in onCreate runs check() on the UI
 * thread, and onResume runs it directly. Once the package shows up among the enabled input
 * methods, check() opens MainActivity1, finishes, and cancels the timer. The back key opens an
 * exit dialog that loads its own ad from adRequest, so onCreate must have built adRequest first.
 */
package com.dorvafen.fast.keyboard

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dorvafen.fast.keyboard.Setting.Setting

import java.util.Timer
import java.util.TimerTask

class MainActivity : AppCompatActivity() {
    internal lateinit var select_keyboard:ImageView
    internal lateinit var select_inputmethod:Button
    internal var setting: Button? = null
    internal lateinit var admain:AdView
    internal lateinit var adRequest:AdRequest
    
    /**
     * Both timer fields are assigned only in startPolling. onDestroy and check() call
     * timer.cancel(), so they depend on onCreate having reached startPolling().
     */
    internal lateinit var timertask:TimerTask
    internal lateinit var timer:Timer

    internal lateinit var mainlayout:RelativeLayout

    companion object{
        var handler:Handler = Handler()

        /**
         * This request code is sent with every RECORD_AUDIO request, so the permission result can
         * be matched to it.
         */
        private val REQUEST_RECORD_AUDIO_PERMISSION_CODE = 1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The permission is requested on every create, before any view is bound.
        requestPermission()
        select_inputmethod = findViewById(R.id.select_inputmethod)
        mainlayout = findViewById(R.id.mainlayout)
        select_keyboard = findViewById(R.id.select_keyboard)
        admain = findViewById(R.id.admain)
        // The banner gets a fresh request of its own. The adRequest field set further down is kept
        // for the exit dialog's ad.
        admain.loadAd(AdRequest.Builder().build())
        select_keyboard.setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Attention!")
            builder.setMessage(
                "Our application do not collect any personal data such as Credit Card Information and Passwords."
                        + " Thanks for installing our keyboard."
            )

            builder.setPositiveButton("OK") { dialogInterface, i ->
                val imeIntent: Intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
                // With NEW_TASK, the settings screen opens in a task of its own.
                imeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(imeIntent)
            }
            builder.setNeutralButton("Cancel") { dialogInterface, i ->
                Toast.makeText(applicationContext, "Thank you", Toast.LENGTH_SHORT).show()
            }
            val dialog:AlertDialog  = builder.create()
            dialog.show()
        }
         // This must be set before exit() can run, because exit() loads it into the dialog's
         // AdView.
         adRequest = AdRequest.Builder().build()
        select_inputmethod.setOnClickListener {

            val inputMethodManager: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showInputMethodPicker()
        }
        // Polling starts last, so the first tick at 100 ms finds every view already bound.
        startPolling()
    }

    override fun onDestroy() {
        // Cancelling again after check() has already cancelled the timer has no effect. This
        // cancel stops any ticks still pending when the activity goes away.
        timer.cancel()
        super.onDestroy()
    }
    // Polls check() on the UI thread every 500 ms
    fun startPolling(){

        timertask = object : TimerTask(){
            override fun run() {
                // TimerTask.run executes on the Timer's background thread. runOnUiThread hands
                // check() to the main thread, where starting activities and finishing are done.
                runOnUiThread(Runnable {
                    check()
                })
            }
        }
        timer = Timer()
        // The first run comes after 100 ms. Later runs repeat with a 500 ms delay measured from
        // the end of each run.
        timer.schedule(timertask,100,500)

    }

    override fun onResume() {
        super.onResume()
        // This picks up the enabled state as soon as the user comes back from the settings screen,
        // without waiting for the next tick.
        check()
    }


    // Moves on once this keyboard shows up among the enabled input methods
    fun check(){
        // The match is a substring search on the list's printed form, so any entry whose text
        // includes packageName counts as enabled.
        val enabledInputMethods: String = (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .enabledInputMethodList.toString()
        // A tick posted before finish() still runs check(); isFinishing keeps it from starting
        // MainActivity1 a second time.
        if (!isFinishing && enabledInputMethods.contains(packageName)) {
            startActivity(Intent(this, MainActivity1::class.java))
            finish()
            // Stops polling.
            timer.cancel()
        }
    }
    fun isMyInputMethodEnabled() {
        // The setting holds a component id of the form "package/service". contains() is true when
        // that id names this package.
        val defaultInputMethod: String = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        if (defaultInputMethod.contains(packageName)) {
            select_inputmethod.background = resources.getDrawable(R.drawable.seletected_btn)
            startActivity(Intent(this, Setting::class.java))
            finish()
            timer.cancel()
        }
    }

    private fun requestPermission() {

        // Explain why the microphone is needed before asking again
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

            Toast.makeText(this, "Requires RECORD_AUDIO permission", Toast.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_RECORD_AUDIO_PERMISSION_CODE
            )

        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_RECORD_AUDIO_PERMISSION_CODE
            )
        }
    }

    override fun onBackPressed() {
        exit()
    }

   internal fun exit(){
        val builder:AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)

        builder.setTitle("Are you Sure you want to Exit?")

        val view:View= layoutInflater.inflate(R.layout.backad,null)

        (view.findViewById<AdView>(R.id.adview_main_back)).loadAd(adRequest)
        builder.setView(view)
         // Yes finishes the activity. No only closes the dialog. Rate Us opens the store page for
         // this package through ACTION_VIEW.
         builder.setPositiveButton("Yes",DialogInterface.OnClickListener { dialog, which ->
             finish()
         })
        .setNegativeButton("No",DialogInterface.OnClickListener { dialog, which ->  })
        .setNeutralButton("Rate Us",DialogInterface.OnClickListener { dialog, which ->
            val uri = "https://play.google.com/store/apps/details?id=" + packageName
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        })

        builder.create()
        builder.show()
    }
}
