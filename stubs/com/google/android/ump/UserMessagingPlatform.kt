// Stand-in for Google's User Messaging Platform (consent), which no registry here serves. It acts
// as a first run that needs consent, with no network: after an update consent is REQUIRED and a
// form is available; showing the form records consent as OBTAINED, then reports its dismissal.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    enum class ConsentStatus { UNKNOWN, REQUIRED, OBTAINED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    var consentStatus = ConsentStatus.UNKNOWN
        internal set
    // The update is what finds the form, so it is there once a status is known.
    val isConsentFormAvailable get() = consentStatus != ConsentStatus.UNKNOWN

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        if (consentStatus == ConsentStatus.UNKNOWN) consentStatus = ConsentStatus.REQUIRED
        onSuccess.onConsentInfoUpdateSuccess()
    }
}

class ConsentForm internal constructor(private val information: ConsentInformation) {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }

    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        information.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        onDismissed.onConsentFormDismissed(null)
    }
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }

    fun getConsentInformation(context: Context) = consentInformation

    fun loadConsentForm(
        context: Context,
        onLoaded: OnConsentFormLoadSuccessListener,
        onError: OnConsentFormLoadFailureListener
    ) = onLoaded.onConsentFormLoadSuccess(ConsentForm(consentInformation))
}
