/*
 * Shows the users who follow the current owner. The list is fetched through
 * MessagesFllowerMeAdapter and displayed in a Concernedwidget, as a list for VIP owners or as a
 * grid for everyone else. onCreate wires the widget and the adapter together. Each onResume
 * re-runs init, which re-reads the owner, requests fresh data and picks the layout. The adapter
 * calls back into refreshComplted, initTxtCount and transfer as the fetch finishes or as a row is
 * tapped.
 */
package com.lanbetia.tab3.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.app.widget.expansion.Concernedwidget;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab2.search.UserDetails;

/**
 * 收藏   关注我的人
 *
 */
public class MessagecConcernedActivity extends Activity implements IConcernedWidgetView {

    Concernedwidget wConcernedwidget;
    MessagesFllowerMeAdapter adapter;
    private boolean reset = false;
    /**
     * Owner id that the adapter uses as the first half of its "owner,follower" key for called-user
     * lookups; onCreate replaces the "0" start value.
     */
    public String uidOwner = "0";
    ModeUser user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_concerned);
        uidOwner = UsersManager.getInstance().getUid();
        wConcernedwidget = (Concernedwidget) findViewById(R.id.concerned_widget);
        // The widget keeps this activity as its view, so it can call pay and the other
        // IConcernedWidgetView methods.
        wConcernedwidget.setWidgetView(this);
        adapter = new MessagesFllowerMeAdapter(this);
    }


    /**
     * 停止刷新
     */
    public void refreshComplted() {
        // The adapter calls this on every response, whether it succeeded or failed.
        wConcernedwidget.refeshComplete();
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Opens UserDetails for the tapped follower and passes the follower's id under the "uid"
     * extra.
     */
    void transfer(String uid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        intent.putExtras(bundle);
        intent.setClass(this, UserDetails.class);
        startActivity(intent);
    }


    public void initData() {
        adapter.getFollow();
    }

    public void init() {
        user = UsersManager.getInstance().getUserOwner();
        initData();
        // A null owner takes the grid branch, the same as a non-VIP owner.
        if (user != null && user.isVip()) {
            wConcernedwidget.setListAdapter(adapter);
            wConcernedwidget.setLinearVisibility();
        } else {
            wConcernedwidget.setGridVisibility();
            wConcernedwidget.setGridAdapter(adapter);
        }
    }

    @Override
    public void pay() {
        AppGlobal.getInstance().jumpPromotionsVip(this, 999);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the adapter and widget already exist; coming back from another
        // screen refetches the followers.
        init();
    }

    public void initTxtCount(int count) {
        wConcernedwidget.txtCountVisibility(count);
    }
}
