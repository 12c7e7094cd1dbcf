/*
 * Sends params as a URL-encoded form body to the JSON demo path on a background thread and returns
 * the response text decoded as UTF-8; read() is shared with HttpGetTask. Any exception while
 * building, sending or reading gives null, which onPostExecute passes to the callback on the main
 * thread.
 */
package deprecated.yuanfen;

import android.os.AsyncTask;

import com.app.constants.Constants;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 把参数以表单 POST 到服务器的 JSON 示例接口，回复原文交给 onComplete(失败时为 null)。
 */
public class HttpPostTask extends AsyncTask<Void, Void, String> {

	static final String API_JSON_DEMO = "/api/json_demo";
	private final OnHttpPostComplete complete;
	private final List<BasicNameValuePair> params;

	public HttpPostTask(OnHttpPostComplete complete, List<BasicNameValuePair> params) {
		this.complete = complete;
		this.params = params;
	}

	@Override
	protected String doInBackground(Void... v) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined as name=value with & between them, each encoded as UTF-8; for
			// example, name a with value "b c" gives "a=b+c".
			for (BasicNameValuePair p : params)
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.FixIP(API_JSON_DEMO)).openConnection();
			// Output must be enabled before getOutputStream is called, and writing the body makes
			// the request a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(conn.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until the end of the stream and buffers the whole body before decoding, so
		// multibyte UTF-8 characters split across reads still decode correctly.
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		in.close();
		return bo.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(String result) {
		complete.onComplete(result);
	}
}
