/*
 * Runs a profile-editing screen's province/city wheel picker and its list-choice buttons, keeping
 * all shared widget and scroll state on the UserCenterUpdateNew instance passed in.
 * openProvinceCity finds the two wheels once, has initWheel bind the panel's close, OK and region
 * buttons, then fills the first wheel and shows the panel. Moving the first wheel refills the
 * second with that province's cities, and OK copies both picks into the user and saves. init,
 * called separately, scrolls the form and gives each profile button a dialog whose choice goes to
 * the application's users manager.
 */
package com.lanbetia.tab5.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.norravio.main.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

@SuppressLint("Instantiatable")
public class UserCenterUpdateNewManager {

	UserCenterUpdateNew main;
	public UserCenterUpdateNewManager(UserCenterUpdateNew _main) {
		main = _main;
	}
	
	
	ProgressDialog pd = null;

	public void openProvinceCity() {
		// The lookup and initWheel run only while a wheel reference is still null, so the buttons
		// are normally bound once rather than on every open.
		if (null == main.wheelFirst || null == main.wheelSecond) {
			main.wheelFirst = (WheelView) main.findViewById(R.id.wheelview_first);
			if (null != main.wheelFirst) {
				// The province wheel shows 3 rows and the city wheel 5.
				main.wheelFirst.setVisibleItems(3);
			}
			main.wheelSecond = (WheelView) main.findViewById(R.id.wheelview_second);
			if (main.wheelSecond != null) {
				main.wheelSecond.setVisibleItems(5);
			}
			initWheel();
		}
		createProvinceCity(Constants._provinces, Constants._cities);
		if (null != main._wheelTitle) {
			main._wheelTitle.setText("地区");
		}
		// Shown only after filling, because initWheel leaves the panel hidden.
		main.layout_wheel.setVisibility(View.VISIBLE);
	}
	
	
	public void initWheel() {
		main._wheelTitle = (TextView) main.findViewById(R.id.wheelview_title);
		if (main._wheelTitle != null) {
			main._wheelTitle.setText("...");
		}

		main.layout_wheel = (LinearLayout) main.findViewById(R.id.usercenter_update_tool_wheel);
		if (main.layout_wheel != null) {
			// The panel starts hidden; openProvinceCity or the region button makes it visible.
			main.layout_wheel.setVisibility(View.GONE);
		}

		ImageView btnclose = (ImageView) main.findViewById(R.id.fragment_wheelview_close);
		if (btnclose != null) {
			btnclose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (main.layout_wheel != null) {
						main.layout_wheel.setVisibility(View.GONE);
					}
				}
			});
		}

		Button btnok = (Button) main.findViewById(R.id.fragment_wheelview_ok);
		if (btnok != null) {
			btnok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picks are read before the panel is hidden, while the wheels still hold
					// the user's positions.
					getWheelValues();
					main.layout_wheel.setVisibility(View.GONE);
				}
			});
		}
		
		final Button _provincecity = (Button) main.findViewById(R.id.usercenter_update_button_provincecity);
		if(null!=_provincecity){
			_provincecity.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Show.showFailToast(main, " 地区");
					createProvinceCity(Constants._provinces, Constants._cities);
					if (null != main._wheelTitle) {
						main._wheelTitle.setText("地区");
					}
					main.layout_wheel.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void getWheelValues() {

		// wheel1 picks the row of Constants._cities and wheel2 a city in it; for example wheel1 =
		// 2 and wheel2 = 0 gives the province at index 2 and the first city of row 2. This relies
		// on the second wheel having been refilled for the current first-wheel position.
		int wheel1 = main.wheelFirst.getCurrentItem();
		int wheel2 = main.wheelSecond.getCurrentItem();

		String selectValue = Constants._provinces[wheel1] + "-" + Constants._cities[wheel1][wheel2];

		main._user.setCity(Constants._cities[wheel1][wheel2]);
		main._user.setProvince(Constants._provinces[wheel1]);
		// Saves only after both province and city have been set on the user.
		main.updateUserInfo();
	}

	private void createProvinceCity(String[] wheelfirstvalues, String[][] wheelsocondvalues) {
		// With either wheel missing there is nothing to fill, so the call does nothing.
		if (null == main.wheelFirst || null == main.wheelSecond) {
			return;
		}

		main.wheelFirst.setVisibleItems(3);
		main.wheelFirst.setViewAdapter(new ProvinceAdapter(main, wheelfirstvalues));
		main.wheelSecond.setVisibleItems(5);

		main.wheelFirst.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// During a drag, change events are ignored so the city list is not rebuilt for
				// each passing row; dragging from 0 to 4 skips rows 1 to 3 and rebuilds once, for
				// row 4, when scrolling ends.
				if (!main.scrolling) {
					updateWheelSecond(main.wheelSecond, wheelsocondvalues, newValue);
				}
			}
		});

		main.wheelFirst.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				main.scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				main.scrolling = false;
				updateWheelSecond(main.wheelSecond, wheelsocondvalues, main.wheelFirst.getCurrentItem());
			}
		});

		// Moving to index 1 fires the changing listener, which fills the city wheel with row 1.
		main.wheelFirst.setCurrentItem(1);
	}

	private void updateWheelSecond(WheelView wheelsocond, String[] wheelsocondvalues, int index) {
		@SuppressWarnings("unused")
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(main, wheelsocondvalues);
		wheelsocond.setViewAdapter(new ProvinceAdapter(main, wheelsocondvalues));
		wheelsocond.setCurrentItem(0);
	}

	private void updateWheelSecond(WheelView wheelsocond, String[][] wheelsocondvalues, int index) {
		// index selects one province's row; resetting to 0 keeps the old city position from
		// pointing past a shorter row.
		wheelsocond.setViewAdapter(new ProvinceAdapter(main, wheelsocondvalues[index]));
		wheelsocond.setCurrentItem(0);
	}

	/**
	 * Text adapter over a String array: each row is inflated from user_center_wheelitem, and the
	 * string at that index is put into its wheelview_itemname text view.
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		String[] items;

		public void setItems(String[] items) {
			this.items = items;
		}

		protected ProvinceAdapter(Context context, String[] _items) {
			super(context, R.layout.user_center_wheelitem, NO_RESOURCE);
			setItemTextResource(R.id.wheelview_itemname);
			items = _items;

		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {

			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items[index];
		}
	}

	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, int arry) {
		// Loads the string-array resource arry into a standard spinner adapter with the platform's
		// default item and drop-down layouts.
		adapter = ArrayAdapter.createFromResource(main, arry, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);

	}

	private void updateDisplay() {
		int mYear = main.mYear;

		// Shows mMonth plus one; for example 1990, 4, 7 displays as "1990-5-7".
		int month = main.mMonth + 1;
		int mDay = main.mDay;
		Button birthday = (Button) main.findViewById(R.id.usercenter_update_button_birthday);
		birthday.setText(mYear+"-"+month+"-"+mDay);

	}

	public void init() {
		main._scrollview_main = (ScrollView)main.findViewById(R.id.scrollview_main);
		// Scrolls the main form to a 20-pixel vertical offset before the buttons are bound.
		main._scrollview_main.smoothScrollTo(0, 20);
		
		_buttonClick("身高", R.id.usercenter_update_button_height, R.array.HEIGHT);
		_buttonClick("体重", R.id.usercenter_update_button_weight, R.array.WEIGHT);
		_buttonClick("血型", R.id.usercenter_update_button_bloodtype, R.array.BLOOD_TYPE);
		_buttonClick("学历", R.id.usercenter_update_button_education, R.array.EDUCATION);
		_buttonClick("职业", R.id.usercenter_update_button_occupation, R.array.OCCUPATION);
		_buttonClick("收入", R.id.usercenter_update_button_income, R.array.INCOME);
		_buttonClick("是否购车", R.id.usercenter_update_button_car, R.array.CAR);
		_buttonClick("是否有房", R.id.usercenter_update_button_house, R.array.HOUSE);
		_buttonClick("婚姻状况", R.id.usercenter_update_button_marriage, R.array.MARRIAGE);
		_buttonClick("是否想要小孩", R.id.usercenter_update_button_willchild, R.array.WILL_CHILD);
		_buttonClick("是否接受异地恋", R.id.usercenter_update_button_willlongdistince, R.array.WILL_LONG_DISTANCE);
		_buttonClick("喜欢的异性类型", R.id.usercenter_update_button_lovetype, R.array.LOVE_TYPE_MAN);
		_buttonClick("能否接受婚前性行为", R.id.usercenter_update_button_willpresex, R.array.WILL_PREMARITAL_SEX);
		_buttonClick("愿意和父母同住", R.id.usercenter_update_button_willparent, R.array.WILL_PARENT);
		_buttonClick("魅力部位", R.id.usercenter_update_button_charmposition, R.array.CHARM_POSITION);
	}

	private void _buttonClick(String title, int rid, final int arrayid) {
		// Each id must exist in the layout, or the next line throws NullPointerException.
		final Button button = (Button)main.findViewById(rid);
		
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(main).setTitle(title).setItems(arrayid, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The dialog returns only an index, so the same array is read again to
						// turn which into the chosen text.
						String[] values =main.getResources().getStringArray(arrayid);
						button.setText(values[which]);

						MainApplication app = (MainApplication) main.getApplicationContext();
						// The array id is passed along with the chosen text, so one call serves
						// all fifteen buttons.
						app.getUsersManager().setValues(arrayid, values[which], main);
					}
				}).show();
			}
		});
	}
}
