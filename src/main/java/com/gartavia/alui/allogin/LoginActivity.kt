/*
 * Login screen: it reads the PIN field, asks AlHomeViewModel to check it, and reacts to that view
 * model's LiveData. An expiry date opens the home screen and closes this one; an expired flag or
 * an error shows a toast, and the loader follows showLoader.
 */
package com.gartavia.alui.allogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.gartavia.alcore.BaseActivity
import com.gartavia.alui.alhome.AlHomeActivity
import com.gartavia.alui.alhome.AlHomeViewModel
import com.gartavia.uae.R

/** Asks for the PIN and opens the home screen once the backend finds it has not expired. */
class LoginActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Scoped to this activity, so this is a separate instance that shares state with other
        // screens only through the preferences.
        val viewModel = ViewModelProviders.of(this).get(AlHomeViewModel::class.java)
        val pinEditText = findViewById<EditText>(R.id.pinEditText)

        findViewById<TextView>(R.id.loginButton).setOnClickListener {
            val pin = pinEditText.text.toString().trim()
            // A blank PIN, or one of spaces only, is refused here without sending a request.
            if (pin.isEmpty()) {
                showToast(getString(R.string.enter_pin))
            } else {
                // The check starts at attempt 1, so a failing check is made three times in all.
                viewModel.checkPinExpiry(this, pin, 1)
            }
        }

        viewModel.toastMessage.observe(this) { showToast(it) }
        viewModel.showLoader.observe(this) { if (it) showLoader() else hideLoader() }
        // Any posted date opens the home screen; by then checkPinExpiry has already saved the PIN
        // and the date.
        viewModel.expiryDate.observe(this) {
            startActivity(AlHomeActivity.newIntent(this, true))
            finish()
        }
        // Only a true value shows the toast.
        viewModel.isExpired().observe(this) { if (it) showToast(getString(R.string.pin_expired)) }
    }
}
