/*
 * Feeds a ListView from pages of conversations. getMessages sends request(page), and the handler
 * parses ModeMessages, fills _itemList and the paging counters, calls onFirstPage for page 1, then
 * redraws. Shared state is the list, the counters, the loading flag and message_select, which
 * carries a long-pressed row to deleteMessage. The protected hooks request, onRequestEnd,
 * onFirstPage, openChat and openUser are what a subclass replaces.
 */
package com.lanbetia.tab3.messages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 私信列表(会话)。Paging: page_current is the next page to ask for, so once it passes pages_total
 * everything is loaded. Page 1 replaces the list, later pages are appended. In MessagesNew the first
 * row is the greeting group, which opens MessagesNewGreet. A tap on a row opens the chat, on the
 * avatar the details, a long press offers deletion through the ActionSheet.
 * MessagesNewGreetAdapter reuses all of this for the greeting messages.
 */
public class MessagesNewItemAdapter extends BaseAdapter {
	/**
	 * Caches a row's subviews in its tag, so findViewById runs once per inflated row and not on
	 * every bind.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView text_name;
		TextView text_time;
		TextView text_message;
		TextView text_num;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	Activity context;
	/**
	 * Set only by the public constructor. With the protected constructor it stays null, so a
	 * subclass using that path must override every hook that reads main.
	 */
	MessagesNew main;

	/**
	 * Holds server rows only. The greeting group row is virtual and shifts list indexes by one
	 * when shown.
	 */
	private LinkedList<ModeMessageUser> _itemList = new LinkedList<ModeMessageUser>();
	/**
	 * Row picked by the last long press; deleteMessage consumes it and clears it.
	 */
	private ModeMessageUser message_select;

	/**
	 * Example: after page 1 of 3 loads, page_current is 2 and pages_total is 3. After page 3
	 * loads, page_current is 4, past the total.
	 */
	int pages_total = 1;
	int page_current = 1;
	// DELETE 路径 + uid；招呼消息列表换成 /api/messages/greets/
	String deletePath = "/api/messages/";
	/**
	 * Set while a request is out; both response callbacks clear it.
	 */
	private boolean loading = false;

	// 招呼消息分组行(只在私信列表第一行)
	boolean showGreetGroup = false;
	int greetNum = 0;

	public MessagesNewItemAdapter(MessagesNew main) {
		// The cast needs MessagesNew to be an Activity. The shared setup runs in the other
		// constructor before main is stored.
		this((Activity) main);
		this.main = main;
	}

	protected MessagesNewItemAdapter(Activity context) {
		this.context = context;
		// Shows one default avatar while loading or for an empty address and another on failure.
		// Images get rounded corners of radius 2 and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_default)
				.showImageForEmptyUri(R.drawable._avatar_default)
				.showImageOnFail(R.drawable._avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(2)).build();
	}

	/**
	 * Empties the list and starts paging again from page 1.
	 */
	public void init() {
		// Only clears and redraws; nothing is fetched until getMessages runs.
		_itemList.clear();
		showGreetGroup = false;
		resetPages();
		syncData();
	}

	public void resetPages() {
		page_current = 1;
		pages_total = 1;
	}

	public int getCureentPage() {
		return page_current;
	}

	public int getTotalPages() {
		return pages_total;
	}

	public void syncData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 5 conversations plus the group row give 6.
		return _itemList.size() + (showGreetGroup ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep ListView from passing the group row's view as convertView for an
		// ordinary row, whose tag would then not be a ViewHolder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (showGreetGroup && position == 0) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// The group row is inflated anew on every call and ignores convertView.
			return getGreetGroupView();
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_messages_new, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text_name = (TextView) convertView.findViewById(R.id.messages_item_textview_nickname);
			holder.text_time = (TextView) convertView.findViewById(R.id.messages_item_textview_time);
			holder.text_message = (TextView) convertView.findViewById(R.id.messages_item_textview_content);
			holder.text_num = (TextView) convertView.findViewById(R.id.messages_item_textview_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With the group row shown, position 1 maps to _itemList index 0.
		final ModeMessageUser _item = _itemList.get(position - (showGreetGroup ? 1 : 0));
		holder.text_name.setText(_item.getNickname());
		String time = "" + _item.getCreated_at();
		// The test covers both an empty text and a value that concatenates to "null"; either shows
		// an empty time.
		holder.text_time.setText(time.length() == 0 || time.equals("null") ? "" : Util.getStrTime(time));
		// 系统(uid 0)发的是html
		String content = _item.getContent() == null ? "" : _item.getContent();
		// toString keeps only the text of the parsed HTML and drops its styling.
		holder.text_message.setText("0".equals(_item.getUid()) ? Html.fromHtml(content).toString() : content);
		if (_item.getUnaccepted_num() > 0) {
			holder.text_num.setText(String.valueOf(_item.getUnaccepted_num()));
			holder.text_num.setVisibility(View.VISIBLE);
		} else {
			// Visibility is set on both branches because a recycled row may still show the
			// previous badge.
			holder.text_num.setVisibility(View.GONE);
		}
		imageLoader.displayImage(Util.getImagePath(_item.getAvatar()), holder.image, options, animateFirstListener);

		// Listeners are set again on every bind, so a recycled view acts on the current _item.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// uid 0 is the system helper, which has no details page
				if ("0".equals(_item.getUid())) {
					openChat(_item);
				} else {
					openUser(_item.getUid());
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(_item);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// deleteMessage runs after the action sheet answer and removes this row
				message_select = _item;
				// The cast needs the hosting activity to implement OnActionSheetSelected;
				// otherwise a ClassCastException is thrown on long press.
				ActionSheet.getInstance().showSheet(context,
						(ActionSheet.OnActionSheetSelected) context, "确定要删除当前私信么");
				return true;
			}
		});
		return convertView;
	}

	private View getGreetGroupView() {
		View view = View.inflate(context, R.layout.message_item_greet, null);
		TextView tv = (TextView) view.findViewById(R.id.search_textview_message);
		tv.setText("打招呼的人(" + greetNum + ")");
		view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppGlobal.getInstance().jump(context, 112, MessagesNewGreet.class);
			}
		});
		return view;
	}

	/**
	 * Fetches page page_current. While a later page is loading, further requests for later pages are
	 * dropped; a request for page 1 always goes out.
	 */
	public void getMessages() {
		// Example: while page 2 is loading, a second call for page 2 is dropped. After resetPages
		// the call for page 1 goes out, and both replies may then arrive.
		if (loading && page_current != 1) {
			return;
		}
		loading = true;
		// Captured so the handler applies the reply to the page that was asked for, even if
		// page_current changes meanwhile.
		final int page = page_current;
		request(page, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading = false;
				// Runs before parsing, so the refresh indicator stops on error replies too.
				onRequestEnd();
				ModeMessages msr = null;
				try {
					// A parse failure leaves msr null, and that null is handed to errorCode.
					msr = new Gson().fromJson(new String(responseBody), ModeMessages.class);
				} catch (JsonSyntaxException e) {
				} catch (JsonParseException e) {
				}
				if (msr != null && msr.getError() >= 0) {
					if (page == 1) {
						_itemList.clear();
					}
					if (msr.getList() != null) {
						_itemList.addAll(msr.getList());
					}
					// The next page comes from the page that answered, not from page_current: a
					// reply for page 2 sets page_current to 3.
					pages_total = msr.getTotal_pages();
					page_current = page + 1;
					if (page == 1) {
						// Runs before syncData, so the group row and its count appear in the same
						// redraw.
						onFirstPage(msr);
					}
					syncData();
				} else {
					MainApplication.getInstance().errorCode(msr, context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loading = false;
				onRequestEnd();
				NetworkUtils.networkCheck(context);
			}
		});
	}

	/**
	 * Deletes the long-pressed conversation; the row goes only after the server agrees.
	 */
	public void deleteMessage() {
		final ModeMessageUser item = message_select;
		if (item == null) {
			return;
		}
		// Cleared before the request, so a repeated call cannot send a second delete for the same
		// row.
		message_select = null;
		// Example: uid "42" with the default path gives "/api/messages/42".
		HttpClientUtil.deletemessages(deletePath + item.getUid(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							ModeError error = new Gson().fromJson(responseString, ModeError.class);
							if (error != null && error.getError() >= 0) {
								// Removes by object match against the list, not by uid.
								_itemList.remove(item);
								syncData();
							}
						} catch (Exception e) {
							// A reply that fails to parse is only logged, and the row stays.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
						NetworkUtils.networkCheck(context);
					}
				});
	}

	protected void request(int page, AsyncHttpResponseHandler res) {
		HttpClientUtil.messages(page, res);
	}

	protected void onRequestEnd() {
		main.mPullRefreshListView.onRefreshComplete();
		main.setProgressBarHide();
	}

	/**
	 * The greeting group row leads the list; the helper dialog may offer to ignore the greetings.
	 */
	protected void onFirstPage(ModeMessages msr) {
		// Set even when greetNum is 0, so the row then shows a count of 0.
		showGreetGroup = true;
		greetNum = msr.getUnpaid_group_unread_num();
		if (greetNum > 0) {
			main.initMessageHelper(msr);
		}
	}

	/**
	 * MessagesUser reads its chatter from UsersManager, so it is set before the screen opens.
	 */
	protected void openChat(ModeMessageUser item) {
		UsersManager.getInstance().set_userChatter(item);
		main.transfer(item.getUnaccepted_num(), item.getUid());
	}

	protected void openUser(String uid) {
		main.transferUser(uid);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and wrapped by synchronizedList, so every adapter instance shares it across the
		 * loader's threads; entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first display of an address fades in over 500 ms; later displays of it
				// appear at once.
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
