package com.gartavia.uae.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.gartavia.uae.R

/** Written by hand in place of the binding that the Android build generates for R.layout.activity_home. */
class ActivityHomeBinding(root: View) : LayoutBinding(root) {
    /**
     * Each view must exist in R.layout.activity_home. A missing id throws when the binding is
     * made.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val logOutImageView: View = root.findViewById(R.id.logOutImageView)
    val refreshButton: View = root.findViewById(R.id.refreshButton)
    val settingsImageView: View = root.findViewById(R.id.settingsImageView)
}
