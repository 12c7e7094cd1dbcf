/*
 * An about screen that shows the installed app's version name and the Constants.IE text under a
 * "关于我们" banner.
 */
package com.lanbetia.tab5.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.norravio.main.R;

public final class UserCenterAbout extends AActivity {
	private TextView tv_IE;

	// 获得版本
	String _x_versionname;

	@Override
	public void onCreate(Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		setContentView(R.layout._about);

		AppGlobal.getInstance().topBannerLeft(this, "关于我们", "0");

		// If the package lookup fails, _x_versionname stays null, and string concatenation then
		// shows the text "null" as the version.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pkg = pm.getPackageInfo(getPackageName(), 0);
			_x_versionname = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView _versions = (TextView) findViewById(R.id.about_versions_code);
		if (_versions != null) {
			_versions.setText("版本号：" + _x_versionname);
		}
		
		tv_IE = (TextView) findViewById(R.id.tv_url);
		tv_IE.setText(Constants.IE);
	}
}
