/*
 * Marker type with no members for a view that presenters drive.
 */
package com.yy.mobile.mvp

interface MvpView
