/*
 * Aliases for resources used by the card and match-list code: each constant is the same-named
 * entry of this program's R, grouped by resource kind as R is, so code that refers to R2 uses the
 * program's own resources.
 */
package com.app.res;

import com.norravio.main.R;

/**
 * 卡片、般配度列表用到的资源：即本程序 R 里的同名资源。
 */
public final class R2 {
	/**
	 * Each name must match an entry in R exactly, including spellings such as iv_receicer_avatar;
	 * adding a constant here needs the same resource in R, or this class won't compile.
	 */
	public static final class anim {
		public static final int heart_jump_anim = R.anim.heart_jump_anim;
	}

	public static final class drawable {
		public static final int avatar_default = R.drawable.avatar_default;
	}

	public static final class id {
		public static final int btn_dialog = R.id.btn_dialog;
		public static final int btn_yf_mail = R.id.btn_yf_mail;
		public static final int btn_yf_send_answer = R.id.btn_yf_send_answer;
		public static final int button_dislike = R.id.button_dislike;
		public static final int button_love = R.id.button_love;
		public static final int image = R.id.image;
		public static final int iv_heart = R.id.iv_heart;
		public static final int iv_receicer_avatar = R.id.iv_receicer_avatar;
		public static final int iv_send_avatar = R.id.iv_send_avatar;
		public static final int layout_view = R.id.layout_view;
		public static final int pgb_wait = R.id.pgb_wait;
		public static final int tv_check_answer = R.id.tv_check_answer;
		public static final int tv_desc_title = R.id.tv_desc_title;
		public static final int tv_score_num = R.id.tv_score_num;
		public static final int tv_yfscore_desc = R.id.tv_yfscore_desc;
		public static final int txtView_dialog = R.id.txtView_dialog;
		public static final int txt_location = R.id.txt_location;
		public static final int txt_name_age = R.id.txt_name_age;
	}

	public static final class layout {
		public static final int card_widget = R.layout.card_widget;
		public static final int dialog_layout = R.layout.dialog_layout;
		public static final int std_card_inner = R.layout.std_card_inner;
		public static final int yf_score_item = R.layout.yf_score_item;
	}

	public static final class string {
		public static final int network_error = R.string.network_error;
	}

	public static final class style {
		public static final int PauseDialog = R.style.PauseDialog;
	}
}
