package com.rentedex.cmp.lib_http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module; Glide's annotation processor makes GlideApp from it. */
@GlideModule
public final class CMPGlideModule extends AppGlideModule {
}
