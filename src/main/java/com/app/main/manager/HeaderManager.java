/*
 * Singleton that builds the custom x-* request headers and installs them on the shared
 * AsyncHttpClient. initHeaders resolves the base API address and the channel, reads version info
 * from the package manager once, builds the header list and, on the first call, a ModeDeviceActive
 * that describes this device. Later getHeaders calls only refresh the x-sid entry from
 * UsersManager; when the list is empty they rebuild it through setHeadersData. setHeadersData and
 * resetHeadersData clear the client's headers and then copy in the list.
 */
package com.app.main.manager;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeVersion2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HeaderManager {
	private List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
	private static HeaderManager instance;
	private ModeDeviceActive active;
	private HeaderManager() {

	}
	public static HeaderManager getInstance() {
		if (instance == null)
			instance = new HeaderManager();
		return instance;
	}
	/**
	 * Empty strings mean not yet loaded; initHeaders fills both from the package info.
	 */
	private String _x_versionname = "";
	private String _x_versioncode = "";
	
	/**
	 * Stays -1 until loaded; getVersionCode queries the package manager again while it is zero or
	 * less.
	 */
	int versionCode = -1;
	ModeVersion2 version = null;
	
	public ModeVersion2 getVersion() {
		// Built on the first call and kept after that; if the package lookup throws, that call
		// returns null.
		if (version==null) {
			try {
				version  = new ModeVersion2();
				PackageInfo pkg = MainApplication.getInstance()
						.getPackageManager()
						.getPackageInfo(
								MainApplication.getInstance().getPackageName(),
								0);
				version.setVersionCode(pkg.versionCode);
				version.setVersionName(pkg.versionName);
			} catch (Exception e) {
				return null; 
			}
			return version;
		}
		return version;
	}
	
	public int getVersionCode() {
		if (versionCode> 0) {
			return versionCode;
		}
		try {
			PackageInfo pkg = MainApplication.getInstance()
					.getPackageManager()
					.getPackageInfo(
							MainApplication.getInstance().getPackageName(), 0);
			versionCode = pkg.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * 初始化
	 * 
	 * @param sid
	 */
	public void initHeaders(String sid) {
		List<BasicNameValuePair> _headerList = new LinkedList<BasicNameValuePair>();

		try {
			String __fr = Util.getChannel();
			String __url = Util.getUrl(); //url ip
			if (__url != null && !__url.equals("") && __url.contains("http://")) {
				Constants.ResetIP(__url);
			}
			if (Constants.get_IP() == null || Constants.get_IP().equals("")
					|| !Constants.get_IP().contains("http://")) {
				Constants.ResetIP("http://api.service.example");
			}
			Logg.i("", " -流程- __fr=" + __fr + "__url=" + __url 
					+ " Constants._IP = " + Constants.get_IP());
			ModeDeviceActive ac = MainApplication.getInstance().getDataMagager().getActive();
			// The channel stored in a saved activation record takes precedence over Util's
			// channel. A blank value leaves Constants._X_FR unchanged.
			if (ac== null) {
				if (__fr != null && !__fr.equals("")) {
					Constants._X_FR = __fr;
				}
			}
			else {
				if (ac.getFr()!= null && !ac.getFr().equals("")) {
					Constants._X_FR = ac.getFr();
				}
			}
			
			if (_x_versionname == null || _x_versioncode == null
					|| _x_versionname.equals("") || _x_versioncode.equals("")) {
				PackageInfo pkg = MainApplication.getInstance()
						.getPackageManager()
						.getPackageInfo(
								MainApplication.getInstance().getPackageName(),
								0);
				_x_versionname = pkg.versionName;
				_x_versioncode = "" + pkg.versionCode;
			}
		} catch (Exception e) {
			// After a failure the list is still built from whatever values were set.
			e.printStackTrace();
		}

		_headerList.add(new BasicNameValuePair("x-code",Constants._X_CODE));
		_headerList.add(new BasicNameValuePair("x-platform", "android"));
		_headerList.add(new BasicNameValuePair("x-platform-version",
				Build.VERSION.RELEASE));
		_headerList.add(new BasicNameValuePair("x-soft-version", _x_versionname));
		_headerList.add(new BasicNameValuePair("x-api-version",
				Constants._X_API_VERSION));
		_headerList.add(new BasicNameValuePair("x-ua", Build.MODEL));
		_headerList.add(new BasicNameValuePair("x-sid", sid));
		_headerList.add(new BasicNameValuePair("x-fr", Constants._X_FR));
		// The device record is built only once per process, so later channel or version changes do
		// not reach it.
		if (active == null) {
			active = new ModeDeviceActive();
			active.setUa(Build.MODEL);
			active.setFr(Constants._X_FR);
			active.setCode(Constants._X_CODE);
			active.setPlatform("android");
			active.setPlatform_version(Build.VERSION.RELEASE);
			active.setVersion_code(_x_versioncode);
			active.setVersion_name(_x_versionname);
		}
		setHeaders(_headerList);
	}

	/**
	 * 获取
	 * 
	 * @return
	 */
	public List<BasicNameValuePair> getHeaders() {
		try {
			String sid = UsersManager.getInstance().getSid();
			// A non-empty list has its x-sid replaced in place, so a login after initialisation is
			// picked up. An empty list is rebuilt by setHeadersData, whose own call back into this
			// method then takes the first branch.
			if (headers != null && headers.size() != 0) {
				for (int i = 0; i < headers.size(); i++) {
					if ("x-sid".equals(headers.get(i).getName())) {
						headers.set(i, new BasicNameValuePair("x-sid", sid));
					}
				}
			} else {
				// 更新
				setHeadersData(sid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return headers;
	}

	/**
	 * 设置
	 * 
	 * @param headers
	 */
	public void setHeaders(List<BasicNameValuePair> headers) {
		this.headers = headers;
	}

	/**
	 * 更新header
	 */
	public void setHeadersData(String sid) {
		AsyncHttpClient client = HttpClientUtil.getClient();
		// Clearing first keeps repeated calls from stacking duplicate headers on the shared
		// client.
		client.removeAllHeaders();
		initHeaders(sid);
		List<BasicNameValuePair> list = getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
	}
	
	/**
	 * 更新header
	 */
	public void resetHeadersData() {
		// Recopies the list without rebuilding it, for when only the session id may have changed.
		AsyncHttpClient client = HttpClientUtil.getClient();
		client.removeAllHeaders();
		List<BasicNameValuePair> list = getHeaders();
		for (BasicNameValuePair vp : list) {
			client.addHeader(vp.getName(), vp.getValue());
		}
	}
	
	public ModeDeviceActive getActive() {
		if (active == null) {
			// Built on first request by initHeaders with a null sid, which also replaces the
			// header list.
			initHeaders(null);
		}
		return active;
	}
	
	public void setActive(ModeDeviceActive _active) {
		active = _active;
	}
}
