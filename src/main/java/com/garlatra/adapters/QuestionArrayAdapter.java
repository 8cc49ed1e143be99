/*
 * Shows each Question as one line of text in the list_item_home row layout. Its text color is
 * taken from the current display mode through the Settings singleton.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.settings.Settings;

public class QuestionArrayAdapter extends ArrayAdapter<Question> {

    private final LayoutInflater mInflater;

    /**
     * The adapter starts empty, and questions are added after construction.
     */
    public QuestionArrayAdapter(Context context) {
        super(context, R.layout.list_item_home);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // The item is read before any view work, so a failure here leaves convertView
            // unchanged, possibly null, when the catch block returns it.
            Question question = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_home, null);
            }

            FontTextSizeTextView questionView = (FontTextSizeTextView) convertView.findViewById(R.id.home_list_text);
            questionView.setText(question.getTitle());
            questionView.refresh();
            // The color is applied on every bind, so recycled rows follow a change of display
            // mode.
            questionView.setTextColor(Settings.getInstance().getCurrentModeTextColor(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


}
