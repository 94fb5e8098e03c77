/*
 * Static helpers for a screen: fading a view out and back in, snackbars, tinted toasts and alert
 * dialogs, resource ids looked up by name, reading asset files as drawables, text or JSON, and
 * measuring the status bar and display. Everything except fadeAnimationView, showSnackbar and
 * getStatusBarHeight reads the shared static ctx, so setCtx must run before those calls.
 * readJsonFile builds on readTextFile. getDisplaySize picks one of three private readers by SDK
 * level.
 */
package ru.dalnoto.english_words.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.english_words.R;

public class Utility {
    private static final String CLASS_NAME = "UTILITY";

    /**
     * Shared by every static method here and null until setCtx runs; one field serves all callers,
     * so the latest setCtx call wins.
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
     * Fades view from opaque to transparent over durationUp ms, runs func once the fade-out ends,
     * then fades back in over the same time, so durationUp = 300 gives about 600 ms in all.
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
                // func runs while the view is fully transparent, so changes it makes to the view's
                // content happen out of sight.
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
        // Any failure, such as Snackbar.make finding no suitable parent for view, is only printed,
        // so the caller gets no signal that nothing was shown.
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

        // ctx must be an Activity here, or this cast throws ClassCastException; a plain
        // application context will not do.
        Activity activity = (Activity) ctx;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytoast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        txtToastText.setText(text);

        // MULTIPLY combines color with the layout's existing background, so the result also
        // depends on that drawable's own colours.
        layout.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // setView replaces the toast's default view, so the visible text comes from txtToastText.
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Builds the dialog on ctx, so setCtx must hold a context that can show windows; cancelable
     * decides whether back or an outside tap dismisses it, while the single negative button always
     * does.
     */
    public static void showAlert(String title, @NonNull String text, boolean cancelable) {
        Log.d(CLASS_NAME, "call showAlert title:"+title+" text:"+text);

        //uses androidx.appcompat.app.AlertDialog.Builder
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        adb.setTitle(title)
                .setMessage(text).setCancelable(cancelable)
                .setNegativeButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertD = adb.create();
        alertD.show();
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The visible frame's top edge is taken as the bar height; this relies on the bar sitting
        // above the window content.
        int statusBarHeight = rectangle.top;
        Log.d(CLASS_NAME, "call getStatusBarHeight "+statusBarHeight);
        return statusBarHeight;
    }

    private static AlphaAnimation fadeAnimation(float from, float to, long duration) {
        Log.d(CLASS_NAME,"call fadeAnimation startAlpha:"+from+" endAlpha:"+to+" duration:"+duration);
        AlphaAnimation anim1 = new AlphaAnimation(from, to);
        anim1.setDuration(duration);
        // Fill-after keeps the end alpha, so after the fade-out the view stays invisible until the
        // fade-in starts, instead of briefly returning to full opacity.
        anim1.setFillAfter(true);
        return anim1;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers must test
     * for 0 before using the id.
     */
    public static int getResIdByName(String resName) {
        return ctx.getResources().getIdentifier(resName, "id", ctx.getPackageName());
    }

    public static int getLayoutResIdByName(String resName) {
        return ctx.getResources().getIdentifier(resName, "layout", ctx.getPackageName());
    }

    public static int getDrawableResourceId(String resName) {
        return ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
    }

    /**
     * Returns null when the asset cannot be opened; the try-with-resources closes the stream on
     * both paths.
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
        // Throws Resources.NotFoundException for an unknown id, such as the 0 returned by the name
        // lookups on a miss.
        return ctx.getResources().getDrawable(resId);
    }

    public static String readTextFile(String path) {
        Log.d(CLASS_NAME, "call readTextFile filename:" + path);
        // The empty string is returned when the asset cannot be read; the bytes are decoded with
        // the platform default charset.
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
        // Null comes back for an unreadable or empty file and for text that is not a JSON object.
        if (!s.isEmpty()) {
            try {
                result = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * On API 17 and above the full panel size is returned, on 13 to 16 only the area without
     * system decorations, so the same device can report different sizes depending on its API
     * level.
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
        // getRealMetrics counts the status and navigation bars as part of the size.
        display.getRealMetrics(metrics);
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        return point;
    }

    private static Point getDisplaySizeMinSdk13(){
        Point point;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        point = new Point();
        // getSize leaves out system decoration areas such as the navigation bar.
        display.getSize(point);
        return point;
    }

    @SuppressWarnings("deprecation")
    private static Point getDisplaySizeMinSdk1(){
        Point point;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        point = new Point();
        // Deprecated getters used only on devices below API 13.
        point.x = display.getWidth();
        point.y = display.getHeight();
        return point;
    }
}
