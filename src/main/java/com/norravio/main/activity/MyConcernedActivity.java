/*
 * Lists the users the owner follows. onAfterCreate sets up a plain text list and then requests
 * followers. Each user in the reply is appended to follows and to the adapter in the same order,
 * so a tapped position indexes the matching ModeFollower. A tap sends that user's uid through the
 * app config's router to the details screen.
 */
package com.norravio.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.activity.YFBaseActivity;
import com.app.model.AppContextHolder;
import com.app.model.form.LikeForm;
import com.app.ui.BaseWidget;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.lanbetia.model.ModeFollowManager;
import com.lanbetia.model.ModeFollower;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norravio.main.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我关注的人：从服务器取列表，点一个人打开其资料。
 */
public class MyConcernedActivity extends YFBaseActivity {

	/**
	 * Kept in step with the adapter, because both are filled in the same loop with one entry each.
	 */
	private final List<ModeFollower> follows = new ArrayList<ModeFollower>();
	private ArrayAdapter<String> adapter;

	@Override
	protected BaseWidget onCreateWidget() {
		return null;
	}

	@Override
	protected void initTitleBar() {
		setTitleText(getString(R.string.my_concerned_title));
		setLeftText("返回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		ListView list = (ListView) findViewById(R.id.list_my_concerned);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LikeForm form = new LikeForm();
				form.setUid(follows.get(position).getUid());
				AppContextHolder.get().getAppConfig().router.toDetails(form);
			}
		});
		HttpClientUtil.followers(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ModeFollowManager result = null;
				try {
					// The body is decoded as UTF-8; any parse failure leaves result null, which is
					// reported as the network message.
					result = new Gson().fromJson(new String(responseBody, "UTF-8"), ModeFollowManager.class);
				} catch (Exception e) {
				}
				if (result == null || result.getError() < 0 || result.getList() == null) {
					// When the server returns an error, its own reason is shown instead.
					showToast(result == null ? getString(R.string.net_unable) : result.getError_reason());
					return;
				}
				for (ModeFollower f : result.getList()) {
					follows.add(f);
					// Row text is the nickname, two spaces, then the age followed by 岁; for
					// example, age 25 ends the row with "25岁".
					adapter.add(f.getNickname() + "  " + f.getAge() + "岁");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				netUnable();
			}
		});
	}
}
