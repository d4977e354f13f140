// Stand-in for the sniper event library's type of a class whose bus events are bound.
package com.yy.android.sniper.api.event

interface EventCompat {

    fun onEventBind()

    fun onEventUnBind()
}
