/*
 * Reads and writes string and boolean values in one private preferences file named by bdName,
 * opened once in the constructor. Saves use commit, so each write reaches storage before the call
 * returns. A missing string reads as an empty string.
 */
package com.selsaro.lingdownload.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static final String LANGUAGE = "LANGUAGE";
	private SharedPreferences bd;
	private final String bdName = "lingdownload";
	private Context mContext;

	public SharedPreferencesUtil(Context context) {
		this.mContext = context;
		bd = mContext.getSharedPreferences(bdName, // 数据存在的文件名称
				Context.MODE_PRIVATE); // 私有权限，本程序独有
	}

	/** 存数据， */
	public void saveStringData(String key, String value) {
		SharedPreferences.Editor edit = bd.edit(); // 编辑文件
		edit.putString(key, value); // 写人具体数据
		edit.commit(); // 完成写入
	}

	/** 取数据 */
	public String getStringData(String key) {
		return bd.getString(key, "");
	}
	
	/** 取数据 */
	public Boolean getBooleanData(String key, boolean defValue) {
		// The primitive result is boxed, so it is never null.
		return bd.getBoolean(key, defValue);
	}

	/** 存数据， */
	public void saveBooleanData(String key, boolean value) {
		SharedPreferences.Editor edit = bd.edit(); // 编辑文件
		edit.putBoolean(key, value); // 写人具体数据
		edit.commit(); // 完成写入
	}
	
}
