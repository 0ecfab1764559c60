/*
 * Marker interface: a ResponseListener under this package's name, with no added methods.
 */
package com.draralor.vitaphone.api;

import com.bravitec.app.callback.ResponseListener;

public interface ResponseCallback extends ResponseListener {
}
