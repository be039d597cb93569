package com.selsaro.lingdownload.action;

import android.content.Context;
import android.os.AsyncTask;

import com.ab.http.AbRequestParams;
import com.selsaro.lingdownload.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GetDataAction<T> extends BaseAction {

	/**
	 * Posts the params to url in the background, with no progress dialog, and reads the answer as
	 * a JSON array of objects: one instance of com.selsaro.lingdownload.model.modelName for each,
	 * its String fields filled from the keys of the same name. The list, or the error when the
	 * request or the parsing fails, is handed back on the main thread.
	 */
	public void getListDataNoDialogAndDes(Context context, final String url,
			final String modelName, final AbRequestParams params,
			final IAnsyCallBackListData<T> callBack) {
		new AsyncTask<Void, Void, List<T>>() {

			@Override
			protected List<T> doInBackground(Void... voids) {
				try {
					return parse(post(url, params.getParamString()), modelName);
				} catch (Exception e) {
					LogUtil.e("GetDataAction", "request to " + url + " failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<T> listData) {
				if (listData == null) {
					callBack.ansyCallBackListDataError();
				} else {
					callBack.ansyCallBackListDataSuccess(listData);
				}
			}
		}.execute();
	}

	private String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int hasRead;
		while ((hasRead = is.read(buff)) != -1) {
			out.write(buff, 0, hasRead);
		}
		is.close();
		return out.toString("UTF-8");
	}

	@SuppressWarnings("unchecked")
	private List<T> parse(String json, String modelName) throws Exception {
		Class<?> modelClass = Class.forName("com.selsaro.lingdownload.model." + modelName);
		JSONArray array = new JSONArray(json);
		List<T> listData = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Object model = modelClass.newInstance();
			for (Field field : modelClass.getFields()) {
				if (field.getType() == String.class && object.has(field.getName())) {
					field.set(model, object.getString(field.getName()));
				}
			}
			listData.add((T) model);
		}
		return listData;
	}
}
