/*
 * Provides the registration form view for choosing sex, area and birthday and submitting. It
 * inflates its layout in every constructor and wires the area row, the birthday row and the submit
 * button to a single click handler. The sex radio group goes to onCheckedChanged. Each action only
 * forwards to the IRegistWidgetView set through setiRegistWidgetView, so that delegate must be set
 * before the user interacts.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norravio.main.R;
import com.lanbetia.main.widget.iface.IRegistView;
import com.lanbetia.main.widget.iface.IRegistWidgetView;

/**
 * 注册性别，年龄选择的控件
 */
public class RegistWidgetView extends FrameLayout implements IRegistView,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private View parentView;
	private LinearLayout linear_area, linear_birthday;
	private Button btn_submit;
	private RadioGroup rg;
	private RadioButton rb_man, rb_women;
	
	/**
	 * Target of every forwarded action. A click or check before it is set would dereference null.
	 */
	private IRegistWidgetView iRegistWidgetView;

	public IRegistWidgetView getiRegistWidgetView() {
		return iRegistWidgetView;
	}

	public void setiRegistWidgetView(IRegistWidgetView iRegistWidgetView) {
		this.iRegistWidgetView = iRegistWidgetView;
	}

	private Context context;

	public RegistWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		childView();
	}

	public RegistWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		childView();
	}

	public RegistWidgetView(Context context) {
		super(context);
		this.context = context;
		childView();
	}

	void childView() {
		// Inflating with this as the root attaches the layout, and the returned view is this
		// FrameLayout, so parentView lookups search the inflated children.
		parentView = View.inflate(context, R.layout.new_regist, this);
		linear_area = (LinearLayout) parentView
				.findViewById(R.id.linear_regist_area);
		linear_birthday = (LinearLayout) parentView
				.findViewById(R.id.linear_regist_birthday);
		btn_submit = (Button) parentView.findViewById(R.id.btn_regist_submit);
		rg = (RadioGroup) parentView.findViewById(R.id.rg_rigest_sex);
		rb_man = (RadioButton) parentView.findViewById(R.id.rb_rigest_sex_1);
		rb_women = (RadioButton) parentView.findViewById(R.id.rb_sex_0);
		rg.setOnCheckedChangeListener(this);

		linear_area.setOnClickListener(this);
		linear_birthday.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * 点击完成
	 */
	@Override
	public void submit() {
		iRegistWidgetView.submit();
	}

	@Override
	public void onClick(View v) {
		// Any id not listed is ignored.
		switch (v.getId()) {
		case R.id.linear_regist_area:
			chooseArea();
			break;
		case R.id.linear_regist_birthday:
			chooseBirthday();
			break;
		case R.id.btn_regist_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void chooseArea() {
		iRegistWidgetView.chooseArea();
	}

	@Override
	public void chooseBirthday() {
		iRegistWidgetView.chooseBirthday();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// rb_rigest_sex_1 maps to 1 and rb_sex_0 maps to 0. Checking a button that is already
		// checked keeps the group's state as it is before the code is forwarded.
		case R.id.rb_rigest_sex_1:
			rb_man.setChecked(true);
			checked(1);
			break;
		case R.id.rb_sex_0:
			rb_women.setChecked(true);
			checked(0);
			break;
		default:
			// Also covers the clear-selection case (checkedId -1), which forwards nothing.
			break;
		}
	}

	@Override
	public void checked(int id) {
		iRegistWidgetView.checked(id);
	}

}
