/*
 * Binds a mixed list of church items and map markers to rows showing a name and an address. It
 * starts empty, so items must be added after construction. Views are looked up by id on every bind
 * instead of through a holder.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.mapping.GarlatraMarker;

/**
 * Holds a mix of ChurchListItem and GarlatraMarker objects, both shown as a title and an address.
 */
public class LocationArrayAdapter extends ArrayAdapter<Object>
{
    Typeface mTypeface;
    private final LayoutInflater mInflater;
    public LocationArrayAdapter(Context context)
    {
        super(context, R.layout.fragment_church_list_item);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            if (convertView == null)
            {
                // Inflated with a null parent, so the root layout's own layout parameters are not
                // applied.
                convertView = mInflater.inflate(R.layout.fragment_church_list_item, null);
            }

            FontTextSizeTextView titleView = (FontTextSizeTextView) convertView.findViewById(R.id.church_list_title);
            FontTextSizeTextView addressView = (FontTextSizeTextView) convertView.findViewById(R.id.church_list_address);
            titleView.refresh();
            addressView.refresh();

            Object item = getItem(position);

            // An item of any other type sets no text, so a recycled row keeps the texts of
            // whatever it showed before.
            if(item instanceof ChurchListItem)
            {
                ChurchListItem churchListItem = (ChurchListItem) item;
                titleView.setText(churchListItem.name);
                addressView.setText(churchListItem.address);
            }
            else if(item instanceof GarlatraMarker)
            {
                GarlatraMarker gMarker = (GarlatraMarker) item;
                titleView.setText(gMarker.name);
                addressView.setText(gMarker.address);
            }
        }
        catch (Exception e)
        {
            // Failures are only printed, and the row is returned as far as it was bound, or null
            // if inflation failed.
            e.printStackTrace();
        }

        return convertView;
    }
}
