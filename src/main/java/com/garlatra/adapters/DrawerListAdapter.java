/*
 * Binds an array of MainNavigationItem values to drawer rows, each with an optional icon, a title
 * and an optional chevron. Icon, chevron image and title color all follow the night-mode setting
 * and text color read from the Settings singleton on each bind. Any exception during binding is
 * printed, and the view is returned as far as it got.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.enums.MainNavigationItem;

public class DrawerListAdapter extends ArrayAdapter<MainNavigationItem>
{
    private final LayoutInflater mInflater;

    public DrawerListAdapter(Context context, MainNavigationItem[] content)
    {
        super(context, R.layout.list_item_drawer, content);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            ViewHolder holder;

            if (convertView == null)
            {
                // With a null parent, the root layout's own layout parameters from the XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.list_item_drawer, null);

                holder = new ViewHolder();
                holder.navIcon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
                holder.navTitle = (FontTextSizeTextView) convertView.findViewById(R.id.drawer_item_title);
                holder.navChevron = (ImageView) convertView.findViewById(R.id.drawer_item_chevron);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            MainNavigationItem navItem = getItem(position);

            // do we show the icon?
            if (navItem.showsIcon())
            {
                holder.navIcon.setVisibility(View.VISIBLE);
                // The icon variant is chosen by passing the current night-mode flag into the item,
                // so a recycled row picks up a mode change on its next bind.
                holder.navIcon.setImageDrawable(navItem.icon(getContext(), Settings.getInstance().isNightMode(getContext())));
            }
            else
            {
                holder.navIcon.setVisibility(View.GONE);
            }

            holder.navTitle.setText(navItem.title(getContext()));
            holder.navTitle.setTextColor(Settings.getInstance().getCurrentModeTextColor(getContext()));

            // do we show the chevron?
            holder.navChevron.setVisibility(navItem.showsChevron() ? View.VISIBLE : View.GONE);
            // The chevron image is set even when the chevron is hidden, so a recycled row shows
            // the right variant if it becomes visible later.
            holder.navChevron.setImageResource(Settings.getInstance().isNightMode(getContext()) ? R.drawable.ic_action_chevron_right_night : R.drawable.ic_action_chevron_right);
        }
        catch (Exception e)
        {
            // If inflation itself failed, convertView is still null here and null is returned to
            // the list.
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder
    {
        ImageView navIcon;
        FontTextSizeTextView navTitle;
        ImageView navChevron;
    }

}
