/*
 * Locates the device with the Baidu LocationClient and lets the user pick the resolved address to
 * send back to the activity that started this one. onCreate loads the hint strings, builds the
 * client and asks for permission with code 205, and onGranted then starts the client.
 * LocationReceiver writes either a failure hint or the formatted address into locationText. A tap
 * on the location row reads that text: a failure hint asks for permission again with code 206,
 * which restarts the client, while a resolved address is returned through returnResult.
 * cityAddress and streetAddress carry the result from the listener to the click handler.
 */
package com.draralor.vitaphone.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.activity.archives.UpdateUserInfoActivity;
import com.draralor.vitaphone.activity.user.RegisterUserInfoActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.support.Logger;

public class ChooseCityActivity extends BaseTitleActivity implements View.OnClickListener, PermissionUtil.PermissionCallback {
  private static final String TAG = ChooseCityActivity.class.getSimpleName();
  private LocationClient locationClient;
  private TextView locationText;
  /**
   * Both are set only by LocationReceiver's success branch and stay null until a fix arrives, so
   * onClick returns nothing before then.
   */
  private String cityAddress;
  private String streetAddress;
  /**
   * Created with the activity, so it already exists when initLocation registers it.
   */
  private LocationReceiver locationListener = new LocationReceiver();
  private String permissionDeniedHint;
  private String offlineNullHint;
  private String locatingHint;
  /**
   * Starts as the launching intent from onCreate, and returnResult replaces it with the intent
   * that carries the result.
   */
  private Intent intent;
  /**
   * Read from the "from" extra, with 0 if it is absent, and decides which activity class
   * returnResult names.
   */
  private int fromType;

  /**
   * Treats empty input and the literal text "null" as missing and returns ""; any other value gets
   * a trailing comma, so "Hebei" becomes "Hebei,".
   */
  private String appendComma(String str) {
    return (TextUtils.isEmpty(str) || "null".equals(str)) ? "" : str + ",";
  }

  /**
   * Applies the same missing-value rule as appendComma but adds no separator.
   */
  private String emptyIfNull(String str) {
    return (TextUtils.isEmpty(str) || "null".equals(str)) ? "" : str;
  }

  /**
   * Must run before the permission request in onCreate, because onGranted calls start or restart
   * on locationClient. It asks for high-accuracy mode with GPS on and includes address fields,
   * which the success branch reads.
   */
  private void initLocation() {
    locationClient = new LocationClient(getApplicationContext());
    locationClient.registerLocationListener(locationListener);
    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    option.setIsNeedAddress(true);
    option.setOpenGps(true);
    locationClient.setLocOption(option);
  }

  /**
   * Runs for every fix the client delivers and chooses among three outcomes from the loc type code
   * and the address string.
   */
  public class LocationReceiver extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      int errorCode = location.getLocType();
      Logger.info(TAG, "errorCode:" + errorCode);
      Logger.info(TAG, "location:" + location.getAddrStr());
      Logger.info(TAG, "location lon:" + location.getLongitude());
      Logger.info(TAG, "location lat:" + location.getLatitude());
      // Code 66 with an empty address shows the offline hint. onClick treats that hint as a cue to
      // retry.
      if (errorCode == 66
              && TextUtils.isEmpty(location.getAddrStr())) {
        locationText.setText(offlineNullHint);
      } else if (errorCode == 62
              || errorCode == 0
              || errorCode == 67
              || errorCode == 505
              || errorCode == 162
              || errorCode == 167
              || TextUtils.isEmpty(location.getAddrStr())) {
        // Any of the listed codes, or an empty address with another code, shows the permission
        // hint. onClick also treats that hint as a cue to retry.
        locationText.setText(permissionDeniedHint);
      } else {
        // Province "Hebei" and city "Baoding" give "Hebei,Baoding". A province of "null" gives
        // just "Baoding".
        cityAddress = appendComma(location.getProvince()).concat(emptyIfNull(location.getCity()));
        streetAddress = emptyIfNull(location.getDistrict()).concat(emptyIfNull(location.getStreet()));
        // The shown text always puts a comma between the city part and the street part, for
        // example "Hebei,Baoding,Lianchi".
        locationText.setText(cityAddress.concat(",").concat(streetAddress));
        // When every field is missing the text is a lone ",", and it is cleared instead of shown.
        if (",".equals(locationText.getText().toString())) {
          locationText.setText("");
        }
      }
    }
  }

  /**
   * Builds a result intent with the given city and street, sets it as RESULT_OK and finishes.
   */
  public void returnResult(String city, String street) {

    // Values 1 to 3 pick the activity class for the result intent. Any other value calls finish
    // and then still sets the result on the launching intent kept in the field.
    if (fromType == 1) {
      intent = new Intent(this, RegisterUserInfoActivity.class);
    } else if (fromType == 2) {
      intent = new Intent(this, UpdateUserInfoActivity.class);
    } else if (fromType == 3) {
      intent = new Intent(this, HealthFileNewActivity.class);
    } else {
      finish();
    }
    // The caller reads the result from these two extra keys.
    intent.putExtra("city_info", city);
    intent.putExtra("street_info", street);
    setResult(RESULT_OK, intent);
    finish();

  }

  /**
   * Code 205 comes from onCreate and starts the client for the first time. Code 206 comes from a
   * tap on a failure hint: it shows the locating hint and restarts the client.
   */
  @Override
  public void onGranted(int requestCode) {
    switch (requestCode) {
      case 205:
        locationClient.start();
        break;
      case 206:
        locationText.setText(locatingHint);
        locationClient.restart();
      default:
        break;
    }
  }

  @Override
  public void onDenied(int requestCode) {

  }

  @Override
  public void onClick(View v) {
    // Matching on the shown text means a tap retries only while a failure hint is on screen.
    if (permissionDeniedHint.equals(locationText.getText().toString())
            || offlineNullHint.equals(locationText.getText().toString())) {
      PermissionUtil.requestPermission(this, 206, this);
      return;
    }
    // A tap returns the address only when both the city and street parts are non-empty. Otherwise
    // it does nothing.
    if (!TextUtils.isEmpty(cityAddress) && !TextUtils.isEmpty(streetAddress)) {
      returnResult(cityAddress, streetAddress);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_city);
    // The hint strings below must be loaded before any callback, because onClick calls equals on
    // permissionDeniedHint.
    locationText = (TextView) findViewById(R.id.tv_cur_location);
    findViewById(R.id.ll_cur_location).setOnClickListener(this);
    setTitleText(getString(R.string.choose_location));
    intent = getIntent();
    fromType = intent.getIntExtra("from", 0);
    permissionDeniedHint = getString(R.string.location_permission_denied_hint);
    offlineNullHint = getString(R.string.offline_location_null_hint);
    locatingHint = getString(R.string.locating);
    initLocation();
    // The permission result arrives through onGranted or onDenied, so the client must already
    // exist from initLocation.
    PermissionUtil.requestPermission(this, 205, this);
  }

  /**
   * Stops the client only if it was started, so a denied permission needs no cleanup.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (locationClient != null && locationClient.isStarted()) {
      locationClient.stop();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
