/*
 * Runs the login screen. On create it fills the username and password fields from the last stored
 * logged-in record and wires the register, forgot-password, saved-users and login controls.
 * Pressing login copies the field text into suid and spassword and rejects empty values.
 * userLogining then shows a progress dialog and posts those values, with HeaderManager's headers,
 * through the shared Volley queue. setResultText parses the reply with Gson into a ModeUser: a
 * negative error code toasts the reason, otherwise the user, carrying the typed password, is
 * handed to UsersManager and MainApplication before going home.
 */
package com.lanbetia.user.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.BaseActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.MyVolley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.userregister.Register;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

public class UserLogin extends BaseActivity {
	
	    /*登录请求的Tag */
		private static String LOGINTAG = "login";	
	/*登录按钮*/	
		private Button _login;
		private EditText userName;
		private EditText password;
		/**
		 * Progress dialog for the request in flight; both response listeners dismiss it, and
		 * userLogining replaces it on each attempt.
		 */
		ProgressDialog dialog;
		/**
		 * Last reply parsed by setResultText; null until the first successful parse.
		 */
		ModeUser user = null;
        private boolean logined = false;
        private boolean loginedError = false;
        int timerCount =0;
        Timer timer=null;
        /**
         * Captured on each login click and read again later by getParams and setResultText, so
         * they must be set before the request is queued.
         */
        String suid ="";
        String spassword="";
        /*是否自动登陆标记*/
        private CheckBox _checkbox_autologin;
        /*是否记住密码标记*/
        private CheckBox _checkbox_rememberpassword;
        
        /**
    	 * onStop停止时
    	 */
    	@Override
    	public void onStop() {
    		// cancelAll(this) drops queued requests whose tag is this activity instance; Volley
    		// then delivers no response for them.
    		RequestQueue queue = MyVolley.getRequestQueue();
    		queue.cancelAll(this);
    		super.onStop();
    	}
        
        @Override
        protected void onResume() {
        	super.onResume();
        	// Runs every time the screen returns to the foreground, not only on first creation.
        	Constants.IsFirstLogin = true;
        }
        
        @Override
		protected void onPause() {
			 super.onPause();
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppManager.getAppManager().addActivity(this);
            Util.closeBoard(this);
            // Must come before setContentView; Android rejects window features requested after
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_login);
            Button _show  =(Button)findViewById(R.id.button_userlogin_showusers);
            if(_show!=null){
            	_show.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initUserList();
					}
				});
            }
            topBanner();       
            //init Logined 
            List<ModeUserLogined> loginedList = MainApplication.getInstance().getDataMagager().selectLogined();           
            userName = (EditText)findViewById(R.id.edittext_username);
            password = (EditText)findViewById(R.id.edittext_password);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(userName.getWindowToken(), 0); 
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0); 
            _checkbox_rememberpassword  = (CheckBox)findViewById(R.id.checkbox_rememberpassword);
            _checkbox_autologin = (CheckBox)findViewById(R.id.cb_auto);
            
        	/*登录按钮*/	
    		_login = (Button)findViewById(R.id.userlogin_button_login);		
    		Button _register = (Button)findViewById(R.id.userlogin_button_register);
            // A null or empty list leaves both fields blank; with three records, index 2 is used.
            if (loginedList != null && loginedList.size() != 0) {
            	ModeUserLogined loginuser = loginedList.get(loginedList.size() - 1);
            	if(userName !=null){            		
            		userName.setText(loginuser.getUid());	
            	}
            	if(password !=null){
            		password.setText(loginuser.getPassword());
            	}
            }
            if(_register !=null){
            	_register.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					startActivity(new Intent(UserLogin.this, Register.class));
    				}
    			});
            }
            if(_login !=null){
            	_login.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getComponentName();
						suid = userName.getText().toString();
						spassword = password.getText().toString();
						// Only zero length is rejected, so a single space (length 1) is still
						// sent.
						if(suid.length() ==0 || spassword.length() ==0){
							Show.ToastMakeText(UserLogin.this, "用户名或密码不能为空！", true);
							return;
						}
						userLogining();
					}
				});
            }
            

            if(_checkbox_rememberpassword !=null){
            	_checkbox_rememberpassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean check = _checkbox_rememberpassword.isChecked();
						
					}
				});
            }
            if(_checkbox_autologin !=null){
            	_checkbox_autologin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean checkauto = _checkbox_autologin.isChecked();
						
					}
				});
            }
         
            //忘记密码
            
            TextView forgot = (TextView)findViewById(R.id.userlogin_textview_forgotpassword);
            if(forgot !=null){
            	forgot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserLogin.this,ForgotPassword.class));
					}
				});
            }
        
        }
        
        
        private void userLogining(){
			// Dismisses any earlier dialog before the field is overwritten, otherwise its handle
			// would be lost and it would stay on screen.
			if (dialog!=null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			// The indeterminate dialog from this overload is not cancelable, so only the success
			// or error listener removes it.
			dialog = ProgressDialog.show(this, null, "正在登陆中...", true);
        	RequestQueue queue = MyVolley.getRequestQueue();
    		// Makes sure the shared queue's dispatchers run; Volley's start stops running
    		// dispatchers before creating new ones.
    		queue.start();
            StringRequest myReq = new StringRequest(Method.POST,
    				Constants.FixIP(Constants.API_USERLOGIN),
    				createMyReqSuccessListener(),
    				createMyReqErrorListener()) {
    			@Override
                public Map<String, String> getHeaders() {
                	// Copies each pair into the map; a repeated header name keeps its last value
                	// because HashMap.put overwrites.
                	HashMap<String, String> headers = new HashMap<String, String>(); 
                	List<BasicNameValuePair> basic = HeaderManager.getInstance().getHeaders();
                	for( BasicNameValuePair vp : basic){
                		headers.put(vp.getName(), vp.getValue());  
                	}
                    return headers;  
                }  
    		    @Override  
    		    protected Map<String, String> getParams() throws AuthFailureError { 
    		        Map<String, String> params = new HashMap<String, String>();   		
    		        if(suid!=null){
    		        	params.put("login_name", suid);
    		        }
    		        if(spassword!=null){
    		        	params.put("password", spassword);
    		        }
    		        return params;
    		    }
    		};
    		myReq.setTag(LOGINTAG);
    		queue.add(myReq);
        }
        
        /**
    	 * 成功
    	 */
    	private Listener<String> createMyReqSuccessListener() {
    		return new Listener<String>() {
    			@Override
    			public void onResponse(String response) {
    				// Volley delivers responses on the main thread, so dismissing and toasting
    				// here run on the UI thread.
    				dialog.dismiss();
    				setResultText(response);
    			}
    		};
    	}

    	/**
    	 * 失败
    	 */
    	private ErrorListener createMyReqErrorListener() {
    		return new ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				// Every VolleyError, whether timeout, no connection or a non-2xx status, gets
    				// the same message.
    				dialog.dismiss();
    				Show.showMessages(UserLogin.this, "当前网络繁忙，请稍后重试");
    			}
    		};
    	}
    
    	// 设置　返回认证结果
    	private void setResultText(String result) {
    		// STEP1 获取用户数据 并更新显示内容
    		try {
    			Gson gson = new Gson();
    			// An empty body makes fromJson return null, so the getError call below throws and
    			// falls into the catches; the dialog is already gone and no message appears.
    			user = gson.fromJson(result, ModeUser.class);
    			// A negative code means rejection, e.g. -1 toasts getError_reason; zero or
    			// positive is success.
    			if(user.getError() <0 ){
    				loginedError = true;
    				Show.ToastMakeText(this, "" + user.getError_reason(), true);
    			}else{
    				Show.ToastMakeText(this, "登陆成功");
    				loginedError = false;
    				logined = true;    				
    				// The password is attached before the user is stored, so UsersManager and
    				// createUserLogin both receive it.
    				user.setPassword(spassword);
    				UsersManager.getInstance().set_userOwner(user);
    				MainApplication.getInstance().createUserLogin(user);
    				BaiduMapManager.getInstance().startMap();
    				AppGlobal.getInstance().goHome(this);
    			}
    		} catch (JsonSyntaxException e) {
    		} catch (JsonParseException e) {
    		} catch (Exception e) {
    		}
    	}
    	
    	/**
    	 * Fills both fields from a saved user picked in the list.
    	 */
    	private void setUserNamePassword(String userNames , String passwords){
    		userName.setText(userNames);
    		password.setText(passwords);
    		
    	}
        
        ItemAdapter adapter;
        //监听历史用户
        private void initUserList(){
        	// A null or empty result becomes an empty LinkedList, so the adapter's getCount never
        	// sees null; each press builds a new adapter.
        	List<ModeUser> list = MainApplication.getInstance().getDataMagager().selectUser();
        	if( list==null ||  list.size() ==0){
        		list = new LinkedList<ModeUser>();
        	}
        	adapter = new ItemAdapter(list);
        	ListView listView = (ListView)findViewById(R.id.listview_userlogin_users);
        	listView.setAdapter(adapter);
        	
        	OnItemClickListener listener = new OnItemClickListener(){
        		 @Override
        	 	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		 
        		 }
        	 };
        	listView.setOnItemClickListener(listener);
        
        }
        
        /**
         * Lists saved users by uid. Tapping a uid copies its uid and password into the fields;
         * tapping the image hides the panel. Both replace the adapter's list with an empty one,
         * which clears only the rows in memory, not storage.
         */
        class ItemAdapter extends BaseAdapter {        	
        	List<ModeUser> list;    	
        	public ItemAdapter(List<ModeUser> list) {
        		this.list = list;
        	}
        	@Override
        	public int getCount() {
        		return list.size();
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
        	public View getView(final int position, View convertView, ViewGroup parent) {

        		View view = convertView;
        		final ViewHolder holder;
        		// A holder is built only for freshly inflated rows; recycled rows reuse the one
        		// stored in their tag.
        		if (convertView == null) {
        			view = getLayoutInflater().inflate(R.layout.user_login_item, parent, false);
        			holder = new ViewHolder();
        			holder.text = (TextView)view.findViewById(R.id.textview_login_user_uid);
        			holder.image = (ImageView)view.findViewById(R.id.imageview_login_user_delete);
        			holder.list = (ListView)view.findViewById(R.id.listview_userlogin_users);
        			holder.pannel = (LinearLayout)view.findViewById(R.id.linearlayout_userlogin_userspannel);
        			view.setTag(holder);
        		} else {
        			holder = (ViewHolder) view.getTag();
        		}
        		if(holder.text !=null){        				
        			// Listeners are reattached on every bind so that a recycled row acts on the
        			// position it now shows.
        			holder.text.setText(list.get(position).getUid());
        			holder.text.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(holder.pannel !=null){
								holder.pannel.setVisibility(View.GONE);
							}
							setUserNamePassword(list.get(position).getUid(),list.get(position).getPassword());
							// An empty list makes getCount return 0, and notifyDataSetChanged then
							// removes every row.
							list = new LinkedList<ModeUser>();
							notifyDataSetChanged();
						}
					});
        		}
        		if(holder.image !=null){
        			holder.image.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							viewHide(holder.pannel);
							list = new LinkedList<ModeUser>();
							notifyDataSetChanged();
						}
					});
        		}
        		
        		return view;
        	}
        }

        /**
         * Caches a row's subviews so findViewById runs once per inflated row instead of on every
         * bind.
         */
        private static class ViewHolder {

        	TextView text;
        	ImageView image;
        	LinearLayout pannel;
        	ListView list;
        }

        /**
         * Hides the header's left and right views and sets the title; each missing view is
         * skipped.
         */
        private void topBanner(){
        	TextView left = (TextView)findViewById(R.id.top_left);
        	TextView right = (TextView)findViewById(R.id.top_right);
        	if(left !=null){
        		left.setVisibility(View.INVISIBLE);
        	}
        	if(right !=null){
        		right.setVisibility(View.INVISIBLE);
        	}
        	TextView title= (TextView)findViewById(R.id.top_center);
        	if(title !=null){
        		title.setText("登陆");
        	}
        }
        /**
         * Does nothing when the view is null.
         */
        private void viewHide(View view){
			if(view!=null){
        		view.setVisibility(View.GONE);
        	}
        }
}
