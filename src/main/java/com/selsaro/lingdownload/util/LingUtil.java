/*
 * Static helpers for an Android app: leveled logging, one reused toast, device and app details,
 * network state, and a scheme of nested storage folders. Each path-list method returns a fresh
 * list of folder names that getRootFile turns into nested directories, under external storage when
 * it is mounted and otherwise under the app's data folder. getFile then creates a file there named
 * after a URL's last segment. Further helpers list the files in a folder, save a centered 4:5
 * video thumbnail as PNG, read the CPU description, check for a gyroscope and the OpenGL ES level,
 * and kill background processes not on a fixed list. The only mutable shared state is the reused
 * toast and the isDebug flag.
 */
package com.selsaro.lingdownload.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.selsaro.lingdownload.model.FileModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LingUtil {

	public static final String TAG = "LingDownload";

	/**
	 * Shared switch read by i(); clearing it silences that method for every caller.
	 */
	public static boolean isDebug = true;
	
	public static void i(String tag, String msg){
		if (isDebug){
			Log.i(tag, msg);
		}
	}
	
	/**
	 * One toast is shared by both showToast methods and reused, so a new message replaces the text
	 * on screen instead of queuing behind it. It is built from the application context because the
	 * static field outlives any activity passed in.
	 */
	private static Toast mToast;

	public static void showToast(Context mContext, int resId){

		if (mToast != null){
			mToast.setText(mContext.getResources().getString(resId));

		}
		else{
			mToast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(resId), Toast.LENGTH_SHORT);
		}
		mToast.show();

	}

	public static void showToast(Context mContext, String message){

		if (mToast != null){
			mToast.setText(message);
		}
		else{
			mToast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static String getImei(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getOsVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getPlatform(){
		return "1";
	}

	public static String getBrand(){
		return android.os.Build.MANUFACTURER;
	}

	public static String getBuildModel(){
		return android.os.Build.MODEL;
	}

	public static String getAppVersion(Context context,String packName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 when the package is not installed, as in getVersionCode.
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	/**
	 * Looks up a fixed package name, not the calling app's own, and yields 0 when that package is
	 * not installed; getVersionName does the same but yields an empty string.
	 */
	public static int getVersionCode(Context context) {
		int versionCode=0;
		try {
			versionCode=context.getPackageManager().getPackageInfo(
					"com.selsaro.lingcinema", 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName="";
		try {
			versionName=context.getPackageManager().getPackageInfo(
					"com.selsaro.lingcinema", 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True as soon as any network reports CONNECTED; false when none does, when there is no
	 * connectivity service, or when any exception is thrown, which is only logged.
	 */
	public static boolean isConnect(Context context) {
		try{
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null){
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				for (int i =0;i<info.length;i++){
					if (info[i].getState()==NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}catch (Exception e){
			Log.v("error", e.toString());
		}
        return false;
	}

	/**
	 * Whitespace does not count as empty: " " gives false.
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.equals(""));
	}

	/**
	 * 设置进度
	 * **/
	public static int getProgress(int start, int end) {
		// The ratio is taken in float and truncated toward zero, so 3 of 8 gives 37.5, returned as
		// 37. With end 0 a positive start gives Infinity, cast to Integer.MAX_VALUE, and start 0
		// gives NaN, cast to 0.
		return (int) ((start / (float) end) * 100);
	}

	public static File getFile(List<FileModel> fileList, String url, String fileType){
		File mFile = new File(getRootFile(fileList), getNameByUrl(url)+"."+fileType);
		if(!mFile.exists()){
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mFile;
	}

	/**
	 * 创建文件目录
	 * **/
	public static File getRootFile(List<FileModel> fileList){
		
		//最多10层
		String[] mFile=new String[10];
		String[] mSdFilePath = new String[10];
		String[] mMeFilePath = new String[10];

		// mSdFilePath[i] and mMeFilePath[i] hold the path down to level i; an eleventh name would
		// overflow the arrays and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fileList.size(); i++) {
			mFile[i] = fileList.get(i).name;
			
			if(i == 0){
				// Paths build up level by level. For selsaro, lingcinema, cache this gives
				// <ext>/selsaro/, then <ext>/selsaro/lingcinema/, then
				// <ext>/selsaro/lingcinema/cache/.
				mSdFilePath[i] = Environment.getExternalStorageDirectory() + File.separator+mFile[i]+File.separator;
				// Without external storage the folders go into the app's own data folder.
				mMeFilePath[i] = Environment.getDataDirectory() + "/data/com.selsaro.lingcinema" + File.separator+mFile[i]+File.separator;
			}else{
				mSdFilePath[i] = mSdFilePath[i - 1]+mFile[i]+File.separator;
				mMeFilePath[i] = mMeFilePath[i - 1]+mFile[i]+File.separator;
			}

		}
		
		File mMeFinalFile=null;
		// An empty list creates nothing and returns null.
		if(fileList.size()==0){
			mMeFinalFile = null;
		}else if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Levels are made parent first because mkdir creates one level only and fails when the
			// parent is missing. A plain file standing where a level should be is deleted and
			// replaced by a folder. The results of mkdir and delete are not checked.
			for (int i = 0; i < fileList.size(); i++) {
				File mSdFinalFile = new File(mSdFilePath[i]);
				if(!mSdFinalFile.exists()){
					mSdFinalFile.mkdir();
				}else if(!mSdFinalFile.isDirectory()){
					mSdFinalFile.delete();
					mSdFinalFile.mkdir();
				}
				
			}
			// Returns the deepest level, e.g. <ext>/selsaro/lingcinema/cache/.
			mMeFinalFile= new File(mSdFilePath[fileList.size()-1]);
		}else{
			// Same steps under the data folder; after the loop mMeFinalFile holds the deepest
			// level.
			for (int i = 0; i < fileList.size(); i++) {
				mMeFinalFile = new File(mMeFilePath[i]);
				if(!mMeFinalFile.exists()){
					mMeFinalFile.mkdir();
				}else if(!mMeFinalFile.isDirectory()){
					mMeFinalFile.delete();
					mMeFinalFile.mkdir();
				}
			}
		}
		return mMeFinalFile;
	}
	
	/**
	 * 截取以url结尾的文件名
	 * **/
	public static String getNameByUrl(String url) {
		Log.i("url", "url="+url);
		int index = url.lastIndexOf("/");
		String name = url;
		if (index != -1) {
			name = url.substring(index + 1);
		}
		return name;
	}

	/**
	 * 图片地址
	 * **/
	public static List<FileModel> getThumbnails(){
		// Each path method returns a new list for getRootFile, ordered outermost folder first. The
		// names are used exactly as written, so changing a spelling points to a different folder.
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "lingcinema";
		FileModel fm3 =new FileModel();
		fm3.name = "thumbnails";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		
		return mFileList;
	}

	public static List<FileModel> getOnLineVideoPosterPath() {
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 = new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 = new FileModel();
		fm2.name = "lingcinema";
		FileModel fm3 = new FileModel();
		fm3.name = "cache";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		return mFileList;
	}

	/**
	 * 短视频视频地址
	 * **/
	public static List<FileModel> getShortVideo(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "lingcinema";
		FileModel fm3 =new FileModel();
		fm3.name = "trailers";
		FileModel fm4 =new FileModel();
		fm4.name = "video";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		mFileList.add(fm4);
		return mFileList;
	}
	
	/**
	 * 短视频图片地址
	 * 
	 * **/
	public static List<FileModel> getShortVideoPhoto(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "lingcinema";
		FileModel fm3 =new FileModel();
		fm3.name = "trailers";
		FileModel fm4 =new FileModel();
		fm4.name = "thumbanils";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		mFileList.add(fm4);
		return mFileList;
	}
	/**
	 * 照片地址
	 * 
	 * **/
	public static List<FileModel> getViewPhoto(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "panophoto";
		FileModel fm3 =new FileModel();
		fm3.name = "photo";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		return mFileList;
	}
	/**
	 * 照片图片地址
	 * 
	 * **/
	public static List<FileModel> getViewPhotoPhoto(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "panophoto";
		FileModel fm3 =new FileModel();
		fm3.name = "thumbanils";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		return mFileList;
	}
	/**
	 * 视频地址
	 * 
	 * **/
	public static List<FileModel> getViewVideo(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "panovideo";
		FileModel fm3 =new FileModel();
		fm3.name = "video";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		return mFileList;
	}
	/**
	 * 视频图片地址
	 * 
	 * **/
	public static List<FileModel> getViewVideoPhoto(){
		List<FileModel> mFileList = new ArrayList<FileModel>();
		FileModel fm1 =new FileModel();
		fm1.name = "selsaro";
		FileModel fm2 =new FileModel();
		fm2.name = "panovideo";
		FileModel fm3 =new FileModel();
		fm3.name = "thumbanils";
		mFileList.add(fm1);
		mFileList.add(fm2);
		mFileList.add(fm3);
		return mFileList;
	}
	 /**
		 * 获取该路径下的所有文件（不含子目录），路径不存在时返回null
		 */
		public static List<FileModel> getPathAllFile(String path){
			List<FileModel> mAllFileLists = new ArrayList<FileModel>();
			// 得到该路径文件夹下所有的文件  
			File root = new File(path);
			// A missing path gives null, while a path that exists but cannot be listed, such as a
			// plain file, gives an empty list.
			if(!root.exists()){
				return null;
			}
	        File[] allFiles = new File(path).listFiles();
	        if (allFiles == null) {
	        	return mAllFileLists;
	        }
	        
	        for (int i = 0; i < allFiles.length; i++) {
	            File file = allFiles[i];
				FileModel model = new FileModel();
	            // 跳过文件夹，把文件路径和名称增加到集合中
	            if (!file.isDirectory()) {
	    				// With several dots the name is cut at the last one, so a.b.mp4 gives a.b;
	    				// a name starting with its only dot, such as .nomedia, gives an empty
	    				// name.
	    				model.path = file.toString();
	    				// The name drops the directory and the extension: "/x/y/clip.mp4" gives
	    				// "clip"; a name without a dot stays whole.
	    				model.name = file.getName().indexOf(".") == -1 ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf("."));
	    				mAllFileLists.add(model);
	            }  
	            
	        }
	        return mAllFileLists;
		}

	/**
	 * The target file is created first, so it remains, possibly empty, when null is returned
	 * because no frame could be read or the crop failed.
	 */
	public static String createVideoThumbnail(String url, String filePath) throws Exception {
		File createFile = new File(filePath);
		if (!createFile.exists()) {
			try {
				createFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url,
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		//截取图片为4：5
		float desiredAspectRatio = 4f / 5f;
		// A frame wider than 4:5, e.g. 512x384 (ratio 1.33), keeps its height and gets width
		// (int)(384*0.8)=307, starting at x=(512-307)/2=102. A narrower one, e.g. 300x600, keeps
		// width 300 and gets height 375, starting at y=112. An exact 4:5 frame is written without
		// cropping.
		float actualAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		int newCropWidth = bitmap.getWidth();
		int newCropHeight = bitmap.getHeight();
		boolean neededCrop = false;
		if (actualAspectRatio < desiredAspectRatio) {
			newCropWidth = bitmap.getWidth();
			newCropHeight = (int) (newCropWidth / desiredAspectRatio);
			neededCrop = true;
		} else if (actualAspectRatio > desiredAspectRatio) {
			newCropHeight = bitmap.getHeight();
			newCropWidth = (int) (newCropHeight * desiredAspectRatio);
			neededCrop = true;
		}
		if (neededCrop) {
			int newCropX = (bitmap.getWidth() - newCropWidth) / 2;
			int newCropY = (bitmap.getHeight() - newCropHeight) / 2;
			try {
				bitmap = Bitmap.createBitmap(bitmap,
						newCropX, newCropY,
						newCropWidth, newCropHeight, new Matrix(), false);
			} catch (Exception e) {
				bitmap = null;
			}
			if (bitmap == null) {
				return null;
			}
		}
		FileOutputStream fos = null;
		// 保存缩略图，写入失败时仍返回文件路径
		try {
			fos = new FileOutputStream(createFile);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return createFile.toString();

	}

	/**
	 * 获取当前时间
	 * */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentData(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SS"); 

		// java.sql.Date extends java.util.Date, so the formatter accepts it; SS prints
		// milliseconds with at least two digits, e.g. 7 ms as 07 and 123 ms as 123.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		return formatter.format(curDate);
	}

	/**  
	 * 获取CPU信息 Hardware	: amlogic Processor	: ARMv7 Processor rev 1 (v7l)
	 * BogoMIPS	: 48.00 Features	: swp half thumb fastmult vfp edsp thumbee neon vfpv3 tls 
	 * CPU implementer : 0x41 CPU architecture: 7 CPU variant	: 0x3 CPU part	: 0xc09 CPU revision	: 1
	 * Serial		: 0000000000000000 
	 * 获取 processor 是否是 armv7/armv8/armv9 if 是 true
	 * **/
	public static boolean getCpuInfo(){  
	    String line = "";  
	    String[] cpuInfo = {"", ""};
	    String[] words;  
	    boolean result = false;
	    try {  
	        // An IOException is swallowed and leaves cpuInfo[0] empty, so the method then returns
	        // false.
	        FileReader fr = new FileReader("/proc/cpuinfo");  
	        BufferedReader reader = new BufferedReader(fr, 8192);  
	        // Only the first two lines are read, after a leading "processor : 0" index line. On the
	        // first line, tokens from index 2 on skip the label and the colon.
	        line = reader.readLine();  
	        if (line.matches("(?i)processor\\s*:\\s*\\d+\\s*")) {
	            line = reader.readLine();
	        }
	        words = line.split("\\s+");  
	        for (int i = 2; i < words.length; i++) {  
	            cpuInfo[0] = cpuInfo[0] + words[i] + " ";  
	        }  
	        line = reader.readLine();  
	        words = line.split("\\s+");  
	        // Keeps the third token of the next line, e.g. 48.00 from "BogoMIPS : 48.00"; it plays
	        // no part in the result.
	        cpuInfo[1] += words[2];  
	        reader.close();  
	    } catch (IOException e) {  
	    	
	    } 
	    // Spaces are removed before matching, and the match ignores case.
	    String processor = cpuInfo[0].replace(" ", "").toLowerCase();
	    // "ARMv7 Processor rev 1 (v7l)" becomes armv7processorrev1(v7l), which contains armv7, so
	    // the result is true.
	    if (processor.indexOf("armv7") != -1 || processor.indexOf("armv8") != -1 || processor.indexOf("armv9") != -1 ) {
	    	result = true;
		}
	   return result;  
	} 
	
	/**
	 * 是否有陀螺仪
	 * 
	 * **/
	public static boolean getSensorInfo(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Logs true when no gyroscope is found.
		Log.i("gyroSensor", "gyroSensor="+(gyroSensor == null));
		if (gyroSensor == null) {
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 获取OpenGl版本
	 * OpenGL ES 2.0及以上返回1，以下返回3
	 * 
	 * **/
	public static int  getOpenGlVersion(Context context){
		int status = 0;
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = mActivityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in its lower
        // 16, so 0x20000 is 2.0 and 0x30000 is 3.0. Version 3.2 (0x30002) and 2.0 both give 1,
        // while 1.1 (0x10001) gives 3. The three branches cover every value, so the initial 0 is
        // never returned.
        if (configurationInfo.reqGlEsVersion >= 0x30000) {
        	status = 1;
        } else if(configurationInfo.reqGlEsVersion < 0x30000 && configurationInfo.reqGlEsVersion >= 0x20000){
        	status = 1;
        } else if(configurationInfo.reqGlEsVersion < 0x20000){
        	status = 3;
        }
	    return status;
	}
	
	/** 
     * 关闭后台进程，系统及白名单中的进程除外
     */  
    public static void killBackgroundProcess(Activity context) {
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);  
        //获取系统里所有正在运行的进程列表  
        List<RunningAppProcessInfo> serviceList = activityManager  
                .getRunningAppProcesses();  
        for(RunningAppProcessInfo info : serviceList){  
            // Entries without a process name are skipped.
            if (info == null ||info.processName == null
                    || info.processName.length() <= 0) {
                continue;
            }
            String pkgName = info.processName;
            boolean killFlag = true;
            // Processes with one of these exact names, or whose name begins with the given prefix,
            // are left alone; every other listed process is passed to killBackgroundProcesses by
            // name.
            if ("system".equals(pkgName) || "launcher".equals(pkgName)
                    || "android.process.media".equals(pkgName) 
                    || "android.process.acore".equals(pkgName)
                    || "com.android.phone".equals(pkgName)
                    || "com.fb.FileBrower".equals(pkgName)
                    || "com.ott_pro.launcher".equals(pkgName)
                    || "com.ott_pro.upgrade".equals(pkgName)
                    || "com.example.airplay".equals(pkgName)
            	    || "com.amlogic.mediacenter".equals(pkgName)
            	    || "com.android.dreams.phototable".equals(pkgName)
            	    || "com.amlogic.inputmethod.remote".equals(pkgName)
                    || pkgName.startsWith("com.lefter")) {
                killFlag = false;
            }
            if (killFlag) {
            	activityManager.killBackgroundProcesses(pkgName);
            }
        }
    }
}
