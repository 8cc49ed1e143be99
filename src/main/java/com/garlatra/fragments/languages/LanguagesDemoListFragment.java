/*
 * Lists the available language codes below a header row, and tapping a language opens its
 * screenshot carousel. onCreate copies the codes from Settings, drops "fil" and puts the header
 * text at index 0, so list position n holds the nth code. The adapter gives the header row
 * wrap-content height and 20dp padding, and shows other rows as the text Settings.getListFormatFor
 * returns for a Locale built from the code. onListItemClick ignores the header and starts
 * LanguageCoverFlowActivity with the chosen code; refresh redraws all rows.
 */
package com.garlatra.fragments.languages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LanguagesDemoListFragment extends ListFragment implements IFragment
{
	public static final String FRAG_NAME = LanguagesDemoListFragment.class.getSimpleName();
	ArrayAdapter<String> mAdapter;
	List<String> mLangCodes;
	LayoutInflater mInflater;
	ViewGroup.LayoutParams mOrgParams;
	
	public static LanguagesDemoListFragment newInstance(){
		LanguagesDemoListFragment langListFrag = new LanguagesDemoListFragment();
		return langListFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Copying into a LinkedList lets the remove and add below change only this fragment's
		// list. remove drops only the first "fil" and does nothing if it is absent.
		mLangCodes = new LinkedList<String>(Settings.getInstance().getAvailableLangCodes());
		// Remove Filipino 
		mLangCodes.remove("fil"); 
		// The header shifts every code down by one position, which is why clicks at position 0 are
		// ignored.
		mLangCodes.add(0, getActivity().getString(R.string.language_demo_list_header_text));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mAdapter = new ArrayAdapter<String>(inflater.getContext(), 
				R.layout.list_item_basic_row, 
				mLangCodes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Rows are recycled, so a view may arrive with another row's padding and text, and
				// both are set again below.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item_basic_row, parent, false);
				}

				// At position 0 this holds the header string, but the header text is built from
				// the string key below instead.
				String textValue = mLangCodes.get(position);
				
				if(position == 0){ // Header Modifications
					
					ViewGroup.LayoutParams params = convertView.getLayoutParams();
					
					// The header row's height follows its text instead of the row layout's height.
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					
					convertView.setLayoutParams(params);

					
					int padding  = AndroidUtil.convertDpToPx(getContext(), 20);
					
					convertView.setPadding(padding, padding, padding, padding);
					
					((FontTextSizeTextView) convertView).setText(
							GarlatraUtil.buildStringForKey(
									getContext(), 
									"language_demo_list_header_text", 
									null
							)
					);
					
				}else{
					
					// A recycled header row gets the row layout's 8dp padding back.
					int padding  = AndroidUtil.convertDpToPx(getContext(), 8);
					convertView.setPadding(padding, padding, padding, padding);
					((FontTextSizeTextView) convertView).setText(Settings.getListFormatFor(new Locale(textValue)));
				}

				((FontTextSizeTextView) convertView).refresh();
				return convertView;
			}
		};
		setListAdapter(mAdapter);
		// ListFragment supplies the list view and applies the adapter set above once that list
		// exists.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Position 0 is the header row.
		if(position > 0)
		{
			String selectedLocaleCode = mLangCodes.get(position);

			Intent intent = new Intent(getActivity(), LanguageCoverFlowActivity.class);
			intent.putExtra(LanguageCoverFlowActivity.EXTRA_SELECTED_LANG_CODE, selectedLocaleCode);
			startActivity(intent);			
		}
	}

	@Override
	public boolean refresh() {
		Log.i("LanguagesDemoList.refresh()", "Refreshing fragment! Language: "+Locale.getDefault());	
		// Invalidating and then notifying makes every row's getView run again, so the texts are
		// rebuilt for the current locale. mAdapter exists only after onCreateView, so an earlier
		// call throws.
		mAdapter.notifyDataSetInvalidated(); 
		mAdapter.notifyDataSetChanged();

		return true;
	}
}
