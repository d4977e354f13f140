package com.yy.mobile.ui.curtain

import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout

/**
 * Contract for anything shown in the curtain area, with defaults for level, ordering by priority
 * and self-requests through the activity's CurtainPlayMaster.
 */
interface ICurtainPlay : Comparable<ICurtainPlay> {

    fun name(): String

    fun playOnLevelNumber(): PlayLevel = PlayLevel.TOP

    fun prePlay() {}

    fun startPlay(container: FrameLayout)

    fun endPlay() {
    }

    fun endPlayWithInvisible()

    fun getPriority(): Int

    override fun compareTo(other: ICurtainPlay): Int {
        // Sorts in ascending order of priority: with priorities 1 and 3 queued, the play returning
        // 1 is taken first.
        return getPriority() - other.getPriority()
    }

    fun canPlay(): Boolean {
        return true
    }

    fun requestSelfPlay(activity: FragmentActivity?){
        CurtainPlayMaster.get(activity)?.requestPlay(this)
    }

    fun requestSelfPlayEnd(activity: FragmentActivity?){
        CurtainPlayMaster.get(activity)?.requestPlayEnd(this)
    }

    /**
     * The maximum time of a single play
     */
    fun maxPlayTime(): Int {
        return 10
    }

    fun isWeakReference(): Boolean {
        return true
    }

    /**
     * Each level has its own queue and busy mark in CurtainPlayMaster, so plays on different
     * levels can run at the same time.
     */
    enum class PlayLevel(val level: Int) {
        TOP(1),
        MIDDLE(2),
        BOTTOM(3)
    }
}
