/*
 * Displays a banner's text as a TextView in the container for DISPLAY_MILLIS, or until a channel
 * join, then reports the end through onEnd so the caller can move on.
 */
package com.yy.mobile.ui.bannerv2

import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import android.widget.TextView

import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.util.log.MLog

/**
 * Shows one banner in the container, takes it down after its display time and then calls onEnd.
 */
class BannerController(private val activity: FragmentActivity, private val container: FrameLayout,
                       private val isAudience: Boolean, private val onEnd: () -> Unit) {

    companion object {
        const val TAG = "BannerController"
        const val DISPLAY_MILLIS = 5000L
    }

    private var bannerView: TextView? = null
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel exactly the dismissal that was
     * posted.
     */
    private val dismiss = Runnable { close() }

    fun showBannerInfo(bannerInfo: BannerInfo) {
        MLog.info(TAG, "show banner $bannerInfo, isAudience: $isAudience")
        bannerView = TextView(activity).apply { text = bannerInfo.text }
        container.addView(bannerView)
        container.postDelayed(dismiss, DISPLAY_MILLIS)
    }

    /**
     * Joining a channel closes the banner at once.
     */
    fun onJoinChannelSuccess(busEventArgs: IChannelLinkClient_onJoinChannelSuccess_EventArgs) {
        MLog.info(TAG, "join channel ${busEventArgs.info}, close banner")
        // Cancelling first keeps the pending dismissal from firing later and closing the next
        // banner early.
        container.removeCallbacks(dismiss)
        close()
    }

    private fun close() {
        // With nothing showing this returns before onEnd, so each banner ends only once, whether
        // the timer or a join comes first.
        container.removeView(bannerView ?: return)
        bannerView = null
        onEnd()
    }
}
