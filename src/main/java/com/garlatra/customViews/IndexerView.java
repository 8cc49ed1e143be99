/*
 * Draws a vertical column of index labels, thinned to fit the view, and turns touches on it into
 * index events for a listener. onDraw sizes square rows from the view width and forces an odd row
 * count. It picks the labels through actualDisplayedIndexStrings and stores mHeightOneIndexInBar,
 * which getVerseFromEventPosition divides by, so touches map correctly only after a draw with text
 * set. A touch reports onTouchBegin plus a first index on down, further indexes when the mapped
 * value changes on move, and onTouchEnd on up or cancel.
 */
package com.garlatra.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garlatra.helpers.utility.AndroidUtil;

import java.util.ArrayList;

/**
 * Vertical index bar. A touch's Y position is mapped to a 1-based position in the full
 * mTextToDisplay array (the verse number of the entry there) and reported to the listener.
 */
public class IndexerView extends LinearLayout implements View.OnTouchListener {
    /**
     * White text at 14dp in a bold font loaded from assets; getTextBounds on this paint centres
     * each label.
     */
    Paint mPaint;
    Rect mRect;
    OnIndexSelectedListener mOnIndexSelectedListener;
    /**
     * Height of one entry of the full mTextToDisplay array, not of one drawn row; set only in
     * onDraw.
     */
    float mHeightOneIndexInBar;
    /**
     * -1 means no touch in progress; a down event only selects when it is negative.
     */
    int mCurrentSelectedVerse;
    /**
     * Full label list; while null nothing is drawn and onDraw leaves mHeightOneIndexInBar
     * unchanged.
     */
    String[] mTextToDisplay;

    public IndexerView(Context context) {
        super(context);
        mTextToDisplay = null;
        mCurrentSelectedVerse = -1;
        init();
    }

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentSelectedVerse = -1;
        mTextToDisplay = null;
        init();
    }

    public IndexerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCurrentSelectedVerse = -1;
        mTextToDisplay = null;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        mPaint.setTextSize(AndroidUtil.convertDpToPx(getContext(), 14));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf"));
        mRect = new Rect();
        // The view listens to its own touches, so onTouch below drives the listener.
        setOnTouchListener(this);
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        mOnIndexSelectedListener = listener;
    }

    public interface OnIndexSelectedListener {
        public void onTouchBegin();

        public void onIndexValueSelected(int index);

        public void onTouchEnd();
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        boolean consume = false;

        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            float y = me.getY();
            if (mCurrentSelectedVerse < 0) {
                mCurrentSelectedVerse = getVerseFromEventPosition(y);
                if (mOnIndexSelectedListener != null) {
                    mOnIndexSelectedListener.onTouchBegin();
                    mOnIndexSelectedListener.onIndexValueSelected(mCurrentSelectedVerse);
                }
            }
            // Consuming the down event keeps the following move and up events coming to this
            // listener.
            consume = true;
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            float y = me.getY();
            int actualVerse = getVerseFromEventPosition(y);
            // Reported only when the index changes. It is not clamped, so dragging past the bottom
            // can give values past mTextToDisplay.length.
            if (mCurrentSelectedVerse != actualVerse) {
                mCurrentSelectedVerse = actualVerse;
                if (mOnIndexSelectedListener != null)
                    mOnIndexSelectedListener.onIndexValueSelected(mCurrentSelectedVerse);
                Log.i("IndexerView.onTouch", "Event Y: " + y + " verse: " + actualVerse);
            }
            consume = true;
        } else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel reset the selection but return false, since consume stays false on
            // this branch.
            mCurrentSelectedVerse = -1;
            if (mOnIndexSelectedListener != null)
                mOnIndexSelectedListener.onTouchEnd();
        }

        return consume;
    }

    private int getVerseFromEventPosition(float y) {
        // Example: height 600 with 30 entries gives 20 px per entry; y = 45 gives (int)2.25 + 1 =
        // 3.
        return (int)(y / mHeightOneIndexInBar) + 1;
    }

    /**
     * invalidate triggers onDraw, which recomputes the labels and the per-entry height for touch
     * mapping.
     */
    public void setTextToDisplay(String[] textToDisplay) {
        mTextToDisplay = textToDisplay;
        invalidate();
        requestLayout();
    }

    /**
     * With fewer rows than labels, it walks the labels in steps of length/rows. Odd rows get "*",
     * even rows the label at the rounded position, and the last row is forced to the last label.
     * Example: 30 labels, 7 rows, step about 4.29, positions round to 0,4,9,13,17,21,26. The rows
     * are label 0, *, label 9, *, label 17, *, and label 29 instead of 26. Otherwise the array is
     * returned unchanged.
     */
    private String [] actualDisplayedIndexStrings(String[] possibleDisplayValues, int numberOfFieldsOnScreen, int viewHeight) {

        String [] actualDisplayValues;
        if (numberOfFieldsOnScreen < possibleDisplayValues.length) {
            float stepFloat = ((float)possibleDisplayValues.length) / numberOfFieldsOnScreen;
            float indexValue = 0.0f;
            ArrayList<String> actualDisplayValuesArray = new ArrayList<String>();
            for (int nField = 0; nField < numberOfFieldsOnScreen; ++nField) {
                int index = Math.round(indexValue);
                String textValue;
                if ( nField % 2 == 1) {
                    textValue = "*";
                } else {
                    // A rounded position past the end falls back to the last label instead of
                    // indexing out of range.
                    if (index < possibleDisplayValues.length) {
                        if ( (nField + 1) == numberOfFieldsOnScreen && index != (numberOfFieldsOnScreen - 1) ) {
                            textValue = possibleDisplayValues[possibleDisplayValues.length - 1];
                        }
                        else
                            textValue = possibleDisplayValues[index];
                    } else {
                        textValue = possibleDisplayValues[possibleDisplayValues.length - 1];
                    }
                }
                actualDisplayValuesArray.add(textValue);
                indexValue += stepFloat;
            }
            actualDisplayValues = actualDisplayValuesArray.toArray(new String[0]);
        } else {
            actualDisplayValues = possibleDisplayValues;
        }
        return actualDisplayValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTextToDisplay != null) {
            // Rows are as tall as the view is wide, so labels sit in square cells.
            int rowHeight = getWidth();
            int viewHeight = getHeight();
            int numberOfFieldsOnScreen = viewHeight / rowHeight;
            // Example: width 40, height 640 gives 16 rows, cut to 15, so the label/"*" pattern
            // starts and ends on a label.
            if (numberOfFieldsOnScreen % 2 == 0)
                --numberOfFieldsOnScreen;
            String [] actualDisplayValues = actualDisplayedIndexStrings(mTextToDisplay, numberOfFieldsOnScreen, viewHeight);
            int displayLength = actualDisplayValues.length;
            // The cells share the full height, so startIndexY below is the leftover centring
            // space, which truncates to 0 here.
            float elementTextContainerHeight = viewHeight / (float)displayLength;

            int startIndexY = (int)((viewHeight - (displayLength*elementTextContainerHeight)) / 2.0f);

            // Based on the full list, not the thinned one, so touch positions reach every entry
            // even when labels are skipped.
            mHeightOneIndexInBar = (float)viewHeight / (float)mTextToDisplay.length;
            for (int n = 0; n < displayLength; ++n) {
                String c = actualDisplayValues[n];
                mPaint.getTextBounds(c, 0, c.length(), mRect);
                int textX = (int)((getWidth() - (mRect.right - mRect.left)) / 2.0f);
                // Each label is centred horizontally from its measured bounds, with its baseline
                // at the middle of its cell.
                canvas.drawText(c, textX, elementTextContainerHeight / 2.0f + (startIndexY * 2) + (n * elementTextContainerHeight), mPaint);
            }
        }
        super.onDraw(canvas);
    }

}
