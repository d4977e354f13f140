/*
 * Turns a stream of banner broadcasts into curtain plays. Each BannerInfo received from the
 * activity's BannerBroadcastReceiver is buffered in a bounded queue, and the play then asks the
 * activity's CurtainPlayMaster for a turn. When the master grants the turn through startPlay, one
 * buffered banner is taken and shown by a BannerController, whose finish callback reports the end
 * back to the master. endPlayWithInvisible discards one buffered banner instead of showing it.
 * Subclasses supply the broadcast source and the audience flag, and channel-join events go to
 * whichever controller is showing.
 */
package com.yy.mobile.ui.bannerv2

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout

import com.google.gson.Gson
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.ui.banner.LimitedSafeQueue
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.curtain.ICurtainPlay
import com.yy.mobile.util.log.MLog

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BannerCurtainPlay : Component<MvpPresenter<MvpView>, MvpView>(), MvpView, ICurtainPlay, EventCompat {
    companion object {
        const val TAG = "BannerCurtainPlay"
    }

    /**
     * Banners waiting for a turn, capped at 100 entries; each receive adds one, and each startPlay
     * or endPlayWithInvisible removes at most one.
     */
    private val mBannerInfoList = LimitedSafeQueue<BannerInfo>(100)
    private var currentPlayingBanner: BannerController? = null
    private var disposable: Disposable? = null
    /**
     * Whether the current viewer is in audience mode; passed on to the banner controller.
     */
    abstract fun isAudience(): Boolean
    private var  bannerBroadcastReceiver :BannerBroadcastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(activity != null){
            // Without an activity no receiver is obtained, so the safe calls below neither
            // subscribe nor register anything.
            bannerBroadcastReceiver = BannerBroadcastReceiver.get(activity!!)
        }
        bannerBroadcastReceiver?.startSubscribeBannerInfo { getBannerInfoBroadcast() }
        registerBannerBroadcast()
    }

    abstract fun getBannerInfoBroadcast(): Flowable<BannerInfo>?

    @SuppressLint("CheckResult")
    private fun registerBannerBroadcast() {
        // Disposes any earlier subscription first so this field holds only one subscription at a
        // time.
        disposable?.dispose()
        disposable = (bannerBroadcastReceiver?.register()
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ rsp: BannerInfo ->
                    receiveBannerInfo(rsp)
                }, { throwable: Throwable ->
                    MLog.error(TAG, "registerBannerBroadcast error", throwable)
                }))
    }

    fun receiveBannerInfo(banner: BannerInfo) {
        mBannerInfoList.offer(banner)
        MLog.debug(TAG, "receive banner info: " + Gson().toJson(banner) + " , data size is " + mBannerInfoList.size)
        // A play request is made once per received banner, so the master queues this play once for
        // each banner, and each granted turn consumes one banner.
        activity?.let{
            requestSelfPlay(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun name(): String {
        return javaClass.simpleName
    }

    override fun startPlay(container: FrameLayout) {
        val bannerInfo = mBannerInfoList.poll()
        // With nothing buffered, the turn is returned at once so the master frees the level for
        // the next queued play.
        if (bannerInfo != null) {
            activity?.let {
                // The controller's finish callback ends this play on the master, which frees the
                // level; without it the level would stay busy.
                currentPlayingBanner = BannerController(it, container, isAudience()) {
                    requestSelfPlayEnd(activity)
                }
                currentPlayingBanner?.showBannerInfo(bannerInfo)
            }
        }else{
            requestSelfPlayEnd(activity)
        }
    }

    override fun getPriority(): Int {
        // The master's priority queue takes lower numbers first, so this play yields to any play
        // at its level that returns 0 or less.
        return 1
    }

    override fun endPlay() {
        super.endPlay()
        currentPlayingBanner = null
    }

    override fun endPlayWithInvisible() {
        MLog.info(TAG, "endPlayWithInvisible")
        mBannerInfoList.poll()
    }

    @BusEvent(sync = true)
    fun onJoinChannelSuccess(busEventArgs: IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
        currentPlayingBanner?.onJoinChannelSuccess(busEventArgs)
    }

    private var mBannerCurtainPlaySniperEventBinder: EventBinder? = null
    override fun onEventBind() {
        if (mBannerCurtainPlaySniperEventBinder == null) {
            mBannerCurtainPlaySniperEventBinder = `BannerCurtainPlay$$EventBinder`()
        }
        // The binder is created once and reused across later bind and unbind cycles.
        mBannerCurtainPlaySniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        if (mBannerCurtainPlaySniperEventBinder != null) {
            mBannerCurtainPlaySniperEventBinder!!.unBindEvent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
