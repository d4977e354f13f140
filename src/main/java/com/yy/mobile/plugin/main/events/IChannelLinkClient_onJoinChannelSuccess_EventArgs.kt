package com.yy.mobile.plugin.main.events

/**
 * Posted when the channel is joined; info is the joined channel's id.
 */
class IChannelLinkClient_onJoinChannelSuccess_EventArgs(val info: Long)
