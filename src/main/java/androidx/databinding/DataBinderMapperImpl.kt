package androidx.databinding

import android.view.View
import com.gartavia.uae.R
import com.gartavia.uae.databinding.ActivityHomeBinding
import com.gartavia.uae.databinding.FragmentHomeBinding

/**
 * Written by hand in place of the mapper that the Android build generates: DataBindingUtil creates
 * it by this name and asks it for the binding of each layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Only the two hand-written bindings are known here. Any other layout id gets null.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_home -> ActivityHomeBinding(view)
            R.layout.fragment_home -> FragmentHomeBinding(view)
            else -> null
        }

    /**
     * Bindings built from several root views, lookups by tag and BR names are not supported: they
     * give null or 0.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
