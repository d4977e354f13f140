/*
 * Immutable banner payload; equality and toString come from its text.
 */
package com.yy.mobile.ui.bannerv2

data class BannerInfo(val text: String)
