/*
 * Supports a registration questionnaire keyed by UserDataType. buildList loads the answer options
 * from string-array resources. getKey maps a type to a profile field name. syncRegisterUserData
 * copies a chosen answer onto the in-memory owner user. batchring sends a batch request for a set
 * of uids and reports the outcome to the user. The three type-based methods each cover a different
 * subset of the enum, so a type added there must be added to each method separately.
 */
package com.lanbetia.userregister;

import android.app.Activity;

import com.app.MainApplication;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeSearchResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserRegisterQuestion;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserRegisterManager {
	
	/**
	 * Each male and female variant has its own option array in buildList. Both variants still
	 * write the same user field: height, weight, love_type or personalities.
	 */
	public static enum UserDataType{INCOME,INTEREST,PERSONALITY,OCCUPATION,EDUCATION,BLOOD_TYPE,HOUSE,CAR,MARRIAGE,WILL_CHILD,WILL_PREMARITAL_SEX,CHARM_POSITION,WILL_PARENT,WILL_LONG_DISTANCE,HEIGHT_MAN,HEIGHT_WOMAN,WEIGHT_MAN,WEIGHT_WOMAN,MALE_LOVE_TYPE,FEMAILE_LOVE_TYPE,CONSTELLATION,NICKNAME,PERSONALITY_MAN,PERSONALITY_WOMAN}
	public static enum TemplateType{LIST,GRID}
		
	/**
	 * The constants are lowercase and spelled like profile field names, such as blood_type and
	 * will_child, matching the strings getKey returns.
	 */
	public static enum UserInfoType{space,lable,blood_type,education,occupation,house,car,
		income,marriage,will_child,will_parent,will_long_distance,will_premarital_sex,
		love_type,charm_position,interests,personalities,monologue,nickname,height,weight,
		constellation,qq,age,mobile,mobile_auth_status,idcard_auth_status,member_status,diamond_member,car_member,monthly,allow_mobile_show,
		online_status,money,birthday,province,city,integrity,avatar,honest,sex,sid,login_name,password,uid,client_version,android_version,
		re_min_height,re_max_height,re_min_age,re_max_age,re_city,re_education,re_income,re_province
		}
	
	
	
	@SuppressWarnings("deprecation")
	public void batchring(String uids,String src,final Activity context ) {
		try {
			RequestParams params = new RequestParams();
			if(src!=null){
				params.put("src", src);
			}
			params.put("uids", uids);
			
			HttpClientUtil.batchring(params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A failed request only triggers a network check with the activity, and the
					// user sees no other message.
					NetworkUtils.networkCheck(context);
				}

 				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// Decodes the body with the platform default charset before JSON parsing.
						String result = new String(responseBody);
						Gson gson = new Gson();
						ModeSearchResult msr = gson.fromJson(result, ModeSearchResult.class);
						// A negative error, for example -1, goes to the application error handler.
						// Zero or a positive value shows error_reason as a success toast.
						if (msr.getError() < 0) {
							MainApplication.getInstance().errorCode(msr, null);
						} else {
							Show.showSuccessToast(context, msr.getError_reason());
						}
					} catch (JsonSyntaxException e) {
					} catch (JsonParseException e) {
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Only updates the owner user model in memory and sends nothing to the server. A null type
	 * does nothing. CONSTELLATION has no case, so its answer is dropped.
	 */
	public void syncRegisterUserData(ModeUserRegisterQuestion qa){
		UserDataType dataType=qa.getTypes();
		// The owner is fetched before the null check on the type, so the lookup runs even when
		// nothing will be written.
		ModeUser _user = UsersManager.getInstance().getUserOwner();

		if(dataType!=null){
			switch(dataType){
			case INCOME:
				_user.setIncome(qa.getAnswer());
				break;
			case INTEREST:
				_user.setInterests(qa.getAnswer());
				break;
			case PERSONALITY:
				_user.setPersonalities(qa.getAnswer());
				break;
			case OCCUPATION:
				_user.setOccupation(qa.getAnswer());
				break;
			case EDUCATION:
				_user.setEducation(qa.getAnswer());
				break;
			case BLOOD_TYPE:
				_user.setBlood_type(qa.getAnswer());
				break;
			case HOUSE:
				_user.setHouse(qa.getAnswer());
				break;
			case CAR:
				_user.setCar(qa.getAnswer());
				break;
			case MARRIAGE:
				_user.setMarriage(qa.getAnswer());
				break;
			case WILL_CHILD:
				_user.setWill_child(qa.getAnswer());
				break;
			case WILL_PREMARITAL_SEX:
				_user.setWill_premarital_sex(qa.getAnswer());
				break;
			case CHARM_POSITION:
				_user.setCharm_position(qa.getAnswer());
				break;
			case WILL_PARENT:
				_user.setWill_parent(qa.getAnswer());
				break;
			case WILL_LONG_DISTANCE:
				_user.setWill_long_distance(qa.getAnswer());
				break;
			// The man and woman variants share one target field, so whichever is answered last
			// wins.
			case HEIGHT_MAN:
				_user.setHeight(qa.getAnswer());
				break;
			case HEIGHT_WOMAN:
				_user.setHeight(qa.getAnswer());
				break;
			case WEIGHT_MAN:
				_user.setWeight(qa.getAnswer());
				break;
			case WEIGHT_WOMAN:
				_user.setWeight(qa.getAnswer());
				break;
			case MALE_LOVE_TYPE:
				_user.setLove_type(qa.getAnswer());
				break;
			case FEMAILE_LOVE_TYPE:
				_user.setLove_type(qa.getAnswer());
				break;
			case NICKNAME:
				_user.setNickname(qa.getAnswer());
				break;
			// These two types write the same field as PERSONALITY. They only differ in the option
			// list buildList offers.
			case PERSONALITY_MAN:
				_user.setPersonalities(qa.getAnswer());
				break;
			case PERSONALITY_WOMAN:
				_user.setPersonalities(qa.getAnswer());
				break;
			}
		}
	}
	/**
	 * Runs an if-chain on the type. For example, HEIGHT_WOMAN returns "height". Types with no
	 * branch, such as NICKNAME, CONSTELLATION, PERSONALITY_MAN, PERSONALITY_WOMAN and null, return
	 * the initial empty string.
	 */
	public String getKey(UserDataType dataType){
		String str="";
		if(dataType==UserDataType.INCOME){
			str="income";
		}else if(dataType==UserDataType.INTEREST){
			str="interests";
		}else if(dataType==UserDataType.PERSONALITY){
			str="personalities";
		}else if(dataType==UserDataType.OCCUPATION){
			str="occupation";
		}else if(dataType==UserDataType.EDUCATION){
			str="education";
		}else if(dataType==UserDataType.BLOOD_TYPE){
			str="blood_type";
		}else if(dataType==UserDataType.HOUSE){
			str="house";
		}else if(dataType==UserDataType.CAR){
			str="car";
		}else if(dataType==UserDataType.MARRIAGE){
			str="marriage";
		}else if(dataType==UserDataType.WILL_CHILD){
			str="will_child";
		}else if(dataType==UserDataType.WILL_PREMARITAL_SEX){
			str="will_premarital_sex";
		}else if(dataType==UserDataType.CHARM_POSITION){
			str="charm_position";
		}else if(dataType==UserDataType.WILL_PARENT){
			str="will_parent";
		}else if(dataType==UserDataType.WILL_LONG_DISTANCE){
			str="will_long_distance";
		}else if(dataType==UserDataType.HEIGHT_MAN){
			str="height";
		}else if(dataType==UserDataType.HEIGHT_WOMAN){
			str="height";
		}else if(dataType==UserDataType.WEIGHT_MAN){
			str="weight";
		}else if(dataType==UserDataType.WEIGHT_WOMAN){
			str="weight";
		}else if(dataType==UserDataType.MALE_LOVE_TYPE){
			str="love_type";
		}else if(dataType==UserDataType.FEMAILE_LOVE_TYPE){
			str="love_type";
		}
		return str;
	}
	
	/**
	 * Returns a new list on each call, filled from the string-array resource chosen for the type.
	 */
	public ArrayList<String> buildList(UserDataType dataType){
		ArrayList<String> list=new ArrayList<String>();
		// Stays as the two-entry placeholder for types with no branch, such as NICKNAME,
		// CONSTELLATION and null. The list for those types therefore has two empty entries.
		String[] s ={"",""};
		
		if(dataType==UserDataType.INCOME){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.INCOME);
		}else if(dataType==UserDataType.INTEREST){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.INTEREST);
		}else if(dataType==UserDataType.PERSONALITY){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.PERSONALITY);
		}else if(dataType==UserDataType.PERSONALITY_MAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.PERSONALITY_MAN);
		}else if(dataType==UserDataType.PERSONALITY_WOMAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.PERSONALITY_WOMAN);
		}
		else if(dataType==UserDataType.OCCUPATION){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.OCCUPATION);
		}else if(dataType==UserDataType.EDUCATION){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.EDUCATION);
		}else if(dataType==UserDataType.BLOOD_TYPE){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.BLOOD_TYPE);
		}else if(dataType==UserDataType.HOUSE){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.HOUSE);
		}else if(dataType==UserDataType.CAR){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.CAR);
		}else if(dataType==UserDataType.MARRIAGE){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.MARRIAGE);
		}else if(dataType==UserDataType.WILL_CHILD){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WILL_CHILD);
		}else if(dataType==UserDataType.WILL_PREMARITAL_SEX){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WILL_PREMARITAL_SEX);
		}else if(dataType==UserDataType.CHARM_POSITION){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.CHARM_POSITION);
		}else if(dataType==UserDataType.WILL_PARENT){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WILL_PARENT);
		}else if(dataType==UserDataType.WILL_LONG_DISTANCE){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WILL_LONG_DISTANCE);
		}else if(dataType==UserDataType.HEIGHT_MAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.HEIGHT_MAN);
		}else if(dataType==UserDataType.HEIGHT_WOMAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.HEIGHT_WOMAN);
		}else if(dataType==UserDataType.WEIGHT_MAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WEIGHT_MAN);
		}else if(dataType==UserDataType.WEIGHT_WOMAN){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.WEIGHT_WOMAN);
		}else if(dataType==UserDataType.MALE_LOVE_TYPE){
			 // The male and female love types read separate arrays, LOVE_TYPE_MAN and
			 // LOVE_TYPE_WOMAN.
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.LOVE_TYPE_MAN);
		}else if(dataType==UserDataType.FEMAILE_LOVE_TYPE){
			 s=MainApplication.getInstance().getResources().getStringArray(R.array.LOVE_TYPE_WOMAN);
		}
			
			 // Copies entries in resource order, so index positions match the order in the
			 // resource array.
			 for(int i=0;i<s.length;i++){
				 list.add(s[i]);
			 }
			 return list;
		 }

}
