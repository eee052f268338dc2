/*
 * Collects app helpers that share state through SharedPreferences. These are a rating prompt gated
 * by a counter and a saved flag, the pic settings that InterstitialAdUtils reads to pick its ad
 * network, and launchers for YouTube videos and playlists. The rating dialog saves its flag only
 * when the user accepts, so declining lets it return at a later count. The pic number is written
 * by setShowPicInfo and read with different defaults by getPicNum and isShowPic.
 */
package com.nordedex.cloud.tv.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import nordedex.cloud.tv.R;

public class NordeDexApiUtils {
    private static final String CLASSNAME = "NordeDexApiUtils";

    public static void goStoreToGiveFiveStar(final Context context, int touchAdCount) {
        // With DISPLAY_AD_THR at 6 the divisor is 28, so counts 0, 28, 56 and so on pass while 27
        // does not.
        boolean showDialog = touchAdCount % (InterstitialAdUtils.DISPLAY_AD_THR + 22) == 0;

        final SharedPreferences sp = context.getSharedPreferences("nordedex", Context.MODE_PRIVATE);
        boolean isBeenToStore = sp.getBoolean("been_to_store_dialog", false);
        Logs.d(CLASSNAME, "goStoreToGiveFiveStar", "showDialog: " + showDialog
                + " isBeenToStore: " + isBeenToStore);

        // Only the OK button sets been_to_store_dialog; cancel leaves it false, so the dialog
        // returns at the next multiple.
        if (showDialog && !isBeenToStore) {

            SweetAlertDialogUtils.popup(context,
                    SweetAlertDialogUtils.INFO,
                    context.getString(R.string.dialog_five_star_title),
                    context.getString(R.string.dialog_five_star_description),
                    context.getString(R.string.dialog_five_star_ok),
                    context.getString(R.string.dialog_five_star_cancel),
                    true,
                    true,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Saved before the store is opened, so the prompt stays off even when
                            // the user backs out of the store.
                            sp.edit().putBoolean("been_to_store_dialog", true).apply();

                            final String packageName = context.getPackageName();
                            Logs.d(CLASSNAME, "settingsFiveStarContainer", "package name: " + packageName);
                            // The market: URI needs an app that handles it; without one,
                            // ActivityNotFoundException switches to the web page for the same
                            // package.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                                context.startActivity(intent);
                            }
                            sDialog.cancel();
                        }
                    },
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    });
        }
    }


    /**
     * Read from a string resource, so the key ships inside the app's resources.
     */
    public static String getYoutubeAPIKey(Context context) {
        return context.getString(R.string.youtube_api_key);
    }


    private static final String PIC_INFO = "pic_info";
    private static final String IS_SHOW_PIC = "is_show_pic";
    private static final String SHOW_PIC_NUM = "show_pic_num";

    public static void setShowPicInfo(Context context, int num) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PIC_INFO, Context.MODE_PRIVATE);
        // Two separate edits, each applied on its own; is_show_pic becomes true for any non-zero
        // num, negatives included.
        sharedPreferences.edit().putBoolean(IS_SHOW_PIC, (num != 0)).apply();
        sharedPreferences.edit().putInt(SHOW_PIC_NUM, num).apply();
    }

    public static int getPicNum(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PIC_INFO, Context.MODE_PRIVATE);
        // Defaults to 100 when never set, which is above
        // InterstitialAdUtils.CHANGE_AD_MODE_TO_APPLOVIN and so selects MAX.
        return sharedPreferences.getInt(SHOW_PIC_NUM, 100);
    }

    public static boolean isShowPic(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PIC_INFO, Context.MODE_PRIVATE);
        // Defaults to 1 here, not 100, and ignores is_show_pic. Example: version code 12 with a
        // stored 15 gives true. A stored 0 always gives false, and an unset value gives false
        // unless the version lookup failed and returned 0.
        int picNum = sharedPreferences.getInt(SHOW_PIC_NUM, 1);
        return picNum > getVersionCode(context);
    }

    private static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Zero when the package lookup fails.
        return versionCode;
    }

    public static void openYoutube(Context context, String videoId){
        // The id is appended as is. With no try block here, a missing handler's
        // ActivityNotFoundException reaches the caller, unlike openYoutubeList.
        final String url = "https://www.youtube.com/watch?v=" + videoId;
        Intent webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        context.startActivity(webIntent);
    }

    public static void openYoutubeList(Context context, String listId){
        // Any failure to start the viewer is printed and ignored, so the caller gets no sign that
        // the page did not open.
        try {
            String url = "http://www.youtube.com/playlist?list=" + listId;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
