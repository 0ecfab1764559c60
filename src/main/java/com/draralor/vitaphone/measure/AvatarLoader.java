/*
 * Loads an image from the app server into an ImageView with Glide. The request URL is built from a
 * relative path plus query parameters, and the stored token goes with it as a "vtoken" header. The
 * custom target lets the normal image-view handling run first, then reports success or failure to
 * an optional listener.
 */
package com.draralor.vitaphone.measure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.OnStateChangeListener;
import com.bravitec.app.config.TokenStore;
import com.bravitec.app.config.UrlUtils;

import java.util.Map;

public class AvatarLoader {
    /**
     * This is read once when the class is initialised, but loadAvatar asks UrlUtils for the base
     * URL again on every call instead of using this field.
     */
    public static final String BASE_URL = UrlUtils.getBaseUrl();

    public static void loadAvatar(final Context context, String uri, final ImageView iconView, Map<String, String> params, final OnStateChangeListener listener) {
        // Each entry adds "key=value&", and dropping the last character removes either the
        // trailing "&" or, for an empty map, the lone "?". So "u/a" with {id=7} gives "u/a?id=7",
        // and with {} it gives "u/a". Entry order follows the map's iteration order.
        String url = uri + "?";
        for (String key : params.keySet()) {
            url += key + "=" + params.get(key) + "&";
        }
        String reqUrl = url.substring(0, url.length() - 1);
        // Every "true" substring anywhere in the path or query, keys included, becomes "false"
        // before the request is made.
        reqUrl = reqUrl.replace("true", "false");

        com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(UrlUtils.getBaseUrl() + reqUrl, new com.bumptech.glide.load.model.LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build());
        // The same head icon shows while loading and on error, and DiskCacheStrategy.ALL keeps
        // both the source and the resized image on disk.
        Glide.with(context).load(glideUrl).placeholder(R.drawable.ic_head_icon).error(R.drawable.ic_head_icon).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new
                com.bumptech.glide.request.target.GlideDrawableImageViewTarget(iconView) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // onImageLoaded is reported once the image resource is ready, and
                        // onImageFailed on failure.
                        if (listener != null) {
                            listener.onImageLoaded();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                        if (listener != null) {
                            listener.onImageFailed();
                        }
                    }
                });
    }
}
