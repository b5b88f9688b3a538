/*
 * Shows a learning pack's activities as a grid in parent mode and drives their downloads. The view
 * model adds items through addData and replaces them through updateData. FileDownloadService
 * reports progress through local "action_download" broadcasts, which update the matching item,
 * send analytics and may open error dialogs. After each change, the set of pending download ids
 * and whether every item is complete go to the host's OnPackDownloadCallback. getInstance must
 * supply the pack before onCreate; onViewCreated builds the list, observers and service binding,
 * and onDestroyView tears them down again.
 */
package com.syvinor.nurseryrhymespro.learning.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.learning.adapter.LearnActivityAdapter
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearnActivityViewModel
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import app.layout.AnalyticsTracker
import app.layout.NavigationManager
import app.layout.SubscriptionManager
import app.ui.ResourceManager
import logging.Logger
import decoration.ItemSpacingDecoration
import listener.DialogButtonListener
import listener.ItemClickListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.ArrayList
import java.util.LinkedHashMap

class LearnParentFragment : BaseFragment2(), ItemClickListener<LearnActivityObj>, DialogButtonListener {
    companion object {
        const val TAG = "LParentActFragment"
        /**
         * Stores the pack under "learn_pack_obj", the key initPack reads back, so fragments should
         * be created here rather than through the bare constructor.
         */
        fun getInstance(obj: LearnPackObj) = LearnParentFragment().apply {
            arguments = Bundle().apply {
                putSerializable("learn_pack_obj", obj)
            }
        }
    }

    /**
     * Receives pending and completion updates from updateDownloadBtn and queueAll; it is set in
     * onAttach, cleared in onDestroyView and set again in onViewCreated when the view is rebuilt.
     */
    var callback: OnPackDownloadCallback? = null

    /**
     * Backing list shared with the adapter; receiver and observer code look items up and replace
     * them by index in it, so its order must match the adapter's positions.
     */
    private val activityList = ArrayList<LearnActivityObj>()
    /**
     * Downloads treated as pending, keyed by download id; a repeated id overwrites its entry, so
     * each id counts once toward isEmpty.
     */
    private val mPendDownloadMap: MutableMap<String, DownloadObj> = LinkedHashMap()

    private var mAdapter: LearnActivityAdapter? = null

    private var packObj: LearnPackObj?=null
    private var vm: LearnActivityViewModel? = null

    private var mDownloadService: FileDownloadService? = null

    /**
     * Registered in initPack and unregistered in onDestroyView, so it only reacts while the
     * fragment is set up.
     */
    private val mDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            Logger.log(TAG, "onReceive:: ${intent.action}")
                if (intent.getAction() == "action_download") {
                    val downloadObj = intent.getSerializableExtra("download_obj") as DownloadObj?
                        ?: return
                    Logger.log(
                        TAG,
                        "onItemClick:: mDownloadReceiver:: downloadState:: " + downloadObj.state + ":: progress:: " + downloadObj.progress
                    )
                    // indexOfLast picks the last item with the same id; a broadcast for an id that
                    // is not in this pack is ignored.
                    val index = activityList.indexOfLast { downloadObj.id == it.id }
                    if (index == -1) return
                    val obj = activityList[index]
                    // The item takes the new download object before the adapter redraw, so the row
                    // shows the reported state and progress.
                    obj.setDownloadObj(downloadObj)
                    mAdapter?.notifyUpdates(index, obj)
                    when (downloadObj.state) {
                        // State 105 is logged as a download error; the item goes back to pending
                        // and the dialog opens later.
                        105 -> {
                            updateDownloadBtn(downloadObj, true)
                            Logger.log(TAG, "DOWNLOAD_ERROR:: " + downloadObj.id)
                            val builder = AnalyticsTracker.getInstance()
                                .setEventName("Learning_Download")
                                .setId(obj.id)

                                .setItemName(downloadObj.errorMessage)
                                .setCategory("Download Failed")
                                .setVariant(packObj?.id)
                                .setLocation("ParentMode")


                            builder.startTracking()
                            // Posted 100 ms later and only through mUiHandler, so no dialog
                            // appears when that handler is null.
                            mUiHandler?.postDelayed({ onReceiveDownloadError(downloadObj) },100)
                        }

                        101 -> {
                            Logger.log(TAG, "DOWNLOAD_PAUSED")
                            // A paused download stays in the pending map, so the host still sees
                            // pending work.
                            updateDownloadBtn(downloadObj, true)
                        }

                        104 -> {
                            Logger.log(TAG, "DOWNLOAD_COMPLETE")
                            // Removing the id here is the only receiver path that can empty the
                            // pending map and report the pack as complete.
                            updateDownloadBtn(downloadObj, false)
                            val builder = AnalyticsTracker.getInstance()
                                .setEventName("Learning_Download")
                                .setId(obj.id)
                                .setCategory("Download Completed")
                                .setVariant(packObj?.id)
                                .setLocation("ParentMode")

                            builder.startTracking()
                        }
                    }
                }
        }
    }

    // Shows the matching error dialog unless the fragment is leaving or another dialog is showing
    private fun onReceiveDownloadError(downloadObj: DownloadObj) {
        // Also skips when a fragment tagged "Dialog" is already showing, so a burst of error
        // broadcasts opens at most one dialog.
        if (isRemoving || isDetached) return
        val dialogFragment =
            getActivity()?.getSupportFragmentManager()?.findFragmentByTag("Dialog") as DialogFragment?
        if (dialogFragment != null && dialogFragment.getDialog()?.isShowing == true) return
        if (downloadObj.errorObj == null) return
        when (downloadObj.errorObj?.errorType) {
            2 -> {
                Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_SPACE")
                // Falls back to 0 when no size is given; the value is formatted into the
                // low-storage message, so a size of 120 fills that string's placeholder with 120.
                val spaceNeeded: Number = downloadObj.errorObj?.spaceNeeded ?: 0L
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    getActivity(),
                    getString(R.string.al_low_storage_header),
                    "",
                    getString(R.string.al_low_storage_msg).format(spaceNeeded),
                    getString(R.string.lable_settings), "", this,
                    1029
                )
            }

            1 -> {
                Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_INTERNET")
                // This fragment is passed as the button listener, and its own
                // onDialogDownloadBtnClickListener and onCancelBtnClickListener do nothing.
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    getActivity(),
                    getString(R.string.msg_check_connection),
                    "",
                    getString(R.string.btn_try_again),
                    getString(R.string.lable_settings), "", this,
                    1032
                )
            }

            4, 3 -> {
                Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_OTHER")
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    getActivity(),
                    getString(R.string.msg_download_failed),
                    "",
                    getString(R.string.btn_try_again_later),
                    getString(R.string.lable_settings), "", this,
                    1032
                )
            }
        }
    }

    /**
     * Implemented by the host activity; isEmpty means no download is pending and completed means
     * every listed item reached state 104.
     */
    interface OnPackDownloadCallback {
        fun onDownloadStateChanged(isEmpty: Boolean, completed: Boolean)
    }

    /**
     * Only LearnActivityObj values that carry a download object are added; anything else from
     * addData is dropped.
     */
    private val onDataAddObserver: Observer<Any?> = Observer {
        if (it is LearnActivityObj && it.downloadObj != null) {
            activityList.add(it)
            // Items that are not complete yet are recorded as pending, so the host can show a
            // download action for them.
            if (it.downloadObj == null || it.downloadObj?.state != 104) {
                updateDownloadBtn(it.downloadObj, true)
            }
            // Each item is appended, so only the new last row needs to be inserted in the adapter.
            mAdapter?.notifyItemInserted(activityList.size - 1)
        }
    }

    /**
     * Receives the result of vm.removePack as an index and the replacement object, which swaps in
     * the item at that position.
     */
    private val onPackRemovedObserver: Observer<Pair<Int, Any?>?> =
        Observer {
            if (it == null) return@Observer
            val index = it.first
            val obj = it.second
            if (obj is LearnActivityObj) {
                activityList.set(index, obj)
                mDownloadService?.let {
                    // Removes the id from the service's recent downloads while holding the lock on
                    // its task collection, so a later tap on the item is not matched against the
                    // old download.
                    synchronized(it.tasks) { it.mRecentDownloads?.remove(obj.id) }
                }
                mAdapter?.notifyUpdates(index, obj)
                // The deleted item becomes pending again, which tells the host there is something
                // to download.
                updateDownloadBtn(obj.downloadObj, true)
                Logger.log(TAG, "updateDownloadBtn onPackDeleted:: " + obj.id)
                val builder = AnalyticsTracker.getInstance()
                    .setEventName("Learning_Download")
                    .setId(obj.id)
                    .setCategory("Download Deleted")
                    .setVariant(packObj?.id)
                    .setLocation("ParentMode")


                builder.startTracking()
            }
        }

    /**
     * mIsBound is true only between a successful connection and a disconnect; mBindRequested
     * tracks the bind call, so unbinding happens once per bind.
     */
    private var mIsBound = false
    private var mBindRequested = false
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName?) {
            Logger.log("LearnParentActivity111", "onServiceDisconnected")
            mIsBound = false
            mDownloadService = null
        }

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            Logger.log("LearnParentActivity111", "onServiceConnected")
            // A binder of any other type leaves mIsBound false.
            val localBinder = iBinder as? FileDownloadService.LocalBinder? ?: return
            mIsBound = true
            mDownloadService = localBinder.getService()
        }
    }

    private fun init() {
        initRecyclerView()
        // The fragment is used as lifecycle owner, so these observers are also removed by hand in
        // onDestroyView.
        vm?.addData?.observe(this, onDataAddObserver)
        vm?.updateData?.observe(this, onPackRemovedObserver)
        FileDownloadService.Companion.bindService(context, mConnection)
        mBindRequested = true
    }

    private fun initRecyclerView() {
        // Column count comes from a resource, so it can differ between screen sizes.
        val spanCount = this@LearnParentFragment.resources.getInteger(R.integer.learn_column_grid)
        mAdapter = LearnActivityAdapter(
            activity!!,
            activityList,
            this
        )
        val recyclerView = requireView().findViewById<RecyclerView?>(R.id.recycler)
        recyclerView?.layoutManager = GridLayoutManager(getActivity(), spanCount)

        val recyclerView2 = requireView().findViewById<RecyclerView?>(R.id.recycler)
        recyclerView2?.addItemDecoration(
            ItemSpacingDecoration(
                this@LearnParentFragment.resources.getDimensionPixelSize(R.dimen.mcqitem_spacing),
                (DeviceConfig.Height * 0.02).toInt(),
                this@LearnParentFragment.resources.getDimensionPixelSize(R.dimen.mcqitem_spacing),
                0
            )
        )
        val recyclerView3 = requireView().findViewById<RecyclerView?>(R.id.recycler)
        // With the item animator removed, the many notifyUpdates calls from progress broadcasts
        // redraw rows without change animations.
        recyclerView3?.setItemAnimator(null)
        val adapter = mAdapter
        // Item width is the screen width minus side margins and per-column spacing, split across
        // columns; with width 1080, height 1920, spacing 10 and 3 columns: (1080 − 48 − 30 − 32) /
        // 3 = 323 px.
        adapter?.setItemSize(
            (DeviceConfig.Width
                    - (DeviceConfig.Height * 0.025).toInt()
                    - (this@LearnParentFragment.resources.getDimensionPixelSize(R.dimen.mcqitem_spacing) * spanCount)
                    - (DeviceConfig.Width * 0.03).toInt()) / spanCount
        )

        val recyclerView4 = requireView().findViewById<RecyclerView?>(R.id.recycler)
        recyclerView4?.setHasFixedSize(true)
        val recyclerView5 = requireView().findViewById<RecyclerView?>(R.id.recycler)
        recyclerView5?.setAdapter(mAdapter)
    }

    override fun onItemClick(viewId: Int, pos: Int, arrLearnActivityObj: LearnActivityObj) {
        val obj = arrLearnActivityObj
        when (viewId) {
            // A view id of 0 is treated the same as a tap on the card.
            0, R.id.cardContainer -> {

                SoundService.playSound(activity?.applicationContext, R.raw.button_tap)
                // Free users only get activities that PackUtil marks as free; a null free flag
                // counts as "NO", so such items open the subscription screen.
                if (ActiveUserType.isFREE_FOR_EVER()) {
                    if (!PackUtil.getFreeActivity(if (obj.free == null) "NO" else obj.free)) {
                        NavigationManager.getInstance().setSubscriptionActivity(getActivity(),true)
                        return
                    }
                }
                // Any state other than 104 or 103 starts or resumes the download; items in those
                // two states fall through to the snackbar.
                if (obj.downloadObj != null && obj.downloadObj?.state != 104 && obj.downloadObj?.state != 103) {
                    if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
                        SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                            getActivity(),
                            getString(R.string.msg_check_connection),
                            "",
                            getString(R.string.btn_try_again),
                            getString(R.string.lable_settings), "", null,
                            1029
                        )
                        return
                    }
                    Logger.log(
                        TAG,
                        "onItemClick:: downloadState:: " + if (obj.downloadObj == null) null else obj.downloadObj?.state
                    )
                    // The service receives the item's download object with action "add_to_queue"
                    // and keeps the queue on its side.
                    Intent(
                        activity!!,
                        FileDownloadService::class.java
                    ).apply {
                        action = "add_to_queue"
                        putExtra(
                            "download_obj",
                            obj.downloadObj
                        )
                    }.also { service ->
                        val value = obj.downloadObj != null && !obj.downloadObj!!.isPaused
                        updateDownloadBtn(obj.downloadObj, value)
                        activity?.startService(service)

                        // Analytics only fire when the download is paused and PreferenceData has
                        // no key for this id.
                        trackDownloadInitiated(obj)
                    }
                } else if (!isSnackBarShowing) {
                    showSnackBar(
                        getString(R.string.notify_access_activity_msg).format(packObj?.title?.trim() ?: ""),
                        ResourceManager.helper.getColor(
                            getActivity(),
                            R.color.cancel_bg_color
                        )
                    )
                }
            }

            R.id.delete_btn -> {
                SoundService.playSound(activity?.applicationContext, R.raw.button_tap)
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    getActivity(),
                    getString(R.string.delete_activity),
                    "",
                    getString(R.string.btn_cancel),
                    getString(R.string.delete_activity_button),
                    getString(R.string.msg_confirm),
                    object : DialogButtonListener {
                        override fun onDialogDownloadBtnClickListener(id: Int) {
                            // The result comes back through updateData and is applied by
                            // onPackRemovedObserver, not here.
                            vm?.removePack(pos, obj)
                        }

                        override fun onCancelBtnClickListener(id: Int) {}
                    },
                    150
                )
            }
        }
    }

    /**
     * Throws when the host context does not implement OnPackDownloadCallback, so every host must
     * provide it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = context as OnPackDownloadCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("Must implement \"OnPackDownloadCallback\" interface...")
        }
    }

    override fun onCancelBtnClickListener(id: Int) {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initPack()
    }

    private fun initPack() {
        // The cast expects the argument from getInstance; with no argument the cast fails here.
        this.packObj = getArguments()?.getSerializable("learn_pack_obj") as LearnPackObj
        vm = ViewModelProvider(this).get(LearnActivityViewModel::class.java)
        // The download folder path is null when no activity is attached at this point.
        vm?.init(
            this.packObj,
            getActivity()?.let { LearnActivityConfig.getLearningDir(it).absolutePath },
            AppDataStore.getInstance().getmBaseLearningUrl(),
            false
        )
        // Registered on the activity's LocalBroadcastManager, the same one onDestroyView
        // unregisters from.
        getActivity()?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                mDownloadReceiver,
                IntentFilter("action_download")
            )
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_learn_parent, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
        // Unregistering first stops late broadcasts from touching the list that is cleared below.
        LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(mDownloadReceiver)
        // Any dialog tagged "Dialog" that is still showing is dismissed, so it does not outlive
        // the view that opened it.
        val findFragmentByTag = getActivity()?.getSupportFragmentManager()?.findFragmentByTag("Dialog") as DialogFragment?

        if (findFragmentByTag != null) {
            Logger.log(TAG, "onBackPress:: dialog not null")
            if (findFragmentByTag.getDialog() != null && findFragmentByTag.getDialog()?.isShowing!!) {
                Logger.log(TAG, "onBackPress:: dismiss()")
                findFragmentByTag.getDialog()?.dismiss()
            }
        }
        // Unbinding happens whenever a bind was requested, even if the service never connected.
        if (mBindRequested) {
            FileDownloadService.Companion.unbindService(context, mConnection)
            mBindRequested = false
        }
        // The download service is stopped when the view is destroyed, not only unbound.
        FileDownloadService.Companion.stop(getActivity())
        this.packObj = null
        activityList.clear()
        mPendDownloadMap.clear()
        vm?.addData?.removeObservers(this)
        vm?.addDatas?.removeObservers(this)
        vm?.updateData?.removeObservers(this)
        // vm is cleared on purpose: onViewCreated sees null and runs initPack again, which
        // rebuilds the view model and re-registers the receiver for the new view.
        vm = null
        mAdapter = null
        requireView().findViewById<RecyclerView?>(R.id.recycler)?.setAdapter(null)
    }

    override fun onDialogDownloadBtnClickListener(id: Int) {}

    override fun onViewCreated(view: View,bundle:Bundle?) {
        super.onViewCreated(view, bundle)
        if (vm == null) {
            // After onDestroyView has cleared the callback, the host is assigned again; a safe
            // cast leaves it null rather than throwing.
            callback = getActivity() as? OnPackDownloadCallback
            initPack()
        }
        init()
    }

    /**
     * Queues every paused item at once, after the same connection check and free-user filter as a
     * single tap.
     */
    fun queueAll() {
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                getActivity(),
                getString(R.string.msg_check_connection),
                "",
                getString(R.string.btn_try_again),
                getString(R.string.lable_settings), "", null,
                1029
            )
            return
        }
        val downloadList = ArrayList<DownloadObj>()
        // Only paused downloads are picked; for example, with items paused, paused and complete,
        // the first two are queued and the complete one is skipped.
        for (obj in activityList.filter{ it.downloadObj != null && it.downloadObj?.isPaused != null && it.downloadObj?.isPaused!!}) {
            if (obj.downloadObj != null) {
                if (ActiveUserType.isFREE_FOR_EVER()) {
                    if (!PackUtil.getFreeActivity(if (obj.free == null) "NO" else obj.free)) {
                        continue
                    }
                }
                downloadList.add(obj.downloadObj!!)
                trackDownloadInitiated(obj)
            }
        }
        // Nothing is sent or tracked when no item qualifies.
        if (downloadList.isEmpty()) return
        mPendDownloadMap.clear()
        // The pending map is cleared and the host gets (true, false) before the batch reaches the
        // service; later broadcasts rebuild the pending state.
        callback?.onDownloadStateChanged(true, false)
        FileDownloadService.Companion.addToQueues(getActivity(), downloadList)
        val builder = AnalyticsTracker.getInstance()
            .setEventName("Learning_Download")
            .setCategory("Download All Initiated")
            .setVariant(packObj?.id)
            .setLocation("ParentMode")


        builder.startTracking()
    }

    private fun trackDownloadInitiated(obj: LearnActivityObj) {
        // Skips ids that PreferenceData already has a key for, and downloads that are not paused.
        if (!PreferenceData.getInstance().IsKeyContains(obj.id) && obj.downloadObj?.isPaused != null && obj.downloadObj?.isPaused!!) {
            val builder = AnalyticsTracker.getInstance()
                .setEventName("Learning_Download")
                .setId(obj.id)
                .setCategory("Download Initiated")
                .setVariant(packObj?.id)
                .setLocation("ParentMode")


            builder.startTracking()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter() {
        if (mAdapter != null) mAdapter?.notifyDataSetChanged()
    }

    /**
     * pending true adds the id, false removes it; a null download object changes nothing and the
     * host gets no update.
     */
    private fun updateDownloadBtn(
        downloadObj: DownloadObj?,
        pending: Boolean
    ) {
        if (downloadObj != null) {
            if (pending) {
                mPendDownloadMap.put(downloadObj.id, downloadObj)
            } else {
                mPendDownloadMap.remove(downloadObj.id)
            }
            Logger.log(TAG, "updateDownloadBtn:: mPendDownloadMap:: size " + mPendDownloadMap.size)
            // True when every activity in the list has finished downloading
           val completed = !activityList.any{it.downloadObj?.state != 104}
            // Example: three items, two at 104, one pending id → callback(false, false); once the
            // third broadcasts 104 and is removed → callback(true, true).
            callback?.onDownloadStateChanged(mPendDownloadMap.isEmpty(), completed)
        }
    }

    /**
     * True only while the service is bound and reports at least one task.
     */
    val isPacksDownloading: Boolean
        get() {
            return mIsBound && mDownloadService != null && mDownloadService?.tasks != null && !mDownloadService?.tasks?.isEmpty()!!
        }
}
