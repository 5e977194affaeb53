/*
 * Runs the second setup step: once the keyboard is enabled, it waits for the keyboard to become
 * the default input method. A button opens the system input-method picker. A Timer, plus onResume,
 * runs check() on the UI thread. check() reads the default input-method setting. When that setting
 * names this package, check() opens Setting, finishes, and cancels the timer. onDestroy also
 * cancels the timer, so no ticks remain once the activity is gone.
 */
package com.dorvafen.fast.keyboard

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dorvafen.fast.keyboard.Setting.Setting

import java.util.Timer
import java.util.TimerTask

class MainActivity1 : AppCompatActivity() {
    internal lateinit var select_inputmethod:ImageView
    internal lateinit var admain:AdView
    internal lateinit var adRequest:AdRequest

    internal lateinit var timertask:TimerTask
    /**
     * Assigned in startPolling(). check() and onDestroy cancel it.
     */
    internal lateinit var timer:Timer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main1)
        select_inputmethod = findViewById(R.id.select_inputmethod)
        admain = findViewById(R.id.admain)
        admain.loadAd(AdRequest.Builder().build())
        adRequest = AdRequest.Builder().build()
        select_inputmethod.setOnClickListener { v ->
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showInputMethodPicker()

        }
        // Polling starts after the views are bound. The first tick comes after 100 ms.
        startPolling()
    }


    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
    // Polls check() on the UI thread every 500 ms
    fun startPolling(){

        timertask = object : TimerTask(){
            override fun run() {
                runOnUiThread(Runnable {
                    check()
                })
            }
        }
        timer = Timer()
        timer.schedule(timertask,100,500)

    }
    override fun onResume() {
        super.onResume()
        // Catches a change the user just made in the picker without waiting for the next tick.
        check()
    }

    // Moves on once this keyboard is the default input method
    fun check(){

        // For example, a value of "com.dorvafen.fast.keyboard/.SomeService" contains packageName,
        // so the step ends.
        val defaultInputMethod: String = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        // A tick posted before finish() still runs check(); isFinishing keeps it from starting
        // Setting again.
        if (!isFinishing && defaultInputMethod.contains(packageName)) {
            startActivity(Intent(this, Setting::class.java))
            finish()
            // Stops polling.
            timer.cancel()
        }
    }
}
