/*
 * Unchanged MsgPushGTService subclass that MAApplication registers as the push service.
 */
package com.norravio.main.app;

import com.app.msg.MsgPushGTService;

public class MAPushService extends MsgPushGTService {

}
