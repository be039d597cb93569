/*
 * Start screen shown before the player: on creation it registers for Bluetooth ACL events, opens
 * CalibrationActivity if no calibration values were saved, and one second later checks sensor and
 * OpenGL support, then shows a dialog or queries the update service. The Bluetooth status text is
 * refreshed from adapter profile states on every resume and from connect or disconnect broadcasts
 * in between. As the LingManager callback it stores the phone's width and height through
 * LocalVideoDao. Its buttons lead to the main, calibration, handbook and about screens.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.selsaro.lingdownload.LingManager;
import com.selsaro.lingdownload.action.BaseAction;
import com.selsaro.lingdownload.action.GetDataAction;
import com.selsaro.lingdownload.model.CateModel;
import com.selsaro.lingdownload.model.ResultModel;
import com.selsaro.lingdownload.model.VideoModel;
import com.selsaro.lingdownload.util.LingUtil;
import com.selsaro.lingdownload.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener,
		LingManager.IGetData {
	private VersionLowDialog mDialog;
	private Button mEnterBtn;
	private TextView mCurrentVersionTv;
	private TextView mBluetoothTv;
	private TextView mCalibrateBtn;
	private TextView mHandbookBtn;
	private TextView mAboutBtn;
	private Animation mDismissAlpha;
	private Animation mShowAlpha;
	private BlueToothReceiver receiver = new BlueToothReceiver();
	private BluetoothAdapter mBlueToothAdapter;
	private SharedPreferences mSpref;
	private LocalVideoDao mDao;
	private LingManager mLingManager;
	/**
	 * Static handle to the live instance; onDestroy clears it only while it still points to this
	 * one.
	 */
	public static GuideActivity main;
	private SharedPreferencesUtil spu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		main = this;
		setContentView(R.layout.activity_guide_activity);
		initView();
		setListener();
		// Only ACL link events are received; adapter on/off changes are picked up by
		// getBlueToothState on the next resume.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(receiver, filter);
		// Runs before the delayed environment check, so on first launch the calibration screen
		// opens on top of this one.
		startCalibrationOrNot();
		checkVersionAndEnvironment();
	}

	/**
	 * The connected text is set only when an enabled adapter reports A2DP, headset or health
	 * connected; with an enabled adapter and none connected, the label is left as it was.
	 */
	private void getBlueToothState() {
		// 一个本地蓝牙适配器实例，代表所捕获的这个设备蓝牙服务，使用该实例做发现和管理（eg：搜索，配对）。所有蓝牙adapter初始化方法都要使用此方法。
		mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBlueToothAdapter == null) {
			setBluetoothTips(getResources().getString(
					R.string.guide_bluetooth_unconnected));
		} else {
			// 看看是否可用
			if (!mBlueToothAdapter.isEnabled()) {
				setBluetoothTips(getResources().getString(
						R.string.guide_bluetooth_unconnected));
				Log.d("flag", "enable");
			} else {
				/**
				 * 查询A2DP、耳机和健康设备的连接状态
				 */
				int a2dp = mBlueToothAdapter
						.getProfileConnectionState(BluetoothProfile.A2DP);
				int headset = mBlueToothAdapter
						.getProfileConnectionState(BluetoothProfile.HEADSET);
				int health = mBlueToothAdapter
						.getProfileConnectionState(BluetoothProfile.HEALTH);
				Log.d("flaga2", a2dp + "");
				Log.d("flagheadset", headset + "");
				Log.d("flag", health + "");
				// Holds a connection state, not a profile, so any match stores STATE_CONNECTED; it
				// is only compared with -1.
				int flag = -1;
				if (a2dp == BluetoothProfile.STATE_CONNECTED) {
					flag = a2dp;
				} else if (headset == BluetoothProfile.STATE_CONNECTED) {
					flag = headset;
				} else if (health == BluetoothProfile.STATE_CONNECTED) {
					flag = health;
				}
				Log.d("flag", flag + "");

				if (flag != -1) {
					setBluetoothTips(getResources().getString(
							R.string.guide_bluetooth_connected));
				}
			}
		}

	}

	private void setBluetoothTips(String tips) {
		mBluetoothTv.setText(tips);
	}

	private void startCalibrationOrNot() {
		if (mSpref == null) {
			mSpref = this.getSharedPreferences("calibrationValue", MODE_PRIVATE);
		}
		float[] values = new float[3];
		values[0] = mSpref.getFloat("calibration0", 0F);
		values[1] = mSpref.getFloat("calibration1", 0F);
		values[2] = mSpref.getFloat("calibration2", 0F);
		Log.d("value", "values[0]:"+values[0]+";values[1]:"+values[1]+";values[2]:"+values[2]);
		// Missing keys read as 0F, so all three zero means no calibration has been saved; a saved
		// set of exactly three zeros also reopens calibration.
		if (values[0] == 0F && values[1] == 0F && values[2] == 0F) {
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, CalibrationActivity.class);
			startActivity(intent);
		}

	}

	private void initView() {
		mDao = new LocalVideoDao(this);
		// 获取手机高像素
		mLingManager = new LingManager(GuideActivity.this, getPackageName(),
				this);
		// This activity is passed as the IGetData callback, and of its callbacks only getPhoneInfo
		// does anything.
		mLingManager.getPhoneInfoLists();
		mCurrentVersionTv = (TextView) findViewById(R.id.current_version_tv);
		mBluetoothTv = (TextView) findViewById(R.id.bluetooth_connect);
		mEnterBtn = (Button) findViewById(R.id.enter_btn);
		mCalibrateBtn = (TextView) findViewById(R.id.calibrate_tv);
		mHandbookBtn = (TextView) findViewById(R.id.guide_tv);
		mAboutBtn = (TextView) findViewById(R.id.about_tv);
		mCurrentVersionTv.setText("V" + LingUtil.getVersionName(this));
		mDismissAlpha = AnimationUtils.loadAnimation(this,
				R.anim.guide_bluetooth_alpha);
		mShowAlpha = AnimationUtils.loadAnimation(this,
				R.anim.guide_attention_alpha);
		mDismissAlpha.setFillAfter(true);// 设置最后的效果停留为消失时的样式
		mShowAlpha.setFillAfter(true);
	}

	// 设置点击监听
	private void setListener() {
		mEnterBtn.setOnClickListener(this);
		mCalibrateBtn.setOnClickListener(this);
		mHandbookBtn.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn:
			Intent mainIntent = new Intent();
			mainIntent.setClass(GuideActivity.this, MainActivity.class);
			startActivity(mainIntent);
			// Finishing here removes the guide from the back stack, and the pending delayed check
			// then returns early through isFinishing.
			this.finish();
			break;
		case R.id.calibrate_tv:
			Intent calibrateIntent = new Intent();
			calibrateIntent.setClass(GuideActivity.this,
					CalibrationActivity.class);
			startActivity(calibrateIntent);
			break;
		case R.id.guide_tv:
			Intent handbookIntent = new Intent();
			handbookIntent.setClass(GuideActivity.this, HandbookActivity.class);
			startActivity(handbookIntent);
			overridePendingTransition(R.anim.guide_attention_alpha,
					R.anim.guide_bluetooth_alpha);
			break;
		case R.id.about_tv:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(GuideActivity.this, AboutActivity.class);
			startActivity(aboutIntent);
			overridePendingTransition(R.anim.guide_attention_alpha,
					R.anim.guide_bluetooth_alpha);
			break;
		default:
			break;
		}

	}

	private void checkVersionAndEnvironment() {
		// The Handler is created on the UI thread, so the runnable runs there one second later and
		// can build dialogs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Keeps dialogs from appearing after the user has already left, for example
				// through the enter button.
				if (isFinishing()) {
					return;
				}

				// 首先判断硬件配置是否符合
				if (!LingUtil.getSensorInfo(GuideActivity.this)) {
					mDialog = new VersionLowDialog(GuideActivity.this,
							R.style.normal_dialog,
							getString(R.string.attention2),
							getResources().getString(R.string.quit));
					mDialog.show();
				} else {
					// 1 checks for updates silently, 2 warns and still checks, 3 shows a quit
					// dialog without checking; any other value does nothing.
					switch (LingUtil.getOpenGlVersion(GuideActivity.this)) {
					case 1:
						// 软件配置支持，检查更新
						getUpdateAppInfo(GuideActivity.this);
						break;
					case 2:
						mDialog = new VersionLowDialog(GuideActivity.this,
								R.style.normal_dialog,
								getString(R.string.attention3), getResources()
										.getString(R.string.sure));
						mDialog.show();
						// 软件配置尚可接受，检查更新
						getUpdateAppInfo(GuideActivity.this);
						break;
					case 3:
						// 不支持，退出
						mDialog = new VersionLowDialog(GuideActivity.this,
								R.style.normal_dialog,
								getString(R.string.attention4), getResources()
										.getString(R.string.quit));
						mDialog.show();
						break;

					default:
						break;
					}
				}

			}
		}, 1000);

	}

	// 检查版本
	protected void getUpdateAppInfo(final GuideActivity context) {
		// Created on each call; the stored LANGUAGE value it reads is sent as the lang parameter.
		spu = new SharedPreferencesUtil(this);
		// 获取更新信息的接口
		// 创建请求的action
		GetDataAction<ResultModel> mResultAction = new GetDataAction<ResultModel>();
		// 创建请求参数
		AbRequestParams mParams = new AbRequestParams();
		// 包名
		mParams.put("pack", getPackageName());
		// 语言
		mParams.put("lang", spu.getStringData("LANGUAGE"));
		mResultAction.getListDataNoDialogAndDes(context, "https://updates.example/play/version-check/app",
				"ResultModel", mParams,
				new BaseAction.IAnsyCallBackListData<ResultModel>() {

					// Only the first entry counts, and only when its pack equals the literal
					// package name; an empty list does nothing.
					@Override
					public void ansyCallBackListDataSuccess(
							List<ResultModel> listData) {
						// 成功
						if (listData.size() > 0) {
							// 获取信息成功，判断版本号，取决是否更新
							if ("com.selsaro.lingcinema"
									.equals(listData.get(0).pack)) {
								// Integer.valueOf throws NumberFormatException if version_code is
								// not a decimal integer; a local code of 5 against a remote "6"
								// opens the update dialog.
								if (LingUtil.getVersionCode(context) < Integer
										.valueOf(listData.get(0).version_code)) {
									UpdateWorldCinemaManager update = new UpdateWorldCinemaManager(
											GuideActivity.this,
											2);
									update.update(
											listData.get(0).url,
											getResources().getString(
													R.string.found_new_version),
											getResources().getString(
													R.string.cannel),
											getResources().getString(
													R.string.immediately_update),
											listData.get(0).version_name,
											listData.get(0).desc,
											new MyDialog.ICannel() {

												// Cancelling the update dialog needs no action here.
												@Override
												public void cannel() {

												}
											});
								}
							}
						}

					}

					// Request failures are ignored and the guide stays usable.
					@Override
					public void ansyCallBackListDataError() {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		if (main == this) {
			main = null;
		}
	}

	/**
	 * Changes the label only for the two recognised device names and ignores other devices;
	 * getName() is dereferenced directly, so it must be non-null.
	 */
	public class BlueToothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 得到广播中得到的蓝牙设备
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// 打印提示信息
			Log.i("TAG---BlueTooth", "接收到蓝牙状态改变广播！！");
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				if (device.getName().equals("SelsaRo")
						|| device.getName().equals("LeVR")) {
					Log.d("tag:", device.getName());
					setBluetoothTips(getResources().getString(
							R.string.guide_bluetooth_connected));
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				if (device.getName().equals("SelsaRo")
						|| device.getName().equals("LeVR")) {
					Log.d("tag:", device.getName());
					setBluetoothTips(getResources().getString(
							R.string.guide_bluetooth_unconnected));
				}
			}
		}
	}

	@Override
	public void getPhoneInfo(List<VideoModel> mPhoneInfo) {
		// Only the first entry's width and height are stored; an empty list leaves the stored
		// values untouched.
		if (mPhoneInfo.size() > 0) {
			mDao.setPhoneHeightWidth("width", mPhoneInfo.get(0).width);
			mDao.setPhoneHeightWidth("height", mPhoneInfo.get(0).height);
		}

	}

	/**
	 * Required by IGetData; this screen uses no category or video data.
	 */
	@Override
	public void getCateList(List<CateModel> mCateLists) {

	}

	@Override
	public void getVideoList(List<CateModel> mVideoLists) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Covers the first display and adapter changes, such as being switched off, that no ACL
		// broadcast reports.
		getBlueToothState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the MobclickAgent.onResume call so the analytics session closes when the screen
		// leaves the foreground.
		MobclickAgent.onPause(this);
	}
}
