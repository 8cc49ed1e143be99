/*
 * Two static loaders turn a name into a Drawable: getDrawable looks up a packaged resource by name
 * and getAssetsImage decodes a file from the assets folder. Each returns null for a null name or
 * one that is not found, and getAssetsImage also returns null for an empty path or an IOException.
 */
package com.garlatra.handlers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlatra.helpers.utility.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;

public class ImageHandler {
    public static Drawable getDrawable(Context context, String aDrawableName) {
        Drawable retVal = null;
        if (aDrawableName != null) {
            // Resource names carry no extension, so "icon.png" is looked up as "icon"; other
            // extensions pass through unchanged.
            if (aDrawableName.endsWith(".png"))
                aDrawableName = aDrawableName.substring(0, aDrawableName.lastIndexOf('.'));

            int id = AndroidUtil.getDrawableResId(aDrawableName);
            // Resource id 0 is never valid, so it means no match and the result stays null.
            if(id != 0)
                retVal = context.getResources().getDrawable(id);
        }
        return retVal;
    }


    public static Drawable getAssetsImage(Context context, String aPathName) {
        Drawable result = null;
        if(aPathName != null && !aPathName.equals("")) {
            InputStream istr = null;
            try {
                istr = context.getAssets().open(aPathName);
                // Drawable.createFromStream gives null rather than throwing when the data cannot
                // be decoded.
                result = Drawable.createFromStream(istr, null);
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
