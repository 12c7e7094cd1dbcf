/*
 * Fills a swipeable card stack with nearby users and handles liking, dismissing and greeting them.
 * requestNearbyData fetches the page after the last stored reply, and setCardData turns the users
 * into CardModels in reverse order, so the first user ends up as the last model, the top card.
 * Swipes and button taps reach onLike or onDislike through the dismissed listener. These greet the
 * top user on a like, drop the top model and turn touch back on after 300 ms. An empty stack
 * fetches the next page. Greeting replies share one callback that reports the first three
 * successes differently.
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
import com.app.activity.persenter.ImagePresenter;
import com.app.activity.persenter.Presenter;
import com.app.cardwidget.R;
import com.app.controller.ControllerFactory;
import com.app.controller.IUserController;
import com.app.controller.RequestDataCallback;
import com.app.model.bean.UserGroupUIB;
import com.app.model.form.UIDForm;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.ui.IView;
import com.app.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 人群附近人
 */
public class YuanfenPresenter extends Presenter implements
		CardModel.OnCardDismissedListener {
	private IUserController userController = null;
	private LinkedList<UserSimpleB> usbList;
	private UsersP users = null;
	private List<UserGroupUIB> currentUIPageData = new ArrayList<UserGroupUIB>();
	private ImagePresenter imgPresenter;
	private RequestDataCallback<UsersP> callbackUsers = null;
	private RequestDataCallback<GreetP> callbackgreet = null;
	private IYuanFenView iview = null;
	/**
	 * Number of successful greetings reported through greetFirst before greetSuccess takes over;
	 * greetTimes counts them for the life of this presenter, so replies 1 to 3 go to greetFirst
	 * and the 4th onward to greetSuccess.
	 */
	public final int GreetTimes = 3;
	private int greetTimes = 0;
	/**
	 * Created lazily by greet(); greetFinish removes entries by key and returns them.
	 */
	private HashMap<String, ImageView> greetStatus=null;
	private CardContainer mCardContainer = null;
	private CardStackAdapter adapter = null;
	/**
	 * Replaced on each full reload; append mode adds to the adapter's data list instead.
	 */
	private LinkedList<CardModel> cmList = new LinkedList<CardModel>();
	
	
	/**
	 * 卡片
	 */
	public YuanfenPresenter(IYuanFenView iview, CardContainer cardContainer) {
		this.iview = iview;
		userController = ControllerFactory.getUserController();
		imgPresenter = new ImagePresenter(R.drawable.avatar_default);
		mCardContainer = cardContainer;
	}

	public void setCardContainer(CardContainer cardContainer) {
		this.mCardContainer = cardContainer;
	}
	
	public CardStackAdapter getAdapter(){
		return adapter;
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public IView getIView() {
		return iview;
	}
	
	/**
	 * Last page reply, passed back to getUsersNextPage as the paging point; it is null before the
	 * first load and after a failed reply.
	 */
	private UsersP useobj=null;
	public void requestNearbyData(final Context context) {
		// With no container to fill, failure is reported at once and no request is made.
		if(mCardContainer==null){
			if(MLog.debug)MLog.d("XX", "mCardContainer==null");
			iview.requestNearbyDataFail();
			return;
		}
		getUserController().getUsersNextPage(useobj, new RequestDataCallback<UsersP>() {
			@Override
			public void dataCallback(UsersP obj) {
				useobj= obj;
				if(obj==null){
					if(MLog.debug)MLog.d("XX", "卡片数据obj==null");
					iview.requestNearbyDataFail();
					return;
				}
				LinkedList<UserSimpleB> rubList = new LinkedList<UserSimpleB>(obj.getList());
				if(rubList.size()>0)
				{
					usbList = new LinkedList<UserSimpleB>();
					// Moves entries front to back, so usbList keeps the server's order.
					while(rubList.size()>0){
					usbList.add(rubList.getFirst());
					rubList.removeFirst();
					}
					
					if(usbList.size()>0){
						iview.requestNearbyDataFinish();
						// isAdd false replaces the whole stack rather than adding beneath the
						// current cards.
						setCardData(context,usbList,false);
					}else{
						iview.requestNearbyDataFail();
						return;
					}	
				}else
					iview.requestNearbyDataFail();
			}
		});
	}
	
	/**
	 * Needs a page already stored in useobj; it rebuilds the stack from that page and does nothing
	 * when its list is null or empty.
	 */
	public void getDataSuccess(Context context){
		UsersP users=getUsersP();
		List<UserSimpleB> usbList = users.getList();
		if(usbList !=null && usbList.size()>0){
			setCardData(context,usbList,false);
		}
	}


	@Override
	public void onDestroy() {
	}

	/**
	 * The position argument is not used: the last model, which is the top card, is always removed.
	 * A stack left empty triggers the next page.
	 */
	private void removeCard(int position) { 
		if(adapter.getData().size()>0){
			CardModel cardModel = null;
			try {
				cardModel = adapter.getData().removeLast();
			} catch (Exception e) {
				if(MLog.debug) MLog.d(e.getMessage());
			}
			if(MLog.debug) MLog.d("XX","名字:"+cardModel.getTitle()+" 被删除");
		}
		// Once the last card is gone, the view is told and the next page is requested, which then
		// replaces the stack.
		if(adapter.getData().size()<=0){
			iview.removeCard();
			 getNextPage();
		}
	}

	public void onShowProfile() {
		// The last model is the top card; its description holds the user's uid, set in
		// setCardData.
		if(getAdapter().getData()!=null && getAdapter().getData().size()>0 && mCardContainer != null){
			CardModel cm = (CardModel) getAdapter().getData().get(getAdapter().getData().size()-1);//获取最后一个
			if(!TextUtils.isEmpty(cm.getDescription())){
				visit(cm.getDescription());
			}
		}
	}

	public void onClickIgnoreButton() {
		// Disabling touch works as a lock, so a second tap cannot start another animation before
		// TouchEnableTask turns touch back on.
		if(mCardContainer!=null && mCardContainer.isTouchEnable()){
		  setTouchEnable(false);
		  mCardContainer.setDislike();
		}
	}

	public void onClickGreetButton() {
		// do/while(false) lets break skip the rest with no container or while an animation is still
		// running.
		do{
		if(mCardContainer==null || mCardContainer.isTouchEnable()==false){
			if(MLog.debug) MLog.d("XX","正在完成动画...按钮无效返回");
			break; 
		}
		
		// 防止连续出现抖动 去掉获取数据接口msg,知道完成动画并且手势反馈完毕后才进行下一条目添加处理
		setTouchEnable(false);
		mCardContainer.setLike();
		}while(false);
	}

	/**
	 * Mask touchEnable or not
	 */
	private void setTouchEnable(boolean isEnabled) {
		if(mCardContainer!=null){
		mCardContainer.setTouchEnable(isEnabled);
		}
	}
	
	/*
	 * 滑动
	 */
	@Override
	public void onLike(int position) {
		 // The top card's uid must be read before removeCard drops that model.
		 greet(((CardModel)adapter.getData().get(((LinkedList<CardModel>)adapter.getData()).size()-1)).getDescription());
		removeCard(position);
		// Touch comes back about 300 ms later, once the dismiss has been handled.
		new TouchEnableTask().execute();
	}

	@Override
	public void onDislike(int position) {
		removeCard(position);
		new TouchEnableTask().execute();
	}

	/**
	 * Sleeps 300 ms off the UI thread, then onPostExecute turns touch back on from the UI thread.
	 */
	private class TouchEnableTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			setTouchEnable(true);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private class CardStackHolder {
		private ImageView image;
		private TextView name_age;
		private TextView location;
		private Button button_love;
		private Button button_dislike;
	}

	public void setCardData(final Context context, final List<UserSimpleB>  usbList ,boolean isAdd)	{
		if(usbList.size()>0)
		{
			if(isAdd==false) 
			{
				// Full reload: clears the container's views and builds models from the last user
				// to the first, so users A,B,C give cmList C,B,A and A becomes the top card.
				mCardContainer.removeAllViewsInLayout();
				cmList = new LinkedList<CardModel>();
				//新增
				for (int i = usbList.size()-1; i >= 0; i--) {
					CardModel cm = new CardModel();
					cm.setOnCardDimissedListener(this);
					UserSimpleB usp = usbList.get(i);
					cm.setTitle(usp.getNickname());	
					cm.setDescription(usp.getUid());
					cmList.add(cm);
				}
				if(isAdd==false)
				{
					 adapter = new CardStackAdapter(context, cmList) {
						View.OnClickListener ocl = new View.OnClickListener() {
							public void onClick(View v) {
								  // The clicked view's id decides which view action the button
								  // triggers.
								  int index = v.getId();
									if(index ==R.id.button_love){
										  iview.onLike();
									}else if(index == R.id.button_dislike){
									  iview.onDislike(); 
								  }
							}
						};

						@Override
						protected View getCardView(int position, CardModel model,View convertView, ViewGroup parent) {
							CardStackHolder holder;
							
							if (convertView == null) {
								convertView = View.inflate(getContext(),R.layout.std_card_inner, null);
								holder = new CardStackHolder();
								holder.image = (ImageView)convertView.findViewById(R.id.image);
								holder.name_age = (TextView) convertView.findViewById(R.id.txt_name_age);
								holder.location = (TextView) convertView.findViewById(R.id.txt_location);			
								holder.button_love=(Button)convertView.findViewById(R.id.button_love);
								holder.button_dislike=(Button)convertView.findViewById(R.id.button_dislike);
								convertView.setTag(holder);
							} else {
								holder = (CardStackHolder) convertView.getTag();
							}
							
							final UserSimpleB usp = usbList.get(position);
							// The default avatar is set first so a recycled view does not show the
							// previous user's picture while the new one loads.
							holder.image.setImageResource(R.drawable.avatar_default);
							imgPresenter.displayImageWithCacheable(usp.getBig_avatar(),holder.image);													
							// For example, nickname "Li" with age 25 shows as "Li  25岁".
							holder.name_age.setText(usp.getNickname()+ "  "+ usp.getAge() + "岁");
							holder.location.setText(usp.getDistance());				
							holder.button_love.setOnClickListener(ocl);
							holder.button_dislike.setOnClickListener(ocl);
							
							// Tapping the card body opens that user's profile.
							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									visit(usp.getUid());
								}
							});
							return convertView;
						}
					};
					mCardContainer.setAdapter(adapter);
				}
			}else{
				//存在数据，进行添加网络数据
				if(cmList !=null){
					// Append mode inserts at index 0, the bottom of the stack: for new users D,E,
					// E goes in first and then D below it, giving D,E,... beneath the existing
					// cards and leaving the top card unchanged.
					for (int i = usbList.size()-1; i >= 0; i--) {
					CardModel cm = new CardModel();
					cm.setOnCardDimissedListener(this);
					UserSimpleB usp = usbList.get(i);
					cm.setTitle(usp.getNickname());	
					cm.setDescription(usp.getUid());
					adapter.getData().add(0,cm);
				}
				}
				
			}
		}
		
	}
		
	
	public void changeProvince(Context context , String province) {
		if (callbackUsers == null) {
			 initCallback(context);
		}
		// The view updates only when the controller accepts the change; the new page arrives in
		// callbackUsers.
		if (userController.changeProvince(province,callbackUsers)) {
			iview.startRequestData();
			iview.provinceChanged(province);
		}
	}

	/**
	 * 获取用户的省份
	 */
	public String getUserProvince(String defProvince) {
		// Uses re_province unless it is null or contains "不限", then falls back to province, and
		// then to defProvince when the result is empty; for example, re_province "不限" with
		// province empty returns defProvince.
		String province = userController.getCurrentLocalUser().getRe_province();
		if (userController.getCurrentLocalUser().getRe_province() == null	|| userController.getCurrentLocalUser().getRe_province().contains("不限")) {
			province = userController.getCurrentLocalUser().getProvince();
		}
		if (TextUtils.isEmpty(province)) {
			province = defProvince;
		}
		return province;
	}

	/**
	 * 查看个人资料
	 */
	public void visit(String uid) {
		UIDForm form = new UIDForm();
		form.setUid(uid);
		getAppController().getFunctionRouter().userDetails(form);
	}
	

	/**
	 * 显示选择省份
	 */
	public void showSelectProvince() {
		// The selector is shown only when sex is 1; any other value does nothing.
		if (userController.getCurrentLocalUser().getSex() == 1) {
			this.iview.showSelectProvince();
		}
	}
	
	private ImageView greetFinish(String index){
		ImageView img=null;
		Object obj= greetStatus.remove(index);
		if(obj!=null){
			img=(ImageView)obj;
		}
		return img;
	}
	
	
	private void initGreetCallback(){
		if (callbackgreet == null) {
			callbackgreet = new RequestDataCallback<GreetP>() {
				@Override
				public void dataCallback(GreetP obj) {
					if(obj==null){
						// A null reply shows a network-error message when the network is up, and
						// otherwise shows the view's offline prompt.
						if (isNetAvailable() == true) {
							iview.greetFail(iview.getContext().getString(R.string.network_error));
						} else {
							iview.netUnablePrompt();
						}
					}
					else if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						if(greetTimes<GreetTimes){
							greetTimes++;
							iview.greetFirst(obj.getError_reason());
						}else{
							iview.greetSuccess(obj.getError_reason());
						}						
			        }else{
			        	iview.greetFail(obj.getError_reason());
			        	return;
			        }
				}
			};
		}
	}
	
	
	public boolean isGreetToday(String uid){
		return userController.isGreetToday(uid);
	}
	/**
	 * Every greeting uses the same callback, created once, so greetTimes counts across all cards.
	 */
	public void greet(String uid){
		initGreetCallback();
		if(greetStatus==null){
			greetStatus=new HashMap<String,ImageView>();
		}
		userController.greet(uid, "pop", callbackgreet);
	}
	
	public void alreadyGreet(){
		this.iview.alreadyGreet();
	}

	
	/**
	 * 获取数据
	 */
	private void getData(UsersP users) {
		iview.startRequestData();
		this.requestNearbyData(iview.getContext());
	}
	

	public UserGroupUIB getItem(int position) {
		return this.currentUIPageData.get(position);
	}

	public int getCount() {
		return this.currentUIPageData.size();
	}

	/**
	 * 获取第一页
	 */
	public void getFirstPage() {
		// The progress is shown only before any page has been stored.
		if(useobj==null)
			iview.showProgress();
		requestNearbyData(this.iview.getContext());
	}
	
	/**
	 * 获取下一页
	 */
	public void getNextPage() {
		requestNearbyData(this.iview.getContext());
	}
	

	/**
	 * 初始化回调
	 */
	private void initCallback(final Context context) {
		// Built once with the context of its first caller, which later province changes reuse.
		// Besides what requestNearbyData's callback does, a non-empty page here also calls
		// requestDataFinish.
		if (callbackUsers == null) {
			callbackUsers = new RequestDataCallback<UsersP>() {
				@Override
				public void dataCallback(UsersP obj) {
					useobj= obj;
					if(obj==null){
						if(MLog.debug)MLog.d("XX", "卡片数据obj==null");
						iview.requestNearbyDataFail();
						return;
					}
					LinkedList<UserSimpleB> rubList = new LinkedList<UserSimpleB>(obj.getList());
					if(rubList.size()>0)
					{
						usbList = new LinkedList<UserSimpleB>();
						while(rubList.size()>0){
						usbList.add(rubList.getFirst());
						rubList.removeFirst();
						}
						
						if(usbList.size()>0){
							iview.requestNearbyDataFinish();
							setCardData(context,usbList,false);
						}else{
							iview.requestNearbyDataFail();
							return;
						}
					
						iview.requestDataFinish();
					}else
						iview.requestNearbyDataFail();
				}
			};
		}
	}

	public UsersP getUsersP() {
		return useobj;
	}

	public IUserController getUserController() {
		return this.userController;
	}
}
