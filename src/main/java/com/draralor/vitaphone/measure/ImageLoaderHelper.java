/*
 * Wraps Universal Image Loader to show server images, putting the base URL read at construction in
 * front of each relative path. One head-icon drawable covers the loading, failure and empty-path
 * states unless a setter changes it. Options are built fresh on each call, so a setter affects
 * only later calls.
 */
package com.draralor.vitaphone.measure;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draralor.vitaphone.R;
import com.bravitec.app.config.UrlUtils;

import java.util.Map;

public class ImageLoaderHelper {
    private String baseUrl;
    private int loadingRes, errorRes, emptyRes;
    private static ImageLoaderHelper instance;

    public ImageLoaderHelper() {
        baseUrl = UrlUtils.getBaseUrl();
        setLoadingRes(R.drawable.ic_head_icon);
        setErrorRes(R.drawable.ic_head_icon);
        setEmptyRes(R.drawable.ic_head_icon);
    }

    /**
     * Created lazily on the first call, although the public constructor also allows separate
     * instances with their own resource settings.
     */
    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }

        return instance;
    }

    public void setLoadingRes(int loadingRes) {
        this.loadingRes = loadingRes;
    }

    public void setErrorRes(int errorRes) {
        this.errorRes = errorRes;
    }

    public void setEmptyRes(int emptyRes) {
        this.emptyRes = emptyRes;
    }

    public void displayImage(ImageView imageView, String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageOnFail(errorRes).showImageForEmptyUri(emptyRes)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(90)).cacheInMemory().cacheOnDisc().build();
        ImageLoader.getInstance().displayImage(baseUrl + uri, imageView, options);
    }

    public void displayImageWithParams(String uri, ImageView imageView, Map<String, String> params) {
        // The last character is cut off, which removes a trailing "&" or, for an empty map, the
        // lone "?". So "p" with {w=1} gives "p?w=1" and with {} gives "p". This method applies no
        // rounding.
        String url = uri + "?";
        for (String key : params.keySet()) {
            url += key + "=" + params.get(key) + "&";
        }
        String reqUrl = url.substring(0, url.length() - 1);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageOnFail(errorRes).showImageForEmptyUri(emptyRes)
                .cacheInMemory().cacheOnDisc().build();
        ImageLoader.getInstance().displayImage(baseUrl + reqUrl, imageView, options);
    }

    public void clearCache() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        // This clears the shared ImageLoader's caches, affecting every image it has loaded, not
        // just those shown through this helper.
        imageLoader.clearDiskCache();
    }
}
