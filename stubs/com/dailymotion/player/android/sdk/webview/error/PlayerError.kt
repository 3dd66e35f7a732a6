/*
 * Stand-in for the Dailymotion player SDK (com.dailymotion.player.android:sdk), which is not served:
 * the members that Dailymotion.kt and DailyMotionPlayer call.
 */
package com.dailymotion.player.android.sdk.webview.error

class PlayerError(val code: String, val title: String, val message: String)
