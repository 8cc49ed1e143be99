/*
 * Feeds a list of bitmaps to a FancyCoverFlow, showing each in an ImageView sized mWidth by
 * mHeight. The width is either passed in or derived from the first bitmap's aspect ratio and the
 * requested height, and all items share that one size. setHeight and setImages update the size or
 * the list. Both setImages overloads then notify the view so items are rebuilt with the new
 * values.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.garlatra.R;

import java.util.List;

public class CoverFlowAdapter extends FancyCoverFlowAdapter
{
    Context mContext;
    LayoutInflater mInflator;
    List<Bitmap> mImages;
    String mLangCode;
    /**
     * Every constructor overwrites both -1 defaults.
     */
    int mHeight = -1;
    int mWidth = -1;

    public CoverFlowAdapter(Context context, List<Bitmap> images, int height, int width)
    {
        mContext = context;
        mInflator = LayoutInflater.from(context);
        mImages = images;
        mHeight = height;
        mWidth = width;
    }

    /**
     * Width follows the first image's proportions, e.g. a 400x600 bitmap with height 300 gives
     * ratio 0.666 and width 200. With an empty list the width stays 0 from the delegated
     * constructor.
     */
    public CoverFlowAdapter(Context context, List<Bitmap> images, int height)
    {
        this(context, images, height, 0);

        if(images.size() > 0)
        {
            Bitmap image = images.get(0);
            // The cast to double avoids integer division, which would turn a 400/600 ratio into 0.
            double ratio = ((double)image.getWidth())/image.getHeight();
            mWidth = (int)(height * ratio);
        }
    }

    /**
     * Recomputes the width from the first image like the three-argument constructor. If the list
     * is empty the previous width is kept.
     */
    public void setHeight(int height)
    {
        mHeight = height;

        if(mImages.size() > 0)
        {
            Bitmap image = mImages.get(0);
            double ratio = ((double)image.getWidth())/image.getHeight();
            mWidth = (int)(height * ratio);
        }
    }

    public void setImages(List<Bitmap> images, int height)
    {
        mImages = images;
        // The size is updated before notifyDataSetChanged so the rebuilt items use the new height
        // and width.
        setHeight(height);
        notifyDataSetChanged();
    }

    public void setImages(List<Bitmap> images, int height, int width)
    {
        mImages = images;
        mHeight = height;
        mWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    /**
     * Calls Bitmap.recycle on every image in the list. The list still holds them, so call this
     * only once the cover flow will no longer draw them.
     */
    public void recycleBitmaps()
    {
        for(Bitmap bmp : mImages)
        {
            bmp.recycle();
        }
    }

    @Override
    public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
        ImageView coverFlowImage = null;

        if (reuseableView != null) {
            coverFlowImage = (ImageView) reuseableView;
        } else {

            // Scale is applied only on inflation; the size below is applied to reused views too,
            // so they follow setHeight() and setImages().
            coverFlowImage = (ImageView) mInflator.inflate(R.layout.cover_flow_item, viewGroup, false);
            coverFlowImage.setScaleType(ImageView.ScaleType.FIT_XY);

            coverFlowImage.setAdjustViewBounds(true);
        }
        coverFlowImage.setLayoutParams(new FancyCoverFlow.LayoutParams(mWidth, mHeight));

        final Bitmap image = getItem(position);
        coverFlowImage.setImageBitmap(image);

        return coverFlowImage;
    }

}
