/*
 * Launcher screen that hosts a SplashWidget. When the widget reports that the splash has finished,
 * the activity requests the read-phone-state permission and enters home whether it is granted or
 * denied. Entering home creates an AppResources startup task, registers it with
 * DataServiceProvider and starts it. Every key press goes to the widget's back-key handling and is
 * reported as consumed.
 */
package com.norravio.main.app;

import android.view.KeyEvent;

import com.app.activity.YFBaseActivity;
import com.app.controller.DataServiceProvider;
import com.app.model.StartupTask;
import com.app.model.permission.PermissionCallback;
import com.app.model.permission.PermissionManager;
import com.app.ui.BaseWidget;
import com.app.widget.SplashView;
import com.app.widget.SplashWidget;
import com.norravio.main.R;
import com.norravio.main.startup.AppResources;

public class SplashActivity extends YFBaseActivity implements SplashView {

    private SplashWidget splashWidget;

    private boolean initialized = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, reaches handleBackKey, and returning true stops the system
        // from handling it.
        splashWidget.handleBackKey();
        return true;
    }

    @Override
    public void onSplashFinished() {
        PermissionManager.getInstance().requestReadPhoneStatePermission(this,
                new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        super.onGranted();
                        enterHome();
                    }

                    @Override
                    public void onDenied() {
                        super.onDenied();
                        enterHome();
                    }

                });
    }

    private void enterHome() {
        StartupTask process = new AppResources();
        // The task is registered with DataServiceProvider before start is called on it.
        DataServiceProvider.getInstance().setStartupTask(process);
        process.start();
    }


    @Override
    protected BaseWidget onCreateWidget() {
        splashWidget = (SplashWidget) findViewById(R.id.widget_splash);
        splashWidget.setWidgetView(this);
        splashWidget.initWidget();
        return splashWidget;
    }
}
