/*
 * Hosts the home screen. It binds the layout to AlHomeViewModel, turns the view model's LiveData
 * into toasts, loaders and navigation, and places an AlHomeFragment in the container. The refresh
 * button and URL selections from the Rx bus both reset the fragment through restoreInitialState.
 * On creation, with no VPN connected, it either checks the version or fetches the OVPN files,
 * depending on whether the cached resources directory exists. The bus subscription is registered
 * against this activity and released in onDestroy.
 */
package com.gartavia.alui.alhome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gartavia.alcore.BaseActivity
import com.gartavia.alevents.UrlSelectedEvent
import com.gartavia.alui.allogin.LoginActivity
import com.gartavia.alui.alurlpickerdialog.UrlPickerDialog
import com.gartavia.uae.R
import com.gartavia.uae.databinding.ActivityHomeBinding
import com.michaelflisar.rxbus2.RxBusBuilder
import com.michaelflisar.rxbus2.rx.RxDisposableManager
import io.reactivex.functions.Consumer
import java.io.File

class AlHomeActivity : BaseActivity() {

    private var homeFragment: AlHomeFragment? = null
    private lateinit var viewModel: AlHomeViewModel

    companion object {
        /**
         * Intent extra key telling the screen whether it was opened from login. It defaults to
         * false when absent and is passed on to the fragment.
         */
        private const val EXTRA_IS_FROM_LOGIN = "is_from_login"

        @JvmStatic
        fun newIntent(context: Context,isFromLogin: Boolean): Intent {
            val intent = Intent(context, AlHomeActivity::class.java)
            intent.putExtra(EXTRA_IS_FROM_LOGIN,isFromLogin)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activityHomeBinding = DataBindingUtil.setContentView<ActivityHomeBinding>(
            getActivity(),
            R.layout.activity_home
        )
        viewModel = ViewModelProviders.of(getActivity()).get(AlHomeViewModel::class.java)

        activityHomeBinding.viewModel = viewModel
        // Observers are attached before the view model calls at the end of onCreate, so the toasts
        // and loaders those calls trigger reach the UI.
        setUpObservers()

        val isFromLogin=intent.getBooleanExtra(EXTRA_IS_FROM_LOGIN,false)
        val toolbar=activityHomeBinding.toolbar
        val title=getString(R.string.app_name)
        initToolBar(toolbar,title)
        activityHomeBinding.logOutImageView.setOnClickListener({
            showLogoutAlert()
        })

        activityHomeBinding.refreshButton.setOnClickListener({
            // homeFragment is assigned later in onCreate, so it is null-checked here.
            homeFragment?.restoreInitialState()
        })

        viewModel.showDownloadingLoader.observe(getActivity(), Observer {isVisible->
            if(isVisible){
                showDownloadingLoader()
            }else{
                hideDownloadingLoader()
            }
        })

        activityHomeBinding.settingsImageView.setOnClickListener{
            val instance = UrlPickerDialog.getInstance()
            instance?.isCancelable=true
            instance?.show(supportFragmentManager, UrlPickerDialog.TAG)
        }

        // The subscription is tied to this activity through RxDisposableManager and removed in
        // onDestroy. Each UrlSelectedEvent resets the fragment to its initial state.
        RxDisposableManager.addDisposable(
            this,
            RxBusBuilder.create(UrlSelectedEvent::class.java).subscribe(Consumer {
                homeFragment?.restoreInitialState()
            }))

        // One fragment instance is created and kept so the button handlers, the bus handler and
        // the logout dialog all act on the fragment that is shown.
        this.homeFragment = AlHomeFragment.newInstance(isFromLogin)
        supportFragmentManager?.run {
            beginTransaction().replace(R.id.container, homeFragment!!, AlHomeFragment.TAG).commit()
        }


        // Files already on disk: only check the version; otherwise fetch the OVPN files first
        if(isDirectoryExists() && !isConnectedWithVPN())  {
            viewModel.checkVersionStatus(this,1)
        }

        // When no VPN is connected, exactly one of the two branches runs, because they test
        // opposite results of isDirectoryExists. When a VPN is connected, neither runs.
        if(!isDirectoryExists() && !isConnectedWithVPN()){
            viewModel.getOVPNFiles(this,1)
        }

    }

   /**
    * Returns true only if a "resources" folder exists under the app cache directory. It returns
    * false when the path is missing or is a plain file.
    */
   private fun isDirectoryExists():Boolean{
        val path = cacheDir.toString() + File.separator + "resources"
       val directory = File(path)
       return directory.isDirectory
   }

    private fun initToolBar(toolbar: Toolbar?,title:String?){
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
    }

    private fun showLogoutAlert() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.alert)
        builder.setMessage(R.string.logout_message)
        builder.setIcon(R.drawable.ic_warning)

        // Confirming stops the VPN through the fragment before asking the view model to log out.
        // Navigation happens later, when logoutSuccess becomes true.
        builder.setPositiveButton("Yes") { dialogInterface, i ->
            homeFragment?.stopVpn()
            viewModel.logout(getContext(),1)
        }

        builder.setNegativeButton("No") { dialogInterface, i ->

        }

        val alertDialog = builder.create()
        // Because the dialog cannot be cancelled, it closes only through Yes or No.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun setUpObservers() {
        viewModel.toastMessage.observe(getActivity(), Observer<String> { message ->
            showToast(message)
        })

        viewModel.showLoader.observe(getActivity(), Observer<Boolean> { isVisible ->
            if (isVisible) {
                showLoader()
            } else {
                hideLoader()
            }
        })


        // Only a true value navigates. A false value leaves the user on this screen.
        viewModel.logoutSuccess.observe(getActivity(), Observer { isSuccess ->
            if(isSuccess){
                 navigateToLogin()
            }
        })

        viewModel.showDownloadingLoader.observe(getActivity(), Observer { isVisible ->
            if (isVisible) {
                showDownloadingLoader()
            } else {
                hideDownloadingLoader()
            }
        })
    }

    private fun  navigateToLogin(){
        // finish removes this screen, so pressing back on the login screen does not return to
        // home.
        startActivity(LoginActivity.newIntent(getContext()))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the bus subscription registered in onCreate, so URL events stop reaching
        // the destroyed activity and its fragment.
        RxDisposableManager.unsubscribe(this)
    }

}
