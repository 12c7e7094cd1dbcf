/*
 * An Android screen for editing the owner's profile, shown as a list of label/value rows. The rows
 * are rebuilt from the current user by one of three modes chosen in updateUserInfo: every field,
 * only the empty fields, or a custom comma-separated selection. Dialogs, a date picker and
 * manager-driven wheels edit fields in memory. The save and back buttons write the user back
 * through UsersManager and close the screen. On focus change, a one-time popup prompting phone
 * binding may be shown.
 */
package com.lanbetia.tab5.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.norravio.main.R;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeUpdateActions.UpdateType;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserInformation;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.userregister.UserRegisterManager.UserInfoType;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;

import kankan.wheel.widget.WheelView;

public class UserCenterUpdateNew extends BaseActivityChild {

	TextView							_integrity;
	ScrollView							_scrollview_main;
	LinearLayout						_menu;
	boolean								_menuVisibility		= true;
	boolean								scrolling			= false;
	UserCenterRequirement.Requirement	requirement;
	UserCenterUpdateNewManager 			_manager;
	ModeUser 							_user 				= null;
	/**
	 * Row data shared by reference with the adapter built in onCreate; the update methods clear
	 * and refill this same list and then notify the adapter, so the list must never be replaced
	 * with a new instance.
	 */
	private LinkedList<ModeUserInformation> list 			= new LinkedList<ModeUserInformation>();
	Hashtable<UserInfoType, ModeUserInformation> updateList = new Hashtable<UserInfoType, ModeUserInformation>();
	UserCenterUpdateNewAdapter 			_adapter;
	/**
	 * Checked state for the multi-choice dialogs, kept across showings so earlier ticks reappear;
	 * the dialog item at index which toggles the same index here.
	 */
	boolean[] 							selected_interest 	= new boolean[21];
	boolean[] 							selected_personality = new boolean[21];
	/**
	 * Birthday being edited; mMonth is zero-based like DatePicker and Calendar, so March is stored
	 * as 2.
	 */
	int 								mYear, mMonth, mDay;
	TextView 							_wheelTitle;
	LinearLayout 						layout_wheel;
	WheelView 							wheelFirst;
	WheelView 							wheelSecond;
	private View 						linear_parent;
	private PopupWindow 				bind_pop;
	/**
	 * Only read by initBindPop, where it is part of the popup's once-only key and is stored in the
	 * status record.
	 */
	String 								uid;

	/**
	 * Builds rows from codes such as "2,3,0,22", which yields nickname, birthday, a spacer and the
	 * contact row in that order.
	 */
	public void updateCustom(String[] params) {
		_user = UsersManager.getInstance().get_userOwner();
		list.clear();
		// Each code is tested against every branch independently: an unknown code adds nothing,
		// and a repeated code adds the same row twice.
		for (int i=0;i<params.length;i++){
			String	p	=params[i];
			
			// "0" adds an empty spacer row and "-1" a fixed label row; "1" to "22" each map to one
			// user field.
			if(p.equals("0")){
				list.add(new ModeUserInformation("", "", UserInfoType.space));
			}
						
			if(p.equals("-1")){
				list.add(new ModeUserInformation("内心独白:","内心独白", UserInfoType.lable));
			}
			
			if(p.equals("1")){
				list.add(new ModeUserInformation("内心独白:", _user.getMonologue(), UserInfoType.monologue));
			}
			if(p.equals("2")){
				list.add(new ModeUserInformation("昵称:", _user.getNickname(), UserInfoType.nickname));
			}
			if(p.equals("3")){
				list.add(new ModeUserInformation("生日:", _user.getBirthday(), UserInfoType.birthday));
			}
			if(p.equals("4")){
				// The residence row joins province and city with a dash but is keyed as province
				// only.
				list.add(new ModeUserInformation("居住地:", _user.getProvince() + "-" + _user.getCity(), UserInfoType.province));
			}
			if(p.equals("5")){
				list.add(new ModeUserInformation("身高:", _user.getHeight(), UserInfoType.height));
			}
			if(p.equals("6")){
				list.add(new ModeUserInformation("血型:", _user.getBlood_type(), UserInfoType.blood_type));
			}
			if(p.equals("7")){
				list.add(new ModeUserInformation("体重:", _user.getWeight(), UserInfoType.weight));
			}
			if(p.equals("8")){
				list.add(new ModeUserInformation("学历:", _user.getEducation(), UserInfoType.education));
			}
			
			if(p.equals("9")){
				list.add(new ModeUserInformation("职业:", _user.getOccupation(), UserInfoType.occupation));
			}
			if(p.equals("10")){
				list.add(new ModeUserInformation("收入:", _user.getIncome(), UserInfoType.income));
			}
			if(p.equals("11")){
				list.add(new ModeUserInformation("是否有车:", _user.getCar(), UserInfoType.car));
			}
			if(p.equals("12")){
				list.add(new ModeUserInformation("是否有房", _user.getHouse(), UserInfoType.house));
			}
			if(p.equals("13")){
				list.add(new ModeUserInformation("婚姻状况:", _user.getMarriage(), UserInfoType.marriage));
			}
			
			if(p.equals("14")){
				list.add(new ModeUserInformation("是否想要小孩:", _user.getWill_child(), UserInfoType.will_child));
			}
			if(p.equals("15")){
				list.add(new ModeUserInformation("是否接受异地恋:", _user.getWill_long_distance(), UserInfoType.will_long_distance));
			}
			
			if(p.equals("16")){
				list.add(new ModeUserInformation("喜欢的异性类型:", _user.getLove_type(), UserInfoType.love_type));
			}
			
			if(p.equals("17")){
				list.add(new ModeUserInformation("是否接受婚前性行为:", _user.getWill_premarital_sex(), UserInfoType.will_premarital_sex));
			}
			if(p.equals("18")){
				list.add(new ModeUserInformation("愿意同父母同住:", _user.getWill_parent(), UserInfoType.will_parent));
			}
			
			if(p.equals("19")){
				list.add(new ModeUserInformation("魅力部位:", _user.getCharm_position(), UserInfoType.charm_position));
			}
			if(p.equals("20")){
				list.add(new ModeUserInformation("个性特征:", _user.getPersonalities(), UserInfoType.personalities));
			}
			if(p.equals("21")){
				list.add(new ModeUserInformation("兴趣爱好:", _user.getInterests(), UserInfoType.interests));
			}
			if(p.equals("22")){
				list.add(new ModeUserInformation("联系方式:", _user.getMobile(), UserInfoType.mobile));
			}
			
		}
		Log.d("", " ---资料--- _user.getPersonalities() = " + _user.toString());
		// Must run after the adapter exists, which onCreate ensures by creating it before calling
		// updateUserInfo.
		_adapter.notifyDataSetChanged();
	}

	/*
	 * 更新空白项
	 * */
	public void updateBlank() {
		MainApplication application = (MainApplication) getApplicationContext();
		_user = UsersManager.getInstance().getUserOwner();
		// Only fields whose getter returns null get a row, so a fully filled profile leaves just
		// the spacer below.
		list.clear();
		if (_user.getMonologue() == null) {
			list.add(new ModeUserInformation("内心独白:", _user.getMonologue(), UserInfoType.monologue));
		}
		if (_user.getNickname() == null) {
			list.add(new ModeUserInformation("昵称:", _user.getNickname(), UserInfoType.nickname));
		}
		if (_user.getBirthday() == null) {
			list.add(new ModeUserInformation("生日:", _user.getBirthday(), UserInfoType.birthday));
		}
		if (_user.getProvince() == null|| _user.getCity() == null) {
			list.add(new ModeUserInformation("居住地:", _user.getProvince() + "-" + _user.getCity(), UserInfoType.province));
		}
		if (_user.getHeight() == null) {
			list.add(new ModeUserInformation("身高:", _user.getHeight(), UserInfoType.height));
		}
		if (_user.getBlood_type() == null) {
			list.add(new ModeUserInformation("血型:", _user.getBlood_type(), UserInfoType.blood_type));
		}
		if (_user.getWeight() == null) {
			list.add(new ModeUserInformation("体重:", _user.getWeight(), UserInfoType.weight));
		}
		if (_user.getEducation() == null) {
			list.add(new ModeUserInformation("学历:", _user.getEducation(), UserInfoType.education));
		}
		if (_user.getOccupation() == null) {
			list.add(new ModeUserInformation("职业:", _user.getOccupation(), UserInfoType.occupation));
		}
		if (_user.getIncome() == null) {
			list.add(new ModeUserInformation("收入:", _user.getIncome(), UserInfoType.income));
		}
		if (_user.getCar() == null) {
			list.add(new ModeUserInformation("是否有车:", _user.getCar(), UserInfoType.car));
		}
		if (_user.getHouse() == null) {
			list.add(new ModeUserInformation("是否有房", _user.getHouse(), UserInfoType.house));
		}
		// The spacer is added unconditionally, splitting the basic details from the relationship
		// questions even when either group is empty.
		list.add(new ModeUserInformation("", "", UserInfoType.space));
		if (_user.getMarriage() == null) {
			list.add(new ModeUserInformation("婚姻状况:", _user.getMarriage(), UserInfoType.marriage));
		}
		if (_user.getWill_child() == null) {
			list.add(new ModeUserInformation("是否想要小孩:", _user.getWill_child(), UserInfoType.will_child));
		}
		if (_user.getWill_long_distance() == null) {
			list.add(new ModeUserInformation("是否接受异地恋:", _user.getWill_long_distance(), UserInfoType.will_long_distance));
		}
		if (_user.getLove_type() == null) {
			list.add(new ModeUserInformation("喜欢的异性类型:", _user.getLove_type(), UserInfoType.love_type));
		}
		if (_user.getWill_premarital_sex() == null) {
			list.add(new ModeUserInformation("是否接受婚前性行为:", _user.getWill_premarital_sex(), UserInfoType.will_premarital_sex));
		}
		if (_user.getWill_parent() == null) {
			list.add(new ModeUserInformation("愿意同父母同住:", _user.getWill_parent(), UserInfoType.will_parent));
		}
		if (_user.getCharm_position() == null) {
			list.add(new ModeUserInformation("魅力部位:", _user.getCharm_position(), UserInfoType.charm_position));
		}
		if (_user.getPersonalities() == null) {
			list.add(new ModeUserInformation("个性特征:", _user.getPersonalities(), UserInfoType.personalities));
		}
		if (_user.getInterests() == null) {
			list.add(new ModeUserInformation("兴趣爱好:", _user.getInterests(), UserInfoType.interests));
		}
		Log.d("", " ---资料--- _user.getPersonalities() = " + _user.toString() + "----------");
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Unlike the other two modes, this is the only one that adds the ID row, and it lists all
	 * fields whether empty or not.
	 */
	public void updateAll() {
		_user = UsersManager.getInstance().getUserOwner();
		list.clear();
		list.add(new ModeUserInformation("内心独白:", _user.getMonologue(),UserInfoType.monologue));
		list.add(new ModeUserInformation("ID:", _user.getUid(), UserInfoType.uid));
		list.add(new ModeUserInformation("昵称:", _user.getNickname(),UserInfoType.nickname));
		list.add(new ModeUserInformation("生日:", _user.getBirthday(),UserInfoType.birthday));
		list.add(new ModeUserInformation("居住地:", _user.getProvince() + "-" + _user.getCity(), UserInfoType.province));
		list.add(new ModeUserInformation("身高:", _user.getHeight(),UserInfoType.height));
		list.add(new ModeUserInformation("血型:", _user.getBlood_type(),UserInfoType.blood_type));
		list.add(new ModeUserInformation("体重:", _user.getWeight(), UserInfoType.weight));
		list.add(new ModeUserInformation("学历:", _user.getEducation(),UserInfoType.education));
		list.add(new ModeUserInformation("职业:", _user.getOccupation(),UserInfoType.occupation));
		list.add(new ModeUserInformation("收入:", _user.getIncome(),UserInfoType.income));
		list.add(new ModeUserInformation("是否有车:", _user.getCar(),UserInfoType.car));
		list.add(new ModeUserInformation("是否有房", _user.getHouse(),	UserInfoType.house));
		// Same section spacer position as in updateBlank, between the house row and the marriage
		// row.
		list.add(new ModeUserInformation("", "", UserInfoType.space));
		list.add(new ModeUserInformation("婚姻状况:", _user.getMarriage(),UserInfoType.marriage));
		list.add(new ModeUserInformation("是否想要小孩:", _user.getWill_child(),UserInfoType.will_child));
		list.add(new ModeUserInformation("是否接受异地恋:", _user.getWill_long_distance(),UserInfoType.will_long_distance));
		list.add(new ModeUserInformation("喜欢的异性类型:", _user.getLove_type(),UserInfoType.love_type));
		list.add(new ModeUserInformation("是否接受婚前性行为:", _user.getWill_premarital_sex(),UserInfoType.will_premarital_sex));
		list.add(new ModeUserInformation("愿意同父母同住:", _user.getWill_parent(),UserInfoType.will_parent));
		list.add(new ModeUserInformation("魅力部位:", _user.getCharm_position(),UserInfoType.charm_position));
		list.add(new ModeUserInformation("个性特征:", _user.getPersonalities(),UserInfoType.personalities));
		list.add(new ModeUserInformation("兴趣爱好:", _user.getInterests(),UserInfoType.interests));
		list.add(new ModeUserInformation("联系方式:", _user.getMobile(),UserInfoType.mobile));
		Log.i("", " ---资料--- _user.getPersonalities() = "+ _user.getPersonalities() + " _user.getInterests() = " 	+ _user.getInterests());
		Log.d("", " ---资料--- _user.getPersonalities() = " + _user.toString()+ "==========");
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Order matters here: the manager must exist before init calls initWheel, and the adapter must
	 * exist before updateUserInfo notifies it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_update_new);
		_manager = new UserCenterUpdateNewManager(this);
		_user = UsersManager.getInstance().get_userOwner();
		init();
		ListView listView = (ListView) findViewById(R.id.UserProfileFields_List);
		listView.setDivider(null); // 去掉分割栏
		LayoutInflater inflater = (LayoutInflater) UserCenterUpdateNew.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_adapter = new UserCenterUpdateNewAdapter(this, list, inflater);
		listView.setAdapter(_adapter);
		// Tapping a row only shows a dialog with its position; field editing is started elsewhere,
		// through the dialogs and the manager.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Show.showDialog(UserCenterUpdateNew.this, " position = "+ position);
			}

		});
		updateUserInfo();

	}


	public void openProvinceCity(){
		_manager.openProvinceCity();
	}

	/*
	 * 更新生日, 并刷新界面
	 */

	private void updateDisplay() { // 更新日期显示
		// Re-reads the owner so the birthday is written onto the object held by UsersManager, then
		// rebuilds the rows so the new date shows.
		_user = UsersManager.getInstance().getUserOwner();
		// Month is stored zero-based, so one is added: year 1990, month index 2, day 5 gives
		// "1990-3-5".
		StringBuilder sb = new StringBuilder().append(mYear)
				.append("-").append(mMonth + 1).append("-").append(mDay)
				.append("");
		if (_user != null) {
			_user.setBirthday(sb.toString());
		}
		
		updateUserInfo();
		
	}

	/*
	 * 更新界面
	 */
	public void updateUserInfo(){
		// With no update actions or no type set, the full list is shown; a CUSTOM type with null
		// params leaves the list unchanged.
		ModeUpdateActions updateActions = UsersManager.getInstance().getUpdateActions();
		if(updateActions != null && updateActions.getUpdateType() != null){
			if(updateActions.getUpdateType() == UpdateType.ALL){
				updateAll();
			}
			else if(updateActions.getUpdateType() == UpdateType.BLANK) {
				updateBlank();
			}
			else if(updateActions.getUpdateType() == UpdateType.CUSTOM){
				String param = updateActions.getParams();
				if(param != null){
					// Codes are split on commas only, so "1, 2" yields " 2", which matches no code
					// and is dropped.
					String[] params = param.split(",");
					updateCustom(params);
				}
			}
		}
		else {
			updateAll();
		}
	}
	
	// updateDate用来更新生日
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date first, then checks the age using only the year difference, not
		// month or day.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			Calendar c = Calendar.getInstance();
			Time t = new Time();
			t.setToNow();
			int currentyear = t.year;
			// With a current year of 2024, a birth year of 2007 gives 17 and is rejected; 1959
			// gives 65 and is rejected; 1960 to 2006 are accepted and saved.
			if (currentyear - mYear < 18) {
				Show.showFailToast(UserCenterUpdateNew.this, "年龄不得小于18岁");
			} else {
				if (currentyear - mYear >= 65) {
					Show.showFailToast(UserCenterUpdateNew.this, "年龄不得大于65岁");
				} else {
					updateDisplay();
				}
			}
		}
	};

	@SuppressWarnings("null")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 1 for interests, 2 for personality and 3 for the birthday picker; any
		// other id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UserCenterUpdateNew.this,R.style.AlertDialogCustom));
		switch (id) {
		case 1:
			builder.setTitle("兴趣爱好");

			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// Only the shared array is updated here; the user's value changes when the
					// confirm button is pressed.
					selected_interest[which] = isChecked;
				}
			};

			builder.setMultiChoiceItems(R.array.INTEREST, selected_interest,
					mutiListener);

			// 为对话框按钮添加响应事件
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Joins the checked labels, each preceded by a space, so ticking items 0 and 3
					// gives " first fourth"; with nothing ticked the value becomes an empty
					// string, not null.
					String selectedStr = "";
					for (int i = 0; i < selected_interest.length; i++) {
						if (selected_interest[i] == true)
							selectedStr += " "
									+ getResources().getStringArray(
											R.array.INTEREST)[i];
					}
					// Looks up the text view in the activity layout and sets text on it directly,
					// so the view must exist in the current layout.
					TextView _text = (TextView) findViewById(R.id.usercenter_update_interests_textview);
					_text.setText(selectedStr);
					_user.setInterests(selectedStr);
				}
			};
			builder.setPositiveButton("确定", btnListener);

			dialog = builder.create();

			// Copies the current window attributes, then overrides the size and offset; the x and
			// y values are offsets from the window's gravity position.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = 150;
			lp.height = 500;
			lp.x = -170; // 新位置X坐标
			lp.y = 100; // 新位置Y坐标
			dialog.getWindow().setAttributes(lp);
			break;

		case 2:
			builder.setTitle("个性特征");

			DialogInterface.OnMultiChoiceClickListener mutiListener1 = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					selected_personality[which] = isChecked;
				}
			};

			// The label set depends on the owner's sex: 1 uses the men's list and any other value
			// the women's list.
			if (UsersManager.getInstance().get_userOwner().getSex() == 1) { // 男生
				builder.setMultiChoiceItems(R.array.PERSONALITY_MAN,selected_personality, mutiListener1);
			} else {
				builder.setMultiChoiceItems(R.array.PERSONALITY_WOMAN,selected_personality, mutiListener1);
			}

			// 为对话框按钮添加响应事件
			DialogInterface.OnClickListener btnListener1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedStr = "";
					for (int i = 0; i < selected_personality.length; i++) {
						if (selected_personality[i] == true) {
							// When building the text, the check is for sex 0 instead, so it picks
							// the women's labels for 0 and the men's labels otherwise.
							if (UsersManager.getInstance().get_userOwner().getSex() == 0) {
								selectedStr += " " + getResources().getStringArray(R.array.PERSONALITY_WOMAN)[i];
							} else {
								selectedStr += " "+ getResources().getStringArray(R.array.PERSONALITY_MAN)[i];
							}
						}
					}
					TextView _text = (TextView) findViewById(R.id.usercenter_update_personality_textview);
					_text.setText(selectedStr);
					_user.setPersonalities(selectedStr);
				}
			};
			builder.setPositiveButton("确定", btnListener1);

			dialog = builder.create();

			break;
		case 3:
			// Opens at the stored mYear, mMonth, mDay, which init seeded from the saved birthday
			// or today's date.
			dialog = new DatePickerDialog(UserCenterUpdateNew.this,android.R.style.Theme_Holo_Light_Dialog,mDateSetListener, mYear, mMonth, mDay);
			//将背景图片设置成透明
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the call to super; request code 100
		// only shows a toast, while 103 and 104 rebuild the rows before showing theirs.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 100) {
				Toast.makeText(UserCenterUpdateNew.this, "手机验证返回！", Toast.LENGTH_LONG).show();
			}

			if (requestCode == 103) {
				updateUserInfo();
				Toast.makeText(UserCenterUpdateNew.this, "更新用户昵称返回！", Toast.LENGTH_LONG).show();

			}
			if (requestCode == 104) {
				updateUserInfo();
				Toast.makeText(UserCenterUpdateNew.this, "更新内心独白！", Toast.LENGTH_LONG).show();

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Binds the wheels and banner, then seeds the date fields that the birthday dialog opens with.
	 */
	private void init() {
		linear_parent = (LinearLayout) findViewById(R.id.linear_usernew_parent);
		wheelFirst = (WheelView) findViewById(R.id.wheelview_first);
		if (wheelFirst != null) {
			// Each wheel is configured only if its view is present in this layout, showing 3 and 5
			// rows respectively.
			wheelFirst.setVisibleItems(3);
		}
		wheelSecond = (WheelView) findViewById(R.id.wheelview_second);
		if (wheelSecond != null) {
			wheelSecond.setVisibleItems(5);
		}
		_manager.initWheel();
		topBanner("我的资料");
		// Expects "year-month-day"; with fewer than three parts the date fields stay at their
		// default of 0.
		if (UsersManager.getInstance().get_userOwner().getBirthday() != null) {
			String[] date = UsersManager.getInstance().get_userOwner()
					.getBirthday().split("-");
			if (date.length >= 3) {
				mYear = Integer.parseInt(date[0]);
				// Converts the stored one-based month back to zero-based, clamping at 0 so
				// "1990-0-5" still gives January.
				mMonth = Integer.parseInt(date[1]) - 1;
				if (mMonth < 0) {
					mMonth = 0;
				}
				mDay = Integer.parseInt(date[2]);
			}

		} else {
			// No saved birthday, so the picker starts on today's date.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Sets up the top bar: the right button becomes save, and the left button also writes the user
	 * back before closing.
	 */
	public void topBanner(String title) {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			right.setText("保存");
			right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only save recomputes the completeness score before storing and updating the
					// user; back stores and updates without it.
					_user.setIntegrity(getUserInfoIntegrity());
					UsersManager.getInstance().setUserOwner(_user);
					UsersManager.getInstance().updateUser(UserCenterUpdateNew.this);
					finish();
				}
			});
		}
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UsersManager.getInstance().setUserOwner(_user);
					UsersManager.getInstance().updateUser(UserCenterUpdateNew.this);
					finish();
				}
			});
		}
		TextView center = (TextView) findViewById(R.id.top_center);
		if (center != null) {
			center.setText(title);
		}

	}

	/**
	 * Adds fixed weights for non-null fields: seventeen checks of 5, three of 3 and three of 2 sum
	 * to 100 when all are set. Education and occupation count once, only when both are set.
	 */
	public int getUserInfoIntegrity() {
		int num = 0;
		if (_user.getNickname() != null) {
			num += 5;
		}
		if (_user.getMonologue() != null) {
			num += 5;
		}
		if (_user.getBirthday() != null) {
			num += 5;
		}
		if (_user.getCity() != null) {
			num += 5;
		}
		if (_user.getHeight() != null) {
			num += 5;
		}
		if (_user.getBlood_type() != null) {
			num += 5;
		}
		if (_user.getWeight() != null) {
			num += 2;
		}
		// Both must be non-null for these 5 points; one without the other adds nothing.
		if (_user.getEducation() != null && _user.getOccupation() != null) {
			num += 5;
		}
		if (_user.getIncome() != null) {
			num += 5;
		}
		if (_user.getCar() != null) {
			num += 2;
		}
		if (_user.getHouse() != null) {
			num += 5;
		}
		if (_user.getMarriage() != null) {
			num += 5;
		}
		if (_user.getLove_type() != null) {
			num += 5;
		}
		if (_user.getWill_child() != null) {
			num += 5;
		}
		if (_user.getWill_long_distance() != null) {
			num += 3;
		}
		if (_user.getWill_premarital_sex() != null) {
			num += 5;
		}
		if (_user.getWill_parent() != null) {
			num += 3;
		}
		if (_user.getProvince() != null) {
			num += 5;
		}
		if (_user.getPersonalities() != null) {
			num += 5;
		}
		if (_user.getCharm_position() != null) {
			num += 5;
		}
		if (_user.getInterests() != null) {
			num += 5;
		}
		if (_user.getQq() != null) {
			num += 2;
		}
		if (_user.getMobile() != null) {
			num += 3;
		}
		// A sum of exactly 96, reached for example when weight and car are null and everything
		// else is set, is reported as 100.
		if(num==96){
			num=100;
		}
		return num;
	}
	
	/**
	 * Shows the phone-binding popup at most once per key, and only when the owner has not passed
	 * mobile verification.
	 */
	public void initBindPop() {
		if(UsersManager.getInstance().get_userOwner() != null && !UsersManager.getInstance().get_userOwner().getMobile_auth_status()){
			// The key joins uid, a fixed tag and Util.getShortTime(), so a new value from
			// getShortTime produces a new key and the popup can appear again.
			String command = uid + "bind_phone" + Util.getShortTime();
			boolean isshow = MainApplication.getInstance().getDataMagager().getMessagesStatus(command);
			if( !isshow ){
				UserMessagesStatus status = new UserMessagesStatus();
				status.setUid(uid);
				status.setStatus(command);
				// The status is recorded before the popup is shown, so later focus changes with
				// the same key find it and skip.
				MainApplication.getInstance().getDataMagager().createMessagesStatus(status);
				bind_pop = new PopupWindow(UserCenterUpdateNew.this);
				View view = View.inflate(UserCenterUpdateNew.this, R.layout.pop_bindphone, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_bindphone);
				bind_pop.setBackgroundDrawable(UserCenterUpdateNew.this.getResources().getDrawable(R.drawable.bind_phone));
				bind_pop.setContentView(view);
				// Makes the popup fill the parent window; tapping the image inside is the only
				// dismiss action set here.
				bind_pop.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bind_pop != null) {
							bind_pop.dismiss();
						}
					}
				});
				// Anchored to the root layout found in init, so init must have run before this is
				// called.
				bind_pop.showAtLocation(linear_parent, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Called on every gain and loss of window focus; the stored status keeps the popup from
	 * stacking on repeated calls.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		initBindPop();
	}
}
