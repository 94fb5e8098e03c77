/*
 * Static helpers for a screen: sharing text, sending email through a chooser, opening a URL,
 * fading a view out and back in, snackbars, tinted toasts and alerts, resource ids looked up by
 * name, reading assets as drawables, text or JSON, and measuring the status bar and display. Most
 * methods read the shared static ctx, so setCtx must run first. share falls back to showToast, so
 * it needs ctx as well as its activity argument. readJsonFile builds on readTextFile, and
 * getDisplaySize picks one of three private readers by SDK level.
 */
package ru.dalnoto.english_words.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.english_words.R;

public class Utility {
    private static final String CLASS_NAME = "UTILITY";

    /**
     * Read by most methods below and null until setCtx runs; one static value is shared by all
     * callers, so each setCtx call replaces it for every method.
     */
    static Context ctx; //for use methods are not in Activity

    @Nullable
    public static Context getCtx() {
        return ctx;
    }

    public static void setCtx(Context context) {
        ctx = context;
    }

    /**
     * Starts the share intent only when some activity can handle it, which avoids
     * ActivityNotFoundException; otherwise it shows an error toast.
     */
    public static void share(Activity activity, @NonNull String title, String subject, @NonNull String text){
        Log.d(CLASS_NAME,"call share title:"+title+" subject:"+subject+" text:"+text);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setChooserTitle(title)
                .setType("text/html")
                .setSubject(subject)
                .setText(text)
                .getIntent();
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            //android.content.ActivityNotFoundException: No Activity found to handle Intent
            Utility.showToast(activity.getString(R.string.msgShareError), activity.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Goes through the system chooser with type message/rfc822 and a single recipient in to;
     * unlike share, no resolve check is made here.
     */
    public static void sendEmail(Activity activity, String to, String subject, String text, String title){
        ShareCompat.IntentBuilder.from(activity)
                .setType("message/rfc822")
                .addEmailTo(to)
                .setSubject(subject)
                .setText(text)
                .setChooserTitle(title)
                .startChooser();
    }

    /**
     * Fades view to transparent over durationUp ms, calls func when that ends, then fades back to
     * opaque over the same time, so durationUp = 250 takes about 500 ms in all.
     */
    public static void fadeAnimationView(final View view, final long durationUp, @Nullable final Runnable func) {
        Log.d(CLASS_NAME,"call fadeAnimationView duration:"+durationUp);
        AlphaAnimation anim1 = fadeAnimation(1.0f, 0.0f, durationUp);
        view.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // func runs at the invisible midpoint, so content changes it makes are not seen
                // while they happen.
                if (func != null)
                    func.run();
                AlphaAnimation anim2 = fadeAnimation(0.0f, 1.0f, durationUp);
                view.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public static void showSnackbar(View view, @NonNull String text, int color) {
        Log.d(CLASS_NAME, "call showSnackbar text:" + text);
        // Exceptions from building or showing the snackbar are only printed, so failures are
        // silent to the caller.
        try{
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(color);
            snackbar.setAction("Action", null).show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(@NonNull String text, int color) {
        Log.d(CLASS_NAME, "call showToast text:" + text);

        // The cast requires ctx to be an Activity; any other context throws ClassCastException
        // here.
        Activity activity = (Activity) ctx;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytoast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        txtToastText.setText(text);

        // The colour is multiplied into the layout's background, so the shade seen also depends on
        // that drawable.
        layout.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // Replacing the default view means the text shown is the one set on txtToastText.
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The dialog is created from ctx, which must be able to show windows; cancelable governs back
     * and outside taps, and the one negative button cancels the dialog either way.
     */
    public static void showAlert(String title, @NonNull String text, boolean cancelable) {
        Log.d(CLASS_NAME, "call showAlert title:"+title+" text:"+text);

        //uses androidx.appcompat.app.AlertDialog.Builder
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        adb.setTitle(title)
                .setMessage(text).setCancelable(cancelable)
                .setNegativeButton("\u041e\u041a", (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alertD = adb.create();
        alertD.show();
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is used as the status bar height, which holds only while
        // the bar is drawn above the content.
        int statusBarHeight = rectangle.top;
        Log.d(CLASS_NAME, "call getStatusBarHeight "+statusBarHeight);
        return statusBarHeight;
    }

    private static AlphaAnimation fadeAnimation(float from, float to, long duration) {
        Log.d(CLASS_NAME,"call fadeAnimation startAlpha:"+from+" endAlpha:"+to+" duration:"+duration);
        AlphaAnimation anim1 = new AlphaAnimation(from, to);
        anim1.setDuration(duration);
        // Keeps the final alpha after the animation ends; without it the view would reappear
        // between the fade-out and the fade-in.
        anim1.setFillAfter(true);
        return anim1;
    }

    /**
     * getIdentifier gives 0 for a name with no matching resource, so a result of 0 means not
     * found.
     */
    public static int getResIdByName(String strName) {
        return ctx.getResources().getIdentifier(strName, "id", ctx.getPackageName());
    }

    public static int getLayoutResIdByName(String strName) {
        return ctx.getResources().getIdentifier(strName, "layout", ctx.getPackageName());
    }

    /**
     * The result fits SoundsManager.playFile, which passes a raw id to MediaPlayer.create; 0 means
     * no raw resource has that name.
     */
    public static int getRawResIdByName(String strName) {
        return ctx.getResources().getIdentifier(strName, "raw", ctx.getPackageName());
    }

    public static int getDrawableResourceId(@NonNull String imageName) {
        return ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
    }

    /**
     * null is returned if the asset cannot be opened; the stream is closed either way by
     * try-with-resources.
     */
    public static Drawable getDrawableFromAssets(@NonNull String filename) {
        Drawable result = null;
        try (InputStream ims = ctx.getAssets().open(filename)) {
            // загружаем как Drawable
            result = Drawable.createFromStream(ims, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static Drawable getDrawableByResId(int resId) {
        // Throws Resources.NotFoundException for an id that does not exist, including 0 from a
        // failed name lookup.
        return ctx.getResources().getDrawable(resId);
    }

    public static String readTextFile(String path) {
        Log.d(CLASS_NAME, "call readTextFile filename:" + path);
        // Stays empty when the asset cannot be read, which readJsonFile treats as a missing file;
        // bytes are decoded with the platform default charset.
        String result = "";
        try {
            // открываем поток для чтения
            InputStream is = ctx.getAssets().open(path);
            // запишем содержимое буфера
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // конвертируем байты в строку
            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    public static JSONObject readJsonFile(String filename) {
        Log.d(CLASS_NAME, "call readJsonFile filename:" + filename);
        JSONObject result = null;
        String s = readTextFile(filename);
        // An empty read skips parsing; null is returned for a missing or empty file and for text
        // whose top level is not a JSON object.
        if (!s.isEmpty()) {
            try {
                result = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void openUrl(Activity activity, String url) {
        // Strings beginning with "http://" or "https://" must already be escaped
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * API 17 and above report the whole panel, 13 to 16 only the part without system decorations,
     * so the two paths can give different sizes for the same screen.
     */
    public static Point getDisplaySize(){
        Point point;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //jellybean 4.2 (API 17) + (Includes window decorations statusbar bar/menu bar)
            point = getDisplaySizeMinSdk17();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            //honeycomb 3.2 (API 13) //(Only includes non-decor area)
            point = getDisplaySizeMinSdk13();
        }else{
            //SDK < 13
            point = getDisplaySizeMinSdk1();
        }
        return point;
    }

    private static Point getDisplaySizeMinSdk17(){
        Point point = new Point();
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the status and navigation bar areas.
        display.getRealMetrics(metrics);
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        return point;
    }

    private static Point getDisplaySizeMinSdk13(){
        Point point;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        point = new Point();
        // getSize excludes system decoration areas from the reported size.
        display.getSize(point);
        return point;
    }

    @SuppressWarnings("deprecation")
    private static Point getDisplaySizeMinSdk1(){
        Point point;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        point = new Point();
        // Deprecated width and height getters, reached only below API 13.
        point.x = display.getWidth();
        point.y = display.getHeight();
        return point;
    }
}
