/*
 * Passes the string to DevicePrefs.encode and returns its integer.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.util.DevicePrefs;

public class TextEncoder {


    public int encode(String code){
        return DevicePrefs.encode(code);
    }
}
