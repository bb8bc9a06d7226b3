/*
 * Shows the list of VPN servers, connects to or disconnects from the one the user taps through the
 * OpenVPN library, and mirrors the tunnel's state and traffic figures in the layout. onViewCreated
 * wires observers on an activity-scoped view model, fills the list, registers a local receiver for
 * "connectionState" broadcasts and reads the service's current status. A tap marks the row, stops
 * any running tunnel and posts the server to the view model's selected-server LiveData. Its
 * observer runs newServer, then prepareVpn, which asks for VPN permission or starts the tunnel
 * from the server's .ovpn file. The vpnStart flag is shared by all these paths and decides whether
 * prepareVpn starts or stops a tunnel.
 */
package com.gartavia.alui.alhome

import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartavia.alcore.BaseCommunicator
import com.gartavia.alcore.OnItemClickListener
import com.gartavia.alui.aldialog.Information
import com.gartavia.alui.alhome.adapter.ServerAdapter
import com.gartavia.alui.allogin.LoginActivity
import com.gartavia.uae.CheckInternetConnection
import com.gartavia.uae.R
import com.gartavia.uae.databinding.FragmentHomeBinding
import com.gartavia.uae.model.Server

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

import kotlin.jvm.JvmStatic

class AlHomeFragment : Fragment() {

    private var communicator: BaseCommunicator? = null
    /**
     * Read from the fragment arguments in onCreate; it stays false when the fragment has no
     * arguments.
     */
    private var isFromLogin = false

    /**
     * Set true by startVpn and by a "CONNECTED" state, and false by stopVpn and by a
     * "DISCONNECTED" state; prepareVpn and checkForPreviousConnection branch on it.
     */
    var vpnStart =
        false  /* whether the VPN connection has been started */
    /**
     * Set by newServer, replaced by the saved connected server on "CONNECTED", and cleared by
     * restoreInitialState; startVpn dereferences it with !!, so it must be set before a start.
     */
    private var server: Server? =
        null  /* server selected for connection */
    internal var serverAdapter: ServerAdapter? =
        null  /* adapter for the server list */
    /**
     * Created in initialization; getInternetStatus dereferences it with !!, so initialization must
     * run before any connect attempt.
     */
    private var connection: CheckInternetConnection? =
        null  /* get the connection to check internet connected or not */

    /* var broadcastReceiver for the status, duration and packets transfered informations */

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The state and the traffic figures are handled in separate try blocks, so an exception
        // while setting the state still lets duration and byte counts update.
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                setStatus(intent.getStringExtra("state"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                var duration: String? = intent.getStringExtra("duration")
                var byteIn: String? = intent.getStringExtra("byteIn")
                var byteOut: String? = intent.getStringExtra("byteOut")
                // A missing extra is shown as "--", the same placeholder used when the figures are
                // reset.
                if (duration == null) duration = "--"
                if (byteIn == null) byteIn = "--"
                if (byteOut == null) byteOut = "--"
                updateConnectionStatus(duration, byteIn, byteOut)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // For setting the connection state string
    private fun setConnectionStateString(connectionStateString: String) {
        // Uses view!!, so it throws if called when the fragment has no view. It writes the same
        // label as setStateString, but through findViewById instead of the binding.
        val connectionStateTextView = view!!.findViewById<AppCompatTextView>(R.id.connectionStateTextView)
        connectionStateTextView.text = connectionStateString
    }

    lateinit var viewModel: AlHomeViewModel
    lateinit var binding: FragmentHomeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isFromLogin = it.getBoolean(ARG_IS_FROM_LOGIN)
        }
    }

     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
         binding = DataBindingUtil.inflate(inflater,R.layout.fragment_home, container, false)
         // Scoped to the activity, so the selected server, previous position and other LiveData
         // outlive this fragment's view and are shared with anything else using the same
         // activity's view model.
         viewModel = ViewModelProviders.of(requireActivity()).get(AlHomeViewModel::class.java)
         binding.viewModel = viewModel
         return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers go first so results from checkPinExpiry and refresh signals reach the UI.
        // isServiceRunning must run before checkForPreviousConnection because it sets vpnStart
        // from the service's current status.
        setUpObserver()
        val savedExpiryDate = viewModel.getSavedExpiryDate(requireContext())
        if (savedExpiryDate == null) {
            // With no saved expiry date, the view model is asked to check it; the result arrives
            // through the getExpiryDate observer.
            viewModel.checkPinExpiry(requireContext(), null, 1)
        } else {

            binding.expiryDateTextView.text = savedExpiryDate
        }
        updateConnectionStatus("--", "--", "--")
        setConnectionStateString(getString(R.string.not_connected_to_any_server))
        initializeRecyclerView()
        initialization()
        isServiceRunning() // This is to check the status of connection if it is connected or not and update UI accordingly
        VpnStatus.initLogCache(requireActivity().cacheDir)
        checkForPreviousConnection()
    }

    private fun checkForPreviousConnection() {
        // Only when a tunnel is already up, the saved server is matched to a list row by its ovpn
        // path. The row's index becomes the previous position and its isConnected flag is flipped.
        // For example, if the list is [A, B, C] and B matches, the index is 1.
        if (vpnStart) {
            val connectedServer = viewModel.getSavedServer(requireContext())
            if (connectedServer != null) {
                val list = serverAdapter?.getItems()
                var index = 0
                list?.let {
                    for (s in list) {
                        if (s.ovpn == connectedServer.ovpn) {
                            viewModel.setPrevConnectedPosition(index)
                            s.isConnected = !s.isConnected
                            serverAdapter?.notifyDataSetChanged()
                            break
                        }
                        ++ index
                    }
                }
            }
        }
    }

    // Shows the Information dialog
    private fun showDialog() {
        val dialogFragment = Information.getInstance()
        dialogFragment?.show(childFragmentManager,Information.TAG)
    }


    /**
     * Every observer is tied to viewLifecycleOwner, so it is dropped when the view is destroyed.
     */
    private fun setUpObserver() {
        //Observes for change in expiry date
        viewModel.getExpiryDate().observe(viewLifecycleOwner, Observer { date ->
            Log.d("Expiry",date)
            binding.expiryDateTextView.text = date
        })
        // Observes for any change in the toast
        viewModel.getToastMessage().observe(viewLifecycleOwner){message ->
            communicator?.showToast(message)
        }
        // Observes the refresh flag in the view model to reload the server list
        viewModel.getRefreshData().observe(viewLifecycleOwner){
           loadAdapterData()
        }
        viewModel.isExpired().observe(viewLifecycleOwner){
            // On expiry, the login screen is opened, the host activity is finished and the tunnel
            // is stopped.
            if(it){
                context?.apply {
                    val intent = LoginActivity.newIntent(this)
                    startActivity(intent)
                    activity?.finish()
                    stopVpn()
                }
            }
        }

        // Connects to the newly selected server
        viewModel.getSelectedServer().observe(viewLifecycleOwner){
            newServer(it)
        }
        viewModel.getShowLoader().observe(viewLifecycleOwner){
            if(it){
                communicator?.showLoader()
            }else{
                communicator?.hideLoader()
            }
        }
    }


    private fun initialization() {  // initializing variable
        connection = CheckInternetConnection()
        // Paired with the unregister in onDestroyView, so the receiver exists only while the view
        // does.
        LocalBroadcastManager.getInstance(requireActivity())
           .registerReceiver(broadcastReceiver, IntentFilter("connectionState"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver)
    }
    // Recycler view utility
    private fun initializeRecyclerView() {
        // In the click handler, a different previously marked row is unmarked first, and then the
        // tapped position is recorded. Tapping an unmarked row stops the current tunnel, marks the
        // row and hands the server to the view model. Tapping a marked row only stops the tunnel
        // and unmarks it. For example, with previous position 2, tapping row 0 unmarks row 2,
        // records 0 and starts the connect path for row 0.
        serverAdapter = ServerAdapter()
        serverAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val prevConnectedPosition = viewModel.getPrevConnectedPosition()
                if(prevConnectedPosition != -1 && prevConnectedPosition != position){
                    val prevSelectedServer = serverAdapter?.getItem(prevConnectedPosition)
                    prevSelectedServer?.isConnected = false
                }
                viewModel.setPrevConnectedPosition(position)
                val server = serverAdapter?.getItem(position)
                if (!server!!.isConnected) {
                    if(context != null ){
                        stopVpn()
                        server.isConnected = true
                        // A zero delay still defers the post until the current click handling,
                        // including the notifyDataSetChanged below, has returned.
                        Handler(Looper.getMainLooper()).postDelayed(object :Runnable{
                            override fun run() {
                                viewModel.getSelectedServer().postValue(server)
                                viewModel.checkPinExpiry(requireContext(),null,1)
                            }
                        },0)

                    }
                }else{
                    stopVpn()
                    server.isConnected = false
                }
                serverAdapter?.notifyDataSetChanged()
            }
        })
     val layoutManager = LinearLayoutManager(context)
     val recyclerView =  view!!.findViewById<RecyclerView>(R.id.recyclerView)
     recyclerView.layoutManager = layoutManager
     recyclerView.adapter = serverAdapter
     loadAdapterData()
    }

    /**
     * Replaces the adapter's contents with the list from the view model; it runs at setup and on
     * each refresh signal.
     */
    private fun loadAdapterData() {
        val list = viewModel.getServerList(requireContext())
        serverAdapter?.clear()
        serverAdapter?.addItems(list)
    }

    // Preparing for the vpn connection
    private fun prepareVpn() {
        // When no tunnel is running, a non-null permission intent is launched with request code 1
        // and handled in onActivityResult. A null intent means permission is already granted, so
        // the tunnel starts at once. When a tunnel is running, this call stops it instead.
        if (!vpnStart) {
            if (getInternetStatus()) {
                // Checking permission for VPN Service
                val intent = VpnService.prepare(context)
                if (intent != null) {
                    startActivityForResult(intent, 1)
                } else startVpn() //have already permission
                status("connecting")
            } else {
                showToast("You have no internet connection !!")
            }

        } else if ( stopVpn() ){
                showToast(getString(R.string.disconnect_successfully))
        }
    }
    private fun newServer(server: Server) {
        // Any running tunnel is stopped first, so vpnStart is false and prepareVpn starts a
        // connection rather than stopping one. The server is then saved both as connected and as
        // last selected.
        this.server = server
        if (vpnStart) {
            stopVpn()
        }
        prepareVpn()
        context?.let {
            viewModel.saveConnectedServer(server, it)
            viewModel.saveLastSelectedServerToSharedPref(it, server)
        }
    }
     fun stopVpn(): Boolean {
        // Resets the traffic figures, stops the OpenVPN thread and clears vpnStart. It returns
        // true unless a step throws, in which case vpnStart keeps its old value.
        try {
            updateConnectionStatus("--", "--", "--")
            OpenVPNThread.stop()
            status("connect")
            vpnStart = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
    private fun getInternetStatus(): Boolean {
        return connection!!.netCheck(context)
    }
    private fun isServiceRunning() {
        // Runs the service's current status through setStatus, so a tunnel already running before
        // this view existed is reflected in vpnStart and the label.
        setStatus(OpenVPNService.getStatus())
    }
    // Starting Vpn service
    private fun startVpn() {
        try {
            // The ovpn field is opened as a file path, and its text is read line by line into
            // conf.
            val ovpnFile = server!!.ovpn

                // .ovpn file
             val reader = BufferedReader(InputStreamReader(FileInputStream(ovpnFile)))
             var conf = ""
             while (true) {
                 val line = reader.readLine() ?: break
                 // trimIndent drops the blank first and last lines and the shared indent. A line
                 // without leading spaces is therefore appended as the line plus one newline; for
                 // example, "client" adds "client\n".
                 conf += "\n                $line\n                \n                ".trimIndent()
             }
             reader.close()
            server?.let {
                // The whole config text, the country as the profile name, and the server's OpenVPN
                // user name and password are passed to the library.
                OpenVpnApi.startVpn(
                    context,
                    conf,
                    it.country,
                    it.ovpnUserName,
                    it.ovpnUserPassword
                )
            }
            // Update connecting status
            setStateString("Preparing")
               // Set as soon as the start call returns, before any "CONNECTED" state arrives, so a
               // second prepareVpn call stops rather than starts.
               vpnStart = true
        } catch (e: IOException) {
            e.printStackTrace()
            showToast(e.toString())
        } catch (e: RemoteException){
            e.printStackTrace()
        }
    }
    // Updates the UI according to the VPN connection state
    fun setStatus(connectionState: String?) {

        // Maps OpenVPN state names to UI updates; a null state or a name not listed here changes
        // nothing. "DISCONNECTED" clears the saved selection and resets the service's status.
        // "CONNECTED" restores the server from storage when one was saved.
        if (connectionState != null)
            when (connectionState) {
                "DISCONNECTED" -> {
                    context?.let {
                        viewModel.clearSelectedServer(it)
                    }
                    status("connect")
                    vpnStart = false
                    OpenVPNService.setDefaultStatus()
                    setConnectionStateString(getString(R.string.not_connected_to_any_server))
                }
                "CONNECTED" -> {
                    vpnStart = true // it will use after restart this activity
                    context?.let {
                        val connectedServer = viewModel.getConnectedServer(it)
                        if(connectedServer != null){
                            server = connectedServer
                        }
                    }
                    status("connected")
                    setStateString("Connected")
                }
                "WAIT" -> setStateString("Responding")
                "AUTH" -> setStateString("Authenticating")
                "RECONNECTING" -> {
                    status("connecting")
                    setStateString("Reconnecting")
                }
                "NONETWORK" -> {
                    setStateString("No network")
                }
                "GET_CONFIG" -> setStateString("Getting Server")
                "TCP_CONNECT" -> setStateString("Connecting")
            }
    }
    // Set State string in view
    private fun setStateString(state: String) {
        // Requires binding to be initialized, which happens in onCreateView.
        binding.connectionStateTextView.text = state
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The communicator is set only if the host implements BaseCommunicator; otherwise the
        // toast and loader calls made through it do nothing.
        if(context is BaseCommunicator){
            communicator = context
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK starts the tunnel whatever the request code; this fragment itself launches
        // only request 1.
        if (resultCode == RESULT_OK) startVpn() //Permission granted, start the VPN
        else {
            showToast("Permission Deny !! ")
        }
    }

    private fun status(status: String) {
        if (status == "connect" ) {
        } else if (status == "connecting" ) {
        } else if (status == "connected") {
        } else if (status == "tryDifferentServer") {
        } else if (status == "loading") {

        } else if (status == "invalidDevice") {

        } else if (status == "authenticationCheck") {

        }
    }
   // Update status UI
    fun updateConnectionStatus(
        duration: String, byteIn: String,
        byteOut: String
       ) {
        // Called from the receiver, from stopVpn and at view setup with "--" placeholders; it
        // needs binding to be initialized.
        binding.sessionTimeTextView.text = duration
        binding.downloadSpeedTextView.text = byteIn
        binding.uploadSpeedTextView.text = byteOut
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    companion object {
        private const val ARG_IS_FROM_LOGIN = "is_from_login"
        var TAG: String = AlHomeFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(isFromLogin: Boolean): AlHomeFragment{
            return AlHomeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_FROM_LOGIN, isFromLogin)
                }
            }
        }
    }

    fun restoreInitialState() {
        // Stops the tunnel, asks the view model to reload the .ovpn files, unmarks the previously
        // connected row, forgets the server and clears the saved last selection.
        stopVpn()
        viewModel.getOVPNFiles(requireContext(), 1)
        toggleRecyclerViewItemState()
        server = null
        viewModel.saveLastSelectedServerToSharedPref(requireContext(),null)
    }

    private fun toggleRecyclerViewItemState() {
        // -1 means no row is marked. Otherwise the stored position is reset to -1, that row's
        // isConnected flag is flipped (not forced to false) and only that row is redrawn. For
        // example, with position 3, row 3 toggles and the stored position becomes -1.
        val prevConnectedPosition = viewModel.getPrevConnectedPosition()
        if (prevConnectedPosition != -1) {
            viewModel.setPrevConnectedPosition(-1)
            serverAdapter?.getItem(prevConnectedPosition)?.apply {
                isConnected = !isConnected
            }
            serverAdapter?.notifyItemChanged(prevConnectedPosition)
        }
    }
}
