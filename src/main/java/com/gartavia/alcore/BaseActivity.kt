package com.gartavia.alcore

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gartavia.uae.R

/** Base of the app's activities: toasts, the loaders, and whether traffic goes through a VPN. */
open class BaseActivity : AppCompatActivity(), BaseCommunicator {

    /**
     * Each loader is kept so that hide dismisses the dialog that show opened. Hiding before any
     * show does nothing, because the field is still null.
     */
    private var loader: ProgressDialog? = null
    private var downloadingLoader: ProgressDialog? = null

    fun getActivity(): AppCompatActivity = this

    fun getContext(): Context = this

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showLoader() {
        loader = showDialog(loader, R.string.loading)
    }

    override fun hideLoader() {
        loader?.dismiss()
    }

    fun showDownloadingLoader() {
        downloadingLoader = showDialog(downloadingLoader, R.string.downloading)
    }

    fun hideDownloadingLoader() {
        downloadingLoader?.dismiss()
    }

    // The home screen observes each loader twice, so a loader already showing is kept, not doubled.
    private fun showDialog(dialog: ProgressDialog?, message: Int): ProgressDialog =
        if (dialog?.isShowing == true) dialog else ProgressDialog.show(this, null, getString(message))

    /**
     * True only when the active network is a VPN. With no active network this is false.
     */
    fun isConnectedWithVPN(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_VPN
    }
}
