/*
 * Checks CurtainPlayMaster's scheduling through a real ChannelActivity. Fake plays append each
 * callback to log, so each test asserts the exact order of prePlay, startPlay, endPlay and
 * endPlayWithInvisible calls. Main-looper time and IO time are moved by hand.
 */
package com.yy.mobile.ui.curtain

import android.os.Looper.getMainLooper
import android.widget.FrameLayout

import com.yy.mobile.ui.ChannelActivity
import com.yy.mobile.ui.curtain.ICurtainPlay.PlayLevel

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class CurtainPlayMasterTest {

    private val io = TestScheduler()
    private val log = mutableListOf<String>()
    private lateinit var activity: ActivityController<ChannelActivity>
    private lateinit var master: CurtainPlayMaster

    /**
     * The defaults are priority 5, the TOP level and playable. maxPlayTime is not overridden, and
     * the timing test expects the play to end after ten seconds.
     */
    private inner class Play(val id: String, private val rank: Int = 5, private val level: PlayLevel = PlayLevel.TOP,
                             private val playable: Boolean = true) : ICurtainPlay {
        override fun name() = id
        override fun playOnLevelNumber() = level
        override fun prePlay() { log += "pre $id" }
        override fun startPlay(container: FrameLayout) { log += "start $id" }
        override fun endPlay() { log += "end $id" }
        override fun endPlayWithInvisible() { log += "invisible $id" }
        override fun getPriority() = rank
        override fun canPlay() = playable
    }

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { io }
        activity = Robolectric.buildActivity(ChannelActivity::class.java).setup()
        master = CurtainPlayMaster[activity.get()]!!
    }

    @After
    fun tearDown() {
        // A test may already have destroyed the activity, so destroy it only if needed.
        if (!activity.get().isDestroyed) activity.destroy()
        RxJavaPlugins.reset()
    }

    private fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun eachActivityHasOneMasterAndNoActivityNone() {
        val other = Robolectric.buildActivity(ChannelActivity::class.java).setup()
        assertSame(master, CurtainPlayMaster[activity.get()])
        assertNotSame(master, CurtainPlayMaster[other.get()])
        // A null activity yields no master, and self requests with null do nothing, so log stays
        // empty.
        assertNull(CurtainPlayMaster[null])
        Play("a").requestSelfPlay(null)
        Play("a").requestSelfPlayEnd(null)
        assertEquals(listOf<String>(), log)
        other.destroy()
    }

    @Test
    fun aRequestedPlayStartsOnTheMainThreadAndEndsAfterItsMaxTime() {
        master.requestPlay(Play("a"))
        // prePlay runs at once on the calling thread; startPlay waits for the main looper.
        assertEquals(listOf("pre a"), log)
        idle()
        assertEquals(listOf("pre a", "start a"), log)
        assertEquals("a", master.currentPlay.value!!.name())
        // Nine seconds in, the play has not ended; at the tenth second ChannelActivity's handler
        // requests the end.
        idle(9)
        assertEquals(listOf("pre a", "start a"), log)
        idle(1)
        assertEquals("end a", log.last())
    }

    @Test
    fun eachLevelPlaysOneAtATimeLowestPriorityFirstSkippingPlaysThatCannotPlay() {
        val a = Play("a")
        master.requestPlay(a)
        master.requestPlay(Play("c", 3))
        master.requestPlay(Play("x", 1, playable = false))
        master.requestPlay(Play("b", 2))
        master.requestPlay(Play("m", 9, PlayLevel.MIDDLE))
        idle()
        // Only the first play on each level is prepared and started: c, x and b wait behind a on
        // TOP while m plays on MIDDLE.
        assertEquals(listOf("pre a", "pre m", "start a", "start m"), log)
        log.clear()
        a.requestSelfPlayEnd(activity.get())
        idle()
        // When a ends, b with priority 2 runs before c with priority 3, and x is skipped because
        // canPlay is false.
        assertEquals(listOf("end a", "pre b", "start b"), log)
    }

    @Test
    fun whileStoppedAPlayWaitsFiveSecondsOnItsLevelThenIsDroppedUnlessStartedAgain() {
        activity.pause().stop()
        master.requestPlay(Play("a"))
        master.requestPlay(Play("b"))
        io.advanceTimeBy(5, TimeUnit.SECONDS)
        // Five seconds of IO time while stopped drops a with endPlayWithInvisible; b, queued
        // behind it, is not dropped.
        assertEquals(listOf("invisible a"), log)
        activity.restart()
        io.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
        // After the restart, b survives another five seconds of IO time and starts once the main
        // looper runs.
        assertEquals(listOf("invisible a", "pre b", "start b"), log)
    }

    @Test
    fun finishingTheActivityCancelsWaitingPlays() {
        activity.pause().stop()
        master.requestPlay(Play("a"))
        // Destroying the activity cancels the waiting timer, so no drop is logged later.
        activity.destroy()
        io.advanceTimeBy(5, TimeUnit.SECONDS)
        assertEquals(listOf<String>(), log)
    }
}
