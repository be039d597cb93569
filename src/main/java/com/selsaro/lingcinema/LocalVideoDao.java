/*
 * Scans mounted storage for video files, keeps per-video values in the default SharedPreferences,
 * and writes cropped PNG thumbnails and downloaded posters into the app cache. StartScanMyVideo
 * fills mVideoInfoLists through the recursive getLocalVideos walk and notifies ScanFinish. It then
 * calls createVideoThumbnail for each entry, which reports progress through ICreateThumb using the
 * shared counter mSortId. Each per-video value is stored as a string under the file path (or
 * poster URL) plus a suffix such as "tag", "duration", "record", "thumb" or "poster".
 * SetPosterSize must be called before thumbnails are cropped.
 */
package com.selsaro.lingcinema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.selsaro.lingdownload.model.LocalVideoModel;
import com.selsaro.lingdownload.util.Constants;
import com.selsaro.lingdownload.util.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LocalVideoDao {

	/**
	 * Filled by getLocalVideos and read by the thumbnail task; GetMyVideoList hands out this same
	 * list object.
	 */
	public List<LocalVideoModel> mVideoInfoLists = new ArrayList<LocalVideoModel>();
	/**
	 * Holds the names of mVideoInfoLists entries in the same order, rebuilt at the end of every
	 * getLocalVideos call.
	 */
	public List<String> mThumbLists = new ArrayList<String>();
	/**
	 * The next 1-based sort id to report through mCreateThumb; the thumbnail pass resets it to 1
	 * and createVideoThumbnail advances it.
	 */
	private int mSortId=1;
	public Context mContext;
	/**
	 * Only the ratio width/height is used, as the aspect that thumbnails are cropped to.
	 */
	public int mPosterWidth, mPosterHeight;
	/**
	 * Called on the main thread after a scan, with the two ints passed unchanged from
	 * StartScanMyVideo.
	 */
	public interface ScanFinish{
		void scanFinish(int isUSBScan, int isInsert);
	}
	/**
	 * Every call in this class passes -1 as movieId, a starting sort id, and in the third argument
	 * the number of ids covered from that start.
	 */
	public interface ICreateThumb{
		void createThumb(int movieId, int previousSortId, int currentSortId);
	}
	public ScanFinish mScanFinish;
	public ICreateThumb mCreateThumb;
	public SharedPreferences sp;
	/**
	 * Both callbacks stay null here; the scan checks mScanFinish for null before notifying.
	 */
	public LocalVideoDao(Context context){
		mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public LocalVideoDao(Context context, ScanFinish scanFinish, ICreateThumb createThumb){
		mContext = context;
		mScanFinish = scanFinish;
		mCreateThumb = createThumb;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void SetPosterSize(int width, int height){
		mPosterWidth = width;
		mPosterHeight = height;
	}
	
	/**
	 * commit writes synchronously; getPhoneHeightWidth returns "0" for a key never set.
	 */
	public void setPhoneHeightWidth(String key, String max) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key+"phone", max);
		editor.commit();
	}
	
	public String getPhoneHeightWidth(String key) {
		return sp.getString(key+"phone", "0");
	}

	public String getLocalVideoTag(String path){
		return sp.getString(path+"tag", "0");
	}
	
	/**
	 * SetMovieType stores through this, and the scan reads it back into LocalVideoModel.type, with
	 * "0" when unset.
	 */
	public void setLocalVideoTag(String path, String num) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(path + "tag", num);
		editor.commit();
	}
	
	public String getLocalVideoDuration(String path){
		return sp.getString(path+"duration", "0");
	}
	
	public void setLocalVideoDuration(String path, int duration) {
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(path+"duration", String.valueOf(duration));
		editor.commit();

		}
	
	
	public String getLocalVideoPlayRecord(String path){
		return sp.getString(path+"record", "0");
	}
	/**
	 * The position is kept as a decimal string; getLocalVideoPlayRecord returns "0" when none was
	 * saved.
	 */
	public void setLocalVideoPlayRecord(String path, long currentPosition) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(path + "record", String.valueOf(currentPosition));
		editor.commit();
	}
	
	
	/**
	 * Maps a video path to its thumbnail file; getThumbnailPath returns "" when there is none.
	 */
	public void setThumbnailPath(String path, String thumbnail) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(path+"thumb", thumbnail);
		editor.commit();
	}
	
	public String getThumbnailPath(String path) {
		return sp.getString(path+"thumb", "");
	}
	
	/**
	 * saveOnLineVideoPoster passes the poster URL as path and the local file as the value.
	 */
	public void setOnLinePosterPath(String path, String thumbnail){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(path+"poster", thumbnail);
		editor.commit();
	}
	
	public String getOnLinePosterPath(String path){
		return sp.getString(path+"poster", "");
	}
	
	/**
	 * Removes the key exactly as given, with no suffix added, so callers pass the full stored key.
	 */
	public void deleteOnLinePosterPath(String path){
		SharedPreferences.Editor editor=sp.edit();
		editor.remove(path);
		editor.commit();
	}
	
	/**
	 * Drops every preference whose key contains "poster" together with the file it names, then
	 * deletes the files directly inside the cache folder. Subfolders are not walked.
	 */
	public void deleteOnLineVideoPoster(){
		
		Map<String, ?> mKeyAll = sp.getAll();
		for(Map.Entry<String, ?> entry:mKeyAll.entrySet()){
			if(entry.getKey().indexOf("poster")!=-1){
				// The preference value is taken as the poster file's path.
				new File(String.valueOf(entry.getValue())).delete();
				deleteOnLinePosterPath(entry.getKey());
			}
		}
		
		String posterPath = "";
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				posterPath = Environment.getExternalStorageDirectory() + "/selsaro/lingcinema/cache/";
			}else
				posterPath = Environment.getDataDirectory() + "/data/com.selsaro.lingcinema/selsaro/lingcinema/cache/";
			
			File fileDelete = new File(posterPath);
			if(fileDelete.exists()){
				File[] files=fileDelete.listFiles();
				for(int i=0;i<files.length;i++){
					try {
						files[i].delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Three chained tasks. The scan runs in the background and mScanFinish is notified on the main
	 * thread. Then an empty task's completion starts thumbnail generation in another background
	 * task, in list order with 1-based sort ids that start again at 1 for each scan.
	 */
	public void StartScanMyVideo(final int isUSBScan, final int isInsert){
		new AsyncTask<Void, Integer, List<LocalVideoModel>>(){

			@Override
			protected List<LocalVideoModel> doInBackground(Void... params) {
				// Cleared before the walk so each scan starts from an empty list.
				mVideoInfoLists.clear();
				// The walk starts at "/storage/"; getLocalVideos skips any path containing
				// "emulated" or "tencent".
				getLocalVideos("/storage/");
				return mVideoInfoLists;
			}
			
			@Override
			protected void onPostExecute(List<LocalVideoModel> videoInfos) {
				if(mScanFinish!=null){
					mScanFinish.scanFinish(isUSBScan, isInsert);
				}
				// Its background step returns null; its onPostExecute, on the main thread, starts
				// the thumbnail task.
				new AsyncTask<Integer, Integer, String>(){

					@Override
					protected String doInBackground(Integer... params) {
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						new AsyncTask<Integer, Integer, String>(){

							@Override
							protected String doInBackground(Integer... params) {
								mSortId = 1;
								for (int k = 0; k < mVideoInfoLists.size(); k++) {
									try {
						
										// isOnLine is 0, the video's file name becomes the
										// thumbnail's base name, and k+1 is its sort id, so the
										// third video gets id 3.
										createVideoThumbnail(0, mVideoInfoLists.get(k).filePath,
												mVideoInfoLists.get(k).name, (k+1));
									} catch (Exception e) {
										// A failure on one video is logged and the loop moves on
										// to the next.
										e.printStackTrace();
									}
								}
								return null;
							}
							
						}.execute();
					}
					
				}.execute();
			}
			
		}.execute();
		
	}
	


	/**
	 * 判断文件后缀是否为 Constants.mVideoTypeLists 中的视频类型
	 * 
	 * @param fileName
	 * @return boolean
	 */
	private boolean isVideo(String fileName) {
		// fileName here is the suffix from the last dot on, such as ".MKV", and matches a list
		// entry equal to it when case is ignored.
		boolean result = false;
		for (int i = 0; i < Constants.mVideoTypeLists.length; i++) {
			if (fileName.equalsIgnoreCase(Constants.mVideoTypeLists[i])) {
				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * 遍历当前目录下包含子目录下的视频文件，去掉重复的
	 * 
	 * @param path
	 *            文件夹的名字
	 */
	public void getLocalVideos(String path) {
		
		// A matching path is skipped with all its subfolders, but mThumbLists is still rebuilt
		// below.
		if(path.indexOf("emulated")!=-1 || path.indexOf("tencent")!=-1 ){
			//Nothing to do
		}else{
			File mFile = new File(path);
				// The filter is used for its side effects: accept adds videos and recurses into
				// folders, and the returned array is ignored.
				mFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {

								// Entries whose length() is 0, including empty files, are skipped;
								// the folder branch below is only reached inside this check.
								if(pathname.length()>0){
									String mFileType = pathname.getName();
									// A folder whose name holds a dot takes the suffix branch and
									// is not walked into; only dot-free folder names reach the
									// recursion.
									int indexof = mFileType.lastIndexOf(".");
									if(indexof!=-1){
										mFileType = mFileType.substring(indexof);
										
										if (isVideo(mFileType)) {
											
																	
											LocalVideoModel videoModel = new LocalVideoModel();
											videoModel.name = pathname.getName();
											videoModel.filePath = pathname.getAbsolutePath();
											// The saved play position and tag are read from
											// preferences by absolute path.
											videoModel.playRecord = getLocalVideoPlayRecord(pathname.getAbsoluteFile().toString());
											videoModel.type = getLocalVideoTag(pathname.getAbsoluteFile().toString());
											
											
											// Duplicates are found by comparing filePath against
											// every entry already listed.
											boolean isRecord = true;
											if(mVideoInfoLists.size()!=0){
												for(int j=0; j<mVideoInfoLists.size(); j++){
													if(mVideoInfoLists.get(j).filePath.equals(videoModel.filePath)){
														isRecord = false;
													}
												}
											}
											if(isRecord && videoModel.name!=null && videoModel.filePath!=null){
												mVideoInfoLists.add(videoModel);
											}
											return true;
										}
																		
									} else if (pathname.isDirectory()) {
										// The nested call also clears and rebuilds mThumbLists
										// before this walk continues.
										getLocalVideos(pathname.toString());
									}
									
						
								
								
									}
								return false;
						
					}
				});
		}
		// This also runs at the end of every recursive call, so the list is rebuilt each time and
		// the outermost call leaves each name once.
		mThumbLists.clear();
		for (int k = 0; k < mVideoInfoLists.size(); k++) {
			mThumbLists.add(mVideoInfoLists.get(k).name);
		}
	}

	/**
	 * 生成视频缩略图
	 * @throws Exception 
	 */
	public String createVideoThumbnail(int isOnLine, String path, String thumbpath, int currentSortId) throws Exception {

		// The thumbnail goes to the app cache as thumbpath plus ".png", and only isOnLine 0 sets
		// the file. Returns the path, or null when no frame was produced or written.
		// mCreateThumb must be set through the three-argument constructor.
		File file = null;
		File cacheDir = mContext.getCacheDir();
		Log.i("contentNameValuePair", "contentNameValuePair cacheDir=" + cacheDir.getPath());
		String fileName=thumbpath+".png";
		if(isOnLine==0){
			file = new File(cacheDir.getPath(), fileName);
		}
		
		if (!file.exists()) {
			try {
				if(isOnLine==0){


					// When sort ids were skipped, the range from mSortId up to currentSortId is
					// reported in one call, then this one is decoded. Example: mSortId 2 and
					// currentSortId 5 give createThumb(-1, 2, 3), and mSortId becomes 5.
					if(currentSortId!=1){
						if(currentSortId-mSortId>0) {
							LogUtil.i("cdye", "cdye sortId1=" + currentSortId);
							mCreateThumb.createThumb(-1, mSortId, currentSortId - mSortId);
							mSortId = currentSortId;
						}

					}
				
					
					// The empty file is removed again when no frame can be decoded.
					file.createNewFile(); 
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Decodes a MINI_KIND frame from the video; null means no frame could be taken.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);

			if(bitmap == null){
				file.delete();
				return null;
			}
			float posterRatio, frameRatio;
			int startX=0, startY=0;
			// SetPosterSize must be called first, because a zero height makes the ratio infinite
			// or NaN.
			posterRatio = (float) mPosterWidth / mPosterHeight;
			frameRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			boolean deleteEdge = false;
			int newWidth = bitmap.getWidth();
			int newHeight = bitmap.getHeight();
			 
			 // The frame is cropped around its centre to the poster aspect. Example: frame 512x384
			 // and poster 2:3 take the second branch, newHeight 384, newWidth
			 // (int)(384*0.6667)=256, startX 128, startY 0.
			 if (frameRatio < posterRatio) {
				 newWidth = bitmap.getWidth();
			     newHeight = (int) (newWidth / posterRatio);
			     deleteEdge = true;
		          
			     } else if(frameRatio > posterRatio) {
						newHeight = bitmap.getHeight();
			            newWidth = (int) (newHeight * posterRatio);
			            deleteEdge = true;
			     } 
			 
			 // Equal ratios leave the frame uncropped.
			 if(deleteEdge){
			     startX = (bitmap.getWidth() -  newWidth)/2;
			     startY = (bitmap.getHeight() -newHeight)/2;
				 try{
					 // Copies the centred region with an identity Matrix; an out-of-range region
					 // throws and yields null.
					 Bitmap newBitmap = Bitmap.createBitmap(bitmap, startX, startY, newWidth, newHeight, new Matrix(), false);
					 if(newBitmap==null){
						 return null;
					 }
					 bitmap = newBitmap;
				 }catch(Exception e){
					 return null;
				 }
			 }
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				setThumbnailPath(path, file.toString());
				LogUtil.i("cdye", "cdye videoFilePath=" + path + " createFile=" + file.toString());
				if(isOnLine==0){
					// Reports this one id and moves on; the guard stops mSortId from passing the
					// list size plus one.
					if(mSortId<=mVideoInfoLists.size()) {
						LogUtil.i("cdye", "cdye sortId3=" + currentSortId);
						mCreateThumb.createThumb(-1, mSortId, 1);
						mSortId = mSortId + 1;
					}
				}

			} catch (Exception e) {
				// A failed write removes the partly written file.
				file.delete();
				return null;
			} finally {
				try {
					if(fos!=null){
					fos.close();
					}
				} catch (IOException e) {
				}
			}

			return file.toString();
		}else{
			// An existing thumbnail file is reused without decoding the video again.
			setThumbnailPath(path, file.toString());

			// Only the last video reports the pending ids from mSortId through currentSortId
			// together: mSortId 3 and size 5 give createThumb(-1, 3, 3). mSortId is not advanced
			// here.
			if(currentSortId==mVideoInfoLists.size()) {
				LogUtil.i("cdye", "cdye sortId2=" + currentSortId);
				mCreateThumb.createThumb(-1, mSortId, currentSortId - mSortId + 1);
			}
			return file.toString();
		}
	}


	public List<LocalVideoModel> GetMyVideoList(){
		return mVideoInfoLists;
	}
	

	/**
	 * The number is stored as a string tag and appears as LocalVideoModel.type after the next
	 * scan.
	 */
	public void SetMovieType(String filePath, int num) {
		setLocalVideoTag(filePath, String.valueOf(num));
	}

	
	/**
	 * The poster is cached as appId plus ".png" in the cache dir. An existing non-empty file (or
	 * folder) is recorded under thumbnailUrl without a download; an empty one is recreated and
	 * fetched again. mWidth must parse as an integer or Integer.valueOf throws.
	 */
	public void saveOnLineVideoPoster(Context context, String mWidth, String appId, int position, String thumbnailUrl) {
				
		Log.i("saveOnLineVideoPoster", "saveOnLineVideoPoster time1="+System.currentTimeMillis());
		String fileName=appId+".png";
		File mPosterCacheFile = context.getCacheDir();


		final File mPosterPath = new File(mPosterCacheFile.getPath(), fileName);
		if (!mPosterPath.exists()) {
			try {
				mPosterPath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			if(mPosterPath!=null && (mPosterPath.length() > 0 || mPosterPath.isDirectory())){
				setOnLinePosterPath(thumbnailUrl, mPosterPath.toString());
				return;
			}else{
				mPosterPath.delete();
				try {
					mPosterPath.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("saveOnLineVideoPoster", "saveOnLineVideoPoster time2="+System.currentTimeMillis());
		// The download runs on the calling thread, so Android refuses it from the main thread.
		asyncSavePoster(thumbnailUrl, Integer.valueOf(mWidth), position, mPosterPath, fileName);
		
	}

	
	
	private void asyncSavePoster(final String thumbnailUrl, final int width, final int position, final File mPosterPath, final String fileName){
	
					try {
					URL url = new URL(thumbnailUrl);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();
					urlConn.connect();
					InputStream is = urlConn.getInputStream();
					
					FileOutputStream mFileOutputStream = new FileOutputStream(mPosterPath);
					// The response body is copied to the file in 1 KB chunks.
					byte[] buff = new byte[1024];
					int hasRead = 0;
					while ((hasRead = is.read(buff)) != -1) {
						mFileOutputStream.write(buff, 0, hasRead);
					}
					
					Log.i("saveOnLineVideoPoster", "saveOnLineVideoPoster time3="+System.currentTimeMillis());
					// The URL-to-file mapping is saved only after the whole body was copied.
					setOnLinePosterPath(thumbnailUrl, mPosterPath.toString());
					try {
						mFileOutputStream.close();
						is.close();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A broken download leaves no file to be taken for a cached poster.
					mPosterPath.delete();
				}	
	}
}
