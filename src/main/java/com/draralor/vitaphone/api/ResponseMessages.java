/*
 * Translates a numeric response code into a localized message string from the app's resources.
 * Each code listed in the switch gets its own fixed string. Any other code falls back to the
 * message passed in, or to a generic request-error string. The strings are read through the
 * application singleton, so the method only works after the Application has started.
 */
package com.draralor.vitaphone.api;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;

public class ResponseMessages {
	/**
	 * For listed codes the message argument is ignored, so getErrorMessage(102, "x") returns the
	 * account/password string. For unlisted codes the message is returned as given, so
	 * getErrorMessage(999, "y") returns "y", and a null or empty message gives the generic
	 * request-error text.
	 */
	public static String getErrorMessage(int errCode, Object message) {
		String err = "";
		if (null != message) {
			// The cast runs before the switch, so a non-String message throws ClassCastException
			// even for a listed code.
			err = (String)message;
		}
		
		// getInstance is null until VitaPhoneApplication.onCreate has run, so an earlier call
		// fails with a NullPointerException.
		Context context = VitaPhoneApplication.getInstance().getApplicationContext();

		switch (errCode ) {
		// Codes 101–121 select strings about parameters, account state, email, request frequency
		// and role ids.
		case 101:
			err = context.getString(R.string.response_lack_necessary_paras);
			break;

		case 102:
			err = context.getString(R.string.response_account_password_error);
			break;

		case 103:
			err = context.getString(R.string.response_account_used);
			break;

		case 104:
			err = context.getString(R.string.response_data_transform_error);
			break;

		case 105:
			err = context.getString(R.string.response_permission_denied);
			break;

		case 106:
			err = context.getString(R.string.response_file_empty);
			break;

		case 109:
			err = context.getString(R.string.response_device_invalid);
			break;

		case 110:
			err = context.getString(R.string.response_account_form_error);
			break;

		case 111:
			err = context.getString(R.string.response_user_not_exist);
			break;

		case 112:
			err = context.getString(R.string.response_email_empty);
			break;

		case 113:
			err = context.getString(R.string.response_email_address_mismatch);
			break;

		case 114:
			err = context.getString(R.string.response_email_is_invalid);
			break;

		case 115:
			err = context.getString(R.string.response_paras_mutex);
			break;

		case 116:
			err = context.getString(R.string.response_request_is_too_frequent);
			break;

		case 117:
			err = context.getString(R.string.response_code_invalid);
			break;

		case 118:
			err = context.getString(R.string.response_paras_illegal);
			break;

		case 119:
			err = context.getString(R.string.response_operation_not_supported);
			break;

		case 120:
			err = context.getString(R.string.response_role_id_is_invalid);
			break;

		case 121:
			err = context.getString(R.string.response_cover_data);
			break;

		// Codes 301–302 select the device id and device type strings.
		case 301:
			err = context.getString(R.string.response_device_id_is_invalid);
			break;

		case 302:
			err = context.getString(R.string.response_device_type_is_invalid);
			break;

		// Codes 401–407 select file type, name, checksum, re-upload and offset strings; 404 is not
		// listed and falls to the default branch.
		case 401:
			err = context.getString(R.string.response_type_invalid);
			break;

		case 402:
			err = context.getString(R.string.response_file_exist);
			break;

		case 403:
			err = context.getString(R.string.response_file_name_is_illegal);
			break;

		case 405:
			err = context.getString(R.string.response_checksum_mismatching);
			break;

		case 406:
			err = context.getString(R.string.response_abnormal_re_upload);
			break;

		case 407:
			err = context.getString(R.string.response_file_offset_error);
			break;

		// Codes 502–506 select invitation and relationship strings.
		case 502:
			err = context.getString(R.string.response_invite_is_already_exist);
			break;

		case 503:
			err = context.getString(R.string.response_relationship_exist);
			break;

		case 504:
			err = context.getString(R.string.response_invite_code_invalid);
			break;

		case 505:
			err = context.getString(R.string.response_cannot_invite_self);
			break;

		case 506:
			err = context.getString(R.string.response_invite_person_is_not_exist);
			break;

		// Codes 601–603 select API version, sid/did and QR code strings.
		case 601:
			err = context.getString(R.string.response_provide_api_version);
			break;

		case 602:
			err = context.getString(R.string.response_sid_did_is_used);
			break;

		case 603:
			err = context.getString(R.string.response_qrcode_invalid);
			break;

		// Codes 701–719 select username, password, phone and profile-field strings. Code 710 is
		// not listed, so it returns the caller's message.
		case 701:
			err = context.getString(R.string.response_username_empty);
			break;

		case 702:
			err = context.getString(R.string.response_username_form_error);
			break;

		case 703:
			err = context.getString(R.string.response_password_empty);
			break;

		case 704:
			err = context.getString(R.string.response_password_form_incorrent);
			break;

		case 705:
			err = context.getString(R.string.response_phone_empty);
			break;

		case 706:
			err = context.getString(R.string.response_phone_form_is_incorrent);
			break;

		case 707:
			err = context.getString(R.string.response_surname_is_empty);
			break;

		case 708:
			err = context.getString(R.string.response_firstname_is_empty);
			break;

		case 709:
			err = context.getString(R.string.response_address_is_empty);
			break;

		case 711:
			err = context.getString(R.string.response_code_is_empty);
			break;

		case 712:
			err = context.getString(R.string.response_old_password_incorrent);
			break;

		case 713:
			err = context.getString(R.string.response_phone_not_exist);
			break;

		case 714:
			err = context.getString(R.string.response_head_photo_not_exst);
			break;

		case 715:
			err = context.getString(R.string.response_sex_empty);
			break;

		case 716:
			err = context.getString(R.string.response_old_password_empty);
			break;

		case 717:
			err = context.getString(R.string.response_old_password_form_incorrent);
			break;

		case 718:
			err = context.getString(R.string.response_new_password_empty);
			break;

		case 719:
			err = context.getString(R.string.response_new_password_form_error);
			break;

		// Codes 801–803 select cache checksum, empty upload and file limit strings.
		case 801:
			err = context.getString(R.string.response_cache_checksum_failed);
			break;

		case 802:
			err = context.getString(R.string.response_upload_file_empty);
			break;

		case 803:
			err = context.getString(R.string.response_file_lemit_exceeded);
			break;

		// Codes 901–904 select profile update, phone number and pid strings.
		case 901:
			err = context.getString(R.string.response_update_more_userinfo);
			break;

		case 902:
			err = context.getString(R.string.response_update_failed);
			break;

		case 903:
			err = context.getString(R.string.response_phonenumber_is_empty);
			break;

		case 904:
			err = context.getString(R.string.response_pid_is_empty);
			break;

		// Codes 950–965 select device binding, device insertion, uploaded file, calibration and
		// bptag strings.
		case 950:
			err = context.getString(R.string.response_device_is_not_exist);
			break;

		case 951:
			err = context.getString(R.string.response_device_has_bound);
			break;

		case 952:
			err = context.getString(R.string.response_update_profile_device_failed);
			break;

		case 953:
			err = context.getString(R.string.response_bind_device_failed);
			break;

		case 954:
			err = context.getString(R.string.response_status_is_empty);
			break;

		case 955:
			err = context.getString(R.string.response_devicenumber_is_empty);
			break;

		case 956:
			err = context.getString(R.string.response_insert_device_failed);
			break;

		case 957:
			err = context.getString(R.string.response_device_has_bound_youself);
			break;

		case 958:
			err = context.getString(R.string.response_device_has_not_bound);
			break;

		case 959:
			err = context.getString(R.string.response_unbind_device_failed);
			break;

		case 960:
			err = context.getString(R.string.response_md5_is_error);
			break;

		case 961:
			err = context.getString(R.string.response_save_file_error);
			break;

		case 962:
			err = context.getString(R.string.response_analyze_file_error);
			break;

		case 963:
			err = context.getString(R.string.response_update_calibration_error);
			break;

		case 964:
			err = context.getString(R.string.response_update_more_than_one_calibration);
			break;

		case 965:
			err = context.getString(R.string.response_bptag_is_empty);
			break;

		// Codes 1001–1007 select URL, network, server, unknown and parsing strings. Code 1006 is
		// the one DataResponseHandler passes to onResponseError when parsing fails.
		case 1001:
			err = context.getString(R.string.response_url_address_illegal);
			break;

		case 1002:
			err = context.getString(R.string.response_net_error_check);
			break;

		case 1003:
			err = context.getString(R.string.response_net_address_incorrent);
			break;

		case 1004:
			err = context.getString(R.string.response_server_error);
			break;

		case 1005:
			err = context.getString(R.string.response_unknown_error);
			break;

		case 1006:
			err = context.getString(R.string.response_data_parsing_error);
			break;

		case 1007:
			err = context.getString(R.string.response_is_unknown_error);
			break;

		// This branch also catches the codes 999 and 4 that DataResponseHandler sends, so the
		// server's own message is shown for them.
		default:
			if (TextUtils.isEmpty(err)){
				err = context.getString(R.string.response_request_error);
			}
			break;
		}

		return err;
	}

}
