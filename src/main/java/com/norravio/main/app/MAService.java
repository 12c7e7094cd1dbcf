/*
 * MessageService subclass that adds no behavior; MAApplication registers it as the service class.
 */
package com.norravio.main.app;

import com.app.service.MessageService;

public class MAService extends MessageService {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
