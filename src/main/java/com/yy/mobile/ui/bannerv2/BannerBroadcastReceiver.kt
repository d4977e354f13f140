/*
 * Shares one banner stream among an activity's subscribers. The first startSubscribeBannerInfo
 * call connects the source to a relay, register() hands out that relay, and clearing the ViewModel
 * drops the source subscription.
 */
package com.yy.mobile.ui.bannerv2

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import com.yy.mobile.util.log.MLog

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor

/**
 * One instance per activity, obtained through ViewModelProviders. It subscribes once to the
 * banner source and relays each banner to every register() subscriber.
 */
class BannerBroadcastReceiver : ViewModel() {

    companion object {

        const val TAG = "BannerBroadcastReceiver"

        @JvmStatic
        fun get(a: FragmentActivity): BannerBroadcastReceiver {
            return ViewModelProviders.of(a).get(BannerBroadcastReceiver::class.java)
        }
    }

    /**
     * A PublishProcessor keeps no history, so a banner that arrives while nobody has registered is
     * lost; serializing puts onNext calls from different threads in order.
     */
    private val relay = PublishProcessor.create<BannerInfo>().toSerialized()
    private var disposable: Disposable? = null

    fun startSubscribeBannerInfo(source: () -> Flowable<BannerInfo>?) {
        // Only the first non-null source is subscribed; a null source leaves this null, so a later
        // call can try again.
        if (disposable == null) {
            disposable = source()?.subscribe({
                relay.onNext(it)
            }, {
                MLog.error(TAG, "startSubscribeBannerInfo error", it)
            })
        }
    }

    fun register(): Flowable<BannerInfo> = relay

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
