/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the body of a message
 * (text, image or voice).
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
