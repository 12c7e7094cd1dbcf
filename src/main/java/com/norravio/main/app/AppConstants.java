/*
 * Holds app-wide settings as mutable public static fields. MAApplication copies every one of them
 * except articlePath into an AppConfig at startup, so reassigning a field after that copy does not
 * change the config.
 */
package com.norravio.main.app;

import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab2.search.UserDetails;

public class AppConstants {
    public static boolean debug = false; // 正式包
    public static String appName = "norravio";
    public static String channel = "";
    public static String encodedSetting = "aHR0cHM6Ly9hcGkubWlhaWh1bmxpYW4uY24=";
    public static String appKey = "YOUR_APP_KEY";
    public static String payTypes = "alipay_sdk,weixin,weixin_h5,alipay_acquire";
    /**
     * The value 3 is the same tabIndex that AppRouter.toFourthTab sends.
     */
    public static int defaultTab = 3;
    public static boolean enablePush = true;
    public static Class<?> detailsActivityClass = UserDetails.class;
    public static Class<?> chatActivityClass = MessagesUser.class;
    public static int invalidId = -1;
    public static String articlePath = "wap/articles";
    public static String messageTypes = "text,yf_match";
}
