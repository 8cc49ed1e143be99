/*
 * Binds search results to single text rows of the home list layout, recycling row views and giving
 * each row the text colour of the current mode.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.Settings;

import java.util.List;

/**
 * One text row per AsyncSearch result. Bible, topic and question models each show their
 * toString: "John 3:16" for a verse, the title for a topic or question.
 */
public class SearchArrayAdapter extends ArrayAdapter<Object> {

    private final LayoutInflater mInflater;

    public SearchArrayAdapter(Context context, List<Object> results) {
        // The layout is also passed to ArrayAdapter, though getView inflates it itself.
        super(context, R.layout.list_item_home, results);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text and colour are set again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_home, parent, false);
        }

        FontTextSizeTextView textView = (FontTextSizeTextView) convertView.findViewById(R.id.home_list_text);
        // String.valueOf shows a null item as "null" and does not throw.
        textView.setText(String.valueOf(getItem(position)));
        textView.refresh();
        // The colour is set on every bind, because a recycled row keeps its earlier colour and the
        // mode may have changed since.
        textView.setTextColor(Settings.getInstance().getCurrentModeTextColor(getContext()));
        return convertView;
    }
}
