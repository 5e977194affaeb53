/*
 * Supplies an input method whose view is a KeyboardView built from the keyboard XML layout, with
 * the service as its listener. Each key is committed as one character to the field bound to the
 * service, and every other keyboard event is ignored.
 */
package com.dorvafen.fast.keyboard

import android.inputmethodservice.InputMethodService
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View

// The keyboard that the setup wizard has the user enable and select: each key types its character.
class KeyboardService : InputMethodService(), KeyboardView.OnKeyboardActionListener {
    override fun onCreateInputView(): View {
        val view = KeyboardView(this, null)
        view.keyboard = Keyboard(this, R.xml.keyboard)
        // Without this listener, taps reach no onKey and nothing is typed.
        view.setOnKeyboardActionListener(this)
        return view
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        // The primary code is taken as one UTF-16 char, and cursor position 1 leaves the cursor
        // after it. When no field is bound the connection is null, and the key is dropped.
        currentInputConnection?.commitText(primaryCode.toChar().toString(), 1)
    }

    override fun onPress(primaryCode: Int) {}
    override fun onRelease(primaryCode: Int) {}
    override fun onText(text: CharSequence?) {}
    override fun swipeLeft() {}
    override fun swipeRight() {}
    override fun swipeDown() {}
    override fun swipeUp() {}
}
