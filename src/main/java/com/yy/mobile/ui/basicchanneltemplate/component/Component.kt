package com.yy.mobile.ui.basicchanneltemplate.component

import android.os.Bundle
import android.support.v4.app.Fragment

import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView

/**
 * A part of the channel screen. A component that is EventCompat has its bus events bound while it
 * exists: from onCreate to onDestroy.
 */
abstract class Component<P : MvpPresenter<V>, V : MvpView> : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this as? EventCompat)?.onEventBind()
    }

    override fun onDestroy() {
        super.onDestroy()
        (this as? EventCompat)?.onEventUnBind()
    }
}
