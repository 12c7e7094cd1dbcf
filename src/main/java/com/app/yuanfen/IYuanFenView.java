/*
 * Declares what the nearby-user card screen must offer its presenter: like and dislike actions,
 * card removal, load results, progress, greeting state and its Context.
 */
package com.app.yuanfen;

import android.content.Context;

public interface IYuanFenView extends IYuanFenWidgetView{
	 public void onDislike();
	 public void onLike();
	 public void removeCard();
	 public void requestNearbyDataFail();
	 public void requestNearbyDataFinish();
     public void getDataSuccess();
     public boolean hasView();
     public void hiddenProgress();
     public void showProgress();
	 public Context getContext();
	 public void alreadyGreet();
	 public void showMyAvatar();
}
