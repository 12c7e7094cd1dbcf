/*
 * A receiver that leaves handling to the framework Receiver's onReceive and names the screens to
 * open: MessagesUser for chat and UserDetails for details, the same classes that AppConstants
 * lists.
 */
package com.norravio.main.app;

import android.content.Context;
import android.content.Intent;

import com.app.receiver.Receiver;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab2.search.UserDetails;

public class MAMessage extends Receiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        super.onReceive(ctx, intent);
    }

    @Override
    public Class<?> getChatClass() {
        return MessagesUser.class;
    }

    @Override
    public Class<?> getDetailsClass() {
        return UserDetails.class;
    }
}
