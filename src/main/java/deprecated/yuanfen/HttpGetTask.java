/*
 * Fetches the JSON demo path on a background thread using HttpPostTask.read and splits the body at
 * newlines for the completion callback on the main thread. Any failure yields null.
 */
package deprecated.yuanfen;

import android.os.AsyncTask;

import com.app.constants.Constants;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 从服务器的 JSON 示例接口 GET 回复，按行交给 onComplete(失败时为 null)。
 */
public class HttpGetTask extends AsyncTask<Void, Void, List<String>> {

	private final OnHttpComplete complete;

	public HttpGetTask(OnHttpComplete complete) {
		this.complete = complete;
	}

	@Override
	protected List<String> doInBackground(Void... v) {
		try {
			return Arrays.asList(HttpPostTask.read(new URL(Constants.FixIP(HttpPostTask.API_JSON_DEMO)).openStream()).split("\n"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<String> result) {
		// Receives null when the request or the read failed, so the callback has to handle null.
		complete.onComplete(result);
	}
}
