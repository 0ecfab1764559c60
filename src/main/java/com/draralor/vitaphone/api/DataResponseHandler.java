/*
 * RequestQueue subclass that turns raw response bytes into results for each request's listener. It
 * first drops the response if the listener is an Activity that is finishing, or a Fragment whose
 * host Activity is finishing. It then dispatches on the response type: 4 parses XML into an
 * XmlMap, and 3 parses a JSON envelope through ServerResponse. Parse failures go to
 * onResponseError with code 1006, and other response types produce no callback.
 */
package com.draralor.vitaphone.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bravitec.app.callback.ResponseListener;
import com.bravitec.app.config.Request;
import com.bravitec.app.config.RequestQueue;
import com.bravitec.app.support.Logger;
import com.bravitec.app.xml.XmlMap;
import com.bravitec.app.xml.XmlParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResponseHandler extends RequestQueue {
    static final String TAG = DataResponseHandler.class.getSimpleName();

    @Override
    @SuppressLint("NewApi")
    public void handleResponse(Request request, byte[] data) {
        ResponseListener listener = request.getListener();

        // 对Activity，判断是否已经Finish了
        if (listener instanceof Activity) {
            Activity activity = (Activity) listener;

            if (activity != null && activity
                    .isFinishing()) {
                return;
            }
        }

        // 对Fragment，则判断它所附着的Activity是否已经Finish了
        if (listener instanceof Fragment) {
            Fragment fragment = (Fragment) listener;

            if (fragment != null) {
                // A detached fragment has no activity, so the response is still delivered to it.
                Activity activity = fragment.getActivity();

                if (activity != null && activity
                        .isFinishing()) {
                    return;
                }
            }
        }

        switch (request.getResponseType()) {
            case 4: // xml
                try {
                    // The raw body is logged using the platform default charset, while the JSON
                    // branch decodes as UTF-8.
                    Logger.info(TAG,"Request.RES_TYPE_TREE_MAP response data:" + new String(data));

                    XmlMap xmlmap = XmlParser.getInstance(XmlParser.DEFAULT).parse(data);
                    Logger.info(TAG,"parse data: " + xmlmap);
                    // onResponseParsed runs before the listener, so the base-class hook sees the
                    // parsed data first; XML results always reach the listener with code 0.
                    onResponseParsed(request, xmlmap);
                    if (listener != null) {
                        listener.onResponse(0,xmlmap,request.getUrlId(), request.getConnectionId());
                    }
                } catch (Exception e) {
                    // This catch wraps the listener call too, so an exception thrown inside
                    // onResponse is also reported as error 1006.
                    Logger.infoThrowable(TAG, "XML解析失败", e);
                    onResponseError(
                            1006, request, data);
                }
                return;
            case 3: // json
                try {
                    String result = new String(data, "utf-8");
                    JSONObject jsonObject = new JSONObject(result);
                    Logger.info(TAG, "RES_TYPE_JSON_OBJECT data:" + result);

                    ServerResponse response = ServerResponse.fromJson(jsonObject);

                    String code = response.getCode();
                    String msg = response.getMsg();
                    // A reply with no code reaches the listener as 999 with the server message, or
                    // with the fixed unknown-error text when msg is empty.
                    if (TextUtils.isEmpty(code)) {
                        msg = TextUtils.isEmpty(msg) ?
                                "未知错误" : msg;
                        if (listener != null) listener.onResponse(999, msg, request.getUrlId(), request.getConnectionId());
                    } else {
                        // A non-numeric code throws NumberFormatException, which neither catch
                        // handles, so it propagates out of handleResponse.
                        int responseCode = Integer.parseInt(code);
                        // Code 0 passes the data object. Code 4 also passes data and runs the
                        // hook, but carries 4 so the listener can tell it apart. For example,
                        // {"code":"102","msg":"x"} calls onResponse(102, "x", ...) without running
                        // the hook.
                        if (responseCode == 0) {
                            Object data_t = response.getData();
                            onResponseParsed(request, data_t);
                            if (listener != null) listener.onResponse(0, data_t, request.getUrlId(), request.getConnectionId());
                        } else if (responseCode == 4) {
                            Object data_t = response.getData();
                            onResponseParsed(request, data_t);
                            if (listener != null) listener.onResponse(responseCode, data_t, request.getUrlId(), request.getConnectionId());
                        } else {
                            if (listener != null) listener.onResponse(responseCode, msg, request.getUrlId(), request.getConnectionId());
                        }
                    }
                } catch (UnsupportedEncodingException e) {

                } catch (JSONException e) {
                    Logger.infoThrowable(TAG, "json解析失败", e);
                    onResponseError(
                            1006, request, data);
                }
                return;
            // Response types other than 3 and 4 return without notifying the listener.
            default:
                break;
        }
    }

}
