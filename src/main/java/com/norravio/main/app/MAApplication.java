/*
 * At process start, builds one AppConfig from the values in AppConstants and from this app's
 * service, push service, message receiver, launcher and router classes. It then passes the config,
 * together with the application context, to AppContextHolder. Every field is set before init, so
 * the holder gets a complete configuration.
 */
package com.norravio.main.app;

import android.app.Application;

import com.app.model.AppConfig;
import com.app.model.AppContextHolder;
import com.norravio.main.R;

public class MAApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig appConfig = new AppConfig();
        appConfig.encodedSetting = AppConstants.encodedSetting;
        appConfig.appName = AppConstants.appName;
        appConfig.channel = AppConstants.channel;
        appConfig.payTypes = AppConstants.payTypes;
        appConfig.serviceClass = MAService.class;
        appConfig.pushServiceClass = MAPushService.class;
        appConfig.msgReceiverClass = MAMsgReceiver.class;
        appConfig.launcherIcon = R.drawable.ic_launcher;
        // The launcher is given both as a class name string and as a Class object.
        appConfig.launcherClassName = SplashActivity.class.getName();
        appConfig.launcherClass = SplashActivity.class;
        appConfig.debug = AppConstants.debug;
        appConfig.appKey = AppConstants.appKey;
        appConfig.defaultTab = AppConstants.defaultTab;
        appConfig.invalidId = AppConstants.invalidId;
        appConfig.messageTypes = AppConstants.messageTypes;
        // A single AppRouter instance is created here and stored in the config.
        appConfig.router = new AppRouter();
        appConfig.enablePush = AppConstants.enablePush;
        appConfig.detailsActivityClass = AppConstants.detailsActivityClass;
        appConfig.chatActivityClass = AppConstants.chatActivityClass;
        AppContextHolder.getInstance().init(getApplicationContext(), appConfig);
    }
}
