/*
 * Shows one book handed over in the hosting activity's intent: its title, author, publisher, cover
 * and synopsis, plus store buttons that open the book's purchase links in a browser. onCreateView
 * runs its steps in a fixed order: read the extras, look up the views, wire the shared click
 * listener, apply text sizes, set the action bar, then fill the page. Each step uses fields set by
 * the earlier ones. refresh reapplies the text sizes and the header, but only while the fragment
 * is still attached to an activity.
 */
package com.garlatra.fragments.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.category.Book;
import com.garlatra.data.model.category.Link;
import com.garlatra.interfaces.Fragments.IFragment;

public class BookFragment extends Fragment implements IFragment {

    FontTextSizeTextView mBookAuthor;
    ImageView mBookCover;
    FontTextSizeTextView mBookPublisher;
    FontTextSizeTextView mBookSynopsis;
    FontTextSizeTitleTextView mBookTitle;
    FontTextSizeButton mBuyAmazonCa;
    FontTextSizeButton mBuyAmazonCom;
    FontTextSizeButton mBuyBarnesNoble;
    FontTextSizeButton mBuyChapters;
    FontTextSizeButton mBuyChristianBook;

    /**
     * Set by getExtras from the parcelable stored under "QUESTION"; setUpPage and the click
     * listener both read it, so it has to be set before either of them runs.
     */
    private Book mBook;
    /**
     * Taken from the "TITLE" extra; onCreateView and refresh both put it on the action bar.
     */
    private String mHeaderTitle;
    
    /**
     * One listener serves all five store buttons: it picks the link that matches the clicked
     * view's id and hands it to the system as an ACTION_VIEW intent, so whatever app handles that
     * URI opens it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
		public void onClick(View v)
        {
        	Intent browserIntent = null;
            switch (v.getId())
            {
            	case R.id.book_buy_chapters:
            		browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBook.getLinks().getChapter()));
            		break;
            	case R.id.book_buy_amazon_ca:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBook.getLinks().getAmazonca()));
            		break;
            	case R.id.book_buy_christianbook:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBook.getLinks().getChristianbook()));
            		break;
            	case R.id.book_buy_barnes_noble:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBook.getLinks().getBandn()));
            		break;
            	case R.id.book_buy_amazon_com:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBook.getLinks().getAmazoncom()));
            		break;
            }
            startActivity(browserIntent);
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		final View view = inflater.inflate(R.layout.fragment_book, container, false);

        //get extras from started intent
        getExtras();

        //get ui controls
        getPageControls(view);

        //setup on click listeners
        setOnClickListeners();
        
        //set text size
        setTextSize();

        //set action bar
        ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
        // The cast assumes the host is an ActionBarActivity; the title comes from the extras read
        // a few lines above.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(mHeaderTitle);
        
        //setup page
        setUpPage();

		return view;
	}

    private void getPageControls(View view)
    {
        mBookTitle = (FontTextSizeTitleTextView)view.findViewById(R.id.book_title);
        mBookAuthor = (FontTextSizeTextView)view.findViewById(R.id.book_author);
        mBookPublisher = (FontTextSizeTextView)view.findViewById(R.id.book_publisher);
        mBookSynopsis = (FontTextSizeTextView)view.findViewById(R.id.book_synopsis);
        mBookCover = (ImageView)view.findViewById(R.id.book_cover);
        
        mBuyChapters = (FontTextSizeButton)view.findViewById(R.id.book_buy_chapters);
        mBuyAmazonCa = (FontTextSizeButton)view.findViewById(R.id.book_buy_amazon_ca);
        mBuyChristianBook = (FontTextSizeButton)view.findViewById(R.id.book_buy_christianbook);
        mBuyBarnesNoble = (FontTextSizeButton)view.findViewById(R.id.book_buy_barnes_noble);
        mBuyAmazonCom = (FontTextSizeButton)view.findViewById(R.id.book_buy_amazon_com);
    }
    
    /**
     * Must run after getPageControls, because it uses the button fields that call assigns.
     */
    private void setOnClickListeners()
    {
    	mBuyChapters.setOnClickListener(onClickListener);
        mBuyAmazonCa.setOnClickListener(onClickListener);
        mBuyChristianBook.setOnClickListener(onClickListener);
        mBuyBarnesNoble.setOnClickListener(onClickListener);
        mBuyAmazonCom.setOnClickListener(onClickListener);
    }
	
	private void setUpPage()
	{	
		mBookTitle.setText(mBook.getTitle());
		// setTextSize(float) takes scaled pixels, so 22 follows the user's font scale.
		mBookTitle.setTextSize(22);
		// With a null typeface the platform uses its default family in the given style, so any
		// custom font on the view is replaced by a bold default.
		mBookTitle.setTypeface(null, Typeface.BOLD);
		mBookPublisher.setText(mBook.getPublisher());
		mBookPublisher.setTypeface(null, Typeface.ITALIC);
		mBookCover.setImageDrawable(mBook.getCoverImage(getActivity()));

		mBookAuthor.setText(mBook.getAuthor());
		mBookAuthor.setTypeface(null, Typeface.ITALIC);
		
		// The regex matches a backslash followed by a double quote and keeps only the quote, so a
		// stored synopsis of say \"hi\" is shown as say "hi".
		final String synopsis = mBook.getSynopsis().replaceAll("\\\\\\\"", "\"");
		mBookSynopsis.setText(synopsis);
		
		// A store button stays only when its link is non-null, non-empty and not the text "N/A";
		// otherwise GONE removes it from the layout so it takes no space.
		final Link link = mBook.getLinks();
		
		if(link.getAmazonca() == null || link.getAmazonca().equals("") || link.getAmazonca().equals("N/A")){
			mBuyAmazonCa.setVisibility(View.GONE);
		}
		
		if(link.getAmazoncom() == null || link.getAmazoncom().equals("") || link.getAmazoncom().equals("N/A")){
			mBuyAmazonCom.setVisibility(View.GONE);
		}
		
		if(link.getBandn() == null || link.getBandn().equals("") || link.getBandn().equals("N/A")){
			mBuyBarnesNoble.setVisibility(View.GONE);
		}
		
		if(link.getChapter() == null || link.getChapter().equals("") || link.getChapter().equals("N/A")){
			mBuyChapters.setVisibility(View.GONE);
		}
		
		if(link.getChristianbook() == null || link.getChristianbook().equals("") || link.getChristianbook().equals("N/A")){
			mBuyChristianBook.setVisibility(View.GONE);
		}
	}

    /**
     * Reads from the activity's intent rather than the fragment's arguments, so whoever starts the
     * activity must put the book there; the Book is stored under the key "QUESTION".
     */
    private void getExtras()
    {
    	final Bundle bundle = getActivity().getIntent().getExtras();
        mBook = bundle.getParcelable("QUESTION");
        mHeaderTitle = bundle.getString("TITLE");
    }
    
	private void setTextSize()
	{
        mBookTitle.refresh();
        mBookAuthor.refresh();
        mBookPublisher.refresh();
        mBookSynopsis.refresh();
	}

	/**
	 * Does nothing once detached, when getActivity is null, and returns true either way.
	 */
	@Override
	public boolean refresh()
	{
		if(getActivity() != null)
		{
			setTextSize();
			
			//update header
	        ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
	        ab.setDisplayHomeAsUpEnabled(true);
	        ab.setTitle(mHeaderTitle);
		}
		return true;
	}
}
