/*
 * Fetches the screen size for this phone's brand and model from the phone-info service and gives
 * it to IGetData. getPhoneInfoLists posts the package name, brand and model through GetDataAction.
 * That class parses the JSON answer into VideoModel objects off the main thread and calls back on
 * the main thread. Only getPhoneInfo is reached from here, and a failed request calls nothing.
 */
package com.selsaro.lingdownload;

import android.content.Context;

import com.ab.http.AbRequestParams;
import com.selsaro.lingdownload.action.BaseAction;
import com.selsaro.lingdownload.action.GetDataAction;
import com.selsaro.lingdownload.model.CateModel;
import com.selsaro.lingdownload.model.VideoModel;
import com.selsaro.lingdownload.util.LingUtil;

import java.util.List;

/**
 * Asks the server for what the app shows and hands the answers to IGetData.
 */
public class LingManager {

	public static final String PHONE_INFO_URL = "https://updates.example/play/phone-info";

	private Context mContext;
	private String mPackName;
	private IGetData mGetData;

	public interface IGetData {
		void getPhoneInfo(List<VideoModel> mPhoneInfo);

		void getCateList(List<CateModel> mCateLists);

		void getVideoList(List<CateModel> mVideoLists);
	}

	public LingManager(Context context, String packName, IGetData getData) {
		mContext = context;
		mPackName = packName;
		mGetData = getData;
	}

	/**
	 * Asks for the screen size of this phone, by its brand and model.
	 */
	public void getPhoneInfoLists() {
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("pack", mPackName);
		mParams.put("brand", LingUtil.getBrand());
		mParams.put("model", LingUtil.getBuildModel());
		// The model is named as a string and loaded by reflection, so renaming VideoModel breaks
		// the parsing.
		new GetDataAction<VideoModel>().getListDataNoDialogAndDes(mContext,
				PHONE_INFO_URL, "VideoModel", mParams,
				new BaseAction.IAnsyCallBackListData<VideoModel>() {

					@Override
					public void ansyCallBackListDataSuccess(List<VideoModel> listData) {
						mGetData.getPhoneInfo(listData);
					}

					@Override
					public void ansyCallBackListDataError() {
					}
				});
	}
}
