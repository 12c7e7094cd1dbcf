/*
 * An activity for editing the owner's nickname. The field is prefilled, and OK records an
 * "_update_nickname" status, stores the typed text on the owner, saves it through UsersManager and
 * returns via transferBack using the "actionid" extra.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;

public class UpdateNickName extends AActivity {
	ScrollView _scrollview_main;
	ModeUser _user;
	String actionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_nickname);

		// The owner is dereferenced without a null check here and in the OK handler, so this
		// screen needs a logged-in owner.
		_user = UsersManager.getInstance().getUserOwner();

		final EditText _nickname = (EditText) findViewById(R.id.user_update_edittext_nickname);
		if (_nickname != null) {
			String _nick = _user.getNickname();
			// These two default nicknames are shown as an empty field, so the user types a new one
			// instead of editing a placeholder.
			if(_nick.equals("男士")|| _nick.equals("女士")){
				_nick = "";
			}
			_nickname.setText(_nick);
		}

		init();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		
		AppGlobal.getInstance().topBannerLeft(this, "更新昵称", actionid);

		Button _ok = (Button) findViewById(R.id.user_update_button_ok);
		if (_ok != null) {
			_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					String uid = _user.getUid();

					UserMessagesStatus status = new UserMessagesStatus();
					status.setUid(uid);
					status.setStatus(uid + "_update_nickname");
					MainApplication.getInstance()
							.createMessagesStatus(status);
					
					// The text is stored as typed; an empty string is accepted.
					_user.setNickname(_nickname.getText().toString());
					UsersManager.getInstance().updateUser(
							UpdateNickName.this);

					Logg.i("", "_UPDATE_NICKNAME actionid= " + actionid);

					AppGlobal.getInstance().transferBack(UpdateNickName.this,
							actionid);
				}
			});
		}
	}

	private void init() {
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		// Scrolls the form to a vertical offset of 20 px.
		_scrollview_main.smoothScrollTo(0, 20);
	}
}
