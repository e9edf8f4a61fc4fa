/*
 * Holds the frames data file name, the frames folder name and the app name that the screens read.
 */
package com.renlatra.valentineframes;

public class AppConstants {
    public static final String FRAMES_DATA_FILE = "frames1.dat";
    public static final String FRAMES_DIR = "vframes";
    public static final String APP_NAME = "ValentineFrames";
}
