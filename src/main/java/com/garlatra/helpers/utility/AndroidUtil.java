/*
 * Collects stateless static helpers that work from an Android context: pixel and screen measures,
 * resource ids looked up by name through reflection on the R classes, bitmaps from drawables and
 * assets, a cache writer, device checks, keyboard control and height animations. The expand and
 * collapse variants all funnel into animateHeight, which changes the view's layout height frame by
 * frame and sets its visibility at the end. Resource names map to ids through getResId, which
 * GarlatraUtil also uses for strings.
 */
package com.garlatra.helpers.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlatra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Android helpers: sizes, resources looked up by name, assets, sharing, the keyboard and
 * height animations.
 */
public class AndroidUtil {

    /**
     * Length of every expand and collapse animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    // ///////////////////////////////////////
    // SIZES
    // ///////////////////////////////////////

    public static float getDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel, for example 60 dp at density 3 gives 180.
     */
    public static int convertDpToPx(Context context, float dp) {
        return Math.round(dp * getDensityScale(context));
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the point in place, with x as the width and y as the height in pixels.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The screen size with the status bar and action bar heights taken off its height.
     */
    public static Point getScreenSizeMinusStatusBarAndActionBar(Context context) {
        Point size = getScreenSize(context);
        int statusBarHeight = 0;
        // The system status bar dimension is found by name; getIdentifier gives 0 when the
        // platform has none, and then nothing is taken off for it.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        // For example, a 1920 px tall screen with a 72 px status bar and a 168 px action bar gives
        // 1680.
        size.y -= statusBarHeight + getActionBarHeight(context);
        return size;
    }

    /**
     * The theme's action bar height in pixels, or 0 when the theme sets none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme does not define the attribute; otherwise
        // the packed dimension is converted to pixels with the current display metrics.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The height the text view needs for its current text and font at the screen's width.
     */
    public static int getHeightOfFontTextView(Context context, TextView textView) {
        // AT_MOST the screen width lets the text wrap as it would across the full width, while the
        // unspecified height lets it grow to fit every line.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenSize(context).x, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        return textView.getMeasuredHeight();
    }

    // ///////////////////////////////////////
    // RESOURCES AND ASSETS
    // ///////////////////////////////////////

    /**
     * The id of the drawable with this name, or 0 when there is none.
     */
    public static int getDrawableResId(String name) {
        return getResId(R.drawable.class, name);
    }

    /**
     * The id of the view id with this name, or 0 when there is none.
     */
    public static int getIdResId(String name) {
        return getResId(R.id.class, name);
    }

    /**
     * Reads the public static int field called name from an R class by reflection. Any failure,
     * such as a missing field, gives 0, the value callers treat as not found.
     */
    static int getResId(Class<?> resClass, String name) {
        if (name == null) {
            return 0;
        }
        try {
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable that already holds a bitmap returns it directly; any other drawable is
        // drawn onto a new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and a bitmap needs at least 1 by 1, so
        // such drawables render at 1 px.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing; otherwise the drawable draws into an empty
        // rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable with this resource name as a bitmap, or null when there is no such drawable.
     */
    public static Bitmap drawableToBitmap(Context context, String drawableName) {
        int id = getDrawableResId(drawableName);
        // An unknown name gives id 0 and so null, without touching the resources.
        return id == 0 ? null : drawableToBitmap(context.getResources().getDrawable(id));
    }

    /**
     * Decodes an image from the assets, or returns null when it can't be read.
     */
    public static Bitmap getImageFromAssets(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed whether decoding succeeded or not, and a failure to close is
            // ignored.
            if (is != null) {
                try { is.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Decodes the image at path, or at fallbackPath (the regional variant) when the first can't be
     * read.
     */
    public static Bitmap getImageFromAssets(Context context, String path, String fallbackPath) {
        Bitmap bitmap = getImageFromAssets(context, path);
        // The fallback is read only when the first path gave null, which also covers data that
        // decodeStream could not decode.
        return bitmap != null ? bitmap : getImageFromAssets(context, fallbackPath);
    }

    public static boolean assetsContainsFile(Context context, String directory, String fileName) throws IOException {
        String[] files = context.getAssets().list(directory);
        // Matches the exact name among the directory's direct entries, without searching
        // subdirectories.
        return files != null && Arrays.asList(files).contains(fileName);
    }

    /**
     * Writes the bitmap to directory/fileName under the external cache (the internal cache when
     * there is none) and returns its path, or null when writing fails.
     */
    public static String saveImageToExternalCache(Context context, String directory, String fileName, Bitmap bitmap,
                                                  Bitmap.CompressFormat format, int quality) {
        // Falls back to the internal cache when getExternalCacheDir returns null, as it does when
        // external storage is unavailable.
        File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cacheDir, directory);
        // Missing directories are created first, and an existing one is left as it is.
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            // The absolute path is returned once the stream is flushed; an existing file with that
            // name is overwritten.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }
    }

    // ///////////////////////////////////////
    // DEVICE AND APP
    // ///////////////////////////////////////

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string rather than null.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected is false while a network is still only connecting.
        return info != null && info.isConnected();
    }

    /**
     * BlackBerry 10 runs Android apps on QNX, which its runtime reports as the OS name.
     */
    public static boolean isBlackBerry10Device() {
        // The empty default makes the check false when the property is unset, and lowercasing with
        // a fixed locale keeps the match independent of the device language.
        return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ENGLISH).contains("qnx");
    }

    /**
     * A send intent with subject and text, plus the file at uri as an image attachment when uri
     * is not null.
     */
    public static Intent createShareIntent(String subject, String body, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (uri != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    // ///////////////////////////////////////
    // KEYBOARD
    // ///////////////////////////////////////

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; because this is a
        // toggle, it hides a keyboard that is already shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the keyboard shown for the window of view. A null view does nothing.
     */
    public static void hideKeyBoard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding works through the window token, so any view in the window that shows the
            // keyboard will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ///////////////////////////////////////
    // VIEWS AND ANIMATIONS
    // ///////////////////////////////////////

    public static void supportSetAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void supportRemoveOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void expand(View view, int toHeight) {
        expand(view, toHeight, null);
    }

    /**
     * Shows the view and animates its height from its current height (0 when it is hidden) to
     * toHeight.
     */
    public static void expand(View view, int toHeight, Animation.AnimationListener listener) {
        // A view that is not VISIBLE starts from 0 rather than from a height left over from before
        // it was hidden.
        int fromHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, fromHeight, toHeight, listener);
    }

    public static void collapse(View view) {
        collapse(view, 0, null);
    }

    public static void collapse(View view, Animation.AnimationListener listener) {
        collapse(view, 0, listener);
    }

    /**
     * Animates the view's height down to toHeight; a view collapsed to 0 ends up GONE.
     */
    public static void collapse(View view, int toHeight, Animation.AnimationListener listener) {
        // Collapsing to a height above 0 leaves the view VISIBLE at that height.
        animateHeight(view, view.getHeight(), toHeight, listener);
    }

    private static void animateHeight(final View view, final int fromHeight, final int toHeight,
                                      Animation.AnimationListener listener) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params there is no height to animate, so only the final visibility is set
        // and the listener is not called.
        if (params == null) {
            view.setVisibility(toHeight == 0 ? View.GONE : View.VISIBLE);
            return;
        }
        // The start height is applied before the animation begins, so the first frame does not
        // jump from the view's old size.
        params.height = fromHeight;
        view.requestLayout();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height moves linearly: going from 0 to 200, an interpolatedTime of 0.5 gives
                // 100, and the cast truncates toward zero.
                params.height = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
                // GONE is set only on the last frame of a collapse to 0, so the view stays visible
                // while it shrinks.
                if (interpolatedTime == 1 && toHeight == 0) {
                    view.setVisibility(View.GONE);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        if (!view.isShown()) {
            // A view that is not on screen is never drawn, so its animation would not run: the
            // end state is applied at once.
            params.height = toHeight;
            view.setVisibility(toHeight == 0 ? View.GONE : View.VISIBLE);
            // The listener still gets its start and end callbacks, back to back, so callers see
            // the same sequence as after a real animation.
            if (listener != null) {
                listener.onAnimationStart(animation);
                listener.onAnimationEnd(animation);
            }
            return;
        }
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
