/*
 * Collects an ID number and a name and submits them for identity verification. onClick requires
 * both fields to be non-empty. It then calls idcardAuth when the owner's isCan_idcard_auth allows
 * it; otherwise it hides the form and shows the pay section, whose button opens
 * AppGlobal.jumpPromotions with 999 and closes the screen. idcardAuth posts the pair through
 * HttpClientUtil.idcardAuth, parses the reply as a ModeError with Gson, shows its error_reason and
 * finishes. On a network failure it runs NetworkUtils.networkCheck and leaves the screen open.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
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
import com.lanbetia.model.ModeError;

import org.apache.http.Header;

/***
 * 更新身份信息认证的页面
 */
public class UserCenterUpdateIdCardAuth extends BaseActivityChild implements View.OnClickListener {
    private Button submit,pay_btn;
    private EditText et_idcard,et_name;
    /**
     * post_layout holds the entry form and pay_layout the pay prompt; onClick swaps their
     * visibility when the owner may not verify.
     */
    private LinearLayout post_layout,pay_layout;
    private String actionid;

    String _Idcard_number;
    String _Idcard_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_idcard_auth);
        MainApplication mianApp = (MainApplication) getApplicationContext();
        Bundle paramBundle = getIntent().getExtras();
        if (null != paramBundle) {
            actionid = paramBundle.getString("actionid");
        }
        initview();
        topBanner("身份认证");
    }


    private void initview(){
        et_idcard = (EditText) findViewById(R.id.user_center_idcard_number);
        et_name = (EditText) findViewById(R.id.user_center_idcard_name);
        submit = (Button) findViewById(R.id.user_center_idcard_submit);
        pay_btn =(Button)findViewById(R.id.user_center_idcard_pay);
        post_layout = (LinearLayout) findViewById(R.id.user_center_idcard_post_layout);
        pay_layout=(LinearLayout)findViewById(R.id.user_center_idcard_pay_layout);
        submit.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
    }
    /**
     * The right banner button is hidden, and the left one finishes without submitting anything.
     */
    private void topBanner(String topstring){
        TextView left = (TextView)findViewById(R.id.top_left);
        TextView center = (TextView)findViewById(R.id.top_center);
        TextView right = (TextView)findViewById(R.id.top_right);
        center.setText(topstring);
        if(right!=null){
            right.setVisibility(View.GONE);
        }
        if(left != null){
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 上传身份信息到服务器
     *
     * @param idcard_number
     * @param idcard_name
     */
    private void idcardAuth(final String idcard_number, final String idcard_name) {
        MainApplication app = (MainApplication) getApplicationContext();
        UsersManager usersManager = UsersManager.getInstance();
        usersManager.getUserOwner();

        // The server receives the ID number under "idcard" and the name under "name", exactly as
        // typed.
        RequestParams params = new RequestParams();
        params.put("idcard",idcard_number);
        params.put("name", idcard_name);

        HttpClientUtil.idcardAuth(params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The raw reply bytes are decoded with the platform default charset before Gson
                // parses them.
                String res = new String(bytes);
                try{
                    Gson gson =new Gson();
                    ModeError _modeMeError = gson.fromJson(res, ModeError.class);
                    // Negative and non-negative error codes are shown the same way, as a failure
                    // toast of the server's error_reason, and the screen then closes. If parsing
                    // throws, the exception is caught and the screen stays open without a message.
                    if(_modeMeError.getError()<0){
                        Show.showFailToast(UserCenterUpdateIdCardAuth.this, _modeMeError.getError_reason());
                    }else{
                        Show.showFailToast(UserCenterUpdateIdCardAuth.this, _modeMeError.getError_reason());
                    }
                    finish();

                }catch (JsonSyntaxException e) {

                } catch (JsonParseException e) {

                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only a connectivity check runs here, and the form keeps the entered values so
                // the user can submit again.
                NetworkUtils.networkCheck(UserCenterUpdateIdCardAuth.this);
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.user_center_idcard_submit:
                String idcard_number = et_idcard.getText().toString();
                String idcard_name = et_name.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text, so a field holding just spaces
                // passes this check and is sent as is.
                if(TextUtils.isEmpty(idcard_number)||TextUtils.isEmpty(idcard_name)){
                    Show.showMessages(this, "证件内容不能为空");
                }else{
                    // Owners who may not verify yet never reach the request; they see the pay
                    // section instead, with the typed values left in the hidden form.
                    if(UsersManager.getInstance().get_userOwner().isCan_idcard_auth()){
                        idcardAuth(idcard_number,idcard_name);
                    }else{
                        post_layout.setVisibility(View.GONE);
                        pay_layout .setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.user_center_idcard_pay:
                // Hands off to the promotions screen with 999 and closes this one, so a return
                // lands on whatever screen lies beneath.
                AppGlobal.getInstance().jumpPromotions(UserCenterUpdateIdCardAuth.this, 999);
                finish();
                break;

            default:
                break;

        }
    }
}
