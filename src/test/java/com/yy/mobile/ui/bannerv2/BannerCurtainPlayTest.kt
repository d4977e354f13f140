/*
 * Drives the banner curtain play through a real ChannelActivity under Robolectric. Banners and
 * join events go in through EventBus. Time moves by idling the main looper and by advancing a
 * TestScheduler that replaces the IO scheduler. Assertions read the texts left in the activity's
 * container.
 */
package com.yy.mobile.ui.bannerv2

import android.os.Looper.getMainLooper
import android.widget.FrameLayout
import android.widget.TextView

import com.yy.android.sniper.api.event.EventBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.ui.ChannelActivity

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.processors.FlowableProcessor
import io.reactivex.schedulers.TestScheduler

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BannerCurtainPlayTest {

    private val io = TestScheduler()
    private lateinit var activity: ActivityController<ChannelActivity>
    private lateinit var container: FrameLayout

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { io }
        activity = Robolectric.buildActivity(ChannelActivity::class.java).setup()
        // The TestScheduler only moves when told, so this runs the IO work already scheduled
        // during setup.
        io.triggerActions()
        container = activity.get().findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
    }

    @After
    fun tearDown() {
        activity.destroy()
        RxJavaPlugins.reset()
    }

    /**
     * Advances the main looper by the given seconds and runs every task due by then, such as a
     * dismissal posted 5000 ms ahead.
     */
    private fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun post(vararg texts: String) = texts.forEach { EventBus.post(BannerInfo(it)) }

    private fun join() = EventBus.post(IChannelLinkClient_onJoinChannelSuccess_EventArgs(7))

    private fun shown() = (0 until container.childCount).map { (container.getChildAt(it) as TextView).text.toString() }

    private fun play() = activity.get().supportFragmentManager.findFragmentByTag(BannerCurtainPlay.TAG) as BannerCurtainPlay

    @Test
    fun pushedBannersShowOneAtATimeEachForItsDisplayTime() {
        post("one", "two")
        idle()
        assertEquals(listOf("one"), shown())
        // After DISPLAY_MILLIS the first banner is closed and the queued second one takes its
        // place.
        idle(5)
        assertEquals(listOf("two"), shown())
    }

    @Test
    fun theBufferKeepsTheNewestHundredBanners() {
        // Banners "0" to "100" make 101: the oldest, "0", is dropped, so "1" is the first shown.
        post(*Array(101) { "$it" })
        idle()
        assertEquals(listOf("1"), shown())
    }

    @Test
    fun anEmptyBufferEndsThePlayAtOnce() {
        // With nothing buffered, asking the play to run must end it at once; otherwise the level
        // stays held and "next" never shows.
        play().requestSelfPlay(activity.get())
        idle()
        post("next")
        idle()
        assertEquals(listOf("next"), shown())
    }

    @Test
    fun aBannerSkippedWhileStoppedIsDiscarded() {
        activity.pause().stop()
        post("old")
        // After five seconds of IO time while stopped, "old" is expected to be gone for good.
        io.advanceTimeBy(5, TimeUnit.SECONDS)
        activity.restart()
        post("new")
        idle()
        assertEquals(listOf("new"), shown())
    }

    @Test
    fun joiningAChannelClosesTheBannerShowing() {
        // A join with no banner showing must change nothing.
        join()
        post("one")
        idle()
        join()
        assertEquals(listOf<String>(), shown())
    }

    @Test
    fun aDestroyedPlayIsUnboundAndUnsubscribed() {
        post("one")
        idle()
        val relay = BannerBroadcastReceiver.get(activity.get()).register() as FlowableProcessor<*>
        // Removing the fragment destroys it, which must unbind its join handler and release its
        // relay subscription.
        activity.get().supportFragmentManager.beginTransaction().remove(play()).commitNow()
        join()
        assertEquals(listOf("one"), shown())
        assertFalse(relay.hasSubscribers())
    }
}
