// Stand-in for the sniper event library's binder type: binds a target's bus event methods.
package com.yy.android.sniper.api.event

interface EventBinder {

    fun bindEvent(target: Any)

    fun unBindEvent()
}
