/*
 * Shows the update prompt for the version held by AppManager and drives its download. onCreate
 * binds the views, fills in the title and the HTML feature text, and routes both buttons to
 * onClick. Pressing update hands a task built from the version's soft URL to the shared
 * DownloadManager with this activity as listener, so the DownloadListener callbacks below update
 * the state label and progress bar. On success the save path is stored back into the shared
 * ModeVersion, and startInstallIntent reads it from there to launch the package installer.
 */
package com.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.download.SourceProvicer;
import com.app.download.auto.NetworkUtil;
import com.app.download.util.DownloadListener;
import com.app.download.util.DownloadManager;
import com.app.download.util.DownloadTask;
import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.norravio.main.R;
import com.lanbetia.model.ModeVersion;

import java.io.File;

public class UpdateVersionActivity extends AActivity implements DownloadListener, OnClickListener {
	/**
	 * Cached in onCreate and used by onClick for the download URL; the other methods re-read the
	 * version from AppManager instead of this field.
	 */
	private ModeVersion version;
	private TextView title;
	private TextView feature, state;
	private Button update, ignore;
	private CheckBox cb, laterOnWifi;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__update_dialog_found_version);
		initView();
		version = AppManager.getAppManager().getVersion();
		// The feature text is parsed as HTML, so markup in it is rendered as styling rather than
		// shown literally.
		Spanned _feature = Html.fromHtml(version.getFeature());
		title.setText(String.format(getResources().getString(R.string.latest_version_title), version.getVersion()));
		feature.setText(_feature);
		update.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}

	private void initView() {
		title = ((TextView) findViewById(R.id.title));
		feature = ((TextView) findViewById(R.id.feature));
		state = (TextView) findViewById(R.id.state);

		update = ((Button) findViewById(R.id.update));
		ignore = ((Button) findViewById(R.id.ignore));
		pb = ((ProgressBar) findViewById(R.id.progressbar));
		laterOnWifi = ((CheckBox) findViewById(R.id.only_wifi));
		// The state label stays hidden until onDownloadStart reveals it.
		state.setVisibility(View.GONE);
		int netWorkType = NetworkUtil.getNetworkType(UpdateVersionActivity.this);
		// The Wi-Fi checkbox is offered only when the current network type is not Wi-Fi.
		if (netWorkType != ConnectivityManager.TYPE_WIFI) {
			laterOnWifi.setVisibility(View.VISIBLE);
		} else {
			if (laterOnWifi != null) {
				laterOnWifi.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		state.setVisibility(View.VISIBLE);
		state.setText("开始下载");
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadUpdated(DownloadTask task, long finishedSize, long trafficSpeed) {
		long total = task.getDownloadTotalSize();
		// finishedSize is shown in KB by integer division, e.g. 2,560,000 bytes shows as 2500K.
		state.setText("正在下载中..." + finishedSize / 1024 + "K / " + total / 1048000 + "M");
		// The guard avoids dividing by zero while the total size is still unknown; progress is a 0
		// to 100 percentage, e.g. 512 of 2048 bytes gives 25.
		if (total != 0) {
			pb.setProgress((int) (task.getDownloadFinishedSize() * 100 / total));
		}
	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		state.setText("暂停下载");
	}

	@Override
	public void onDownloadResumed(DownloadTask task) {
		state.setText("重新下载");
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		state.setText("下载成功");
		try {
			ModeVersion version = AppManager.getAppManager().getVersion();
			// Show may hold a dialog and a status label owned elsewhere; each is touched only when
			// present.
			if (Show.getShow().getDialog() != null) {
				Show.getShow().getDialog().dismiss();
			}
			if (Show.getShow().getState() != null) {
				Show.getShow().getState().setText("下载成功");
			}
			Show.ToastMakeText(this, "下载完成");
			// startInstallIntent reads the path from the shared version rather than from the task,
			// so this must happen before that call.
			version.setDownload_path(task.getDownloadSavePath());
			startInstallIntent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDownloadCanceled(DownloadTask task) {
		state.setText("下载取消");
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		state.setText("下载失败");
	}

	@Override
	public void onDownloadRetry(DownloadTask task) {
		state.setText("准备下载");
	}

	public void startInstallIntent() {
		ModeVersion version = AppManager.getAppManager().getVersion();
		String akp_path = version.getDownload_path();
		// Nothing happens when no download path has been recorded yet.
		if (akp_path == null || akp_path.equals("")) {
			return;
		}
		File apkFile = new File(Uri.parse(akp_path).getPath());
		Intent installIntent = new Intent();
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		this.startActivity(installIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ignore:
			com.app.constants.Constants.isRegister = false;
			finish();
			break;
		case R.id.update:
			// Passing this activity as the listener is what routes progress and completion to the
			// callbacks above.
			DownloadManager.getInstance().addDownloadTask(SourceProvicer.getSimpleTask(version.getSoft()), this);
			break;
		}
	}

}
