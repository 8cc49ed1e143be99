package com.garlatra.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.AndroidUtil;

/**
 * Custom WebView to listen to scroll events
 */
public class ScrollObservableWebView extends WebView implements View.OnTouchListener {
    private static final int SCROLL_DELAY_FOR_SCROLL_END = 100;
    private static final int SCROLL_BY_SMOOTH_DELAY = 20;
    /**
     * Pixels moved per smooth-scroll tick, recomputed from the text size on every smoothScrollTo
     * call.
     */
    private static int sSmoothScrollStep = 0;

    private OnScrollChangedCallback mOnScrollChangedCallback;
    int mStickyScrollPos;
    private long lastScrollUpdate = -1;
    private int mLastScrollPos = -100;
    private int mScrollToPos = 0;

    boolean isStillTouching = false;
    boolean didScrollPastStickyWhileTouching = false;

    public ScrollObservableWebView(Context context) {
        super(context);
        init();
    }

    public ScrollObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);
    }

    /**
     * Tracks whether a finger is down so scroll handling knows when the user is dragging; the
     * event is still passed on to the view so normal scrolling continues.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isStillTouching = true;
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isStillTouching = false;
        }

        view.onTouchEvent(event);
        return true;
    }

    public void setStickyScrollPos(int stickyScrollPos) {
        mStickyScrollPos = stickyScrollPos;
    }

    /**
     * The first branch runs only when no finger is down and t lies at or above the sticky position
     * or within mStickyScrollPos of the bottom; it pulls the content one pixel back inside that
     * band instead of reporting the scroll.
     */
    @Override
    protected void onScrollChanged(int l, final int t, int oldl, int oldt) {
        // Move the content back out of the sticky title region when the user is not touching //
        if (!isStillTouching && (isStillTouching || (t < mStickyScrollPos || t > (getWebViewContentHeight() - mStickyScrollPos)))) { // Not scrolling or above or below region where WebView won't scroll
            if (!didScrollPastStickyWhileTouching && t <= mStickyScrollPos) {
                smoothScrollTo(mStickyScrollPos + 1, null);
            } else if (!didScrollPastStickyWhileTouching && t >= getWebViewContentHeight() - mStickyScrollPos) {
                smoothScrollTo(getWebViewContentHeight() - mStickyScrollPos - 1, null);
            }
            // Let the WebView handle the rest  //
        } else {
            // Remembers whether the finger was down during the last reported scroll; if it was,
            // the pull back out of the sticky region is skipped.
            didScrollPastStickyWhileTouching = isStillTouching; // Imitate looking for Touch Up or Move //
            super.onScrollChanged(l, t, oldl, oldt);

            // lastScrollUpdate of -1 marks a new scroll: fire onScrollStart and schedule one
            // ScrollStateHandler, which polls until the scroll ends.
            if (mOnScrollChangedCallback != null && (lastScrollUpdate == -1))
                mOnScrollChangedCallback.onScrollStart();
            if (mOnScrollChangedCallback != null)
                mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);

            if (lastScrollUpdate == -1)
                postDelayed(new ScrollStateHandler(), SCROLL_DELAY_FOR_SCROLL_END);

            //Set scroll position and time
            lastScrollUpdate = System.currentTimeMillis();
            mLastScrollPos = t;
        }
    }

    public int getLastScrollPos() {
        return mLastScrollPos;
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Returns the scrollable height calculated from the WebView
     */
    public int getWebViewContentHeight (){
        // Largest vertical scroll offset. Example: content height 1000 at scale 1.5 in a 600-pixel
        // view gives 1500 - 600 = 900.
        return (int)(getContentHeight() * getScale()) - getHeight();
    }

    public void smoothScrollTo(int scrollPos, OnSmoothScrollListener l) {
        sSmoothScrollStep = AndroidUtil.convertDpToPx(getContext(), Settings.getInstance().getTextSize(getContext()));
        mScrollToPos = scrollPos;
        postDelayed(new SmoothScrollHandler(l), SCROLL_BY_SMOOTH_DELAY);
    }

    /**
     * Interface definition for a callback to be invoked every time the scroll position
     * of a observable view changes.
     */
    public interface OnScrollChangedCallback {

        /**
         * Do work e.g. hide views when the scrollview starts to scroll
         */
        void onScrollStart();

        /**
         * Called during scrolling
         * @param l Current horizontal scroll origin.
         * @param t Current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         */
        void onScroll(int l, int t, int oldl, int oldt);

        /**
         * Do work e.g. show views when the scrollview stops scrolling
         * @param lastScrollPos last known scroll position
         */
        void onScrollEnd(int lastScrollPos);
    }

    public interface OnSmoothScrollListener {
        void onScrollComplete(int scrollPos);
    }

    private class SmoothScrollHandler implements Runnable {

        OnSmoothScrollListener mListener;

        public SmoothScrollHandler(OnSmoothScrollListener l) {
            mListener = l;
        }

        @Override
        public void run() {
            // Moves one step toward the target and clamps so it never overshoots. Example: step 24
            // from 0 to 50 gives 24, 48, 50.
            if (mScrollToPos > mLastScrollPos) {
                mLastScrollPos = mLastScrollPos + sSmoothScrollStep;
                if (mLastScrollPos > mScrollToPos) {
                    mLastScrollPos = mScrollToPos;
                }
            } else {
                mLastScrollPos = mLastScrollPos - sSmoothScrollStep;
                if (mLastScrollPos < mScrollToPos) {
                    mLastScrollPos = mScrollToPos;
                }
            }

            scrollTo(0, mLastScrollPos);

            if (mLastScrollPos != mScrollToPos) {
                postDelayed(this, SCROLL_BY_SMOOTH_DELAY);
            } else {
                if (mListener != null) {
                    mListener.onScrollComplete(mLastScrollPos);
                }
            }
        }
    }

    private class ScrollStateHandler implements Runnable {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Ends the scroll only once the finger is up and no update came for over 100 ms,
            // otherwise checks again after 20 ms. Resetting to -1 lets the next scroll fire
            // onScrollStart again.
            if (!isStillTouching && currentTime - lastScrollUpdate > SCROLL_DELAY_FOR_SCROLL_END) {
                lastScrollUpdate = -1;
                // User has stopped scrolling //
                if (mOnScrollChangedCallback != null)
                    mOnScrollChangedCallback.onScrollEnd(mLastScrollPos);
            } else {
                postDelayed(this, SCROLL_BY_SMOOTH_DELAY);
            }
        }


    }
}
