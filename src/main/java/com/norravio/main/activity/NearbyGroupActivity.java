/*
 * Shows a screen of four tappable rows and acts on each tap by its view id. onCreate inflates the
 * layout, creates the router and then calls initView, which makes this activity the click listener
 * of every row. onClick then either starts a local activity through goTo or passes a path or
 * constant to the router's openWebView.
 */
package com.norravio.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.TouchAnimation;
import com.lanbetia.tab4.nearby.Nearby1;
import com.lanbetia.tab4.nearby.ShakeActivity;
import com.norravio.main.R;
import com.norravio.main.app.APPConst;
import com.norravio.main.app.MAFunctionRouterImpl;

public class NearbyGroupActivity extends Activity implements View.OnClickListener{
    /**
     * The rows are kept so initView can attach touch effects and listeners to them; nothing reads
     * them after setup.
     */
    private LinearLayout linear_shake,linear_radar,linear_love,linear_sex;
    private TextView title;

	private MAFunctionRouterImpl routerImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_group);
		// The router is created before initView, so it exists before any row can be clicked.
		routerImpl=new MAFunctionRouterImpl();
		initView();
	}

    @Override
    public void onClick(View v) {
        // These ids are the same ones initView looks up; any other id falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.linear_shake_action:
                goTo(this,ShakeActivity.class);
                break;
            case R.id.linear_radar_action:
                goTo(this,Nearby1.class);
                break;
            case R.id.linear_loveshow_action:
                this.routerImpl.openWebView("/m/love_stories");
                break;
            case R.id.linear_bothsex_action:
                this.routerImpl.openWebView(APPConst.URL_WAP_SEX);
                break;
            default:
                break;
        }
    }
    /**
     * Must run after setContentView, or findViewById finds no views and the calls below throw.
     */
    private void initView(){
        this.title =  (TextView) this.findViewById(R.id.txt_top_center);
        this.title.setText(this.getString(R.string.tab_nearby));
        this.linear_shake = (LinearLayout) this.findViewById(R.id.linear_shake_action);
        this.linear_radar  = (LinearLayout) this.findViewById(R.id.linear_radar_action);
        this.linear_love = (LinearLayout) this.findViewById(R.id.linear_loveshow_action);
        this.linear_sex = (LinearLayout) this.findViewById(R.id.linear_bothsex_action);
        TouchAnimation.addTouchDrak(this.linear_love);
        TouchAnimation.addTouchDrak(this.linear_shake);
        TouchAnimation.addTouchDrak(this.linear_radar);
        TouchAnimation.addTouchDrak(this.linear_sex);
        this.linear_shake.setOnClickListener(this);
        this.linear_radar.setOnClickListener(this);
        this.linear_love.setOnClickListener(this);
        this.linear_sex.setOnClickListener(this);

    }


    /**
     * The context only builds the explicit intent; this activity's startActivity launches it.
     */
    public void goTo(Context context, Class<?> cls) {
        Intent intent = new Intent(context,
                cls);
        startActivity(intent);
    }
}
