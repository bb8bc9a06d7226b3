/*
 * Dialog fragment that shows the R.string.information text with a single OK button, which only
 * closes the dialog.
 */
package com.gartavia.alui.aldialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartavia.uae.R

/** A short information text with OK. */
class Information : DialogFragment() {

    companion object {
        /**
         * The class's simple name, which callers can use as the fragment tag when they show it.
         */
        val TAG: String = Information::class.java.simpleName

        @JvmStatic
        fun getInstance() = Information()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.information)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
