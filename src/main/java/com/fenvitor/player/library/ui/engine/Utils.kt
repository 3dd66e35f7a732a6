package com.fenvitor.player.library.ui.engine

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class Utils {
    companion object {
        /**
         * Returns null when the URI is not a valid HTTP URL, so callers must fall back. Values are
         * added already encoded, and a null map leaves the URL unchanged.
         */
        fun buildHttpUrlWithParams(uri: String, map: Map<String, String>?): HttpUrl? {
            var builder: HttpUrl.Builder? = uri.toHttpUrlOrNull()?.newBuilder()
            map?.forEach { (name, value) ->
                builder?.addEncodedQueryParameter(name, value)
            }
            return builder?.build()
        }
    }
}
