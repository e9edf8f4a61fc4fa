/*
 * Groups activity helpers: launch counting with a rate prompt, a background version check that can
 * warn or notify, image pick, capture and crop intents, store-page openers and screen tests. The
 * rate prompts keep their state in the default shared preferences under NUMOFLAUNCH and RATE_IT,
 * so the counting calls and the showing calls share those keys across launches. Most helpers cast
 * the Context to Activity and so expect an activity. The update checks do their network work on a
 * new thread and hand any UI back through runOnUiThread.
 */
package com.caldador.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.caldador.common.R;
import com.caldador.common.dialog.DialogHelper;
import com.caldador.common.net.NetworkUtils;

import java.net.URLEncoder;

public class AppUtils {
    public static final String cageVersionUrl = "https://version-service-two.example/_aif?apikey=YOUR_API_KEY&function=getVersion&package=";
    public static final String comicsVersionUrl = "http://version-service-one.example/_aif?apikey=YOUR_API_KEY&function=getVersion&package=";

    /**
     * Call with forceShow false to count a launch (the result is then false). Call with forceShow
     * true to show the prompt once more than one launch is counted and the user has not yet chosen
     * to rate. For example, two counting calls leave NUMOFLAUNCH at 2, so a forced call shows the
     * dialog. The result is true only when the dialog was shown, not when the user rated.
     */
    public static boolean showRateDialogIfDue(final Activity a, boolean forceShow, int msgId) {
        boolean shown = false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        if (!forceShow) {
            prefs.edit().putInt("NUMOFLAUNCH", prefs.getInt("NUMOFLAUNCH", 0) + 1).commit();
        } else {
            int numOfLaunch = prefs.getInt("NUMOFLAUNCH", 0);
            if (prefs.getInt("RATE_IT", 0) == 0 && numOfLaunch > 1) {
                DialogHelper.showAlertWithLabels(a, a.getResources().getString(msgId), "Rate it!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlayStore(a, a.getPackageName());
                        // Setting RATE_IT to 1 stops every later forced call from showing the
                        // prompt.
                        prefs.edit().putInt("RATE_IT", 1).commit();
                    }
                }, "Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting the count means at least two more counting calls must happen
                        // before the prompt can return.
                        prefs.edit().putInt("NUMOFLAUNCH", 0).commit();
                    }
                });
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Same counting and prompting rules as showRateDialogIfDue, but "Rate it!" opens the Amazon
     * store page, and the method returns nothing.
     */
    public static void promptRateApp(final Activity a, boolean forceShow, int msgId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        if (!forceShow) {
            prefs.edit().putInt("NUMOFLAUNCH", prefs.getInt("NUMOFLAUNCH", 0) + 1).commit();
        } else {
            int numOfLaunch = prefs.getInt("NUMOFLAUNCH", 0);
            if (prefs.getInt("RATE_IT", 0) == 0 && numOfLaunch > 1) {
                DialogHelper.showAlertWithLabels(a, a.getResources().getString(msgId), "Rate it!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openAmazonStore(a, a.getPackageName());
                        prefs.edit().putInt("RATE_IT", 1).commit();
                    }
                }, "Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("NUMOFLAUNCH", 0).commit();
                    }
                });
            }
        }
    }

    // The server answers with the latest version code; zero or less marks a pirated copy.
    public static void checkUpdateAndNotify(final Context context) {
        // The version request runs off the UI thread because it is a blocking HTTP call. Each
        // failure is caught below and only printed: a missing package entry, a non-numeric reply
        // (NumberFormatException), or a context that is not an Activity.
        new Thread(new Runnable() {
            public void run() {
                String pkg = context.getPackageName();
                try {
                    int currentVersion = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
                    // Only the model is URL-encoded, because device names often contain spaces;
                    // the base matches cageVersionUrl.
                    String url = "https://version-service-two.example/_aif?apikey=YOUR_API_KEY&function=getVersion&package=" + pkg + "&versionName=" + context.getPackageManager().getPackageInfo(pkg, 0).versionName + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                    String jsonResult = NetworkUtils.httpGet(url);
                    // A null or empty reply ends the check silently, with no dialog and no
                    // notification.
                    if (jsonResult != null && !"".equals(jsonResult)) {
                        int remoteVersion = Integer.parseInt(jsonResult);
                        if (remoteVersion <= 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog's only button finishes the activity, and the null
                                    // second label leaves it without a second button.
                                    DialogHelper.showAlertWithLabels(context, context.getResources().getString(R.string.pirated_msg), "OK", new DialogInterface.OnClickListener() {
                                        @Override // android.content.DialogInterface.OnClickListener
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            ((Activity) context).finish();
                                        }
                                    }, null, null);
                                }
                            });
                        } else if (currentVersion < remoteVersion) {
                            // The strings are read here on the background thread, and the final
                            // copies are captured by the runnable posted next.
                            final String appName = context.getResources().getString(R.string.app_name);
                            final String msg = context.getResources().getString(R.string.update_msg);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                                    // Tapping the notification opens the app's store details page
                                    // through a market URI.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkg)), 0);
                                    String title = "An update for " + appName + " is available!";
                                    long when = System.currentTimeMillis();
                                    Notification notification = new Notification(R.drawable.playicon, title, when);
                                    notification.setLatestEventInfo(context, title, msg, contentIntent);
                                    notification.flags |= 16;
                                    // The fixed notification id means a later update notice
                                    // replaces this one rather than stacking.
                                    notificationManager.notify(970970, notification);
                                }
                            });
                        }
                    }
                } catch (Exception arg2) {
                    arg2.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as checkUpdateAndNotify, against the base held in comicsVersionUrl. It also logs
     * the full request URL. For example, with an installed versionCode of 12, a reply of 13 posts
     * the notification, 12 does nothing and 0 shows the pirated message.
     */
    public static void checkUpdateAndNotifyAlt(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                String pkg = context.getPackageName();
                try {
                    int currentVersion = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
                    String url = "http://version-service-one.example/_aif?apikey=YOUR_API_KEY&function=getVersion&package=" + pkg + "&versionName=" + context.getPackageManager().getPackageInfo(pkg, 0).versionName + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                    Log.d("url", url);
                    String jsonResult = NetworkUtils.httpGet(url);
                    if (jsonResult != null && !"".equals(jsonResult)) {
                        int remoteVersion = Integer.parseInt(jsonResult);
                        if (remoteVersion <= 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogHelper.showAlertWithLabels(context, context.getResources().getString(R.string.pirated_msg), "OK", new DialogInterface.OnClickListener() {
                                        @Override // android.content.DialogInterface.OnClickListener
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            ((Activity) context).finish();
                                        }
                                    }, null, null);
                                }
                            });
                        } else if (currentVersion < remoteVersion) {
                            final String appName = context.getResources().getString(R.string.app_name);
                            final String msg = context.getResources().getString(R.string.update_msg);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkg)), 0);
                                    String title = "An update for " + appName + " is available!";
                                    long when = System.currentTimeMillis();
                                    Notification notification = new Notification(R.drawable.playicon, title, when);
                                    notification.setLatestEventInfo(context, title, msg, contentIntent);
                                    notification.flags |= 16;
                                    notificationManager.notify(970970, notification);
                                }
                            });
                        }
                    }
                } catch (Exception arg2) {
                    arg2.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint({"InlinedApi"})
    public static void pickImage(Activity a, Uri imageUri, boolean isCrop, int request) {
        // Before KitKat, GET_CONTENT goes through a chooser and asks the picker to write the
        // result to imageUri. The crop extras are requests that the receiving app may ignore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            if (isCrop) {
                i.putExtra("crop", "true");
                i.putExtra("noFaceDetection", true);
            }
            i.putExtra("output", imageUri);
            i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            i.putExtra("return-data", false);
            i.setDataAndType(imageUri, "image/*");
            a.startActivityForResult(Intent.createChooser(i, "Complete action using"), request);
            return;
        }
        // From KitKat on, OPEN_DOCUMENT passes no output URI, so the picked image comes back as
        // the result intent's data instead of in imageUri.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        if (isCrop) {
            i.putExtra("crop", "true");
            i.putExtra("noFaceDetection", true);
        }
        a.startActivityForResult(i, request);
    }

    /**
     * The camera writes the full image to imageUri, and return-data false asks for no bitmap in
     * the result intent.
     */
    public static void captureImage(Activity a, Uri imageUri, int request) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("output", imageUri);
        i.putExtra("return-data", false);
        a.startActivityForResult(Intent.createChooser(i, "Complete action using"), request);
    }

    /**
     * True means only that the crop activity was started. For example, when no app handles the
     * crop action, startActivityForResult throws and the result is false, so the caller can fall
     * back. It says nothing about whether the crop succeeded.
     */
    public static boolean cropImage(Activity a, Uri source, Uri dest, int request) {
        boolean cropIntentAccepted;
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("output", dest);
            a.startActivityForResult(intent, request);
            cropIntentAccepted = true;
        } catch (Exception e) {
            e.printStackTrace();
            cropIntentAccepted = false;
        }
        return cropIntentAccepted;
    }

    /**
     * Posting to the UI thread lets background code call this. With no app for market URIs, a
     * toast is shown instead of a crash.
     */
    public static void openPlayStore(final Activity activity, final String appPackageName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(activity, "Error: Unable to open Google Play!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The page is opened through an http URI, so a browser can handle it when no store app is
     * installed.
     */
    public static void openAmazonStore(final Activity activity, final String appPackageName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(activity, "Error: Unable to open Amazon Store!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static boolean isLargeScreen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("isLargeScreen", "Screen Density: " + dm.densityDpi);
        // The pixel diagonal divided by densityDpi gives inches, rounded to a whole number. For
        // example, 1200x1920 at 240 dpi gives about 2264 px, or 9.4, rounded to 9 (large).
        // 1080x1920 at 480 dpi gives about 2203 px, or 4.6, rounded to 5 (not large). Because of
        // the rounding, a 5.5-inch screen already counts as 6.
        double diagLength = Math.sqrt((dm.widthPixels * dm.widthPixels) + (dm.heightPixels * dm.heightPixels));
        double screenInches = Math.round(diagLength / dm.densityDpi);
        Log.d("isLargeScreen", "Screen Size (inch): " + screenInches);
        if (screenInches >= 6.0d) {
            return true;
        }
        return false;
    }

    public static boolean isHighResPhone(Context context) {
        int smallestWidth;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Using the smaller side makes the result independent of orientation:
        // 1080x1920 passes and 720x1280 does not.
        if (dm.widthPixels > dm.heightPixels) {
            smallestWidth = dm.heightPixels;
        } else {
            smallestWidth = dm.widthPixels;
        }
        Log.d("isHighResPhone", "screen smallest width: " + smallestWidth);
        return smallestWidth >= 1080;
    }

    /**
     * Reads the current configuration, so the answer follows the orientation at the time of the
     * call.
     */
    public static boolean isPortrait(Context context) {
        // Landscape and undefined return false.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }
}
