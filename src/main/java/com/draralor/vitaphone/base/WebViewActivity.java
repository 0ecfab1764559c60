/*
 * Shows either an HTML string or a URL, passed in the launching intent, inside a WebView placed in
 * the title-bar content frame. configureWebView enables JavaScript, app cache and databases,
 * disables local file access, and exposes this activity to page scripts under the name "android".
 * The nested clients show a loading dialog while a page loads, raise storage quotas and turn
 * JavaScript alerts into a native dialog. A page script can close the screen with RESULT_OK
 * through rechargeSuccessCallback, and onDestroy clears and destroys the WebView.
 */
package com.draralor.vitaphone.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DialogUtils;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebViewActivity extends BaseTitleActivity {
    static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView webView;
    // Created when the activity is constructed on the main thread, so posted runnables run there.
    // It is used to delay dismissing the loading dialog.
    private Handler handler = new Handler();

    /**
     * 设置加载属性
     *
     * @param webview
     */
    private void configureWebView(WebView webview) {
        webview.setVerticalScrollBarEnabled(true);
        webview.setWebViewClient(new PageLoadClient());
        webview.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // getDir with mode 0 (private) creates the "cache" directory if needed and returns it.
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Caps the app cache at 8 MiB, i.e. 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(false);

        // Methods of this activity annotated with @JavascriptInterface, such as
        // rechargeSuccessCallback, become callable from page scripts as android.methodName.
        webview.addJavascriptInterface(this, "android");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLeftButton();
        // Goes through the inherited override, so the WebView layout sits under the title bar.
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.web_view);
        configureWebView(webView);

        setTitleText(getIntent().getStringExtra("title"));

        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");

        // Inline content takes priority over url, and with neither extra nothing is loaded. The
        // null base URL leaves relative links in the content with no page to resolve against.
        if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http") || url.startsWith("https")) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl("file:///android_asset/" + url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and clears view, cache, history, matches and SSL decisions before destroy
        // releases the WebView.
        webView.stopLoading();
        webView.clearView();
        webView.clearCache(true);
        webView.clearAnimation();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.destroyDrawingCache();
        webView.destroy();
        webView.setEnabled(false);
    }

    class PageLoadClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at each page start; onPageFinished hides it.
            DialogUtils.showLoadingDialog(WebViewActivity.this, null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismissal waits 250 ms on the main-thread handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissLoadingDialog();
                }
            }, 250);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error, so a page with an invalid certificate is
            // not shown.
            handler.cancel();
        }
    }

    /**
     * web页面弹出的页面
     *
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the requested space, e.g. a need of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated database size, e.g. 2 MB estimated gives a 4 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text in a native dialog and confirms at once, so the page script
            // resumes without waiting for the user. Returning true suppresses the WebView's own
            // dialog.
            DialogUtils.showMessageDialog(WebViewActivity.this, message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Confirm dialogs keep the WebChromeClient default handling.
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @JavascriptInterface
    public void rechargeSuccessCallback(String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
