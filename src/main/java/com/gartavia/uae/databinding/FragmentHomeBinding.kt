package com.gartavia.uae.databinding

import android.view.View
import android.widget.TextView
import com.gartavia.uae.R

/** Written by hand in place of the binding that the Android build generates for R.layout.fragment_home. */
class FragmentHomeBinding(root: View) : LayoutBinding(root) {
    /**
     * The views are looked up once, at construction. Each must be a TextView in
     * R.layout.fragment_home, or construction throws.
     */
    val expiryDateTextView: TextView = root.findViewById(R.id.expiryDateTextView)
    val connectionStateTextView: TextView = root.findViewById(R.id.connectionStateTextView)
    val sessionTimeTextView: TextView = root.findViewById(R.id.sessionTimeTextView)
    val downloadSpeedTextView: TextView = root.findViewById(R.id.downloadSpeedTextView)
    val uploadSpeedTextView: TextView = root.findViewById(R.id.uploadSpeedTextView)
}
