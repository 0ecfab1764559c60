/*
 * Holds the three top-level fields of a JSON reply envelope, code, msg and data, as read by
 * fromJson. DataResponseHandler branches on code and passes msg or data on to listeners.
 */
package com.draralor.vitaphone.api;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private String code;
    private String msg;
    private Object data;

    public static ServerResponse fromJson(JSONObject jsonObject) {
        String code = JsonUtils.getString(jsonObject, "code");
        String msg = JsonUtils.getString(jsonObject, "msg");
        Object data = null;
        try {
            // A missing "data" key leaves data null and only prints the exception. A JSON null
            // value yields JSONObject.NULL instead.
            data = jsonObject.get("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerResponse response = new ServerResponse();

        response.code = code;
        response.msg = msg;
        response.data = data;

        return response;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
