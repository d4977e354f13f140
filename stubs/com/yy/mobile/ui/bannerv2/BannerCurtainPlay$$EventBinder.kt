// Stand-in for the binder that the sniper annotation processor generates for BannerCurtainPlay's
// @BusEvent(sync = true) method: the join event reaches onJoinChannelSuccess on the posting thread.
package com.yy.mobile.ui.bannerv2

import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs

import io.reactivex.disposables.Disposable

class `BannerCurtainPlay$$EventBinder` : EventBinder {

    private var disposable: Disposable? = null

    override fun bindEvent(target: Any) {
        disposable = EventBus.register(IChannelLinkClient_onJoinChannelSuccess_EventArgs::class.java)
                .subscribe { (target as BannerCurtainPlay).onJoinChannelSuccess(it) }
    }

    override fun unBindEvent() {
        disposable?.dispose()
    }
}
