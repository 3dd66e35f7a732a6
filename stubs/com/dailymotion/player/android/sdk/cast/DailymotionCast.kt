/*
 * Stand-in for the Dailymotion player SDK (com.dailymotion.player.android:sdk), which is not served:
 * the members that Dailymotion.kt and DailyMotionPlayer call.
 */
package com.dailymotion.player.android.sdk.cast

object DailymotionCast {
    val isAvailable = false
}
