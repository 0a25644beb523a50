/*
 * Application subclass that records a static instance and context, and classifies the device by
 * its per-app heap limit when it is created. The static fields are plain defaults (false and 0)
 * until `onCreate` runs. Any exception there is swallowed, leaving those defaults. The helper
 * methods read the static flags or inspect the screen configuration and metrics. The Parcelable
 * methods write no data.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.baidu.frontia.FrontiaApplication;
import com.melvavik.hekashow.utils.TCommUtil;

public class MyApplication extends FrontiaApplication implements Parcelable{
	private static MyApplication me;
	public static Context context;
	public static boolean isLowMemoryDevice = false;
	public static  boolean islargeMemoryDevice = false;
	public static boolean haveRequestLocation = false;
	public static boolean isExtra = false;
	public static int memoryVolume = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			me = this;
			context = getApplicationContext();
			ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			// The memory class is in megabytes. For example, 32 marks a low-memory device, 64 or
			// more a large one, and 48 is neither.
			memoryVolume = activityManager.getMemoryClass();
			isLowMemoryDevice =  activityManager.getMemoryClass()<=32;
			islargeMemoryDevice = activityManager.getMemoryClass()<64?false:true;
			// The returned file is discarded; the call is made only for whatever work it does.
			TCommUtil.getExternerFile();
		} catch (Exception e) {
 
		}
	}
 

	/**
	 * Returns null until `onCreate` has assigned `me`.
	 */
	public static MyApplication getInstance() {
		return me;
	}

	/**
	 * Despite its name, this returns a colour value for the given colour resource id.
	 */
	public static int getResource(int colorId) {
		return getInstance().getApplicationContext().getResources().getColor(
				colorId);
	}

	

	public Context getContext() {
		return context;
	}
	
	public boolean isLowMemoryDevice(){
		return isLowMemoryDevice;
	}
	
	public boolean isSmallLayout(){
		boolean bSmall = false;
		// Masks out only the size bits of `screenLayout`, so other layout flags don't affect the
		// comparison.
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			bSmall = true;
		}
		
		return bSmall;
	} 
	
	public boolean isSmall480_800(Activity activity){
		boolean small480_800 = false;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;    
		int width = dm.widthPixels;
		// The test compares width plus height against 1280, so a 480×800 screen (sum 1280) is not
		// small, while 320×480 (sum 800) is.
		int total = height+width;
		if(total<1280){
			small480_800 = true;
		}
		return small480_800;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
	
}
