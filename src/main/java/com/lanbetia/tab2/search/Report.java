/*
 * Lets a user report another account: onCreate reads the target id from the launching intent,
 * initUI wires the six reason check boxes, the two text fields and the two buttons, and a tap on
 * the send button makes sendReport post them through HttpClientUtil. The server's JSON reply is
 * parsed into ModeError, whose error code decides the outcome: a failure toast while the screen
 * stays open, or a success toast followed by closing the screen. The back control in the top bar
 * just finishes the activity.
 */
package com.lanbetia.tab2.search;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.service.push.NetUtil;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.norravio.main.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbetia.model.ModeError;

import org.apache.http.Header;

public class Report extends AActivity implements View.OnClickListener {

	private TextView showAddress = null;
	/**
	 * Reused across sends; sendReport clears it before rebuilding the type list.
	 */
	private StringBuffer sb = new StringBuffer();
	private Button send;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	private CheckBox cb6;
	private EditText et_report_reason;
	private EditText et_report_mobile;
	private SharedPreferences sp;
	ProgressDialog dialog;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.search_user_report);
		// The launching intent must carry extras with an "actionid" string; if getExtras()
		// returned null this would throw before initUI runs.
		uid=this.getIntent().getExtras().getString("actionid");
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/******
	 * 提交举报信息反馈
	 */
	private void sendReport() {
		RequestParams params = new RequestParams();
		// Cleared first so a second tap on send does not append to the previous list.
		sb.setLength(0);
		// Each checked box adds its index plus a comma, so boxes 2 and 5 give "2,5," with a
		// trailing comma, and nothing checked sends an empty type.
		if (cb1.isChecked()) {
			sb.append("1,");
		}
		if (cb2.isChecked()) {
			sb.append("2,");
		}
		if (cb3.isChecked()) {
			sb.append("3,");
		}
		if (cb4.isChecked()) {
			sb.append("4,");
		}
		if (cb5.isChecked()) {
			sb.append("5,");
		}
		if (cb6.isChecked()) {
			sb.append("6,");
		}
		String reason = et_report_reason.getText().toString();
		String mobile_number = et_report_mobile.getText().toString();
		params.put("type", sb.toString());
		params.put("mobile", mobile_number);
		params.put("uid",  uid);
		params.put("content", reason);
		HttpClientUtil.postReport(Constants.API_REPORT, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Gson gson = new Gson();
						ModeError error = gson.fromJson(responseString, ModeError.class);
						// A negative error code means the server rejected the report, so the form
						// stays open for the user to correct and resend.
						if (error.getError() < 0) {
							Show.showFailToast(Report.this,
									error.getError_reason());
						} else {
							Show.showSuccessToast(Report.this,
									error.getError_reason());
							Report.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// The activity stays open with the user's input untouched.
						NetUtil.isNetworkAvailable(Report.this);
					}
				});
	}

	/****
	 * 初始化UI
	 */
	private void initUI() {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView top_center = (TextView) findViewById(R.id.top_center);
		top_center.setText("举报中心");
		cb1 = (CheckBox) findViewById(R.id.report_checkBox1);
		cb2 = (CheckBox) findViewById(R.id.report_checkBox2);
		cb3 = (CheckBox) findViewById(R.id.report_checkBox3);
		cb4 = (CheckBox) findViewById(R.id.report_checkBox4);
		cb5 = (CheckBox) findViewById(R.id.report_checkBox5);
		cb6 = (CheckBox) findViewById(R.id.report_checkBox6);
		et_report_reason = (EditText) findViewById(R.id.report_editText1);
		et_report_mobile = (EditText) findViewById(R.id.et_report_mobile);
		send = (Button) findViewById(R.id.report_send);
		// Both listeners are this activity; onClick tells them apart by view id.
		left.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.report_send:
			sendReport();
			break;
		}
	}
}
