/*
 * Dialog that lists R.array.base_urls as single choices with the saved base URL checked. Picking
 * one saves that URL, sends UrlSelectedEvent on the bus and closes the dialog.
 */
package com.gartavia.alui.alurlpickerdialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.gartavia.alevents.UrlSelectedEvent
import com.gartavia.alui.alhome.AlHomeViewModel
import com.gartavia.uae.R
import com.michaelflisar.rxbus2.RxBus

/** Lists the backend base URLs with the one in use checked; picking one keeps it and tells the bus. */
class UrlPickerDialog : DialogFragment() {

    companion object {
        val TAG: String = UrlPickerDialog::class.java.simpleName

        @JvmStatic
        fun getInstance() = UrlPickerDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is the hosting activity's view model, shared with the activity rather than created
        // anew.
        val viewModel = ViewModelProviders.of(requireActivity()).get(AlHomeViewModel::class.java)
        val urls = resources.getStringArray(R.array.base_urls)
        // indexOf gives -1 for a saved URL that is not in the array, such as a test server's, and
        // then no item is checked.
        val checked = urls.indexOf(viewModel.getBaseUrl(requireContext()))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_server_url)
            .setSingleChoiceItems(urls, checked) { _, which ->
                viewModel.saveBaseUrl(requireContext(), urls[which])
                // The event is sent after the URL is saved, so a receiver that calls getBaseUrl
                // gets the new URL.
                RxBus.get().send(UrlSelectedEvent(urls[which]))
                dismiss()
            }
            .create()
    }
}
