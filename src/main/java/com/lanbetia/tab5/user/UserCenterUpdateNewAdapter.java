/*
 * Drives the rows of a profile-editing list, one ModeUserInformation per row, choosing a layout in
 * getView from the row's UserInfoType and reading and writing the hosting activity's _user object.
 * Clicks on a row go to _onItemClick. It either opens a single-choice AlertDialog built from a
 * string-array resource, or hands off to the activity (showDialog with 1, 2 or 3,
 * openProvinceCity) or to AppGlobal.transfer2. A choice made in the dialog updates both the row
 * and _user through syncUserData, then notifyDataSetChanged redraws the list. The field arrayid is
 * shared between _onItemClick and the dialog callback it creates.
 */
package com.lanbetia.tab5.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanbetia.model.ModeUserInformation;
import com.lanbetia.userregister.UserRegisterManager.UserInfoType;

import java.util.LinkedList;

public class UserCenterUpdateNewAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Image display settings for imageLoader: stub, empty and error drawables, memory and disk
	 * caching, EXIF handling, and RGB_565 bitmaps.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Backing rows, indexed by adapter position; setItemData swaps the whole reference.
	 */
	private LinkedList<ModeUserInformation> _ItemsList;
	LayoutInflater inflater;
	/**
	 * Hosting screen; its _user field is the model every edit in this adapter writes into.
	 */
	UserCenterUpdateNew main;
	/**
	 * String-array resource picked by _onItemClick, or -1 when the row has no fixed choice list.
	 * The dialog callback reads this field again when an item is chosen.
	 */
	int arrayid = 0;

	public UserCenterUpdateNewAdapter(UserCenterUpdateNew main,
			LinkedList<ModeUserInformation> _ItemsList, LayoutInflater inflater) {
		super();
		this._ItemsList = _ItemsList;
		this.inflater = inflater;
		this.main = main;
	}

	@Override
	public int getCount() {

		return _ItemsList.size();
	}

	@Override
	public Object getItem(int position) {

		// Always null; rows are read straight from _ItemsList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {

		// Row id is simply the position.
		return position;
	}

	/**
	 * Per-row view references. getView builds a fresh one on every call and stores it as the
	 * view's tag.
	 */
	static class ViewHolder {
		TextView key;
		TextView value;
		FrameLayout touch;
		ImageView imageView;
	}

	/**
	 * Looks the birthday button up in the activity's layout, not in a row, and binds it to dialog
	 * 3. Does nothing while that button is absent.
	 */
	private void birthDay() {
		Button birthday = (Button) main
				.findViewById(R.id.usercenter_update_button_birthday);
		if (birthday != null) {
			birthday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.showDialog(3);
				}
			});
		}
	}

	/**
	 * Copies the mobile field into main._user after each edit completes, so the model tracks
	 * typing without a separate save step.
	 */
	private TextWatcher watcher_mobile = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { // 当输入的文本改变的时候执行的方法

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			main._user.setMobile(s.toString());
			Log.i("", "---资料---mobile=" + s.toString());
		}
	};

	/**
	 * Same write-back as watcher_mobile, for the QQ field.
	 */
	private TextWatcher watcher_qq = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { // 当输入的文本改变的时候执行的方法

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			main._user.setQq(s.toString());
			Log.i("", "---资料---qq=" + s.toString());
		}
	};

	/**
	 * Fills the mobile row's fields from main._user, then attaches listeners so later edits flow
	 * back. Returns early when there is no user or no view.
	 */
	private void setMobile(View view) {

		if (main._user == null || view == null) {
			return;
		}

		final EditText _mobiles = (EditText) view
				.findViewById(R.id.usercenter_update_edittext_mobiles);
		final EditText _qq = (EditText) view
				.findViewById(R.id.usercenter_update_edittext_qq);
		final CheckBox _public = (CheckBox) view
				.findViewById(R.id.usercenter_update_checkbox_ispublic);

		if (_mobiles != null) {
			// Text is set before the watcher is added, so this initial fill is not echoed back
			// into main._user.
			_mobiles.setText(main._user.getMobile());
			_mobiles.addTextChangedListener(watcher_mobile);
		}

		if (_qq != null) {
			_qq.setText(main._user.getQq());
			_qq.addTextChangedListener(watcher_qq);
		}
		if (_public != null) {
			_public.setChecked(main._user.getAllow_mobile_show());
			_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					main._user.setAllow_mobile_show(_public.isChecked());
				}
			});
		}
	}

	/**
	 * Pulls the current mobile, QQ and visibility values from the given view into main._user in
	 * one pass, skipping any control that is not found.
	 */
	private void getMobile(View view) {

		if (main._user == null) {
			return;
		}

		final EditText _mobiles = (EditText) view
				.findViewById(R.id.usercenter_update_edittext_mobiles);
		final EditText _qq = (EditText) view
				.findViewById(R.id.usercenter_update_edittext_qq);
		final CheckBox _public = (CheckBox) view
				.findViewById(R.id.usercenter_update_checkbox_ispublic);

		if (_mobiles != null) {
			main._user.setMobile(_mobiles.getText().toString());
		}

		if (_qq != null) {
			main._user.setQq(_qq.getText().toString());
		}

		if (_public != null) {
			main._user.setAllow_mobile_show(_public.isChecked());
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view for the row type; convertView is not reused.
		final ModeUserInformation _item = _ItemsList.get(position);

		ViewHolder holder = new ViewHolder();
		View _View;
		if (_item.getUserKey() == UserInfoType.lable) {
			_View = inflater.inflate(
					R.layout.user_center_update_new_item_lable, parent, false);

		} else if (_item.getUserKey() == UserInfoType.monologue) {
			_View = inflater.inflate(R.layout.user_center_update_new_item3,
					parent, false);
		} else if (_item.getUserKey() == UserInfoType.mobile) {
			_View = inflater.inflate(R.layout.user_center_update_fragment3,
					parent, false);
			setMobile(_View);
		} else if (_item.getUserKey() == UserInfoType.space) {
			_View = inflater.inflate(R.layout.user_center_update_new_item_space,
					parent, false);
		} else if (_item.getUserKey() == UserInfoType.interests) {
			_View = inflater.inflate(R.layout.user_center_update_new_item_interests, null);
			Button _interests = (Button) _View
					.findViewById(R.id.usercenter_update_interests1);
			if (_interests != null) {
				_interests.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.showDialog(1);
					}
				});
			}
			TextView _value = (TextView) _View.findViewById(R.id.usercenter_update_interests_textview);
			if(_value!=null){
				_value.setText(_item.getValue());
			}
		} else if (_item.getUserKey() == UserInfoType.personalities) {
			_View = inflater.inflate(R.layout.user_center_update_new_item_personalities, parent, false);

			Button _personality = (Button) _View
					.findViewById(R.id.usercenter_update_personality1);
			if (_personality!=null) {
				_personality.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.showDialog(2);
					}
				});
			}
			TextView _value = (TextView) _View
					.findViewById(R.id.usercenter_update_personality_textview);
			if(_value!=null){
				_value.setText(_item.getValue());
			}

		} else if (_item.getUserKey() == UserInfoType.uid) {
			_View = inflater.inflate(R.layout.user_center_update_new_mobile,
					parent, false);
			Button _mobile = (Button) _View
					.findViewById(R.id.usercenter_update_button_id);
			// A verified mobile only relabels the button. Otherwise the button is passed to
			// transfer2 together with 100 and UserCenterUpdateMobileAuth.
			if (_mobile != null && main._user.getMobile_auth_status()!=null&&main._user.getMobile_auth_status()) {
				_mobile.setText("✓手机已验证");
			} else {
				AppGlobal.getInstance().transfer2(_mobile, 100, main,
						UserCenterUpdateMobileAuth.class);
			}
		} else {
			_View = inflater.inflate(R.layout.user_center_update_new_item2,
					parent, false);
		}
		// Every branch above assigns _View, so this holds.
		assert _View != null;
		holder.key = (TextView) _View
				.findViewById(R.id.usercenter_update_textview_key);
		holder.value = (TextView) _View
				.findViewById(R.id.usercenter_update_textview_value);
		holder.touch = (FrameLayout) _View
				.findViewById(R.id.framelayout_touch);
		if (holder.key != null) {
			holder.key.setText(_item.getKey());
		}
		String sValue = _item.getValue();

		// An empty value shows the "请选择" placeholder, except for monologue, which may stay blank.
		// For example, education "" shows the placeholder, while monologue "" shows "".
		if ((sValue == null || "".equals(sValue))
				&& (_item.getUserKey() != UserInfoType.monologue)) {
			sValue = "请选择";
		}
		if (holder.value != null) {
			holder.value.setText(sValue);
		}

		// Runs once per row render, so the birthday button is rebound each time a row is built.
		birthDay();
		_View.setTag(holder);

		// Key, value and touch area all route to the same click handling for this position.
		if (holder.key != null) {
			holder.key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_onItemClick(position);
				}
			});
		}

		if (holder.value != null) {
			holder.value.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_onItemClick(position);
				}
			});
		}

		if (holder.touch != null) {
			holder.touch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_onItemClick(position);
				}
			});
		}

		return _View;
	}

	/**
	 * 创建单选框form
	 * 
	 * @param position
	 */
	private void _onItemClick(final int position) {
		// Reset first, so the array chosen by an earlier click cannot carry over to this one.
		arrayid = -1;
		final ModeUserInformation _item = _ItemsList.get(position);
		// For example, a blood_type row sets R.array.BLOOD_TYPE here, and the else-branch below
		// then shows that list.
		if (_item.getUserKey() == UserInfoType.blood_type) {
			arrayid = R.array.BLOOD_TYPE;
		} else if (_item.getUserKey() == UserInfoType.education) {
			arrayid = R.array.EDUCATION;
		} else if (_item.getUserKey() == UserInfoType.occupation) {
			arrayid = R.array.OCCUPATION;
		} else if (_item.getUserKey() == UserInfoType.income) {
			arrayid = R.array.INCOME;
		} else if (_item.getUserKey() == UserInfoType.house) {
			arrayid = R.array.HOUSE;
		} else if (_item.getUserKey() == UserInfoType.car) {
			arrayid = R.array.CAR;
		} else if (_item.getUserKey() == UserInfoType.marriage) {
			arrayid = R.array.MARRIAGE;
		} else if (_item.getUserKey() == UserInfoType.will_child) {
			arrayid = R.array.WILL_CHILD;
		} else if (_item.getUserKey() == UserInfoType.will_long_distance) {
			arrayid = R.array.WILL_LONG_DISTANCE;
		} else if (_item.getUserKey() == UserInfoType.will_premarital_sex) {
			arrayid = R.array.WILL_PREMARITAL_SEX;
		} else if (_item.getUserKey() == UserInfoType.will_parent) {
			arrayid = R.array.WILL_PARENT;
		} else if (_item.getUserKey() == UserInfoType.charm_position) {
			arrayid = R.array.CHARM_POSITION;
		}

		// Only love_type depends on sex: 0 selects the woman list and any other value the man
		// list. Weight and height use the same arrays either way.
		if (main._user.getSex() == 0) // 女
		{
			if (_item.getUserKey() == UserInfoType.love_type) {
				arrayid = R.array.LOVE_TYPE_WOMAN;
			}
			if (_item.getUserKey() == UserInfoType.weight) {
				arrayid = R.array.WEIGHT;
			}
			if (_item.getUserKey() == UserInfoType.height) {
				arrayid = R.array.HEIGHT;
			}
		} else // 男
		{
			if (_item.getUserKey() == UserInfoType.love_type) {
				arrayid = R.array.LOVE_TYPE_MAN;
			}
			if (_item.getUserKey() == UserInfoType.weight) {
				arrayid = R.array.WEIGHT;
			}
			if (_item.getUserKey() == UserInfoType.height) {
				arrayid = R.array.HEIGHT;
			}
		}

		// Rows without a choice list fall through to their own pickers or screens. Row types
		// matched by none of these checks do nothing.
		if (arrayid == -1) // 不是这些值
		{
			if (_item.getUserKey() == UserInfoType.birthday) {
				main.showDialog(3);
			}
			
			if (_item.getUserKey() == UserInfoType.province) {
				main.openProvinceCity();
			}
			if (_item.getUserKey() == UserInfoType.nickname) {
				// 昵称
				AppGlobal.getInstance().transfer2(main,
						UpdateNickName.class, 103);
			}
			if (_item.getUserKey() == UserInfoType.monologue) {// 独白
				AppGlobal.getInstance().transfer2(main,
						UserCenterUpdateMonologue2.class, 104);
			}
			
			if (_item.getUserKey() == UserInfoType.interests) {// 兴趣
				main.showDialog(1);
			}

			if (_item.getUserKey() == UserInfoType.personalities) {// 性格
				main.showDialog(2);
			}

		} else {
			new AlertDialog.Builder(main)
					.setTitle("")
					.setItems(arrayid, new DialogInterface.OnClickListener() {
						// Reloads the same array that built the dialog, so which is an index into
						// it. For example, which = 2 takes the third entry, stores it on the row
						// and in _user, and then redraws.
						public void onClick(DialogInterface dialog, int which) {
							// which //0开始
							String[] _values = main.getResources()
									.getStringArray(arrayid);
							_ItemsList.get(position).setValue(_values[which]);

							syncUserData(_item.getUserKey(), _values[which]);

							notifyDataSetChanged();
						}
					}).show();

		}

	}

	/**
	 * Maps a row type to the matching setter on main._user. Types without a setter here are
	 * ignored. love_type, weight and height are separate checks, but only one can match because
	 * _type is a single enum value.
	 */
	public void syncUserData(UserInfoType _type, String _values) {
		MainApplication applicationContext = (MainApplication) main
				.getApplicationContext();

		if (_type == UserInfoType.blood_type) {

			main._user.setBlood_type(_values);
		} else if (_type == UserInfoType.education) {

			main._user.setEducation(_values);
		} else if (_type == UserInfoType.occupation) {

			main._user.setOccupation(_values);
		} else if (_type == UserInfoType.income) {

			main._user.setIncome(_values);
		} else if (_type == UserInfoType.house) {

			main._user.setHouse(_values);
		} else if (_type == UserInfoType.car) {

			main._user.setCar(_values);
		} else if (_type == UserInfoType.marriage) {
			main._user.setMarriage(_values);
		} else if (_type == UserInfoType.will_child) {

			main._user.setWill_child(_values);
		} else if (_type == UserInfoType.will_long_distance) {

			main._user.setWill_long_distance(_values);
		} else if (_type == UserInfoType.will_premarital_sex) {

			main._user.setWill_premarital_sex(_values);
		} else if (_type == UserInfoType.will_parent) {

			main._user.setWill_parent(_values);
		} else if (_type == UserInfoType.charm_position) {

			main._user.setCharm_position(_values);
		}

		if (_type == UserInfoType.love_type) {

			main._user.setLove_type(_values);
		}
		if (_type == UserInfoType.weight) {

			main._user.setWeight(_values);
		}
		if (_type == UserInfoType.height) {

			main._user.setHeight(_values);
		}
	}

	/**
	 * Keeps the caller's list itself as the backing store, then redraws every row.
	 */
	public void setItemData(LinkedList<ModeUserInformation> _ItemsList) {
		this._ItemsList = _ItemsList;
		notifyDataSetChanged();
	}
}
