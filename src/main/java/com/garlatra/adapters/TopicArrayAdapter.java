/*
 * Shows each Topic as one line of text in the same list_item_home layout and home_list_text view
 * that the question list uses. Its text color is taken from the current display mode through the
 * Settings singleton.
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
import com.garlatra.data.model.category.Topic;
import com.garlatra.data.model.settings.Settings;

public class TopicArrayAdapter extends ArrayAdapter<Topic> {

    Typeface mTypeface;
    private final LayoutInflater mInflater;

    /**
     * The adapter starts empty, and topics are added after construction.
     */
    public TopicArrayAdapter(Context context) {
        super(context, R.layout.list_item_home);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Topic topic = getItem(position);

            if (convertView == null) {
                // A null parent means the layout's root parameters from XML are not applied.
                convertView = mInflater.inflate(R.layout.list_item_home, null);
            }

            FontTextSizeTextView topicView = (FontTextSizeTextView) convertView.findViewById(R.id.home_list_text);
            topicView.setText(topic.getTitle());
            topicView.refresh();
            // Color is applied on every bind, after the title and refresh, so recycled rows follow
            // a change of display mode.
            topicView.setTextColor(Settings.getInstance().getCurrentModeTextColor(getContext()));
        } catch (Exception e) {
            // Any failure is only printed, and convertView is returned as far as it was bound,
            // possibly null.
            e.printStackTrace();
        }
        return convertView;
    }


}
