/*
 * Builds a registration ModeUser piece by piece. RegistWidgetView calls back through
 * IRegistWidgetView for area, birthday, sex and submit, and ActionSheet reports the chosen
 * province and city through select. onCreate seeds the date fields with today so the first
 * birthday dialog opens there. submit hands the user to UsersManager exactly as collected, so
 * fields never chosen keep ModeUser's defaults.
 */
package com.lanbetia.userregister;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.app.widget.expansion.ActionSheet;
import com.app.widget.expansion.RegistWidgetView;
import com.norravio.main.R;
import com.lanbetia.main.widget.iface.IRegistWidgetView;
import com.lanbetia.model.ModeUser;

import java.util.Calendar;

public class Regist_Quick extends Activity implements IRegistWidgetView, ActionSheet.OnActionWheelSelected {

	private RegistWidgetView registWidgetView;
	private ModeUser user = new ModeUser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		registWidgetView = (RegistWidgetView) findViewById(R.id.view_regist);
		// Must run after the view lookup so the widget's callbacks reach this activity.
		registWidgetView.setiRegistWidgetView(this);
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void submit() {
		UsersManager.getInstance().set_userOwner(user);
	}

	@Override
	public void chooseArea() {
		// The wheel result arrives later through select, not as a return value.
		ActionSheet.getInstance().showWheel(this, this, "地区", Constants._provinces, Constants._cities);
	}

	public final int DIALOG_AREA = 0x00;
	public final int DIALOG_BIRTHDAY = 0x01;

	@Override
	public void chooseBirthday() {
		// Calls onCreateDialog directly instead of showDialog, so each tap builds a new dialog
		// that the activity does not manage.
		onCreateDialog(DIALOG_BIRTHDAY).show();
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Keeps the picked values so the next dialog reopens at the last choice.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// DatePicker months are zero-based, so 0 is written as 1; month and day are not
			// zero-padded.
			user.setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = null;
		switch (id) {

		case DIALOG_BIRTHDAY:
			datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, mDateSetListener, mYear, mMonth, mDay);
			// Clears the window background so only the Holo dialog content is drawn.
			datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			return datePickerDialog;
		}
		// Any id other than DIALOG_BIRTHDAY, including DIALOG_AREA, returns null.
		return datePickerDialog;
	}

	@Override
	public void select(String provinces, String city) {
		user.setProvince(provinces);
		user.setCity(city);
	}

	@Override
	public void checked(int id) {
		// The id from the widget is stored unchanged as the sex value.
		user.setSex(id);
	}
}
