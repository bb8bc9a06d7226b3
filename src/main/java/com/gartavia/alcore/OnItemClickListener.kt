/*
 * Callback that a list row uses to report a tap and its position.
 */
package com.gartavia.alcore

import android.view.View

interface OnItemClickListener {
    fun onItemClick(position: Int, view: View)
}
