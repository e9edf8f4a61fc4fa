/*
 * Holds app-wide static settings: storage directory paths built from the external storage root and
 * an app name, plus sizes and a layout flag that other code fills in. initPaths must run before
 * the directory fields are read, because they stay null until it does.
 */
package com.nd.photoframes.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import com.caldador.common.io.FileUtils;

public class AppConfig {
  
  public static String baseDir;
  
  public static String thumbsDir;
  
  public static String framesDir;
  
  public static String tempDir;
			  
  public static String framesFilePath;
  
  public static int unitSize;
  
  public static int canvasWidth;
  
  public static int canvasHeight;
  
  public static int screenWidth;
  
  public static int screenHeight;
  
  public static boolean useTabletLayout = false;

  
	/**
	 * For appName "loveframes", baseDir becomes <root>/data/photoframes/loveframes/, while tempDir
	 * sits directly under the storage root whatever appName is; all three directories are created
	 * on every call.
	 */
	public static void initPaths (String appName) {
		String root = Environment.getExternalStorageDirectory().getPath();
		baseDir = root + "/data/photoframes/" + appName + "/";		
		thumbsDir = baseDir + "/thumbs/";		
		framesDir = baseDir + "/frames/";		
		tempDir = root + "/temp/";
						
		FileUtils.makeDirs(thumbsDir);
		FileUtils.makeDirs(framesDir);
		FileUtils.makeDirs(tempDir);
	}
  
  public static boolean isPortrait (Context ctx) {
	  return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }
  
  
}
