/*
 * Shows search results in a list whose adapter, query handling and item selection all belong to
 * the host activity, reached through HomeSearchFragmentListener. onAttach casts the activity to
 * that listener, and onActivityCreated then binds the host's adapter and seeds the current query
 * from initialText(). Submitting a query stores it, hides the keyboard, retitles the action bar
 * and calls refresh(). refresh() passes the stored query back to the host and redraws the adapter.
 * Typed text is only forwarded to the host through queryChanged().
 */
package com.garlatra.fragments.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlatra.R;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

public class HomeSearchFragment extends ListFragment implements SearchView.OnQueryTextListener, IFragment {
	public static final String FRAG_NAME = HomeSearchFragment.class.getSimpleName();

	public static HomeSearchFragment newInstance() {
		HomeSearchFragment homeSearchFragment = new HomeSearchFragment();
		return homeSearchFragment;
	}

	private HomeSearchFragmentListener mCallBack;
	private String mCurrentQuery;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, with the activity named in the message, if the host does not
			// implement the listener.
			mCallBack = (HomeSearchFragmentListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HomeSearchFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setEmptyText(getActivity().getResources().getString(R.string.home_search_empty_list));
		// The adapter is owned by the host; this fragment only shows it and calls
		// notifyDataSetChanged on it.
		setListAdapter(mCallBack.getAdapter());
		// Set reference to current query
		mCurrentQuery = mCallBack.initialText();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// No header views are added here, so the click position indexes the adapter directly.
		Object item = getListAdapter().getItem(position);
		if(mCallBack != null){
			mCallBack.itemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		GarlatraUtil.hideKeyBoard(getActivity(), mCallBack.getSearchView());
		mCurrentQuery = query;
		mCallBack.updateActionBarTitle(query);
		// The query must be stored before refresh(), because refresh() does nothing while
		// mCurrentQuery is null.
		refresh();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		mCallBack.queryChanged(newText);
		return true;
	}

	@Override
	public boolean refresh() {
		// Null until onActivityCreated runs, or when initialText() returned null; in that case
		// nothing is sent to the host.
		if(mCurrentQuery != null) {
			mCallBack.querySubmitted(mCurrentQuery);
			mCallBack.getAdapter().notifyDataSetChanged();
		}
		return true;
	}

	public interface HomeSearchFragmentListener<T extends ArrayAdapter<?>> {
		public T getAdapter();
		public void querySubmitted(String query);
		public void queryChanged(String query);
		public void itemSelected(Object item);
		public SearchView getSearchView();
		public void updateAdapter();
		public void updateActionBarTitle(String query);
		public void updateFilter(String query);
		public String initialText();
		public void clearAdapter();
	}
}
