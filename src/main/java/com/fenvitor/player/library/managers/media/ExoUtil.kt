package com.fenvitor.player.library.managers.media

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSourceFactory
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.extractor.DefaultExtractorsFactory
import com.fenvitor.player.library.managers.RetrofitUtils
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.managers.profile.ProfileManager
import com.google.common.collect.ImmutableListMultimap
import java.util.HashMap
import java.util.UUID

/*
 * Utility that creates the media source factories (HTTP or file data sources) used by the players.
 */
object ExoUtil {
    fun createDataSourceFactory(isHttp: Boolean): MediaSourceFactory {
        // This factory is never passed to DefaultMediaSourceFactory, so these settings don't reach
        // any requests.
        val cmcdConfigurationFactory =
            CmcdConfiguration.Factory { mediaItem: MediaItem ->
                val requestConfig =
                    object : CmcdConfiguration.RequestConfig {
                        override fun getCustomData(): ImmutableListMultimap<String, String> {
                            return getQueryParams()
                        }

                        // Use a throughput cap 5 times higher than the measured one.
                        override fun getRequestedMaximumThroughputKbps(throughputKbps: Int): Int {
                            // For example, a measured 800 kbps asks for up to 4000 kbps. A large
                            // measured value could overflow Int.
                            return throughputKbps * 5
                        }
                    }
                // New ids are made each time the factory is called for a media item, so no two
                // items share a CMCD session or player id.
                val sessionId = UUID.randomUUID().toString()
                val cmcdPlayerId = UUID.randomUUID().toString()
                // MODE_QUERY_PARAMETER sends CMCD keys and the custom data as query parameters,
                // not headers.
                CmcdConfiguration(
                    sessionId,
                    cmcdPlayerId,
                    requestConfig,
                    /* dataTransmissionMode= */ CmcdConfiguration.MODE_QUERY_PARAMETER
                )
            }
        // first create HTTP or file data source factory
        val dataSourceFactory: DataSource.Factory = if (isHttp) {
            DefaultHttpDataSource.Factory()
                .setUserAgent(RetrofitUtils.getInstance().userAgent)
                .setDefaultRequestProperties(getDefaultRequestProperties())
        } else {
            // The file factory gets no user agent or headers, which only apply to HTTP requests.
            FileDataSource.Factory()
        }

            // Create an extractors factory with constant bitrate seeking enabled
            val extractorsFactory = DefaultExtractorsFactory()
                .setConstantBitrateSeekingEnabled(true)
                .setConstantBitrateSeekingAlwaysEnabled(true)


        return DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)
    }

    fun getDefaultRequestProperties(): Map<String, String> {
        val defaultRequestProperties = HashMap<String, String>()

        // X-Listener-Id is sent only when an advertiser id exists; otherwise the header is left
        // out.
        ProfileManager.getInstance().advertiserId?.let {
            defaultRequestProperties.put("X-Listener-Id", it)
        }

        // Tell the server to embed metadata into the stream
        defaultRequestProperties.put("Icy-MetaData", "1")

        return defaultRequestProperties
    }

    /**
     * Method that returns a ImmutableListMultimap containing the key:value pairs
     * from the application's stream query params
     */
    fun getQueryParams(): ImmutableListMultimap<String, String> {
        val queryParams = ImmutableListMultimap.builder<String, String>()
        ApplicationManager.getInstance().application?.let { application ->
            application.streamQueryParams?.let {
                for (param in it) {
                    queryParams.put(param.key, param.value)
                }
            }
        }
        // The result is empty when there is no application or no stream query params. Duplicate
        // keys are kept as separate entries.
        return queryParams.build()
    }
}
