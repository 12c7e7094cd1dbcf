/*
 * Runs the home matching screen, with a YuanfenWidget as its main widget and an ADWidget that
 * loads the home ad position. It implements YuanfenResultView, so the widget reports progress,
 * network loss, greetings, tips, province and name back here. A shake animation plays in the right
 * title-bar icon until the user first taps it; that tap opens ShakeActivity and stores
 * "shake_status" in AppPrefs. Check and reload hooks from the base class are forwarded to the
 * widget.
 */
package com.norravio.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.app.activity.YFBaseActivity;
import com.app.adwidget.ADWidget;
import com.app.controller.DataServiceProvider;
import com.app.model.protocol.bean.ADB;
import com.app.ui.BaseWidget;
import com.app.util.AppPrefs;
import com.app.yuanfen.YuanfenResultView;
import com.app.yuanfen.YuanfenWidget;
import com.lanbetia.tab4.nearby.ShakeActivity;
import com.norravio.main.R;

public class YuanFenActivity extends YFBaseActivity implements YuanfenResultView {

    /**
     * Started in onAfterCreate and stopped on the first tap of the right title area.
     */
    private AnimationDrawable shakeAnimation;
    private YuanfenWidget yuanfenWidget = null;
    private ADWidget adWidget = null;
    /**
     * Found only when netUnable runs and null until then, which is why requestDataFinish checks it
     * before hiding it.
     */
    private View networkErrorView;

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        setTitle(R.string.app_title);
        setRightIcon(R.anim.shake_anim);
        // The cast assumes that the drawable set from R.anim.shake_anim is an AnimationDrawable.
        shakeAnimation = (AnimationDrawable) getRightIcon();
        shakeAnimation.setBounds(0, 0, 30, 30);

        if (shakeAnimation != null) {
            // The flag becomes true when the right title area is tapped, so the animation plays
            // only until that first tap, across later creations too.
            if (!AppPrefs.getInstance().getBoolean("shake_status")) {
                shakeAnimation.start();
            }
        }
    }

    @Override
    protected BaseWidget onCreateWidget() {
        yuanfenWidget = (YuanfenWidget) findViewById(R.id.widget_yuanfen);
        yuanfenWidget.setWidgetView(this);
        yuanfenWidget.initWidget();

        adWidget = (ADWidget) findViewById(R.id.widget_ad);
        // The ad widget is registered with the base activity through addWidget, but only
        // yuanfenWidget is returned as the main widget.
        addWidget(adWidget);
        adWidget.initWidget();
        adWidget.loadAd(ADB.ADPosition.HOME);

        return yuanfenWidget;
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setRightText("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(ShakeActivity.class, null);
                AppPrefs.getInstance().putBoolean("shake_status", true);
                if (shakeAnimation != null)
                    shakeAnimation.stop();
            }
        });
    }

    @Override
    public void netUnable() {
        hideProgress();
        networkErrorView = findViewById(R.id.network_error);
        networkErrorView.setVisibility(View.VISIBLE);
        Button btnNetError = (Button) networkErrorView
                .findViewById(R.id.btn_network_error);
        // Relabels the button with a network-settings prompt. A tap opens the system network
        // settings and hides only the button; the error view stays visible until
        // requestDataFinish.
        btnNetError.setText(R.string.net_unable_open_netsetting_onpage);
        btnNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetSetting();
                v.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void greetSuccess(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getResString(R.string.app_great_success_default);
        }
        showToast(msg);
    }

    @Override
    public void firstGreetSuccess(String msg) {
        if (TextUtils.isEmpty(msg))
            msg = getResString(R.string.app_great_success_default);

        // The first-greet text is appended to the given message or to the default, so an empty msg
        // gives the default text followed by the first-greet text.
        msg += getResString(R.string.app_great_success_first);
        showToast(msg);
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
        showProgress(R.string.string_user_get_phone_check_num, true);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; showEmpty has an empty body in this class.
        showEmpty();
    }


    @Override
    public void showTip(String msg) {
        showToast(msg);
    }

    @Override
    public void showProvince(String province) {
        setCenterTitle(province);
    }

    @Override
    public void showEmpty() {
    }

    private void showProvinceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResString(R.string.app_select_province))
                .setItems(R.array.province,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Resources res = getResources(); // 资源
                                String[] values = res
                                        .getStringArray(R.array.province);
                                // which is the index of the tapped row in the same
                                // R.array.province that built the list, so the lookup gives that
                                // row's province name.
                                String province = values[which];
                                yuanfenWidget.searchByProvince(province);
                            }
                        }).show();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        yuanfenWidget.checkPresenterData();
    }
    @Override
    protected void onReload() {
        super.onReload();
        yuanfenWidget.reloadCards();
    }


    @Override
    public void showName(String name) {
        // Only users whose sex value is 1 get the clickable name that opens the province dialog;
        // for anyone else, nothing is set.
        if (DataServiceProvider.getUserProvider().getCurrentUser().getSex() == 1) {
            setLeftText(name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProvinceDialog();
                }
            });
        }
    }
}
