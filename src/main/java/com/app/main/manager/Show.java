/*
 * Static helpers for toasts, alert dialogs and a loading dialog, plus a lazily created singleton
 * that holds the update dialog and its progress views. Toast helpers that share a static field
 * cancel the previous toast before showing a new one, so messages replace each other instead of
 * queuing. The two update dialogs read the version from AppManager and attach to the current
 * activity when there is one. They store the dialog on the singleton and set
 * `Constants.isRegister` to true once shown. The VIP dialog is shown at most once per user per
 * `Util.getShortTime()` key, recorded through the data manager. Most helpers swallow every
 * exception, so a failure shows nothing.
 */
package com.app.main.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.download.auto.NetworkUtil;
import com.app.util.Util;
import com.norravio.main.R;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.VipActivity;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeVersion;
import com.lanbetia.model.UserMessagesStatus;

public class Show {

	/**
	 * Layout and TextView ids for the success and failure toasts; each TextView id is looked up
	 * inside its matching layout.
	 */
	private final static int TOAST_LAYOUT_ID_SUCCSESS = R.layout.toast_success;
	private final static int TOAST_ID_TEXTVIEW_SUCCSESS = R.id.toast_message;
	private final static int TOAST_LAYOUT_ID_FAIL = R.layout.toast_fail;
	private final static int TOAST_ID_TEXTVIEW_FAIL = R.id.toast_fail_message;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads Show, so that
	 * thread must have one, such as the main thread.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Shared by ToastMakeText, showToastCenter and showSuccessToast(Activity). Each of them
	 * cancels the previous toast, so a new message replaces the old one instead of queuing.
	 */
	private static Toast toast;
	/**
	 * Kept apart from `toast`, so the bold message toast and the other shared-field toasts never
	 * cancel each other.
	 */
	private static Toast toast_msg;
	
	private static Runnable   cancelToast     = new Runnable(){  
        public void run() {  
            toast.cancel();  
        }  
	};

	/**
	 * Created on the first `getShow` call; later calls return the same object, so the update
	 * dialog state below lives for the whole process.
	 */
	private static Show instance;
	/**
	 * Set by `showNewVersionDialog` from the dialog's own views, so callers can reach the progress
	 * bar and state text through the getters once it is shown.
	 */
	private ProgressBar progressBar;// 进度条
	private TextView state;// 显示进度
	private Dialog dialog;
	
	public static Show getShow() {
		if(instance ==null){
			instance = new Show();
		}
		return instance;
	}

	/**
	 * Defaults to the long duration.
	 */
	public static void ToastMakeText(Context context, CharSequence text) {
		ToastMakeText(context, text, true);
	}

	public static void ToastMakeText(Context context, CharSequence text,
			boolean lengthlong) {
		if (toast != null)
			toast.cancel();
		// The toast is created SHORT and then overridden by the flag, so only `lengthlong` decides
		// the duration.
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

		if (lengthlong)
			toast.setDuration(Toast.LENGTH_LONG);
		else
			toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}
	/**
	 * Bolds the whole string by spanning 0 to `messages.length()`, so `messages` must not be null.
	 * An empty string gives a 0..0 span. This call is not wrapped in try, so errors reach the
	 * caller.
	 */
	public static void showMessages(Activity main, String messages) {
		TextView tv_msg = new TextView(main);
		tv_msg.setTextColor(0xff333333);
		SpannableString spannableString = new SpannableString(messages);
		StyleSpan span = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(span, 0, messages.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg.setText(spannableString);
		// Cancels the previous message toast before the field is replaced.
		showCancle(toast_msg);

		toast_msg = new Toast(main);
		toast_msg.setView(tv_msg);
		toast_msg.setDuration(Toast.LENGTH_SHORT);
		toast_msg.show();
	}
	public static void showMessages(Activity main, String messages, boolean length_long) {
		Toast.makeText(main, messages, Toast.LENGTH_LONG).show();
	}
	/**
	 * `duration` is passed straight to `Toast.makeText`, so it should be `Toast.LENGTH_SHORT` or
	 * `Toast.LENGTH_LONG`.
	 */
	public static void showMessages(Activity main, String messages, int duration) {
		Toast.makeText(main, messages, duration).show();
	}

	/**
	 * A null context or message shows nothing. Errors while building or showing are swallowed, so
	 * the caller is never told.
	 */
	public static void showDialog(final Context context, String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle("信息提示").setMessage(messages)
				.setPositiveButton("确定", null).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * `messages` is only checked for null; the dialog always shows its fixed quit question.
	 * Confirm calls `AppExit` with the given context, and cancel only closes the dialog.
	 */
	public static void showClose(final Context context, String messages) {
		if (context != null && messages != null) {
			try {
				AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("确定要退出么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppManager.getAppManager().AppExit(context);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();			
				alert.show();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Shows a fixed message in an alert that is not cancelable, so Back does not close it and only
	 * the OK button does.
	 */
	public static void showDialog(Context context) {
		try {
			String messages = " - qazwsxedcqqqaaazzz- ";
			new AlertDialog.Builder(context);
			Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.setCancelable(false);
			if (context != null && messages != null) {
				new AlertDialog.Builder(context).setTitle("信息提示").setMessage(messages)
				.setPositiveButton("确定", null).setCancelable(false).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same null guard and silent failure as the two-argument version, with a caller-supplied
	 * title.
	 */
	public static void showDialog(Context context, String title, String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle(title).setMessage(messages)
				.setPositiveButton("确定", null).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also lets the caller set the text of the single button, which only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String button,
			String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle(title).setMessage(messages)
				.setPositiveButton(button, null).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces any toast held in the shared field and centres the new one on screen.
	 */
	public static void showToastCenter(Activity activity, String message) {
		try {

			if (toast != null)
				toast.cancel();
			toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Built on the application context and stored in the shared field. It therefore cancels a
	 * pending `ToastMakeText` or `showToastCenter` toast, and a later call to either cancels this
	 * one.
	 */
	public static void showSuccessToast(Activity activity, String message) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(TOAST_LAYOUT_ID_SUCCSESS,
					(ViewGroup) activity.findViewById(TOAST_ID_TEXTVIEW_SUCCSESS));
			TextView text = (TextView) layout.findViewById(TOAST_ID_TEXTVIEW_SUCCSESS);
			text.setText(message);
			showCancle(toast);

			toast = new Toast(activity.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses a local Toast, so it neither cancels nor can be cancelled by the shared-field toasts;
	 * overlapping calls queue.
	 */
	public static void showSuccessToast(Context context, String message) {
		try {
			View view = LayoutInflater.from(context).inflate(TOAST_LAYOUT_ID_SUCCSESS, null);
			TextView toast_message = (TextView) view.findViewById(TOAST_ID_TEXTVIEW_SUCCSESS);
			
			toast_message.setText(message);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, -90, 0);//调整提示框的居中位置
			toast.show();
			
		} catch (Exception e) {
		}
	}

	/**
	 * Same as the Activity success toast but with the failure layout and default gravity. It is
	 * kept in a local variable, so it never replaces another toast.
	 */
	public static void showFailToast(Activity activity, String message) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(TOAST_LAYOUT_ID_FAIL,
					(ViewGroup) activity.findViewById(TOAST_ID_TEXTVIEW_FAIL));
			TextView text = (TextView) layout.findViewById(TOAST_ID_TEXTVIEW_FAIL);
			text.setText(message);
			Toast toast = new Toast(activity.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Inflated without a parent and held locally, like the Context success toast, with default
	 * gravity.
	 */
	public static void showFailToast(Context context, String message) {
		try {
			View view = LayoutInflater.from(context).inflate(TOAST_LAYOUT_ID_FAIL, null);
			TextView toast_message = (TextView) view.findViewById(TOAST_ID_TEXTVIEW_FAIL);
			toast_message.setText(message);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
		} catch (Exception e) {
		}
	}

	public TextView getState() {
		return state;
	}
	public void setState(TextView state) {
		this.state = state;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	/**
	 * Returns the last update dialog shown, even after it is dismissed, because nothing clears the
	 * field.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public void setDialogs(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * `version` from AppManager must be non-null, since its number and feature text are read
	 * without a check. The window uses the current activity when AppManager has one, and
	 * `_context` otherwise. `_context` is still used for the display size.
	 */
	@SuppressLint("HandlerLeak")
	public void showNewVersionDownloadedDialog(Context _context) {
		
		ModeVersion version = AppManager.getAppManager().getVersion();
		
		Context _context_dialog = AppManager.getAppManager().currentActivity();
		
		if(_context_dialog == null){
			_context_dialog = _context;
		}
		
		final Dialog dialog = new Dialog(_context_dialog,R.style.dialog);
		// Registered on the singleton before showing, so `getDialog()` can reach it while it is
		// open.
		getShow().setDialogs(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.__update_dialog_found_version_auto);
		dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION);
		
		TextView title = (TextView)dialog.findViewById(R.id.title);
		TextView feature = (TextView)dialog.findViewById(R.id.feature);

		if (title != null) {
			String _title = String.format(MainFrame.getInstance().getResources()
					.getString(R.string.latest_version_download_title), version.getVersion());
			title.setText(_title);
		}

		// The feature text is HTML from the version record, rendered into styled text for the
		// TextView.
		Spanned _feature = Html.fromHtml(version.getFeature());

		if (feature != null) {
			feature.setText(_feature);
		}

		View update =  dialog.findViewById(R.id.update);
		View ignore =  dialog.findViewById(R.id.ignore);
		// A forced update hides the ignore button, so installing is the only way out of this
		// non-cancelable dialog.
		if (version.isForce_update()) {
			ignore.setVisibility(View.GONE);
		} else {
			ignore.setVisibility(View.VISIBLE);
		}
		if (ignore != null) {

			ignore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Constants.isRegister = false;
					dialog.dismiss();
				}
			});		
		}
		// Dismisses first, then asks MainFrame to start the install; `isRegister` is not reset on
		// this path.
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MainFrame.getInstance().startInstallIntent();
			}
		});

		dialog.show();
		// Set only after `show()` returns; on this dialog only the ignore button sets it back to
		// false.
		Constants.isRegister = true;
		LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		//取得屏幕尺寸
		display.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		//为获取屏幕宽、高
		if(width > height){
			lp.width = (int)(height*0.9); //宽度
		}else{
			lp.width = (int)(height*0.5); //宽度
		}
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Same flow as the downloaded variant, but with the download layout. It stores the state text
	 * and progress bar on the singleton and offers the Wi-Fi-only checkbox. The title is read from
	 * `_context` resources.
	 */
	@SuppressLint("HandlerLeak")
	public void showNewVersionDialog(Context _context) {
		
		ModeVersion version = AppManager.getAppManager().getVersion();
		
		Context _context_dialog = AppManager.getAppManager().currentActivity();
		
		if(_context_dialog == null){
			_context_dialog = _context;
		}
		
		final Dialog dialog = new Dialog(_context_dialog,R.style.dialog);
		getShow().setDialogs(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.__update_dialog_found_version);
		dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION);
		
		// Stored so the progress views can be updated later through `getState()` and
		// `getProgressBar()`.
		getShow().setState((TextView) dialog.findViewById(R.id.state));
		getShow().setProgressBar((ProgressBar) dialog.findViewById(R.id.progressbar));
		TextView title = (TextView)dialog.findViewById(R.id.title);
		TextView feature = (TextView)dialog.findViewById(R.id.feature);
		LinearLayout progressbar_state =(LinearLayout)dialog.findViewById(R.id.progressbar_state);

		// The progress row starts hidden.
		if(progressbar_state!=null){
			progressbar_state.setVisibility(View.GONE);
		}
		if (title != null) {
			String _title = String.format(_context.getResources()
					.getString(R.string.latest_version_title), version.getVersion());
			title.setText(_title);
		}

		Spanned _feature = Html.fromHtml(version.getFeature());

		if (feature != null) {
			feature.setText(_feature);
		}

		final View ignore =  dialog.findViewById(R.id.ignore);
		View update =  dialog.findViewById(R.id.update);
		
		CheckBox laterOnWifi = (CheckBox) dialog.findViewById(R.id.only_wifi);
		// The checkbox is shown only when the current network type is not Wi-Fi, since on Wi-Fi
		// the choice does not apply.
		if (NetworkUtil.getNetworkType(_context) != ConnectivityManager.TYPE_WIFI) {
			laterOnWifi.setVisibility(View.VISIBLE);
		} else {
			laterOnWifi.setVisibility(View.GONE);
		}

		if (version.isForce_update()) {
			ignore.setVisibility(View.GONE);
		} else {
			ignore.setVisibility(View.VISIBLE);
		}
		
		if (ignore != null) {

			ignore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignoring closes the dialog and clears the `isRegister` flag set when it was
					// shown.
					dialog.dismiss();
					Constants.isRegister = false;

				}
			});		
		}

		dialog.show();
		Constants.isRegister = true;
		LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		//取得屏幕尺寸
		display.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		//为获取屏幕宽、高
		if(width > height){
			lp.width = (int)(height*0.9); //宽度
		}else{
			lp.width = (int)(height*0.5); //宽度
		}
		dialog.getWindow().setAttributes(lp);
	}


	/**
	 * Builds the VIP prompt from `vip_dialog`, which the user cannot cancel with Back. Close only
	 * cancels it; the button opens VipActivity and then cancels it. After showing, it resets
	 * `Constants.CALL_COUNT` to 0 and marks `isAvateDialogShow`.
	 */
	public static void initVipDialog(final Context context) {
		final Dialog dialog = new Dialog(context,R.style.dialog);
		View view = View.inflate(context, R.layout.vip_dialog, null);
		TextView vip_textinfo = (TextView) view.findViewById(R.id.dialog_vip_textinfo);
		TextView vip_close = (TextView) view.findViewById(R.id.dialog_vip_close);
		Button vip_btn = (Button) view.findViewById(R.id.dialog_vip_btn);
		// A panel window type placed over the application window.
		dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION_PANEL);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		// Recolours the layout's own text: 0–5 black, 5–12 red, 12–17 black. The text must be at
		// least 17 characters long, or `setSpan` throws.
		SpannableStringBuilder builder = new SpannableStringBuilder(vip_textinfo.getText().toString());
		//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK); 
		builder.setSpan(blackSpan , 0 ,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		builder.setSpan(redSpan, 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(blackSpan , 12 ,17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		vip_textinfo.setText(builder);
		vip_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		vip_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,VipActivity.class);
				context.startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.show();

		Constants.CALL_COUNT = 0;
		Constants.isAvateDialogShow = true;
	}

	/**
	 * Only an existing owner whose sex is not 1 and who has no avatar qualifies. The key joins the
	 * uid, "_vip_dialog_show" and `Util.getShortTime()`; uid 42 gives "42_vip_dialog_show"
	 * followed by that time value. The key is stored before the dialog is built, so it counts even
	 * if showing fails.
	 */
	public static void showVipDialog(Context context) {
		ModeUser user = UsersManager.getInstance().get_userOwner();
		String uid = "0";
		if (user != null) {
			if(user.getSex() != 1) {
				boolean hasAvatar =UsersManager.getInstance().hasAvatar();
				if (!hasAvatar) {//没有头像
					uid = UsersManager.getInstance().getUid();
					String command = uid+"_"+"vip_dialog_show"+Util.getShortTime();
					boolean _achance = MainApplication.getInstance().getDataMagager().getMessagesStatus(command);
					if(!_achance){
						UserMessagesStatus status = new UserMessagesStatus();
						status.setUid(uid);
						status.setStatus(command);
						MainApplication.getInstance().getDataMagager().createMessagesStatus(status);
						initVipDialog(context);
					}
				}
			}
		}
	}


	/**
	 * Null-safe cancel used before a toast field is replaced.
	 */
	public static void showCancle(Toast toast) {
		if(toast != null)
			toast.cancel();
	};

	/**
	 * Holds only the latest loading dialog: `showLoading` overwrites it without dismissing the old
	 * one, so `loadingCancle` reaches only the most recent.
	 */
	private static ProgressDialog pd;

	public static void showLoading(Context context, String message) {
		pd = new ProgressDialog(context);
		pd.setMessage(message);
		pd.setIndeterminate(false);
		// A drawable is set as the progress look while `setIndeterminate(false)`; the message is
		// shown as given.
		pd.setProgressDrawable(context.getResources().getDrawable(R.drawable.load_anim));
		pd.show();
	}
	public static void loadingCancle(Context context) {
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
}
