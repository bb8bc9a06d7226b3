package com.gartavia.uae.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.gartavia.alui.alhome.AlHomeViewModel

/** Base of the bindings written by hand in place of those that the Android build generates; they bind no expressions. */
abstract class LayoutBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    /**
     * Held for the screens only. No expression binds from it.
     */
    var viewModel: AlHomeViewModel? = null

    /**
     * There are no expressions, so there is nothing to execute or invalidate, and every variable
     * is refused.
     */
    override fun executeBindings() {}
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun hasPendingBindings() = false
    override fun invalidateAll() {}
}
