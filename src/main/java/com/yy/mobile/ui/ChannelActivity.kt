package com.yy.mobile.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout

import com.yy.android.sniper.api.event.EventBus
import com.yy.mobile.ui.bannerv2.BannerCurtainPlay
import com.yy.mobile.ui.bannerv2.BannerInfo
import com.yy.mobile.ui.curtain.CurtainPlayMaster

import io.reactivex.Flowable

/**
 * The channel screen: its content is the curtain's container, and it plays whatever the activity's
 * CurtainPlayMaster starts, ending each play after its maxPlayTime at the latest.
 */
class ChannelActivity : FragmentActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        val master = CurtainPlayMaster[this]!!
        lifecycle.addObserver(master)
        master.currentPlay.observe(this, Observer { play ->
            // One play holds a level at a time, so a start cancels the level's earlier pending end.
            val level = play!!.playOnLevelNumber()
            handler.removeCallbacksAndMessages(level)
            play.startPlay(container)
            handler.postAtTime({ master.requestPlayEnd(play) }, level,
                    SystemClock.uptimeMillis() + play.maxPlayTime() * 1000L)
        })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(AudienceBannerPlay(), BannerCurtainPlay.TAG).commitNow()
        }
    }

    class AudienceBannerPlay : BannerCurtainPlay() {

        override fun isAudience(): Boolean = true

        override fun getBannerInfoBroadcast(): Flowable<BannerInfo>? = EventBus.register(BannerInfo::class.java)
    }
}
