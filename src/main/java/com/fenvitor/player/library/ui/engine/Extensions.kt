/*
 * Classifies a possibly null Stream by its URL: isHttpUrl asks OkHttp whether it parses as an http
 * or https URL, and isHls matches playlist suffixes, an hls path or one host.
 */
@file:JvmName("ExtensionsKt")

package com.fenvitor.player.library.ui.engine

import android.net.Uri

import com.fenvitor.playerlibrary.model.Stream

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun Stream?.isHttpUrl(): Boolean =
    Uri.parse(this?.url ?: "").toString().toHttpUrlOrNull() != null

fun Stream?.isHls(): Boolean =
    (this?.url?.endsWith("m3u8") ?: false)
        || (this?.url?.contains("/hls/") ?: false)
        || (this?.url?.contains("open.live.bbc.co.uk") ?: false && !(this?.url?.endsWith(".mp3") ?: false))
