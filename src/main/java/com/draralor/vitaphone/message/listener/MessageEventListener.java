/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.draralor.vitaphone.message.listener;

public interface MessageEventListener {
}
