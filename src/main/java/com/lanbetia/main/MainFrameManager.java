/*
 * Manages the main screen's notifications. Notifies fetches a JSON feed, and onNotifiesResult
 * sorts each item by type: the unread-mail badge, a rotating top banner queue, a bottom
 * question-pop queue, a profile refresh or a version check. Items whose notify number
 * MainApplication has already recorded are skipped. _pop_messages_top and pop_Message_Manager drop
 * expired items and advance per-call counters and indexes, so they are meant to be called
 * repeatedly. The bottom pop binds one dequeued item to main.popBottomViewHolder and wires its
 * answer buttons to toasts and to ring and follow calls. The class also downloads an APK with a
 * progress dialog and opens it.
 */
package com.lanbetia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lanbetia.model.ModeNotifies;
import com.lanbetia.model.ModeNotifiesItem;
import com.lanbetia.model.ModePop;
import com.lanbetia.model.UserMessagesStatus;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.Header;

public class MainFrameManager {

	/**
	 * The owning MainFrame; every view lookup, badge update and show or hide action goes through
	 * it.
	 */
	MainFrame main;

	BadgeView notifiesBadge;

	TabHost tabHost;

	/**
	 * Reset to 0 each time the top banner moves to its next item.
	 */
	int _top_count = 0;

	public MainFrameManager(MainFrame main) {
		this.main = main;
	}

	public void popAdPanelShow() {

	}

	/**
	 * Empties the banner queue in place, so the list object handed out by get_pop_message_top
	 * stays the same.
	 */
	public void clearPopTop() {
		if (_pop_message_top != null) {
			_pop_message_top.clear();
		}
	}

	public void showBadgeMail(int number) {
		main.showBadgeMail(number);
	}

	/**
	 * Shows a horizontal progress dialog and fetches a fixed URL as raw bytes. On success it
	 * writes them to _new_apk/_temp.apk on external storage and fires ACTION_VIEW with the APK
	 * MIME type so the system opens the package installer.
	 */
	public void _downloadfile(final String file) {

		final ProgressDialog pd = new ProgressDialog(main);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("下载中...");
		pd.show();

		String url = "https://files.example/soft/19/_guanwang_web_01_1.1.035.apk";

		// The binary handler rejects responses whose Content-Type is not in this list and routes
		// them to onFailure.
		String[] mAllowedContentTypes = new String[] { "application/octet-stream",
				"image/jpeg", "image/png", "application/vnd.android.package-archive",
				"application/octet-stream" };

		HttpClientUtil.getFile(url, new BinaryHttpResponseHandler(mAllowedContentTypes) {

			@Override
			public void onProgress(int position, int length) {
				// position is the number of bytes received so far, passed straight to the dialog
				// as its progress.
				pd.setProgress(position);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				pd.dismiss();
				Log.i("","下载失败onFailure!" + error.getMessage() );
				// headers can be null when the request failed before any response arrived.
				if (headers != null)
					for (Header header : headers) {
						Log.i("","下载失败" +header.getName()+ " / " + header.getValue() );
					}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				pd.dismiss();

				Show.ToastMakeText(main, " 下载..."+"position="+ data.length);

				// getFileFromBytes writes a copy of the bytes to a file named _temp relative to
				// the process's working directory.
				File myfile = getFileFromBytes(data, "_temp");

				File sdCard, file;
				sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard, "_new_apk");
				// mkdir returns false when the directory already exists; the result is ignored and
				// the write goes ahead.
				dir.mkdir();
				file = new File(dir, "_temp.apk");
				// creates or over-writes to the file

				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					out.write(data);
					out.flush();
					out.close();

					Intent intent = new Intent();

					// The installer is started in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setAction(android.content.Intent.ACTION_VIEW);

					intent.setDataAndType(

							Uri.fromFile(file),

							"application/vnd.android.package-archive");

					main.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("hck", e.toString());
				}

			}
		});
	}

	/**
	 * Writes b through a buffered stream to the path outputFile. The File is assigned before the
	 * stream opens, so it is returned even when the write throws. The result is null only if
	 * creating the File itself fails.
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);


			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes it and closes the underlying FileOutputStream.
			// If that constructor threw, stream is still null and nothing needs closing.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	public void showBadgeMailDecrease(int number) {
		main.showBadgeMailDecrease(number);
	}


	public void onClickPop(View view) {

	}

	/**
	 * Returns and removes the banner item at the current rotation index, or null when the index is
	 * out of range or the slot is null. Example: queue size 3, index 1 returns the second item,
	 * leaving size 2 with the index now pointing at the former third item.
	 */
	public ModeNotifiesItem getNotifiesItem() {
		try {
			if (_pop_message_top_index < get_pop_message_top().size()) {

				ModeNotifiesItem item = get_pop_message_top().get(
						_pop_message_top_index);
				if (item != null) {
					get_pop_message_top().remove(_pop_message_top_index);
					return item;
				}

			}
		} catch (Exception e) {
			Log.i("",e.getMessage());
		}
		return null;
	}

	/**
	 * When the stored count item has a positive unread total, re-shows the mail badge using
	 * Constants.current_badge_num, which onNotifiesResult set from that same item.
	 */
	private void checkBadgeMailNumber() {

		if (_pop_message_number != null && _pop_message_number != null) {
			if (_pop_message_number.getTotal_unaccepted_num() > 0) {
				int _num = _pop_message_number.getTotal_unaccepted_num();
				main.showBadgeMail(Constants.current_badge_num);
				if (_num > 0) {
					CharSequence stext = Html
							.fromHtml(String.format(
									" 您有<font color='red'>%d条</font>未读短信 ",
									_pop_message_number.getTotal_unaccepted_num()));
				}

			}
		}
	}

	int sCount = 100;

	String tabIndex = "01";

	/**
	 * FIFO of type-2 question pops: pop_Message_Manager purges expired entries and
	 * _pop_Message_bottom takes from the head.
	 */
	private LinkedList<ModeNotifiesItem> _pop_message_bottom = new LinkedList<ModeNotifiesItem>();

	/**
	 * Banner items of types 3 to 7. They are cycled through by _pop_message_top_index rather than
	 * consumed.
	 */
	private LinkedList<ModeNotifiesItem> _pop_message_top = new LinkedList<ModeNotifiesItem>();

	/**
	 * Latest type-1 item carrying the unread count. It starts as an empty item, so the badge check
	 * sees its default count.
	 */
	private ModeNotifiesItem _pop_message_number = new ModeNotifiesItem();

	private static final Style INFINITE = new Style.Builder()
			.setBackgroundColorValue(Style.holoBlueLight).build();

	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
			.setDuration(Configuration.DURATION_INFINITE).build();

	/**
	 * Removes only the first banner item whose uid equals uid; items with a null uid never match.
	 */
	public void _pop_messages_top_remove(String uid) {

		try {
			if (_pop_message_top != null && _pop_message_top.size() > 0) {
				for (int i = 0; i < _pop_message_top.size(); i++) {
					ModeNotifiesItem _item = _pop_message_top.get(i);
					if (_item.getUid() != null && _item.getUid().equals(uid)) {
						_pop_message_top.remove(i);
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.i("",e.getMessage());
		}

	}

	/**
	 * Position of the banner currently shown; advanced by _pop_messages_top and read by
	 * getNotifiesItem.
	 */
	private int _pop_message_top_index = 0;

	/**
	 * Purges expired banners, advances the index with wrap-around, and renders the item's
	 * description after a type-specific icon into the top banner.
	 */
	public void _pop_messages_top() {
		try {
			for (int i = 0; i < get_pop_message_top().size(); i++) {

				ModeNotifiesItem _item = get_pop_message_top().get(i);
				// expire_at is compared in seconds since the epoch, hence the division of
				// milliseconds by 1000.
				long currentTime = System.currentTimeMillis() / 1000;

				// drop expired messages
				if (currentTime >= _item.getExpire_at()) {
					// i-- keeps the element shifted into slot i from being skipped. Example: [A
					// expired, B] removes A at 0, i becomes -1, and the loop's increment rechecks
					// slot 0, now B.
					get_pop_message_top().remove(i--);
				}

			}
		} catch (Exception e) {

		}

		if (get_pop_message_top().size() > 0) {
			_top_count = 0;
			// Example: size 3, index 2 increments to 3, which exceeds 2 and wraps to 0. Because
			// the increment happens before use, with two or more items the first banner shown is
			// at index 1.
			_pop_message_top_index++;
			if (_pop_message_top_index > get_pop_message_top().size() - 1) {
				_pop_message_top_index = 0;
			}
			ModeNotifiesItem item = get_pop_message_top().get(
					_pop_message_top_index);

			if (item.getType() == 3) {
				// The img src is the drawable resource id written as a decimal string;
				// imageGetterDrawable parses it back into an id.
				String sTip = "<img src='" + R.drawable.tip_icon_user + "'/> " + item.getDesc();

				Spanned spanned = Html
						.fromHtml(sTip, imageGetterDrawable, null);

				main.topPOPADShow();
				main.get_topbanner_ad().setText(spanned);
			}else if (item.getType() == 4) {
				String sTip = "<img src='" + R.drawable.tip_icon_user + "'/> " + item.getDesc();

				Spanned spanned = Html
						.fromHtml(sTip, imageGetterDrawable, null);
				main.get_topbanner_ad().setText(spanned);
				main.topPOPADShow();
			}else if (item.getType() == 5) {
				String sTip = "<img src='" + R.drawable.tip_icon_message + "'/> " + item.getDesc();

				Spanned spanned = Html
						.fromHtml(sTip, imageGetterDrawable, null);

				main.get_topbanner_ad().setText(spanned);
				main.topPOPADShow();
			}else if (item.getType() == 6) {
				String sTip = "<img src='" + R.drawable.tip_icon_message + "'/> " + item.getDesc();

				Spanned spanned = Html
						.fromHtml(sTip, imageGetterDrawable, null);
				main.get_topbanner_ad().setText(spanned);
				main.topPOPADShow();

			}else if (item.getType() == 7) {
				String sTip = "<img src='" + R.drawable.tip_icon_web + "'/> " + item.getDesc();

				Spanned spanned = Html
						.fromHtml(sTip, imageGetterDrawable, null);

				main.get_topbanner_ad().setText(spanned);
				main.topPOPADShow();
			}
			// Final visibility depends only on main.isShow(), overriding the branch calls above.
			// Item types outside 3 to 7 leave the banner text unchanged but still follow this
			// rule.
			if(main.isShow()) {
				main.topPOPADShow();
			}else{
				main.topPOPADHide();
			}
		} else {
			main.topPOPADHide();
		}

	}

	/**
	 * Purges expired bottom items and refreshes the mail badge, then ticks the holder's counters.
	 * While the pop is visible, showTime counts up and cancels it at 20. While hidden, interval
	 * counts up and shows the next pop at 20 if main is showing. Neither counter is reset here, so
	 * past 20 every call repeats that action.
	 */
	public void pop_Message_Manager() {

		try {
			for (int i = 0; i < _pop_message_bottom.size(); i++) {

				ModeNotifiesItem _item = _pop_message_bottom.get(i);
				long currentTime = System.currentTimeMillis() / 1000;

				// drop expired messages
				if (currentTime >= _item.getExpire_at()) {
					_pop_message_bottom.remove(i--);
				}

			}
		} catch (Exception e) {

		}

		checkBadgeMailNumber();

		boolean show = main.popBottomViewHolder.isShow();
		if(show) {
			int count =  main.popBottomViewHolder.getShowTime();
			count = count + 1;
			main.popBottomViewHolder.setShowTime(count);
			if(count >= 20)
				main.popViewCannel();

		}else{
			int interval =main.popBottomViewHolder.getInterval();
			interval = interval + 1;
			main.popBottomViewHolder.setInterval(interval);
			if(interval >= 20 && main.isShow())
				_pop_Message_bottom();
		}
	}

	/**
	 * Proceeds only when the holder and all its views exist, then resets the avatar to the default
	 * image. The head item is dequeued before validation, so an incomplete item is dropped unseen.
	 * Example: question_id 0 removes it and shows nothing.
	 */
	public void _pop_Message_bottom() {
		// 更新消息
		if (main.popBottomViewHolder != null
				&& main.popBottomViewHolder.get_answer1() != null
				&& main.popBottomViewHolder.get_answer2() != null
				&& main.popBottomViewHolder.get_answer3() != null
				&& main.popBottomViewHolder.get_avatar() != null
				&& main.popBottomViewHolder.get_question() != null
				&& main.popBottomViewHolder.getCrouton() != null) {

			main.popBottomViewHolder.get_avatar().setImageDrawable(
					main.getResources().getDrawable(R.drawable._avatar_default));

			if (_pop_message_bottom.size() > 0) {
				final ModeNotifiesItem _item = _pop_message_bottom
						.removeFirst();

				if (_item != null && _item.getAvatar() != null
						&& _item.getFirst_answer() != null
						&& _item.getSecond_answer() != null
						&& _item.getQuestion() != null
						&& _item.getQuestion_id() > 0) {
					final String uid = _item.getUid();
					main.popBottomViewHolder.get_question().setText(
							Html.fromHtml(_item.getQuestion()));
					main.popBottomViewHolder.get_answer1().setText(
							_item.getFirst_answer());
					main.popBottomViewHolder.get_answer2().setText(
							_item.getSecond_answer());

					// A third answer of fewer than two characters, such as "" or "A", hides its
					// button entirely.
					if(_item.getThird_answer()!=null && _item.getThird_answer().length() >= 2) {
						main.popBottomViewHolder.get_answer3().setText(_item.getThird_answer());
						main.popBottomViewHolder.get_answer3().setVisibility(View.VISIBLE);
					}else{
						main.popBottomViewHolder.get_answer3().setVisibility(View.GONE);
					}

					String img =Util.getImagePath(_item.getAvatar());

					// The spinner shows until the avatar loads. Failure and cancel callbacks do
					// nothing, so on failure the spinner stays and the avatar stays invisible.
					main.popBottomViewHolder.getpBar().setVisibility(View.VISIBLE);
					main.popBottomViewHolder.get_avatar().setVisibility(View.INVISIBLE);

					PhotosManager.getInstance().getImageLoader()
							.displayImage(img,
									main.popBottomViewHolder.get_avatar(),new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String s, View view) {

										}

										@Override
										public void onLoadingFailed(String s, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String s, View view, Bitmap bitmap) {
											main.popBottomViewHolder.get_avatar().setVisibility(View.VISIBLE);
											main.popBottomViewHolder.getpBar().setVisibility(View.GONE);
											main.popBottomViewHolder.get_avatar().setImageBitmap(bitmap);

										}

										@Override
										public void onLoadingCancelled(String s, View view) {

										}
									});

					if (main.popBottomViewHolder.get_avatar() != null) {
						main.popBottomViewHolder.get_avatar().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										main.transferUserDetails(uid);
									}
								});
					}

					// The listeners are replaced on every pop, each capturing this pop's _item and
					// uid.
					main.popViewShow();
					main.popBottomViewHolder.get_answer1().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Every answer first cancels the crouton. Answer one only
									// toasts its description when it is longer than one character.
									main.popBottomViewHolder.getCrouton().cancel();
									String desc = _item.getFirst_desc();
									if(desc!= null &&desc.length()>1)
									Show.showFailToast(main, desc);
								}
							}
					);
					main.popBottomViewHolder.get_answer2().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									main.popBottomViewHolder.getCrouton().cancel();

									String desc = _item.getSecond_desc();
									if(desc!= null &&desc.length()>1){
										Show.showFailToast(main,desc);

										// Answer two records a ring both in the local data manager
										// and through UsersManager, but only when its description
										// is longer than one character.
										MainApplication.getInstance().getDataMagager().createRing(_item.getUid(), main.getUidOwner());
										UsersManager.getInstance().Ring(uid, "pop", null);

									}
								}
							}
					);
					main.popBottomViewHolder.get_answer3().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									main.popBottomViewHolder.getCrouton().cancel();
									String desc = _item.getThird_desc();
									if(desc!= null && desc.length()>1)
									Show.showFailToast(main, desc );
									// Answer three follows the user regardless of whether its
									// description was shown.
									UsersManager.getInstance().follow(uid,null);

								}
							}
					);
				}
			}

		}
	}

	/**
	 * Inflates the toast_fail layout, sets its background to half opacity (alpha 128 of 255), and
	 * shows it as a crouton on the current activity's parent.
	 */
	private void showCustomViewCrouton() {
		View customView = main.getLayoutInflater().inflate(R.layout.toast_fail,
				null);
		Crouton crouton = Crouton.make(main.getCurrentActivity().getParent(),
				customView);
		customView.getBackground().setAlpha(128);
		crouton.show();

	}

	/**
	 * Looks up the pop views in main by id, loads the avatar image, and makes every answer button
	 * call setVisibilityFalse.
	 */
	public void setPopMessage(ModePop pop) {

		ImageView avatar = (ImageView) main
				.findViewById(R.id.message_pop_imageview_avatar);

		String img = Util.getImagePath(pop.getAvatar());
		PhotosManager.getInstance().displayImage(img, avatar);

		TextView question = (TextView) main
				.findViewById(R.id.message_pop_textview_question);

		Button answer1 = (Button) main
				.findViewById(R.id.messages_pop_button1_answer);

		Button answer2 = (Button) main
				.findViewById(R.id.messages_pop_button2_answer);

		Button answer3 = (Button) main
				.findViewById(R.id.messages_pop_button3_answer);

			answer1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					setVisibilityFalse();

				}
			});

			answer2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setVisibilityFalse();
				}
			});

			answer3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setVisibilityFalse();
				}
			});

	}

	void getPopMessages() {

	}

	void setVisibilityFalse() {

		// The runnable is posted on a Handler bound to the calling thread's looper and runs 300 ms
		// later.
		long _time = 300;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, _time);

	}

	/**
	 * Deduplicates by notify_no through MainApplication's message status. The first sighting
	 * records the number with uid "0" and queues the item; a repeat is only logged.
	 */
	public void add_TopMessages(ModeNotifiesItem _item) {

		boolean _status = MainApplication.getInstance().getMessagesStatus(
				_item.getNotify_no());
		if (!_status) {
			UserMessagesStatus status = new UserMessagesStatus();
			status.setUid("0");
			status.setStatus(_item.getNotify_no());
			MainApplication.getInstance().setMessagesStatus(status);
			get_pop_message_top().add(_item);
		} else{
			Log.i("","---消息--- add_TopMessages=" + _item.getDesc());
		}
	}

	/**
	 * Same deduplication as add_TopMessages, feeding the bottom queue instead.
	 */
	public void add_BottomMessages(ModeNotifiesItem _item ) {

		boolean _status = MainApplication.getInstance().getMessagesStatus(
				_item.getNotify_no());
		if (!_status ) {

			UserMessagesStatus status = new UserMessagesStatus();
			status.setUid("0");
			status.setStatus(_item.getNotify_no());
			MainApplication.getInstance().setMessagesStatus(status);

			_pop_message_bottom.add(_item);
		} else{
			Log.i("","---消息--- add_TopMessages=" + _item.getDesc());
		}

	}

	/**
	 * get pop message(push) top
	 */
	public LinkedList<ModeNotifiesItem> get_pop_message_top() {
		return _pop_message_top;
	}

	/**
	 * Replaces the queue reference but keeps _pop_message_top_index. An index beyond the new size
	 * makes getNotifiesItem return null until the rotation wraps.
	 */
	public void set_pop_message_top(LinkedList<ModeNotifiesItem> _pop_message_top) {
		this._pop_message_top = _pop_message_top;
	}

	public void getAppUpdate() {
	}

	/**
	 * Requests the notification feed and passes the body, decoded with the platform charset, to
	 * onNotifiesResult. Request failures and exceptions are ignored.
	 */
	public void Notifies() {
		try {
			HttpClientUtil.noifies(new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result;
					result = new String(responseBody);
					onNotifiesResult(result);

				}

			});
		} catch (Exception e) {

		}
	}

	/**
	 * Notifies Result
	 */
	public void onNotifiesResult(String result) {
		// Parse errors are swallowed and leave msr null, so the routing block below does nothing.
		// A negative error code returns early.
		ModeNotifies msr = null;
		try {
			Gson gson = new Gson();
			msr = gson.fromJson(result, ModeNotifies.class);

			if (msr == null || msr.getError() < 0) {
				return;
			}
		} catch (JsonSyntaxException e) {

		} catch (JsonParseException e) {

		} catch (Exception e) {

		}
		try {

			if (msr != null && msr.getMessage_groups() != null
					&& msr.getMessage_groups().size() > 0) {
				// Routing: type 1 updates the unread count and badge; 3, 4, 5 and 7 join the
				// banner queue; 6 joins it too and reloads user data when result is 1; 2 joins the
				// bottom queue; 8 triggers a version check; other types are ignored.
				for (ModeNotifiesItem _item : msr.getMessage_groups()) {

					// 未读消息数量
					if (_item.getType() == 1) {
						_pop_message_number = _item;

						int num = _pop_message_number
								.getTotal_unaccepted_num();
						// Stored globally so checkBadgeMailNumber can re-show the same count on
						// later ticks.
						Constants.current_badge_num = num;
						main.showBadgeMail(num);

					} else {
						if (_item.getType() == 3 || _item.getType() == 4
								||_item.getType() == 5
								||_item.getType() == 7
								) {
							 add_TopMessages(_item);
						} else if (_item.getType() == 6 ) {
							// 更新个人信息
							if(_item.getResult() == 1) {
								UsersManager.getInstance().getUserData(main);
							}
							add_TopMessages(_item);
						} else if (_item.getType() == 2) {
							add_BottomMessages(_item);
						}
						else if(_item.getType()==8){
							//检查更新
							main.getlastVersion(false);
						}
					}

				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Turns an img src holding a resource id into that drawable, bounded to 20 by 16 dp. Example:
	 * at density 2.0 the bounds are 40 by 32 px.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {

			int rId = Integer.parseInt(source);
			Drawable d = main.getResources().getDrawable(rId);
			d.setBounds(0, 0, (int) dip2px(main, 20f),
					(int) dip2px(main, 16f));
			return d;
		}
	};

	/**
	 * Adding 0.5 makes the caller's int cast round to nearest. Example: 20 dp at density 1.33
	 * gives 26.6 + 0.5 = 27.1, which casts to 27 rather than 26.
	 */
	private float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

}
