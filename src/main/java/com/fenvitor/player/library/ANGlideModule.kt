package com.fenvitor.player.library

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * ANGlideModule
 * Application Glide module; keeps Glide's default configuration.
 */

@GlideModule
class ANGlideModule : AppGlideModule()
