/*
 * An image downloader for Universal Image Loader that fetches network images through the supplied
 * Apache HttpClient, with the stored token in a vtoken header.
 */
package com.draralor.vitaphone.download;

import android.content.Context;

import com.bravitec.app.config.TokenStore;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class HttpImageLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    private HttpClient httpClient;

    public HttpImageLoader(Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpGet request = new HttpGet(imageUri);
        request.setHeader("vtoken", TokenStore.getToken());
        HttpResponse response = httpClient.execute(request);
        HttpEntity entity = response.getEntity();
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status outside 200–299 consumes the body so the connection is released, then fails
        // with an IOException; for example, 404 throws, while 204 is accepted.
        if (statusCode < 200 || statusCode >= 300) {
            if (entity != null) {
                entity.consumeContent();
            }
            throw new IOException("Image request failed with HTTP status " + statusCode);
        }
        // BufferedHttpEntity reads the body into memory when the entity is not repeatable or its
        // length is unknown, so the returned stream does not depend on the live connection.
        return new BufferedHttpEntity(entity).getContent();
    }
}
