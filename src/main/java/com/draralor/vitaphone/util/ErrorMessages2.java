/*
 * Maps a numeric error code to a localized message from the application's string resources,
 * falling back to the caller's own message or to a generic text carrying the code.
 */
package com.draralor.vitaphone.util;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;

public class ErrorMessages2 {

	public static String getErrorMessage(int type, Object message) {
		String errorMessage;
		Context context = VitaPhoneApplication.getInstance().getApplicationContext();
		switch (type) {
		case 1006:
			// 数据解析出错
			errorMessage = context.getString(R.string.response_data_parsing_error);
			break;
		case 1002:
			// 网络出错
			errorMessage = context.getString(R.string.response_net_error_check);
			break;
		case 1003:
            // 网络地址出错
            errorMessage = context.getString(R.string.response_net_address_incorrent);
            break;
    case 1001:
      // 网络地址不合法
      errorMessage = context.getString(R.string.response_url_address_illegal);
      break;
    case 1004:
      // 服务器出错
      errorMessage = context.getString(R.string.response_server_error);
      break;
		case 1005:
			// 未知出错
			errorMessage = context.getString(R.string.response_unknown_error);
			break;
		// message is cast, so it must be a String or null. For type 500 with a null or empty
		// message, the result is the request-error string followed by "：500".
		default:
			// 其他错误：优先显示传入的消息，否则显示请求出错及错误码
			if (message != null) {
				errorMessage = (String) message;
			} else {
				errorMessage = "";
			}
			if (TextUtils.isEmpty(errorMessage)) {
				errorMessage = context.getString(R.string.response_request_error) + "："
						+ type;
			}
			break;
		}
		
		return errorMessage;
	}

}
