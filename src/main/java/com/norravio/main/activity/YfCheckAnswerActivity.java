/*
 * Hosts the answer-checking screen: onCreateWidget finds the widget declared in the layout,
 * initializes it and returns it to the base activity, onAfterCreate sets a fixed title, and
 * initTitleBar adds a back arrow that finishes the activity.
 */
package com.norravio.main.activity;

import android.os.Bundle;
import android.view.View;

import com.app.activity.YFBaseActivity;
import com.app.checkanswers.YfcheckAnsswerWidget;
import com.app.ui.BaseWidget;
import com.norravio.main.R;

public class YfCheckAnswerActivity extends YFBaseActivity {

    private YfcheckAnsswerWidget checkAnswerWidget;

    @Override
    protected BaseWidget onCreateWidget() {

        // The cast requires the layout to hold a YfcheckAnsswerWidget under this id.
        checkAnswerWidget = (YfcheckAnsswerWidget) findViewById(R.id.widget_yfcheckanswer);

        checkAnswerWidget.initWidget();
        return checkAnswerWidget;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        setTitleText("查看答案");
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

}
