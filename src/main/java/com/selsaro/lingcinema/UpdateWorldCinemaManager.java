/*
 * Shows an update prompt, downloads one or two APK files to external storage on a background
 * thread with a progress dialog, and then launches the system installer for them. update() stores
 * the dialog texts and posts a message, so the prompt is built on the handler's thread. Confirming
 * starts downloadWorldApkThread. When mStatus is 0, that thread chains downloadCinemaApkThread,
 * which shares the count, length and progress fields so the bar keeps rising toward the combined
 * size. Both threads post to mHandler, which updates the bar and calls installApk once the last
 * file is written.
 */
package com.selsaro.lingcinema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class UpdateWorldCinemaManager {
	/**
	 * Used for inflating dialogs, showing toasts and starting installer intents, and finished
	 * outright when the user cancels the download.
	 */
	private Activity mContext;

	// 下载状态
	private static final int DOWNLOAD = 1;
	/**
	 * Message codes for mHandler: DOWNLOAD refreshes the progress bar and DOWNLOAD_FINISH runs
	 * installApk.
	 */
	private static final int DOWNLOAD_FINISH = 2;

	private String mTitle;
	private String mCannelString;
	private String mVersionName;
	private String mSure;
	private String mDesc;
	private MyDialog.ICannel mCannel;

	private Dialog mDownloadDialog;
	private ProgressBar mProgress;

	/**
	 * Percentage computed on a download thread and read by mHandler when it applies DOWNLOAD
	 * messages.
	 */
	private int progress;
	/**
	 * Set by the cancel button; the read loops check it after each chunk, and the chaining step
	 * checks it before starting the next download or the install.
	 */
	private boolean cancelUpdate = false;
	private String updateUrl = "";
	private String savePath = "";
	private File apkFile;

	/**
	 * count is never reset, so in status 0 the cinema download keeps adding to the world
	 * download's total, measured against the combined length.
	 */
	int count = 0;
	int length = 0;
	private File mSelsaRoCinemaFile;
	private File mSelsaRoWorldFile;
	private Intent mSelsaRoCinemaIntent;
	private Intent mSelsaRoWorldIntent;

	/**
	 * Picks which files are fetched and installed; only 0, 2 and 3 are handled by the switches
	 * below.
	 */
	int mStatus = 0; // 0 两个都升级 1 一个都不升级 2 升级cinema 3 升级world

	public UpdateWorldCinemaManager(Activity context, int status) {
		mContext = context;
		mStatus = status;
	}

	/**
	 * 描述：外界调用的入口.
	 */
	public void update(String url, String title, String cannelString,
			String sureString, String versionName, String descString,
			MyDialog.ICannel cannel) {

		this.updateUrl = url;
		mTitle = title;
		mCannelString = cannelString;
		mVersionName = versionName;
		mSure = sureString;
		mDesc = descString;
		mCannel = cannel;

		handler.sendEmptyMessage(0);
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this manager.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showUpdateDialog();
				break;
			}
		}

	};

	/**
	 * 描述：提示更新的Dialog.
	 */
	private void showUpdateDialog() {

		// 对话框
		final MyDialog mDialog = new MyDialog(mContext, R.style.normal_dialog);
		mDialog.setTextUpdateView(mTitle, mCannelString, mSure, mVersionName,
				mDesc, mCannel, new MyDialog.ISure() {
					@Override
					public void sure() {
						mDialog.dismiss();
						// A null or empty URL gets a toast instead of a download.
						if (updateUrl == null || "".equals(updateUrl)) {
							Toast.makeText(mContext,
									R.string.install_invalid, Toast.LENGTH_SHORT).show();
						} else {
							showDownloadDialog();
						}
					}
				});
		mDialog.show();
	}

	/**
	 * 描述：显示下载的Dialog.
	 */
	private void showDownloadDialog() {
		mDownloadDialog = new Dialog(mContext, R.style.normal_dialog);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) mView.findViewById(R.id.update_progress);
		Button mButton = (Button) mView.findViewById(R.id.cannel_update);
		mDownloadDialog.setContentView(mView);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				// Cancelling also finishes the host activity, not only the download.
				cancelUpdate = true;
				mContext.finish();
			}
		});

		// The dialog can only be closed through the cancel button or by the download threads.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);

		mDownloadDialog.show();

		downloadApk();
	}

	/**
	 * 描述：下载apk线程.
	 */
	private void downloadApk() {
		// Downloads always start with the world thread; the cinema thread is started from it.
		new downloadWorldApkThread().start();
	}

	/**
	 * 描述：下载更新apk的线程.
	 */
	private class downloadCinemaApkThread extends Thread {
		/**
		 * Second stage for status 0, started only after the world file finished without
		 * cancellation.
		 */
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						savePath = "" + Environment.getExternalStorageDirectory();
					} else {
						savePath = "" + Environment.getDataDirectory();
					}
					URL url = new URL(updateUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// installApk looks for lingcinema.apk under the same savePath.
					File apkFile = new File(savePath, "lingcinema.apk");

					FileOutputStream fos = new FileOutputStream(apkFile);
					int numread;
					byte buf[] = new byte[1024];

					while (true) {
						numread = is.read(buf);
						count += numread;
						// For example, count 1,024,000 against length 2,048,000 gives 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							// End of stream is the point where status 0 triggers installation of
							// both files.
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						} else {
							fos.write(buf, 0, numread);
						}
						if (cancelUpdate) {
							break;
						}
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after success, cancellation or an exception, so the dialog closes either
			// way.
			mDownloadDialog.dismiss();

		}

	}
	
	/**
	 * 描述：下载更新apk的线程.
	 */
	private class downloadWorldApkThread extends Thread {
		/**
		 * First download stage; it fixes length for the whole run before reading any bytes.
		 */
		@Override
		public void run() {
			try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							savePath = "" + Environment.getExternalStorageDirectory();
						} else {
							savePath = "" + Environment.getDataDirectory();
						}
						Log.i("downloadApkThread", "downloadApkThread CINEMA_UPDATE_URL updateUrl2=" + updateUrl);
						
						URL url1 = new URL(updateUrl);
						HttpURLConnection conn1 = (HttpURLConnection) url1
								.openConnection();
						conn1.connect();
						// Both connections open updateUrl; the second exists only to read a length
						// and is disconnected right away.
						int lengthWorld = conn1.getContentLength();
						URL url2 = new URL(updateUrl);
						HttpURLConnection conn2 = (HttpURLConnection) url2
								.openConnection();
						conn2.connect();
						int lengthCinema = conn2.getContentLength();
						conn2.disconnect();
						InputStream is = conn1.getInputStream();
						Log.i("getInputStream", "getInputStream mStatus=" + mStatus);
						switch (mStatus) {
						case 0:
							// Status 0 expects both files, e.g. 3,000,000 + 2,000,000 = 5,000,000
							// bytes in total.
							length = lengthWorld + lengthCinema;
							break;
						case 2:
							length = lengthCinema;
							break;
						case 3:
							length = lengthWorld;
							break;
						default:
							break;
						}
						File file = new File(savePath);
						if (!file.exists()) {
							file.mkdir();
						}

						switch (mStatus) {
						case 0:
							// Statuses 0 and 3 write ling2dworld.apk, status 2 writes
							// lingcinema.apk.
							apkFile = new File(savePath, "ling2dworld.apk");
							break;
						case 2:
							apkFile = new File(savePath, "lingcinema.apk");
							break;
						case 3:
							apkFile = new File(savePath, "ling2dworld.apk");
							break;

						default:
							break;
						}

						FileOutputStream fos = new FileOutputStream(apkFile);

						int numread;
						byte buf[] = new byte[1024];

						while (true) {
							numread = is.read(buf);
							count += numread;
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWNLOAD);
							// Unlike the cinema thread, no finish message is sent here; what
							// follows is decided after the loop.
							if (numread <= 0) {
								break;
							} else {
								fos.write(buf, 0, numread);
							}
							if (cancelUpdate) {
								break;
							}
						}
						fos.close();
						is.close();
					}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A broken download is not installed.
				mDownloadDialog.dismiss();
				return;
			}
			// Reached after a complete read, a cancellation or a malformed URL.
			switch (mStatus) {
			case 0:
				if (!cancelUpdate) {
					new downloadCinemaApkThread().start();
				}
				break;
			case 2:
			case 3:
				if (!cancelUpdate) {
					// For single-file statuses the install is requested here and the dialog
					// closed.
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					mDownloadDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Runs on the handler's thread, where the view may be touched.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 描述：安装apk.
	 */
	private void installApk() {
		switch (mStatus) {
		case 0:
			// In status 0 the world installer is started only when the cinema file also exists,
			// right after the cinema installer.
			mSelsaRoCinemaFile = new File(savePath, "lingcinema.apk");
			if (mSelsaRoCinemaFile.exists()) {
				mSelsaRoCinemaIntent = new Intent(Intent.ACTION_VIEW);
				// A file URI with the APK MIME type lets the system installer handle the intent.
				mSelsaRoCinemaIntent.setDataAndType(
						Uri.parse("file://" + mSelsaRoCinemaFile.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(mSelsaRoCinemaIntent);
				mSelsaRoWorldFile = new File(savePath, "ling2dworld.apk");
				if (mSelsaRoWorldFile.exists()) {
					mSelsaRoWorldIntent = new Intent(Intent.ACTION_VIEW);
					mSelsaRoWorldIntent.setDataAndType(
							Uri.parse("file://" + mSelsaRoWorldFile.toString()),
							"application/vnd.android.package-archive");

					mContext.startActivity(mSelsaRoWorldIntent);
				}
			}
			break;
		case 2:
			mSelsaRoCinemaFile = new File(savePath, "lingcinema.apk");
			if (mSelsaRoCinemaFile.exists()) {
				mSelsaRoCinemaIntent = new Intent(Intent.ACTION_VIEW);
				mSelsaRoCinemaIntent.setDataAndType(
						Uri.parse("file://" + mSelsaRoCinemaFile.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(mSelsaRoCinemaIntent);
			}
			break;
		case 3:
			mSelsaRoWorldFile = new File(savePath, "ling2dworld.apk");
			if (mSelsaRoWorldFile.exists()) {
				mSelsaRoWorldIntent = new Intent(Intent.ACTION_VIEW);
				mSelsaRoWorldIntent.setDataAndType(
						Uri.parse("file://" + mSelsaRoWorldFile.toString()),
						"application/vnd.android.package-archive");

				mContext.startActivity(mSelsaRoWorldIntent);
			}
			break;

		default:
			break;
		}
	}
}
