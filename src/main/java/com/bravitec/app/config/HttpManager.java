/*
 * Runs the app's HTTP calls off the main thread on one shared Apache HttpClient and returns
 * results through a main-thread Handler. sendRequest posts each Request to a dedicated looper
 * thread. That thread runs the request inline or hands it to a three-thread pool, depending on
 * threadMode. executeRequest first checks ResponseCache, then builds a GET, POST, PUT or DELETE
 * from the request type, adds headers and the stored vtoken, runs the call under an optional timer
 * and maps the status or exception to a callback code. Tokens from 200 responses are saved to
 * TokenStore and sent on later calls.
 */
package com.bravitec.app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.bravitec.app.AppContext;
import com.bravitec.app.callback.ResponseListener;
import com.bravitec.app.util.AppVersionUtil;
import com.bravitec.app.support.Logger;

public final class HttpManager implements RequestTimeoutManager.TimeoutListener {

  private static final String TAG = HttpManager.class.getSimpleName();

  private static HttpManager instance;

  /**
   * Read on the looper thread for every message; any value other than 1 also uses the pool, where
   * up to three requests run at once instead of one after another in send order.
   */
  private static int threadMode = 1; // 1 单线程 2.多线程

  /**
   * Used both as the HttpClient connect timeout and as the delay of the per-request timer in
   * executeRequest, 20000 ms.
   */
  private static int CONNECT_TIMEOUT = 20 * 1000;

  private static int SOCKET_TIMEOUT = 20 * 1000;

  /**
   * Assigned on HttpReqThread inside RequestLooper, so it stays null until that thread has run;
   * sendRequest throws while it is null.
   */
  private Handler looperHandler;

  /**
   * Created with no looper argument, so it posts to the looper of the thread that constructs the
   * singleton; every listener callback except cache hits runs there.
   */
  private Handler mainHandler = new Handler();

  private DefaultHttpClient httpClient;

  private Resources resources;

  private Context context;

  /**
   * Three worker threads, used only when threadMode is not 1.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(3);

  /**
   * Receives the 200 responses whose urlId IntLookup does not contain; it can be replaced through
   * setRequestQueue.
   */
  private RequestQueue requestQueue;

  public static HttpManager getInstance() {

    // Builds the single instance from AppContext on first call; the constructor starts the request
    // thread.
    if (instance == null) {
      instance = new HttpManager(AppContext.getContext());
    }

    return instance;
  }

  /**
   * Takes effect for messages handled after the change, since the looper reads it per message.
   */
  public static void setThreadMode(int threadMode) {
    HttpManager.threadMode = threadMode;
  }

  private HttpManager(Context context) {
    this.context = context;
    this.resources = context.getResources();

    requestQueue = new RequestQueue();

    // 启动网络请求线程
    Thread th = new Thread(new RequestLooper());
    th.setName("HttpReqThread");
    th.start();

    // No request can reach executeRequest before the constructor returns, because sendRequest
    // needs the instance, so the client is ready before first use.
    initClient();
  }

  /**
   * 网络请求独立线程
   */
  class RequestLooper implements Runnable {
    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
      // Gives this thread its own message queue, so the Handler below binds here and not to the
      // main thread; Looper.loop then blocks until shutdown quits it.
      Looper.prepare();
      looperHandler = new Handler() {
        public void handleMessage(Message msg) {
          // Every message carries a Request in obj; sendRequest always sends what 0.
          final Request request = (Request) msg.obj;
          if (threadMode == 1) {
            executeRequest(request);
          } else {
            executor.execute(new Runnable() {

              @Override
              public void run() {
                executeRequest(request);
              }
            });
          }
        }
      };
      Looper.loop();
    }
  }

  private void deliverCode(final int code, Request request) {
    deliverResponse(code, request, null);
  }

  /**
   * Posts to mainHandler so the listener runs on that thread. Only code 1006 forwards data; every
   * other code passes null, and a null listener means no callback.
   */
  private void deliverResponse(final int code, final Request request, final byte[] data) {
    mainHandler.post(new Runnable() {
      public void run() {
        ResponseListener listener = request.getListener();
        if (listener != null) {
          if (code == 1006) {
            listener.onResponse(code, data, request.getUrlId(), request.getConnectionId());
          } else {
            listener.onResponse(code, null, request.getUrlId(), request.getConnectionId());
          }
        }
      }
    });
  }

  /**
   * Called only for 200 responses with a body. When IntLookup contains the urlId, the listener
   * gets code 0 and the raw bytes. Otherwise the request and bytes go to requestQueue, and the
   * listener is not called here.
   */
  private void deliverResult(final Request request, final byte[] data) {
    mainHandler.post(new Runnable() {
      public void run() {

        if (IntLookup.contains(request.getUrlId())) {
          ResponseListener listener = request.getListener();
          if (listener != null) {
            listener.onResponse(0, data, request.getUrlId(), request.getConnectionId());
          }
        } else {
          requestQueue.enqueue(request, data);
        }

      }
    });
  }

  /**
   * Runs only for 200 responses. A vtoken header replaces the token in TokenStore, and
   * executeRequest adds that token to later requests.
   */
  private static void processResponseHeaders(HttpResponse response) {

    for (Header header : response.getAllHeaders()) {
      // 不在日志中输出令牌
      String value = "vtoken".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
      Log.i(TAG, header.getName() + ":" + value);
    }
    Header vtoken = response.getFirstHeader("vtoken");
    if (vtoken != null && vtoken.getValue() != null) {
      TokenStore.setToken(vtoken.getValue());
    }
  }

  /**
   * Quits the request thread's looper, so queued requests that have not started are dropped
   * without callbacks.
   */
  public static void shutdown() {
    if (instance != null && instance.looperHandler != null) {
      instance.looperHandler.getLooper().quit();
    }
  }

  /**
   * Runs on HttpReqThread or a pool thread. A cache hit calls the listener directly with code 0.
   * Otherwise the result is delivered at most once through mainHandler: the body for 200, 1003 for
   * 404, 1004 for 500, the raw status for other codes, 1001 for ClientProtocolException, and 1002
   * for IOException or a timer timeout.
   */
  private void executeRequest(final Request request) {
    Logger.info(TAG, "begin handle request:" + request);

    // 判断请求是否已有效缓存
    final Object cached = ResponseCache.get(request.getUrlId(), request.getConnectionId());
    if (cached == null) {

      // The URL is the urlId string resource, formatted with urlParams when present, made absolute
      // with the base URL and then percent-encoded.
      String url = UrlUtils.resolveUrl(UrlUtils
              .getString(resources, request.getUrlId(), request.getUrlParams()));

      Logger.info(TAG, "begin request:" + url);
      url = UrlUtils.encodeUrl(url);

      Map<String, String> param = request.getParams();
      Map<String, List<String>> uploadFiles = request.getUploadFiles();

      final HttpUriRequest req;

      // requestType 2 is POST, 3 PUT, 4 DELETE and any other value GET; a GET sends neither params
      // nor uploadFiles.
      if (request.getRequestType() == 2) {
        req = new HttpPost(url);
        Logger.info(TAG, "post send param:" + param);
        HttpPost httpPost = (HttpPost) req;

        MultipartEntity multipartEntity = new MultipartEntity();

        // Each non-null value becomes a UTF-8 text part; null values are skipped, and the PUT and
        // DELETE branches below do the same.
        if (param != null && param.size() > 0) {
          for (String key : param.keySet()) {
            try {
              String value = param.get(key);
              if (value != null) {
                multipartEntity.addPart(key, new StringBody(value, Charset.forName("utf-8")));
              }
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          }
        }
        // Each path in a key's list becomes its own file part under that key, so two paths under
        // "photo" give two "photo" parts; only POST sends files.
        if (uploadFiles != null && uploadFiles.isEmpty() == false) {
          Logger.info(TAG, "post send uploadFiles:" + uploadFiles);
          for (String file : uploadFiles.keySet()) {
            for (String filePath : uploadFiles.get(file)) {
              File f = new File(filePath);
              FileBody fb = new FileBody(f);
              multipartEntity.addPart(file, fb);
            }
          }
        }

        httpPost.setEntity(multipartEntity);
      } else if (request.getRequestType() == 3) {
        req = new HttpPut(url);
        Logger.info(TAG, "put send param:" + param);
        HttpPut httpPut = (HttpPut) req;
        MultipartEntity multipartEntity = new MultipartEntity();

        if (param != null && param.size() > 0) {

          for (String key : param.keySet()) {
            try {
              String value = param.get(key);
              if (value != null) {
                multipartEntity.addPart(key, new StringBody(value, Charset.forName("utf-8")));
              }
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          }
        }
        httpPut.setEntity(multipartEntity);
      } else if (request.getRequestType() == 4) { // 删除
        // HttpDelete carries no body, so the DELETE that sends the params is built as an
        // entity-enclosing request.
        HttpEntityEnclosingRequestBase httpDelete = new HttpEntityEnclosingRequestBase() {
          @Override
          public String getMethod() {
            return HttpDelete.METHOD_NAME;
          }
        };
        httpDelete.setURI(URI.create(url));
        req = httpDelete;
        Logger.info(TAG, "put send param:" + param);
        MultipartEntity multipartEntity = new MultipartEntity();

        if (param != null && param.size() > 0) {

          for (String key : param.keySet()) {
            try {
              String value = param.get(key);
              if (value != null) {
                multipartEntity.addPart(key, new StringBody(value, Charset.forName("utf-8")));
              }
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          }
        }
        httpDelete.setEntity(multipartEntity);
      } else {
        req = new HttpGet(url);
      }

      Logger.error(TAG, "request line:" + req.getRequestLine().toString());

      // Caller headers use addHeader after keep-alive, so a repeated name gives two header lines
      // rather than replacing the first.
      req.addHeader("connection", "keep-alive");
      Map<String, String> headers = request.getHeaders();
      if (headers != null && headers.isEmpty() == false) {
        for (String key : headers.keySet()) {
          req.addHeader(key, headers.get(key));
        }
      }

      // URLs containing login or regist get the device id in a did header and no token. Those
      // containing latestapk or bind get neither. All others get the stored token unless the
      // caller already supplied a vtoken header. Matching is a substring test on the whole URL.
      if (!url.contains("login") && !url.contains("regist")) {
        if (!url.contains("latestapk") && !url.contains("bind")) {
          if (TokenStore.getToken() != null) {
            Header tokenHeader = req.getFirstHeader("vtoken");
            if (tokenHeader == null || tokenHeader.getValue() == null) {

              req.setHeader("vtoken", TokenStore.getToken());

            }
          }
        }

      } else {
        req.setHeader("did", AppVersionUtil.getDeviceId(context));
      }

      // 打印所有的请求头
      HeaderIterator headerIterator = req.headerIterator();
      while (headerIterator.hasNext()) {
        Header next = headerIterator.nextHeader();
        String nextValue = "vtoken".equalsIgnoreCase(next.getName()) ? "***" : next.getValue();
        Logger.verbose(TAG, "request head:" + next.getName() + ":" + nextValue);
      }

      // Only requests with timeout set get a timer. Its listener is this manager, whose
      // onRequestTimeout delivers 1002 from the timer thread.
      final RequestTimeoutManager timeoutManager;
      if (request.isTimeout()) {
        timeoutManager = new RequestTimeoutManager(request);
        timeoutManager.setListener(this);

      } else {
        timeoutManager = null;
      }

      try {
        // 超时检测
        if (timeoutManager != null) {
          // The timer covers only httpClient.execute, including any retries the retry handler
          // allows; reading the body afterwards is not timed.
          timeoutManager.startTimer(CONNECT_TIMEOUT);
        }

        HttpResponse response = httpClient.execute(req);
        // 超时检测
        if (timeoutManager != null) {
          // If the timer fired first, the listener already got 1002, so the late result is
          // dropped. Otherwise the listener is detached and the timer cancelled, so no timeout is
          // reported for a finished call.
          if (timeoutManager.isTimedOut()) {
            Logger.info(TAG, "请求已超时");
            return;
          } else {
            timeoutManager.setListener(null);
            timeoutManager.cancelTimer();
          }
        }

        int resultCode = response.getStatusLine().getStatusCode();
        Header[] allHeaders = response.getAllHeaders();
        for (Header header : allHeaders) {
          String headerValue = "vtoken".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
          Logger.error(TAG, "response header:" + header.getName() + ":" + headerValue);
        }
        Logger.debug(TAG, "response state:" + response.getStatusLine().toString());

        Logger.info(TAG, "http resultCode:" + resultCode);

        // 处理返回
        switch (resultCode) {
          case HttpStatus.SC_OK:

            processResponseHeaders(response);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
              // BufferedHttpEntity reads the whole body into memory before toByteArray; a 200 with
              // no entity produces no callback at all.
              HttpEntity entity = new BufferedHttpEntity(responseEntity);
              byte[] pData = EntityUtils.toByteArray(entity);
              deliverResult(request, pData);
              entity.consumeContent();
            }

            break;
          case HttpStatus.SC_NOT_FOUND:
            deliverCode(1003, request);
            break;
          case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            deliverCode(1004, request);
            break;
          default:
            deliverCode(resultCode, request);
            break;
        }

      } catch (ClientProtocolException e) {
        // 超时检测
        if (timeoutManager != null) {
          if (timeoutManager.isTimedOut()) {
            Logger.info(TAG, "请求已超时");
            return;
          } else {
            timeoutManager.setListener(null);
            timeoutManager.cancelTimer();
          }
        }

        // A protocol failure that ends before the timer fires is reported as 1001.
        deliverCode(1001, request);
        Logger.warnThrowable(TAG, "ClientProtocolException", e);
      } catch (IOException e) {
        // 超时检测
        if (timeoutManager != null) {
          if (timeoutManager.isTimedOut()) {
            Logger.info(TAG, "请求已超时");
            return;
          } else {
            timeoutManager.setListener(null);
            timeoutManager.cancelTimer();
          }
        }

        // I/O failures, after any retries, report 1002, the same code a timer timeout delivers.
        deliverCode(1002, request);
        Logger.warnThrowable(TAG, "IOException", e);
      } finally {
        // Runs on every exit, including the early returns after a timeout, and aborts the request
        // so any connection it still holds is released.
        if (req != null) {
          req.abort();
        }
      }
    } else {// 从缓存中读取到

      Logger.info(TAG, "load data in cached..");
      ResponseListener listener = request.getListener();
      if (listener != null) {
        // Unlike the network path, the cached value reaches the listener directly on this worker
        // thread rather than through mainHandler.
        listener.onResponse(0, cached, request.getUrlId(), request.getConnectionId());
      }

    }
  }

  private void initClient() {

    if (httpClient == null) {
      HttpParams httpParams = new BasicHttpParams();

      // 网络Socket连接设置
      HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
      HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
      // 支持HTTP重定向
      HttpClientParams.setRedirecting(httpParams, true);
      // 设置http useragent
      HttpProtocolParams.setUserAgent(httpParams, AppVersionUtil.getUserAgent(context));

      // SafeHttpClient supplies a ThreadSafeClientConnManager, which the shared client needs when
      // the executor runs several requests at once.
      httpClient = new SafeHttpClient(httpParams);

      // executionCount counts attempts so far, so the cap allows at most three: after the first
      // failure the count is 1 and a retry follows; after the third it is 3 and retrying stops.
      // Lost responses retry; SSL handshake failures do not. Other errors retry only for requests
      // without a body. Here POST, PUT and the DELETE built above all carry an entity, so only GET
      // retries those.
      HttpRequestRetryHandler httpRequestRetryHandler = new HttpRequestRetryHandler() {

        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {
          Log.e(TAG, "retryRequest:" + exception + ", " + executionCount);
          if (executionCount >= 3) {
            // 如果超过最大重试次数,那么就不要继续了
            return false;
          }
          if (exception instanceof NoHttpResponseException) {
            // 如果服务器丢掉了连接,那么就重试
            return true;
          }
          if (exception instanceof SSLHandshakeException) {
            // 不要重试SSL握手异常
            return false;
          }
          HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
          boolean enclosesEntity = (request instanceof HttpEntityEnclosingRequest);
          if (!enclosesEntity) {
            // 如果请求被认为是幂等的,那么就重试
            return true;
          }
          return false;
        }
      };
      httpClient.setHttpRequestRetryHandler(httpRequestRetryHandler);
    }
  }

  public void sendRequest(Request request) {
    // HttpReqThread sets the handler after the constructor starts it, so a send made right after
    // the first getInstance can find it null and throw.
    if (looperHandler == null) {
      throw new RuntimeException("Http Request Task not lunched!");
    }

    // removeBefore drops every request still waiting in the looper queue, with no callback to
    // their listeners; requests already running or handed to the executor continue.
    if (request.isRemoveBefore()) {
      if (looperHandler.hasMessages(0)) {
        Logger.info(TAG, "移除其余网络请求");
        looperHandler.removeMessages(0);
      }
    }
    // Every request uses what 0, the value removeMessages(0) matches.
    Message msg = Message.obtain(looperHandler, 0, request);
    msg.sendToTarget();
  }

  /**
   * Overrides only connection-manager creation; everything else is DefaultHttpClient behaviour.
   */
  private static class SafeHttpClient extends DefaultHttpClient {

    public SafeHttpClient(HttpParams httpParams) {
      super(httpParams);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
      // 创建SchemeRegistry，注册Http和Https
      SchemeRegistry schemeRegistry = new SchemeRegistry();

      // Plain sockets for http on port 80 and SslSocketFactory for https on 443 are the only
      // registered schemes.
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", new SslSocketFactory(), 443));
      // schemerRegistry中分别注册http和https两种连接
      return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
    }
  }

  /**
   * deliverResult reads this field when its posted runnable runs, so a replacement applies to
   * results delivered after that point.
   */
  public void setRequestQueue(RequestQueue requestQueue) {
    this.requestQueue = requestQueue;
  }

  @Override
  public void onRequestTimeout(Request request) {
    // Called on the Timer thread; deliverCode moves the 1002 callback to mainHandler's thread, and
    // executeRequest later sees isTimedOut and sends nothing more.
    deliverCode(1002, request);
    Logger.warn(TAG, "onRequestTimeout");
  }

  public HttpClient getHttpClient() {
    return httpClient;
  }
}
