/*
 * Serves as the entry screen. onCreate asks the User Messaging Platform for updated consent
 * information. If a consent form is available, loadForm() loads it and shows it only while consent
 * status is REQUIRED. After each dismissal, loadForm() runs again, so the form keeps returning
 * until the status changes. A banner ad loads at once, and the start button moves on to
 * MainActivity.
 */
package com.dorvafen.fast.keyboard

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class StartActivity : AppCompatActivity() {
    internal lateinit var start:ImageView
    internal lateinit var admain:AdView
    internal lateinit var adRequest:AdRequest
    private var consentForm: ConsentForm? = null
    private var consentInformation: ConsentInformation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Both callbacks run later. The first loads the form only when one is available. The
        // second drops errors, and the screen stays usable.
        consentInformation?.requestConsentInfoUpdate(
            this,
            params,
            {
                if (consentInformation!!.isConsentFormAvailable) {
                    loadForm()
                }
            },
            {
                // Update errors are ignored.
            })
        admain = findViewById(R.id.admain)
        admain.loadAd(AdRequest.Builder().build())
        start = findViewById(R.id.start)
        start.setOnClickListener{
            startActivity(Intent(this,MainActivity::class.java))
            // finish() takes this screen off the back stack, so pressing back in MainActivity does
            // not return here.
            finish()
        }
    }

    fun loadForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                this.consentForm = consentForm
                // The form is shown only while consent is REQUIRED. Reloading on dismissal shows
                // the form again until that status changes.
                if (consentInformation!!.consentStatus === ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(
                        this
                    ) {
                        // Handle dismissal by reloading form.
                        loadForm()
                    }
                }
            }
        ) { loadAndShowError ->
            // Load errors are ignored.
        }
    }
}
