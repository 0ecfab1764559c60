/*
 * Persists a converted message by handing it straight to MessageBean.saveAMessage, with no work of
 * its own.
 */
package com.draralor.vitaphone.message;

import android.content.Context;

import com.draralor.vitaphone.bean.MessageBean;

/**
 * Stores one incoming message as soon as it is converted. A later save of the same bean updates
 * the same row.
 */
public class MessageStore {

    public static void save(MessageBean message, Context context) {
        MessageBean.saveAMessage(message);
    }
}
