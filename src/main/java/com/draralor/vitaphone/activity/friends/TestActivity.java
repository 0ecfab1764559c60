/*
 * Shows one button with a fixed label as the whole content view; the button has no click handler.
 */
package com.draralor.vitaphone.activity.friends;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class TestActivity extends Activity {
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
 
    Button button = new Button(this);
    button.setText("添加请求");
    setContentView(button);
  }
}
