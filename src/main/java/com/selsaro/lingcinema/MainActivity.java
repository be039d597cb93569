/*
 * Lists the videos that LocalVideoDao finds on the phone in a ListView, one row per video with its
 * name and thumbnail path. onCreate sizes posters from the stored screen size and starts a scan.
 * When the scan ends or a thumbnail is made, showVideos rebuilds every row from the DAO's current
 * list. A USB mount or eject starts another scan, so the rows follow what storage holds.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selsaro.lingdownload.model.LocalVideoModel;
import com.selsaro.lingdownload.util.IScanUSBCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local cinema: lists the videos that the scan finds, each with its thumbnail once made.
 */
public class MainActivity extends Activity implements IScanUSBCallBack,
		LocalVideoDao.ScanFinish, LocalVideoDao.ICreateThumb {

	public static MainActivity main;
	private LocalVideoDao mDao;
	/**
	 * The adapter reads this same list, so showVideos refills it in place rather than replacing
	 * it.
	 */
	private List<Map<String, String>> mVideos = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;
		setContentView(R.layout.activity_main);
		mAdapter = new SimpleAdapter(this, mVideos,
				android.R.layout.activity_list_item, new String[] { "thumb",
						"name" }, new int[] { android.R.id.icon,
						android.R.id.text1 });
		((ListView) findViewById(R.id.mVideoLists)).setAdapter(mAdapter);
		mDao = new LocalVideoDao(this, this, this);
		// getPhoneHeightWidth returns a String, which reads "0" while no size is stored.
		mDao.SetPosterSize(Integer.parseInt(mDao.getPhoneHeightWidth("width")),
				Integer.parseInt(mDao.getPhoneHeightWidth("height")));
		// The first argument is 0 here and 1 in scanUSBCallBack, which tells a startup scan from a
		// USB one.
		mDao.StartScanMyVideo(0, 0);
	}

	private void showVideos() {
		mVideos.clear();
		for (LocalVideoModel video : mDao.GetMyVideoList()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", video.name);
			item.put("thumb", mDao.getThumbnailPath(video.filePath));
			mVideos.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void scanFinish(int isUSBScan, int isInsert) {
		showVideos();
	}

	@Override
	public void createThumb(int movieId, int previousSortId, int currentSortId) {
		// runOnUiThread keeps the change to the adapter's list on the UI thread, where Android
		// requires adapter updates.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showVideos();
			}
		});
	}

	@Override
	public void scanUSBCallBack(int status) {
		// Passes the mount or eject status on, with the USB-scan flag set.
		mDao.StartScanMyVideo(1, status);
	}
}
