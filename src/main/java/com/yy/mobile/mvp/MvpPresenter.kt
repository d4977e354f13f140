/*
 * Marker type for a presenter tied to one MvpView type.
 */
package com.yy.mobile.mvp

interface MvpPresenter<V : MvpView>
