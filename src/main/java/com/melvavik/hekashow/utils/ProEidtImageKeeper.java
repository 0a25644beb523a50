/*
 * Keeps the image being edited as files in one cache folder and reads them back as bitmaps. The
 * cache folder is found again on each call, under external storage or else in app-private storage.
 * The static `srcKey` names the current source file. `setSrcBitmap` renames it, and the getters,
 * the "processed" writers and `clear` all read it. Because of that, a save must happen before the
 * reads that expect its file. The static helpers and the two inner save tasks do the actual
 * JPEG/PNG writing.
 */
package com.melvavik.hekashow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.melvavik.hekashow.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ProEidtImageKeeper{


	Bitmap oriBitmap;
	Bitmap processBitmap;
	Bitmap disOriBitmap;
	Bitmap disProcessedBitmap;
	/**
	 * Created eagerly when the class loads, so every caller gets this one instance and its fields.
	 */
	static ProEidtImageKeeper _instance = new ProEidtImageKeeper();
	
	public static ProEidtImageKeeper instance(){
		return _instance;
	}
	
	private ProEidtImageKeeper(){
		// Instance field initializers run before the constructor body, so `cacheDir` is already
		// set here even though it is declared below.
		if(!cacheDir.exists()){
			cacheDir.mkdir();
		}
	}
	private File cacheDir = getCacheFile();
	/**
	 * Returns `<external storage>/.tmp/` if it exists or can be created. If `mkdir` fails, it
	 * falls back to the app's private "tmp" directory. It runs again on every `cachDir()` call, so
	 * the chosen folder can change between calls.
	 */
	private static File getCacheFile(){
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmp" + "/");
		if (!f.exists()){
		    boolean bExist = f.mkdir();
		    if (!bExist) {
			    f = MyApplication.getInstance().getDir("tmp", Context.MODE_PRIVATE);
		    }
		}
		return f;
	}
	
	public static String cachDir() {
		File dir = getCacheFile();
		return dir.getPath();
	}
	
	public static String stGetFilename(String key){
		return cachDir() + "/" + key;
	}

	/**
	 * Writes `bmp` as a quality-100 JPEG named `key` in the cache folder and returns the full
	 * path. If the bitmap is null or recycled, nothing is written and "" is returned.
	 */
	public static String stPutJPG(String key, Bitmap bmp) throws IOException{
		String filename="";
		if(bmp != null && !bmp.isRecycled()){
			filename = cachDir() + "/" + key;
			FileOutputStream out = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Log.v("Imagekeeper", filename + " has write successfully");
		}

		return filename;
	}
	/**
	 * Unlike `stPutJPG`, `key` is used as the full file path here, not as a name inside the cache
	 * folder. The same path comes back, or "" when the bitmap is null or recycled.
	 */
	public static String stPutPNG(String key, Bitmap bmp) throws IOException{
		if(bmp != null && !bmp.isRecycled()){
			FileOutputStream out = new FileOutputStream(key);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		else {
			key="";
		}
		return key;
	}
	
	public static final String COMPOSE_TYPE = "composeType";
	
	public static final String SELECT_INDEX = "selectIndex";
	
	public static final String IMAGE_COUNTS = "imageCounts";
	
	static String srcKey = "proedit_src_img";
	
	public static String processedIndex = "proedit_processed_index";
	
	/**
	 * The file name is `processedIndex` followed by the number. For example, key 3 gives
	 * "proedit_processed_index3". A key of -1 skips the write and returns "".
	 */
	public String setProcessPNG(int key, Bitmap bmp) throws IOException{
		String filename="";
		if (key != -1 && bmp != null && !bmp.isRecycled()){
			filename = cachDir() + "/" + processedIndex+key;
			FileOutputStream out = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Log.v("Imagekeeper", filename + " has write successfully");
		}
		
		return filename;
	}
	
	/**
	 * Writes item i as JPEG file "proedit_processed_index" + i. The first IOException stops the
	 * loop and returns false, and files already written stay on disk.
	 */
	public boolean bitmapsToFiles(List<Bitmap> bitmaps) {
		try {
			for (int i = 0; i < bitmaps.size(); i++) {
				stPutJPG(processedIndex+""+i, bitmaps.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return  false;
		}
		return true;
		
	}
	/**
	 * `inScaled = false` decodes at the file's own pixel size with no density scaling. The result
	 * is null when the file is missing or cannot be decoded.
	 */
	public Bitmap stGetJpg(String key){
		String filename = cachDir() + "/" + key;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bm = BitmapFactory.decodeFile(filename, options);
		return bm;
	}
	public String stGetJpgPath(){
		return cachDir() + "/" + srcKey;
	}
	
	public void clear(){
		String srcFilePathName = stGetFilename(srcKey);
		File f_src = new File(srcFilePathName);
		if(f_src.exists()){
			f_src.delete();
		}
		
		
		String processedPathName = stGetFilename(srcKey);
		File f_processed = new File(processedPathName);
		if(f_processed.exists()){
			f_processed.delete();
		}
	}
	
	/**
	 * Replaces the shared `srcKey` with "<deviceId>-<time>.jpg" before writing. Later reads and
	 * "processed" writes then use this new name even if the write failed. Any exception is
	 * swallowed and "" is returned.
	 */
	public String setSrcBitmap(Bitmap bmp){
		String s ="";
		try {
			srcKey = TCommUtil.getDeviceId() + "-"+TCommUtil.getTime()+".jpg";
			s= stPutJPG(srcKey, bmp);
		} catch (Exception e) {
		}
		return s;
	}
	/**
	 * `filePath` is a full path saved as PNG. The bitmap is not recycled afterwards, because the
	 * recycle flag keeps its default of false.
	 */
	public void setSrcBitmapAsync(Bitmap bmp,String filePath,OnSavedListener listener){
		AsynSaveImagsTask1 task = new AsynSaveImagsTask1();
		task.setKey(filePath);
		task.setListener(listener);
		task.execute(bmp);
	}
	public Bitmap getSrcBitmap(){
		return stGetJpg(srcKey);
	}
	
	/**
	 * 获取处理后的图片
	 * @return
	 */
	public Bitmap getDisplayProcessedBitmap(){
		String processedPathName = stGetFilename(srcKey);
		File f_processed = new File(processedPathName);
		if(!f_processed.exists()){
			return stGetJpg(srcKey);
		}
		else {
			return stGetJpg(srcKey);
		}
	}
	public interface OnSavedListener {
		public void imageSaved(String path);
	}
	/**
	 * 保存处理后的图片，覆盖原始图
	 * @return
	 */
	public boolean setDisplayProcessedBitmap(Bitmap bmp){
		try {
			stPutJPG(srcKey, bmp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * `srcKey` is read now, at call time, so a later `setSrcBitmap` does not change where this
	 * save goes.
	 */
	public void setDisplayProcessedBitmapAsync(Bitmap bmp,OnSavedListener listener,boolean bRecycled){
		AsynSaveImagsTask task = new AsynSaveImagsTask();
		task.setKey(srcKey);
		task.setListener(listener);
		task.setRecycledAfterDone(bRecycled);
		task.execute(bmp);
	}
	
	/**
	 * Saves one bitmap as a JPEG in the cache folder under `key`. The listener then gets the path,
	 * "" for a null or recycled bitmap, or null when `key` is null or the write fails.
	 */
	class AsynSaveImagsTask extends UgentAsyncTask<Bitmap,Void,String>{
		String key;
		OnSavedListener listener;
		boolean bRecycled = false;;
		public void setKey(String key){
			this.key = key;
		}
		public void setListener(OnSavedListener listener){
			this.listener = listener;
		}
		public void setRecycledAfterDone(boolean bRecycled){
			this.bRecycled = bRecycled;
		}
		@Override
		protected String doInBackground(Bitmap... params) {
			if(key == null){
				return null;
			}
			Bitmap bmp = params[0];
			try {
				return stPutJPG(key, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally{
				// Recycling happens after the write attempt, whether it succeeded or failed, and
				// only if it was asked for.
				if(bRecycled && bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if (listener != null){
				listener.imageSaved(result);
			}
			
			super.onPostExecute(result);
		}
	}
	/**
	 * Same flow as `AsynSaveImagsTask`, but writes a PNG to `key` taken as a full path.
	 */
	class AsynSaveImagsTask1 extends UgentAsyncTask<Bitmap,Void,String>{
		String key;
		OnSavedListener listener;
		boolean bRecycled = false;;
		public void setKey(String key){
			this.key = key;
		}
		public void setListener(OnSavedListener listener){
			this.listener = listener;
		}
		public void setRecycledAfterDone(boolean bRecycled){
			this.bRecycled = bRecycled;
		}
		@Override
		protected String doInBackground(Bitmap... params) {
			if(key == null){
				return null;
			}
			Bitmap bmp = params[0];
			try {
				return stPutPNG(key, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally{
				if(bRecycled && bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if (listener != null){
				listener.imageSaved(result);
			}
			
			super.onPostExecute(result);
			
		}
		
	}
	
}
