/*
 * Unchanged MsgReceiver subclass that MAApplication registers as the message receiver.
 */
package com.norravio.main.app;

import com.app.msg.MsgReceiver;

public class MAMsgReceiver extends MsgReceiver {

}
