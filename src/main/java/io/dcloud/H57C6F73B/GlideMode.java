package io.dcloud.H57C6F73B;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * glide
 */
@GlideModule
public class GlideMode extends AppGlideModule {
}
