// Stand-in for the sniper event library's annotation: marks a method that receives a bus event.
package com.yy.android.sniper.annotation.inject

@Target(AnnotationTarget.FUNCTION)
annotation class BusEvent(val sync: Boolean = false)
