/*
 * A TextView for titles whose size and typeface follow the app settings, using the language's bold
 * font as its default. Every constructor calls init, which reads size adjustment, multiplier,
 * follow-setting flag and font file from the FontTextSizeView attributes. The bold font is chosen
 * when no font is given or the language code is "hi" or "ta". refresh then applies size and
 * typeface, and can be called again after the settings change.
 */
package com.garlatra.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;

public class FontTextSizeTitleTextView extends TextView {

    float mTextSizeAdjustment=0.0f;
    float mTextSizeMultiplier=1.0f;
    String mTypefaceString="";
    boolean mIsAffectedByTextSize = true;

    public FontTextSizeTitleTextView(Context context) {
        super(context);
        init(null);
    }

    public FontTextSizeTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontTextSizeTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void setTextSize(float size){
        // Every requested size is shifted by the adjustment, including refresh's computed one.
        super.setTextSize(size + mTextSizeAdjustment);
    }

    public void refresh(){
        if(mIsAffectedByTextSize) {
            // Truncating cast: setting 15 times multiplier 1.5 is 22.5, passed as 22, then shown
            // as 24 with adjustment 2.
            setTextSize((int)(mTextSizeMultiplier * Settings.getInstance().getTextSize(getContext())));
        }
        // The typeface file is looked up under assets/fonts and rebuilt on each refresh.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + mTypefaceString));
    }

    private void init(AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextSizeView, 0, 0);

            try {
                mTextSizeAdjustment = a.getFloat(R.styleable.FontTextSizeView_textSizeAdjustment, 0.0f);
                mTextSizeMultiplier = a.getFloat(R.styleable.FontTextSizeView_textSizeMultiplier, 1.0f);
                mIsAffectedByTextSize = a.getBoolean(R.styleable.FontTextSizeView_isAffectedByTextSize, true);
                mTypefaceString = a.getString(R.styleable.FontTextSizeView_font);

                // Unlike the other font views, the fallback here is the bold font; "hi" and "ta"
                // always get it regardless of the attribute.
                if (mTypefaceString == null || mTypefaceString.equals("") || Settings.getInstance().getCurrentLangCode().equals("hi") || Settings.getInstance().getCurrentLangCode().equals("ta")) {
                    mTypefaceString = Settings.getInstance().currentLangBoldFont();
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                a.recycle();
            }
        } else {
            mTypefaceString = Settings.getInstance().currentLangBoldFont();
        }

        // Runs for every constructor. Without attrs the language's font is used and the other
        // field defaults stay in place.
        refresh();
    }
}
