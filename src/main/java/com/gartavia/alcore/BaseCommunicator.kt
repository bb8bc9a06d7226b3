package com.gartavia.alcore

/** What a fragment asks of the activity that hosts it. */
interface BaseCommunicator {
    /**
     * The message may be null and goes to the toast unchanged.
     */
    fun showToast(message: String?)
    fun showLoader()
    fun hideLoader()
}
