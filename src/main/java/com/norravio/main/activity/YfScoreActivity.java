/*
 * Shows the score screen and serves as the YfScoreView that its widget calls back, so the widget
 * drives navigation through the to* methods, each of which opens a screen through goTo with no
 * extras. Request failures are shown as a toast, and onDataLoaded does nothing.
 */
package com.norravio.main.activity;

import android.os.Bundle;
import android.view.View;

import com.app.activity.YFBaseActivity;
import com.app.ui.BaseWidget;
import com.app.yfscore.YfScoreView;
import com.app.yfscore.YfScoreWidget;
import com.lanbetia.tab3.messages.MessagesUser;
import com.norravio.main.R;

public class YfScoreActivity extends YFBaseActivity implements YfScoreView {

    private YfScoreWidget scoreWidget;

    @Override
    protected BaseWidget onCreateWidget() {
        scoreWidget = (YfScoreWidget) findViewById(R.id.widget_yfscore);
        // The view is set before initWidget, so the widget already has its callback target when it
        // initializes.
        scoreWidget.setWidgetView(this);
        scoreWidget.initWidget();
        return scoreWidget;
    }

    @Override
    public void toAnswer() {
        goTo(YfAnswerActivity.class,null);
    }

    @Override
    public void toChat() {
        // toChat and toMessage both open the same MessagesUser screen.
        goTo(MessagesUser.class,null);
    }

    @Override
    public void toMessage() {
        goTo(MessagesUser.class,null);
    }

    @Override
    public void toCheckAnswer() {
        goTo(YfCheckAnswerActivity.class,null);
    }

    @Override
    public void onRequestFail(String msg) {
        super.onRequestFail(msg);
        showToast(msg);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setLeftIcon(R.drawable.back_arrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void toScore() {
        // Passes this activity's own class to goTo.
        goTo(YfScoreActivity.class,null);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        setTitleText("查看般配度");
    }

    @Override
    public void onDataLoaded() {

    }
}
