/*
 * Edits the owner's monologue text. onCreate fills the edit field with the current monologue, and
 * both the save button and the banner's "保存" button call saveData. saveData requires at least 15
 * characters and cuts anything past 300 with a notice. It then writes the text into the owner
 * ModeUser held by UsersManager and goes back via transferBack with actionid; no request is sent
 * here.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;

/**
 * 简介：用户中心－修改内心独白
 */
public class UserCenterUpdateMonologue2 extends BaseActivityChild {
	ScrollView _scrollview_main;
	ModeUser _user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication appState = ((MainApplication)getApplicationContext());
    	_user = UsersManager.getInstance().getUserOwner();
		setContentView(R.layout.user_update_monologue );
		//1.1.内心独白
		EditText _monologue=(EditText)findViewById(R.id.usercenter_update_edittext_monologue);
		if(_monologue!=null){
			// The field starts with the owner's current monologue so the user edits it rather than
			// retyping.
			_monologue.setText(_user.getMonologue());
		}
		//1.2.保存按钮
		Button _ok=(Button)findViewById(R.id.usercenter_update_button_ok);
		if(_ok!=null){
	    	_ok.setOnClickListener(new Button.OnClickListener() {			
				@Override
				public void onClick(View v) {
					saveData();
				}
			});			
		}
	    Bundle bundle=this.getIntent().getExtras();
	    if(bundle!=null){
	    	actionid=bundle.getString("actionid");
	    }
		topBanner("内心独白");
	}
	String actionid;	

    public void topBanner(String title){
		TextView top_left=(TextView)findViewById(R.id.top_left);
		TextView top_right=(TextView)findViewById(R.id.top_right);
		if(top_left!=null){
			// The left banner button is hidden, so the banner offers only the save action.
			top_left.setVisibility(View.INVISIBLE);
		}
		if(top_right!=null){
			top_right.setVisibility(View.VISIBLE);
			top_right.setText("保存");
			top_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveData();
				}
				
			});	
		}	
		TextView top_center=(TextView)findViewById(R.id.top_center);
		if(top_center!=null){
			top_center.setText(title);
		}
    } 
    
	private void saveData(){
		//1.1.内心独白
		EditText _monologue=(EditText)findViewById(R.id.usercenter_update_edittext_monologue);
		String signstr=_monologue.getText().toString();
		// Length counts UTF-16 chars, e.g. 14 characters shows the dialog and returns without
		// saving or leaving the screen.
		if(signstr==null || signstr.length()<15){
			Show.showDialog(UserCenterUpdateMonologue2.this, "亲，内心内白，最少15字哦，再多些一点吧！");
			return;
		}
		// Over 300 is not rejected: e.g. 350 characters keeps the first 300, shows a toast and
		// still saves.
		if(signstr.length()>300){
			signstr = signstr.substring(0, 300);
			Toast.makeText(this, "亲，内心独白系统只能保留300个字，不能再多了...", Toast.LENGTH_LONG).show();
		}
		// Only the in-memory owner object changes here before returning to the caller.
		_user.setMonologue(signstr);
		AppGlobal.getInstance().transferBack(UserCenterUpdateMonologue2.this, actionid);
	}	
}
