/*
 * Plain holder for the home screen's bottom pop-up. It keeps the views used to show a question and
 * three answer buttons, its progress bar and Crouton, and the counters and flag that say whether
 * it is up and for how long. It has no logic of its own: every setter stores its value unchecked,
 * and callers keep the counters advancing.
 */
package com.lanbetia.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * 首页底部弹出层(_bottom_messages)的控件及显示状态。
 * showTime: 已显示的秒数；interval: 距上次显示的秒数(由 MainFrameManager 每秒累加)。
 */
public class BottomViewHolder {

	/**
	 * Root view of the pop-up, exposed as a public field with no accessor.
	 */
	public View mainView;

	private ImageView _avatar;
	private TextView _question;
	private Button _answer1;
	private Button _answer2;
	private Button _answer3;
	private ProgressBar pBar;
	private Crouton crouton;
	/**
	 * Both counters start at 0 and change only through their setters.
	 */
	private int interval = 0;
	private int showTime = 0;
	/**
	 * False on creation, until a caller marks the pop-up as shown.
	 */
	private boolean show = false;

	public ImageView get_avatar() {
		return _avatar;
	}

	public void set_avatar(ImageView _avatar) {
		this._avatar = _avatar;
	}

	public TextView get_question() {
		return _question;
	}

	public void set_question(TextView _question) {
		this._question = _question;
	}

	public Button get_answer1() {
		return _answer1;
	}

	public void set_answer1(Button _answer1) {
		this._answer1 = _answer1;
	}

	public Button get_answer2() {
		return _answer2;
	}

	public void set_answer2(Button _answer2) {
		this._answer2 = _answer2;
	}

	public Button get_answer3() {
		return _answer3;
	}

	public void set_answer3(Button _answer3) {
		this._answer3 = _answer3;
	}

	public ProgressBar getpBar() {
		return pBar;
	}

	public void setpBar(ProgressBar pBar) {
		this.pBar = pBar;
	}

	public Crouton getCrouton() {
		return crouton;
	}

	public void setCrouton(Crouton crouton) {
		this.crouton = crouton;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
