/*
 * Hosts an inflated layout that shows a picture, a title and a verse, and can draw itself into a
 * bitmap within a maximum size. setLayout must run first, because the fields it binds are assigned
 * nowhere else. Each setter then changes one child and asks for a redraw and a re-measure.
 * renderViewAsImage measures, lays out and draws whatever the children currently hold.
 */
package com.garlatra.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlatra.R;

public class PictureVerseOverlayView extends LinearLayout {
    ImageView mImageView;
    FontTextSizeTitleTextView mTitleText;
    FontTextSizeTextView mUserSelectedVerseText;

    public PictureVerseOverlayView(Context context) {
        super(context);
        init();
    }

    public PictureVerseOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PictureVerseOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Inflates the given layout as children of this view and binds the three fields by ID, so the
     * layout must supply views of these types under these IDs.
     */
    public void setLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
        mImageView = (ImageView) findViewById(R.id.picture_verse_img_user_selected);
        mTitleText = (FontTextSizeTitleTextView) findViewById(R.id.picture_title_text);
        mUserSelectedVerseText = (FontTextSizeTextView) findViewById(R.id.picture_verse_text);
    }

    /**
     * Each setter also requests layout, not just a redraw, because new content can change the
     * measured size.
     */
    public void setImage(Bitmap bmp) {
        mImageView.setImageBitmap(bmp);
        invalidate();
        requestLayout();
    }

    public void setImage(int resId) {
        mImageView.setImageResource(resId);
        invalidate();
        requestLayout();
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
        invalidate();
        requestLayout();
    }

    public void setVerseText(String text) {
        mUserSelectedVerseText.setText(text);
        invalidate();
        requestLayout();
    }

    public Bitmap renderViewAsImage(int maxHeight, int maxWidth) {
        // Used to set size for objects derived from View that are not yet drawn
        Bitmap bmp;
        Canvas canvas;
        // A view that was never measured has no size yet, so it is measured with unconstrained
        // specs to get its natural size and laid out at the origin. A measured view keeps its
        // current bounds.
        if (getMeasuredHeight() <= 0) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp);
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        } else {
            bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp);
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
        draw(canvas);
        // Height is capped first and width scaled by the same ratio. For example, 1000x2000 with
        // maxHeight 1000 becomes 500x1000, and a later maxWidth of 400 turns that into 400x800.
        if (bmp.getHeight() > maxHeight)
            bmp = Bitmap.createScaledBitmap(bmp, (int) (maxHeight * ((float) bmp.getWidth() / bmp.getHeight())), maxHeight, true);

        if (bmp.getWidth() > maxWidth)
            bmp = Bitmap.createScaledBitmap(bmp, maxWidth, (int) (maxWidth * ((float) bmp.getHeight() / bmp.getWidth())), true);

        return bmp;
    }
}
