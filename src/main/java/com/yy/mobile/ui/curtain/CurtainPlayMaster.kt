/*
 * Schedules curtain plays per activity so that at most one play per PlayLevel is active at a time.
 * requestPlay queues a play in its level's priority queue. tryPlay starts the head of that queue
 * unless playStatusMap already marks the level as busy; starting marks the level busy and
 * publishes the play through currentPlay on the main thread. requestPlayEnd clears the mark and
 * tries the next play, so every started play must report its end or its level stays blocked. While
 * the observed lifecycle is stopped, starts are delayed and may be dropped.
 */
package com.yy.mobile.ui.curtain

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import com.yy.mobile.util.log.MLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit

class CurtainPlayMaster : ViewModel(), LifecycleObserver {

    companion object {

        const val TAG = "CurtainPlay"

        @JvmStatic
        operator fun get(a: FragmentActivity?): CurtainPlayMaster? {
            if (a != null) {
                return ViewModelProviders.of(a).get(CurtainPlayMaster::class.java)
            }
            return null
        }
    }

    /**
     * Set on the main thread with each play that is started; observers receive every started play
     * here.
     */
    val currentPlay: MutableLiveData<ICurtainPlay> = MutableLiveData()

    /**
     * Marks a level as busy while its play runs or waits; only the presence of the key is checked,
     * and the referenced play is not read here.
     */
    private val playStatusMap: MutableMap<Int, WeakReference<ICurtainPlay>> = LinkedHashMap()
    private val playQueueMap: MutableMap<Int, PriorityBlockingQueue<ICurtainPlay>> = LinkedHashMap()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Written by the lifecycle callbacks and read on the io timer thread inside tryPlay, hence
     * volatile.
     */
    @Volatile
    internal var isStop: Boolean = false

    fun requestPlay(play: ICurtainPlay) {
        MLog.info(TAG, "receive  request play info = ${play.name()}")
        getPriorityBlockingQueue(play.playOnLevelNumber().level).offer(play)
        tryPlay(play.playOnLevelNumber().level)
    }

    private fun getPriorityBlockingQueue(level: Int): PriorityBlockingQueue<ICurtainPlay> {
        synchronized(playQueueMap) {
            var queue = playQueueMap[level]
            if (queue == null) {
                // Ten is only the initial capacity; the queue grows and orders plays by compareTo,
                // so the lowest getPriority comes out first.
                queue = PriorityBlockingQueue(10)
                playQueueMap[level] = queue
            }
            return queue
        }
    }

    fun requestPlayEnd(play: ICurtainPlay) {
        MLog.info(TAG, "receive end notify of play = ${play.name()}")
        play.endPlay()
        removePlayStatus(play.playOnLevelNumber().level)
        tryPlay(play.playOnLevelNumber().level)
    }

    private fun removePlayStatus(level: Int) {
        synchronized(playStatusMap) {
            playStatusMap.remove(level)
        }
    }

    private fun containsPlayStatus(level: Int): Boolean {
        synchronized(playStatusMap) {
            return playStatusMap.containsKey(level)
        }
    }

    private fun updatePlayStatus(level: Int, play: ICurtainPlay) {
        synchronized(playStatusMap) {
            playStatusMap[level] = WeakReference(play)
        }
    }

    /**
     * Starts the next queued play of the given level unless one is already playing there;
     * while stopped, the start is delayed by 5 seconds.
     */
    internal fun tryPlay(level: Int) {
        MLog.info(TAG, "tryPlay# be call")
        val queue = getPriorityBlockingQueue(level)
        // The queue lock makes peek, check and poll one step against concurrent callers; the
        // status-map lock is taken inside it, so keep that order (queue first, then status map).
        synchronized(queue) {
            MLog.info(TAG, "tryPlay# be call, start check")

            val head: ICurtainPlay? = queue.peek()

            if(head != null){
                // Peeking before the check leaves the head queued while the level is busy, so it
                // is retried after the next requestPlayEnd.
                if (containsPlayStatus(head.playOnLevelNumber().level)) {
                    MLog.info(TAG, "play level=${head.playOnLevelNumber().level} is plaing")
                    return
                }

                val play = queue.poll()

                MLog.info(TAG, "tryPlay# play=${play.name()}, isStop: $isStop")
                if (play.canPlay()) {
                    if (isStop) {
                        // While stopped, the play waits 5 seconds. If still stopped then, it is
                        // dropped through endPlayWithInvisible and the next one is tried.
                        // The play holds its level while it waits, so the next one stays queued.
                        updatePlayStatus(play.playOnLevelNumber().level, play)
                        compositeDisposable.add(Single.timer(5, TimeUnit.SECONDS, Schedulers.io())
                                .subscribe({
                                    if (isStop) {
                                        play.endPlayWithInvisible()
                                        removePlayStatus(play.playOnLevelNumber().level)
                                        tryPlay(play.playOnLevelNumber().level)
                                    } else {
                                        startPlay(play)
                                    }
                                }, {
                                    MLog.error(TAG, "tryPlay# delay error play=${play.name()}", it)
                                }))
                    } else {
                        startPlay(play)
                    }
                } else {
                    // A play that cannot play is dropped, and the same queue is retried until a
                    // play starts or the queue is empty; for example, with heads A (cannot play)
                    // then B, A is discarded and B starts.
                    tryPlay(play.playOnLevelNumber().level)
                }
            }
        }
    }

    internal fun startPlay(play: ICurtainPlay) {
        MLog.info(TAG, "tryPlay# prePlay play=${play.name()}")
        play.prePlay()
        // The level is marked busy before the main-thread post, so a concurrent tryPlay cannot
        // start a second play on this level in between.
        updatePlayStatus(play.playOnLevelNumber().level, play)
        compositeDisposable.add(Single
                .just(play)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    currentPlay.value = play
                }, {
                    MLog.error(TAG, "tryPlay# error play=${play.name()}", it)
                    tryPlay(play.playOnLevelNumber().level)
                }))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        MLog.info(TAG, "onStart")
        isStop = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        MLog.info(TAG, "onResume")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        MLog.info(TAG, "onPause")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        MLog.info(TAG, "onStop")

        // From here on tryPlay delays new starts by 5 seconds; plays that have already started are
        // not affected.
        isStop = true
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending 5-second timers and main-thread posts, so no play is started or dropped
        // after the ViewModel is cleared.
        compositeDisposable.clear()
        playQueueMap.clear()
        playStatusMap.clear()
        isStop = false
    }

}
