/*
 * Starts a POST request as soon as the activity is created and shows a progress dialog that the
 * completion callback dismisses before toasting the returned text. The dialog field is shared by
 * the request path and onDestroy, so either one can close it. A second handler shows its own
 * dialog and closes it after a five-second wait on a worker thread.
 */
package deprecated.yuanfen;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NetworkingAndroidHttpClientJSONActivity extends ListActivity {

    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httppost();
    }

    @Override
    protected void onDestroy() {
        // A screen going away (e.g. rotated) takes its dialog with it; the late callback's dismiss
        // then does nothing.
        dialog.dismiss();
        super.onDestroy();
    }
    private void httppost() {
        // Two form fields are built here and handed, together with the callback, to the task's
        // constructor.
        List<BasicNameValuePair> _params = new LinkedList<BasicNameValuePair>();
        _params.add(new BasicNameValuePair("param1", "Post方法"));
        _params.add(new BasicNameValuePair("param2", "第二个参数"));
        // The indeterminate dialog stays up until onComplete or onDestroy dismisses it.
        dialog = ProgressDialog.show(this, null, "正在更新中...", true);
        // The anonymous callback keeps a reference to the activity, so onComplete can reach the
        // dialog field and use the activity as the toast context.
        HttpPostTask task = new HttpPostTask(new OnHttpPostComplete() {
            @Override
            public void onComplete(String result) {
                dialog.dismiss();
                Toast.makeText(NetworkingAndroidHttpClientJSONActivity.this, "回调" + result, Toast.LENGTH_LONG).show();
            }
        },_params);
        task.execute();
    }


    public void onClick2(View v) {
        // 在需要等待的地方弹出对话框
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在更新中...",
				true);
		new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                    // The wait of 5000 ms runs off the UI thread, so the screen stays responsive.
                    // If the wait is interrupted, dismiss is skipped and the dialog stays up.
                    Thread.sleep(5000);
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();	}

    private void connect() {
        // This follows the same callback pattern as the POST path, but it ignores the result list
        // and shows no dialog.
        HttpGetTask task = new HttpGetTask(new OnHttpComplete() {
            @Override
            public void onComplete(List<String> result) {
                Toast.makeText(NetworkingAndroidHttpClientJSONActivity.this, "回调", Toast.LENGTH_LONG).show();
            }
        });
        task.execute();
    }
}
