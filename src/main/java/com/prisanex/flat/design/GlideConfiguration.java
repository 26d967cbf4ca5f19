package com.prisanex.flat.design;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Configures the Glide image library.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 takes four bytes per pixel, twice RGB_565, for full colour and alpha.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
