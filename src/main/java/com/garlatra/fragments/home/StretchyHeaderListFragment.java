/*
 * Lists the host activity's adapter beneath a tall header image that slides up under the action
 * bar as the list scrolls. onCreateView inflates the layout and builds the title spans.
 * onViewCreated measures the title block to work out how far the header and its text may move,
 * inserts a placeholder header row at list position 0, and loads a blurred copy of the image. The
 * scroll listener then moves the header and text, fades in the action bar title through alpha
 * spans, and fades in the blurred image. refresh(), also run on resume, attaches or notifies the
 * adapter and sets the list background.
 */
package com.garlatra.fragments.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.AlphaForegroundColorSpan;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.ImageUtility;
import com.garlatra.interfaces.Fragments.IFragment;

public class StretchyHeaderListFragment extends ListFragment implements IFragment {
	public static final String FRAG_NAME = StretchyHeaderListFragment.class.getSimpleName();
	LinearLayout mABTitleLayout;
	private ImageView mBlurredHeaderImgView;
	/**
	 * Set from the host activity in onAttach; it supplies the adapter, titles, header image, title
	 * colour and click handling.
	 */
	private StretchyHeaderListFragmentListener<? extends ArrayAdapter<?>> mCallBack;
	private View mHeader;
	private LinearLayout mHeaderTextLayout;
	private ImageView mHeaderPicture;
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	private SpannableString mMainTitleString;
	private AlphaForegroundColorSpan mMainTitleAlphaForegroundColorSpan;
	private SpannableString mSubTitleString;
	private AlphaForegroundColorSpan mSubTitleAlphaForegroundColorSpan;
	private int mHeaderHeight;
	/**
	 * The header's furthest upward offset, where only the title block plus the action bar height
	 * stay visible. Example: header 300, title block 60, action bar 56 give -300+60+56 = -184.
	 */
	private int mMinHeaderTranslation;
	/**
	 * The offset at which only the action bar height of the header remains. With the same numbers,
	 * -300+56 = -244.
	 */
	private int mMinHeaderTextTranslation;
	private View mPlaceHolderView;
	/**
	 * Reused by interpolate so that no rectangles are allocated on each call.
	 */
	private RectF mFromRect = new RectF();
	private RectF mToRect = new RectF();
	private FontTextSizeTitleTextView mTitleText;
	private FontTextSizeTextView mSubTitleText;
	private int mActionBarTitleColor;

	public static StretchyHeaderListFragment newInstance() {
		StretchyHeaderListFragment fragment = new StretchyHeaderListFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (StretchyHeaderListFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement StretchyHeaderListFragmentListener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stretchy_header_list_view, container, false);

		getPageControls(view);

		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.stretchy_header_header_height);

		mHeaderPicture.setImageResource(mCallBack.getHeaderImageResId());
		
		//Initialize the title string and add in the AlphaForegroundColorSpan 
		mActionBarTitleColor = getActivity().getResources().getColor(R.color.white);
		mMainTitleString = new SpannableString(mCallBack.getMainTitle());
		// This span fixes the base colour; setTitleAlpha later adds the alpha span over the same
		// range.
		mMainTitleString.setSpan(new ForegroundColorSpan(mActionBarTitleColor), 0, mMainTitleString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mMainTitleAlphaForegroundColorSpan =  new AlphaForegroundColorSpan(mActionBarTitleColor);
		
		// The subtitle span exists only when a subtitle is given; later code tests
		// mSubTitleAlphaForegroundColorSpan to know whether a subtitle is in use.
		if(mCallBack.getSubTitle() != null){
			mSubTitleString = new SpannableString(mCallBack.getSubTitle());
			mSubTitleAlphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionBarTitleColor);
		}

		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		getListView().setCacheColorHint(0);
		//Leave the space by the size of the title 
		mHeaderTextLayout = (LinearLayout) view.findViewById(R.id.stretch_layout_ab_title);
		// The view has not been laid out yet, so it is measured unconstrained to get its natural
		// height before the limits are computed.
		mHeaderTextLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mMinHeaderTranslation = -mHeaderHeight + mHeaderTextLayout.getMeasuredHeight() + AndroidUtil.getActionBarHeight(getActivity());
		mMinHeaderTextTranslation = -mHeaderHeight + AndroidUtil.getActionBarHeight(getActivity());

		mPlaceHolderView = getActivity().getLayoutInflater().inflate(R.layout.stretchy_header_list_view_placeholder_header, getListView(), false);
		// The placeholder occupies list position 0, which is why click positions are shifted by
		// one and getScrollY adds its height.
		getListView().addHeaderView(mPlaceHolderView);

		Drawable headerImg = getResources().getDrawable(mCallBack.getHeaderImageResId());
		Bitmap headerBitMap = AndroidUtil.drawableToBitmap(headerImg);
		Bitmap blurredImage = ImageUtility.blurImage(headerBitMap, 85);
		// The blurred copy sits in its own view, and its alpha is driven by the scroll offset.
		mBlurredHeaderImgView.setImageBitmap(blurredImage);

		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		// Set title and sub title for the action bar
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mCallBack.getMainTitle());
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mCallBack.getSubTitle());

		//set title and sub title for the fragment text views
		mTitleText.setText(mCallBack.getMainTitle());
		mTitleText.setTextColor(mCallBack.getStretchyTitleColor());
		
		if (mCallBack.getSubTitle() != null){
			mSubTitleText.setText(mCallBack.getSubTitle());
			// The subtitle colour follows the current settings mode, while the title colour comes
			// from the host.
			mSubTitleText.setTextColor(Settings.getInstance().getCurrentModeTextColor(getActivity()));
		}

		setUpListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void getPageControls(View view) {
		mHeader = view.findViewById(R.id.stretchy_layout_header);
		mHeaderPicture = (ImageView) view.findViewById(R.id.stretchy_img_header);
		mABTitleLayout = (LinearLayout) view.findViewById(R.id.stretch_layout_ab_title);
		mBlurredHeaderImgView = (ImageView) view.findViewById(R.id.stretchy_img_blurry_header);
		mTitleText = (FontTextSizeTitleTextView) view.findViewById(R.id.stretch_text_title);
		mSubTitleText = (FontTextSizeTextView) view.findViewById(R.id.stretch_text_sub_title);
	}

	private void setUpListeners() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reacts only while this fragment is the visible page; the cast requires the host
				// to be a ViewPagerMasterActivity.
				if( ((ViewPagerMasterActivity)getActivity()).getVisibleFragment() instanceof StretchyHeaderListFragment ) {
					final int scrollY = getScrollY();
					// Give translation value for picture header
					//sticky
					int headerTranslation = Math.max(-scrollY, mMinHeaderTranslation);
					mHeader.setTranslationY(headerTranslation);
					float percentage = 0.0f;
					// Give translation value for text under picture header
					//stretchy
					if (headerTranslation >= mMinHeaderTranslation) {
						int headerTextTranslation = Math.max(-scrollY, mMinHeaderTextTranslation);
						headerTextTranslation = Math.min(headerTextTranslation, mMinHeaderTranslation);
						// The text offset is clamped between the two limits and then taken
						// relative to the header's stop, so it runs from 0 down to
						// (mMinHeaderTextTranslation - mMinHeaderTranslation). Example: scrollY
						// 214 clamps to -214, giving -214 - (-184) = -30.
						headerTextTranslation = headerTextTranslation - mMinHeaderTranslation;
						mHeaderTextLayout.setTranslationY(headerTextTranslation);
						// Both parts are negative, so the ratio runs from 0 to 1. In the example,
						// -30 / (-244 + 184) = 0.5, so the title is half opaque.
						percentage = (float) headerTextTranslation / (mMinHeaderTextTranslation - mMinHeaderTranslation);
					}

					setTitleAlpha(percentage);

					// Runs from 0 at the top of the list to 1 once the header stops. Example: -92
					// / -184 = 0.5.
					float blurPercentage = (float) headerTranslation / mMinHeaderTranslation;
					AndroidUtil.supportSetAlpha(mBlurredHeaderImgView, blurPercentage);
				}
			}
		});
	}

	/**
	 * The presence of each span serves as the flag for whether that action bar line is managed
	 * here.
	 */
	public void removeABHeaders() {
		if (mMainTitleAlphaForegroundColorSpan != null) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(null);
		}
		if (mSubTitleAlphaForegroundColorSpan != null) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		}

	}

	public void addABHeaders() {

		// Reapplies the alpha last set while scrolling, restoring the titles that removeABHeaders
		// cleared.
		if (mMainTitleAlphaForegroundColorSpan != null) {
			setTitleAlpha(mMainTitleAlphaForegroundColorSpan.getAlpha());
		} else if (mSubTitleAlphaForegroundColorSpan != null) {
			setTitleAlpha(mSubTitleAlphaForegroundColorSpan.getAlpha());
		}
	}

	//refresh() is also called in onResume()
	@Override
	public boolean refresh() {
		// The first call attaches the host's adapter; later calls only notify it, so the list
		// keeps its adapter and header.
		if (mCallBack != null) {
			if (mCallBack.getAdapter() != null) {
				if (getListAdapter() == null) {
					setListAdapter(mCallBack.getAdapter());
				} else {
					mCallBack.getAdapter().notifyDataSetChanged();
				}
			}

		}
		
		if(mCallBack != null && getListView() != null ) {
			getListView().setBackgroundColor(Settings.getInstance().getCurrentModeBackgroundColor(getActivity()));
		}
		
		
		return true;
	}

	/**
	 * Sums the natural heights of the rows by building a new view for each item and measuring it
	 * unconstrained; the cost grows with the item count.
	 */
	private int getTotalHeightofListView() {
		ListAdapter adapter = getListView().getAdapter();

		int totalHeight = 0;

		for (int i = 0; i < getListAdapter().getCount(); i++) {
			View row = adapter.getView(i, null, getListView());

			row.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += row.getMeasuredHeight();
		}
		return totalHeight;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the placeholder header, so it is ignored and the other positions are
		// shifted down to adapter indexes.
		if (position != 0) {
			Object item = getListAdapter().getItem(position - 1);
			if (mCallBack != null) {
				mCallBack.itemSelected(position - 1, item);
			}
		}

	}

	private TextView getActionBarTitleView() {
		// Looks up the platform's action bar title id by name at run time; findViewById returns
		// null when no view has that id.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		return (TextView) getActivity().findViewById(titleId);

	}

	private TextView getActionBarSubtitleView() {
		int subtitleId = getResources().getIdentifier("action_bar_subtitle", "id", "android");
		return (TextView) getActivity().findViewById(subtitleId);
	}

	private ImageView getActionBarIconView() {
		return (ImageView) getActivity().findViewById(android.R.id.home);
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	private void interpolate(View view, View target, float interpolation) {
		// Captures both views' current layout bounds into the reused rectangles before
		// interpolating.
		getOnScreenRect(mFromRect, view);
		getOnScreenRect(mToRect, target);
		interpolate(view, mFromRect, mToRect, interpolation);
	}

	private void interpolate(View view, RectF fromRect, RectF toRect, float interpolation) {
		// Scale runs from 1 at interpolation 0 to the size ratio at 1. Example: widths 100 and 50
		// at 0.5 give 0.75. The translation moves the view's centre toward toRect's centre.
		float scaleX = 1.0F + interpolation * (toRect.width() / fromRect.width() - 1.0F);
		float scaleY = 1.0F + interpolation * (toRect.height() / fromRect.height() - 1.0F);
		float translateX = 0.5F * (interpolation * (toRect.left + toRect.right - fromRect.left - fromRect.right));
		float translateY = 0.5F * (interpolation * (toRect.top + toRect.bottom - fromRect.top - fromRect.bottom));
		view.setTranslationX(translateX);
		view.setTranslationY(translateY - mHeader.getTranslationY());
		view.setScaleX(scaleX);
		view.setScaleY(scaleY);
	}

	/**
	 * Moves the same span object back over the whole string, which updates it rather than adding
	 * another, then resets the title so the new alpha is drawn. This needs onCreateView to have
	 * built the strings first.
	 */
	private void setTitleAlpha(float alpha) {
		mMainTitleAlphaForegroundColorSpan.setAlpha(alpha);
		mMainTitleString.setSpan(mMainTitleAlphaForegroundColorSpan, 0, mMainTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mMainTitleString);
		
		if(mSubTitleAlphaForegroundColorSpan !=null){
			mSubTitleAlphaForegroundColorSpan.setAlpha(alpha);
			mSubTitleString.setSpan(mSubTitleAlphaForegroundColorSpan, 0, mSubTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mSubTitleString);
		}
		
	}

	/**
	 * Estimates the scroll by treating every row as the height of the first visible row, plus the
	 * placeholder height once the placeholder has scrolled off. Returns 0 when the list has no
	 * children.
	 */
	private int getScrollY() {
		View firstVisibleRow = getListView().getChildAt(0);
		if (firstVisibleRow == null) {
			return 0;
		}
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		int top = firstVisibleRow.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		// Example: position 3, row height 100, top -20 and a placeholder of 300 give 20 + 300 +
		// 300 = 620. At position 0 with top -50, the result is 50.
		return -top + firstVisiblePosition * firstVisibleRow.getHeight() + headerHeight;
	}

	public interface StretchyHeaderListFragmentListener<T extends ArrayAdapter<?>> {
		public T getAdapter();
		//the actionbar title
		public String getMainTitle();
		//the actionbar subtitle
		public String getSubTitle();
		//header image for the stretchy header
		public int getHeaderImageResId();
		//the text color for the label on the fragment
		public int getStretchyTitleColor();
		/**
		 * The position passed here is already the adapter index, with the placeholder row removed.
		 */
		public void itemSelected(int position, Object object);
	}
}
