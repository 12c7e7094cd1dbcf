/*
 * Runs a swipe card stack of fetched users. loadUsers or requestProvinceUsers fetch a UsersP and
 * copy its users into userList, and addCards builds one CardModel per user, then binds a new
 * CardStackAdapter to mCardContainer that draws each card from that list. The swipe buttons turn
 * touch off and tell the container to swipe. Each dismissed card calls back into onLike or
 * onDislike, which show one-time hints, greet the user on a like, drop the last adapter card and
 * start ResetTouchTask to turn touch back on. When the adapter list is empty, removeTopCard
 * reloads through loadUsers, which passes the last stored UsersP back into getUsers.
 */
package com.app.yuanfen;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.model.CardModel;
import com.syvazo.view.CardContainer;
import com.syvazo.view.CardStackAdapter;
import com.app.activity.base.BasePresenter;
import com.app.activity.base.ImageLoader2;
import com.app.controller.DataService;
import com.app.controller.DataServiceProvider;
import com.app.controller.ResponseCallback;
import com.app.model.bean.UserGroupUIB;
import com.app.model.form.LikeForm;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R2;
import com.app.ui.BaseView;
import com.app.util.AppPrefs;
import com.app.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Presenter for the swipe card stack. It turns fetched users into CardModel entries and receives
 * the CardModel.OnCardDismissedListener callbacks, since every card registers this instance
 * through cm.setOnCardDismissedListener(this).
 */
public class CardPresenter  extends BasePresenter implements CardModel.OnCardDismissedListener {
	private DataService userService = null;
	private YuanfenCardView view = null;
	private UsersP usersResponse = null;
	/**
	 * Rebuilt on every non-empty response; the adapter built by addCards reads each card's user
	 * data from this list.
	 */
	private LinkedList<UserSimpleB> userList;
	private List<UserGroupUIB> userGroups = new ArrayList<UserGroupUIB>();
	/**
	 * Built on the first requestProvinceUsers call and reused afterwards, so it keeps the Context
	 * given on that first call.
	 */
	private ResponseCallback<UsersP> usersCallback = null;
	private ResponseCallback<GreetP> greetCallback = null;
	private ImageLoader2 imageLoader;

	/**
	 * The greet callback shows showGreetSuccess while greetRetryCount is below this, then
	 * increments it. Counting from 0, the first three successful greets show success and the
	 * fourth and later show showGreetLimit.
	 */
	public final int maxGreetRetries = 3;
	private int greetRetryCount = 0;
	private HashMap<String, ImageView> imageViews = null;

	private CardContainer mCardContainer = null;
	private CardStackAdapter mAdapter = null;
	/**
	 * Each hint dialog shows once per presenter. Once both flags are true, every later swipe
	 * writes true to the "first" preference.
	 */
	private boolean hintedLove;
	private boolean hintedDislike;

	/**
	 * Card models for the current stack; addCards with addToMCards false replaces this list and
	 * builds the adapter over it.
	 */
	private LinkedList<CardModel> mCards = new LinkedList<CardModel>();
	/**
	 * Last UsersP delivered to either users callback, null included. refreshCards shows the
	 * progress bar only while it is null, and loadUsers passes it to getUsers.
	 */
	private UsersP currentUsers = null;

	/**
	 * The container may be null here; setCardContainer can supply it later, and loadUsers and the
	 * swipe methods check for it.
	 */
	public CardPresenter(YuanfenCardView view, CardContainer cardContainer) {
		super();
		this.view = view;
		userService = DataServiceProvider.getDataService();
		imageLoader = new ImageLoader2(R2.drawable.avatar_default);
		mCardContainer = cardContainer;
	}

	public void setCardContainer(CardContainer cardContainer) {
		this.mCardContainer = cardContainer;
	}

	public CardStackAdapter getCardAdapter() {
		return mAdapter;
	}

	/**
	 * Fetches users and, if the list is non-empty, shows them as a fresh stack. A null response or
	 * an empty list asks the view to refresh instead.
	 */
	public void loadUsers(final Context context) {
		// With no container there is nothing to bind an adapter to, so no request is made and the
		// view is asked to refresh.
		if (mCardContainer == null) {
			if(DebugLog.DEBUG)DebugLog.logDebug("XX","mCardContainer==null");
			view.refreshCards();
			return;
		}
		getUserService().getUsers(currentUsers, null, new ResponseCallback<UsersP>() {
			@Override
			public void onResult(UsersP obj) {
				// Stored before the null check, so a failed fetch resets currentUsers to null and
				// the next refreshCards shows the progress bar again.
				currentUsers = obj;
				if (obj == null) {
					if(DebugLog.DEBUG)DebugLog.logDebug("XX","卡片数据obj==null");
				    view.refreshCards();
				} else {
					// Moves the users one by one from a copy into a new userList, keeping their
					// order. The first user's province labels the view.
					LinkedList<UserSimpleB> rubList = new LinkedList<UserSimpleB>(obj.getList());
					if (rubList.size() > 0) {
						view.setProvince(rubList.get(0).getProvince());
						userList = new LinkedList<UserSimpleB>();
						while (rubList.size() > 0) {
							userList.add(rubList.getFirst());
							rubList.removeFirst();
						}
						if (userList.size() <= 0) {
							view.refreshCards();
							return;
						}
						view.hideLoading();
						// false rebuilds mCards and the adapter instead of inserting cards in
						// front of the current ones.
						addCards(context, userList, false);
					} else {
						view.refreshCards();
					}
				}
			}
		});
	}

	/**
	 * Uses the same guard as swipeRight, written as a positive check. Touch is turned off before
	 * the container swipes.
	 */
	public void swipeLeft() {
		if (mCardContainer != null
				&& mCardContainer.canSwipe()) {
			setTouchEnabled(false);
			mCardContainer.swipeLeft();
		}
	}

	/**
	 * A button press is ignored with no container or while mCardContainer.canSwipe() is false. Touch stays off after a swipe
	 * until ResetTouchTask turns it back on.
	 */
	public void swipeRight() {
		if (mCardContainer == null
				|| !mCardContainer.canSwipe()) {
			if(DebugLog.DEBUG)DebugLog.logDebug("XX","正在完成动画...按钮无效返回");
			return;
		}
		setTouchEnabled(false);
		mCardContainer.swipeRight();
	}

	private void setTouchEnabled(boolean isEnabled) {
		if (mCardContainer != null)
			mCardContainer.setTouchEnable(isEnabled);
	}

    /**
     * An empty adapter list triggers a reload instead of a removal. Otherwise the last element is
     * dropped, which is the card onLike reads as the one just swiped.
     */
    private  void removeTopCard(int position){
    	if (mAdapter.getCards().size() <= 0){
    		view.showLoading();
    		reloadCards();
        } else {
            CardModel cm=null;
            try {
				cm = mAdapter.getCards().removeLast();
			} catch (Exception e) {
				if(DebugLog.DEBUG)DebugLog.logError(e.getMessage());
			}
            if(DebugLog.DEBUG)DebugLog.logDebug("XX","名字:" + cm.getTitle() + " 被删除");
        }
    }

	/**
	 * With an empty list nothing happens. With addToMCards true, new models are inserted at the
	 * front of the current adapter list, and the adapter and mCards are left as they are. With
	 * false, the container's views are cleared, mCards is rebuilt and a new adapter is bound.
	 */
	public void addCards(Context context, List<UserSimpleB> list, boolean addToMCards) {
		if (list.size()>0) {
			if (addToMCards) {
				if (mCards != null) {
					// Inserting at index 0 while walking backwards keeps the order: users [A, B,
					// C] make the adapter list [A, B, C, …existing cards].
					for (int i = list.size()-1;i>=0;i--) {
						CardModel cm = new CardModel();
						cm.setOnCardDismissedListener(this);
						UserSimpleB usp = list.get(i);
						cm.setTitle(usp.getNickname());
						cm.setDescription(usp.getUid());
						mAdapter.getCards().add(0, cm);
					}
				}
			} else {
				mCardContainer.removeAllViewsInLayout();
				mCards = new LinkedList<CardModel>();
				// Appending while walking backwards reverses the order: users [A, B, C] give
				// mCards [C, B, A]. The first user ends up as the last element, the one
				// removeTopCard removes and onLike reads.
				for (int i =list.size()-1;i>=0;i--) {
					CardModel cm = new CardModel();
					cm.setOnCardDismissedListener(this);
					UserSimpleB usp = list.get(i);
					cm.setTitle(usp.getNickname());
					cm.setDescription(usp.getUid());
					mCards.add(cm);
				}
			}

			if (!addToMCards) {
				// Only the replace case builds and binds a new adapter.
				mAdapter = new CardStackAdapter(context, mCards) {
					@Override
					protected View createCardView(final int position, CardModel model, View convertView, ViewGroup parent) {
						final CardHolder holder;
						if (convertView == null) {
							convertView = View.inflate(getContext(), R2.layout.std_card_inner, null);
							holder = new CardHolder();
							holder.avatar = (ImageView) convertView.findViewById(R2.id.image);
							holder.nameAge = (TextView) convertView.findViewById(R2.id.txt_name_age);
							holder.location = (TextView) convertView.findViewById(R2.id.txt_location);
							holder.loveButton=(Button) convertView.findViewById(R2.id.button_love);
							holder.dislikeButton=(Button) convertView.findViewById(R2.id.button_dislike);

							convertView.setTag(holder);
						} else {
							holder = (CardHolder) convertView.getTag();
						}

						// The user shown is list.get(position), taken from the list captured when
						// the adapter was built, not from the CardModel at that position.
						final UserSimpleB usp = list.get(position);
						// Resets to the placeholder first, so a recycled view does not keep the
						// previous user's avatar while the new image loads.
						holder.avatar.setImageResource(R2.drawable.avatar_default);
						imageLoader.displayImage(usp.getBig_avatar(), holder.avatar);
						holder.nameAge.setText(usp.getNickname() + "  " + usp.getAge() + "岁");
						// The location row has to be made visible again explicitly, because a
						// recycled view may have been hidden for an earlier user.
						if (!TextUtils.isEmpty(usp.getDistance())) {
							holder.location.setText(usp.getDistance());
							holder.location.setVisibility(View.VISIBLE);
						} else {
							holder.location.setVisibility(View.GONE);
						}
						holder.loveButton.setOnClickListener(clickListener);
						holder.dislikeButton.setOnClickListener(clickListener);

						// Tapping the card body opens the user's detail screen through sendLike;
						// this is separate from the like swipe.
						convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLike(usp.getUid());
                            }
                        });
                        return convertView;
					}

					// A field of the anonymous adapter, so one listener serves every card's two
					// buttons and dispatches on the view id.
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
							if (id == R2.id.button_love) {
								view.like();
							}else if (id == R2.id.button_dislike) {
								view.dislike();
							}
						}
					};
				};
				mCardContainer.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * A view holder kept in the inflated view's tag, so recycled views skip the findViewById
	 * lookups.
	 */
	private class CardHolder {
		private ImageView avatar;
		private TextView nameAge;
		private TextView location;
		private Button loveButton,dislikeButton;
	}


	/**
	 * The view reports the province change only when getProvinceUsers returns true; the result
	 * itself arrives in usersCallback.
	 */
	public void requestProvinceUsers(final Context context, String province) {
		if (usersCallback == null) {
			initUsersCallback(context);
		}
		if (userService.getProvinceUsers(province, usersCallback)) {
			view.showInfo();
			view.onProvinceChanged(province);
		}
	}

	/**
	 * Builds a LikeForm with the uid and opens the user detail screen through the function router;
	 * no like request is sent here.
	 */
	public void sendLike(String uid) {
		LikeForm likeForm = new LikeForm();
		likeForm.setUid(uid);
		getAppController().getFunctionRouter().openUserDetail(likeForm);
	}

	/**
	 * A sex value of 1 for the current user shows the gender prompt; any other value does nothing.
	 */
	public void checkGenderPrompt() {
		int myGender = userService.getCurrentUser().getSex();
		if (myGender == 1) {
			view.showGenderPrompt();
		}
	}

	private void initGreetCallback() {
		if (greetCallback == null) {
			greetCallback = new ResponseCallback<GreetP>() {
				@Override
				public void onResult(GreetP obj) {
					// A null result counts as a failed request, and checkNetwork() chooses between
					// a network-error toast and the no-network view.
					if (obj == null) {
						if (checkNetwork())
							view.showToast(view.getContext().getString(R2.string.network_error));
						else
							view.netUnable();
					} else {
						// Only ErrorNone counts as success; any other code shows its error_reason
						// as a toast.
						if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
							if (greetRetryCount < maxGreetRetries) {
								greetRetryCount++;
								view.showGreetSuccess(obj.getError_reason());
							} else {
								view.showGreetLimit(obj.getError_reason());
							}
						} else {
							view.showToast(obj.getError_reason());
						}
					}
				}
			};
		}
	}

	/**
	 * The shared greet callback is created on the first call; the result of greeting uid with
	 * "pop" arrives there.
	 */
	public void sendGreet(String uid) {
		initGreetCallback();
		if (imageViews == null)
			imageViews = new HashMap<String, ImageView>();
		
		userService.greet(uid, "pop",  greetCallback);
	}

	/**
	 * Shows the progress bar only when no response is stored, then fetches. reloadCards does the
	 * same fetch without the progress bar.
	 */
	public void refreshCards() {
		if (currentUsers == null)
			view.showProgressBar();
		
		loadUsers(view.getContext());
	}

	public void reloadCards() {
		loadUsers(view.getContext());
	}

	/**
	 * Handles responses the same way as the loadUsers callback, and also calls requestDataFinish
	 * once the stack is built.
	 */
	private void initUsersCallback(final Context context) {
		usersCallback = new ResponseCallback<UsersP>() {
			@Override
			public void onResult(UsersP obj) {
				currentUsers = obj;
				if (obj == null) {
					view.refreshCards();
				} else {
					LinkedList<UserSimpleB> rubList = new LinkedList<UserSimpleB>(obj.getList());
					if (rubList.size() > 0) {
						view.setProvince(rubList.get(0).getProvince());
						userList = new LinkedList<UserSimpleB>();
						while (rubList.size() > 0) {
							userList.add(rubList.getFirst());
							rubList.removeFirst();
						}
						if (userList.size() <= 0) {
							view.refreshCards();
							return;
						}
						view.hideLoading();
						addCards(context, userList, false);
						view.requestDataFinish();
					} else {
						view.refreshCards();
					}
				}
			}
		};
	}

	public DataService getUserService() {
		return this.userService;
	}

	@Override
	public BaseView getView() {
		return view;
	}

	@Override
	public void a() {

	}

	/**
	 * Called by each CardModel on dismissal, since addCards registers this presenter. Shows the
	 * dislike hint once, removes the card and turns touch back on after the delay.
	 */
	@Override
	public void onDislike(int position) {
        if (!hintedDislike){
            view.showDialog("没感觉并不再推荐此用户");
            hintedDislike=true;
        }
        if(hintedDislike && hintedLove) AppPrefs.getInstance().putBoolean("first", true);
        removeTopCard(position);
        new ResetTouchTask().execute();
    }

    @Override
    public void onLike(int position) {
        if (!hintedLove){
            view.showDialog("有感觉并打招呼");
            hintedLove=true;
        }
        if (hintedDislike && hintedLove) AppPrefs.getInstance().putBoolean("first", true);
        // The greeting must come before removeTopCard, because it reads the uid from the last
        // adapter card, which removeTopCard then removes. The adapter list must not be empty here.
        sendGreet(mAdapter.getCards().get(mAdapter.getCards().size() - 1).getDescription());
        removeTopCard(position);
        new ResetTouchTask().execute();
    }

	// Re-enables touch on the card stack shortly after a swipe
	private class ResetTouchTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPostExecute(Void aVoid) {
			setTouchEnabled(true);
			super.onPostExecute(aVoid);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
		    	// The sleep runs off the main thread; onPostExecute then runs on the UI thread,
		    	// where touch can be turned back on.
		    	Thread.sleep(300);
	    	} catch (InterruptedException e) {
		    	e.printStackTrace();
	    	}
			return null;
		}
	}
}
