/*
 * Collects a commitment form and, when the form passes validation, posts its text to a REST
 * endpoint that sends it as an email. The form has two variants chosen by
 * AppSettings.isCanadianApp. One asks for name and date, with a checkbox that reveals mailing
 * details, which then become required. The other asks for name, date and country and hides the
 * checkbox. A single click listener handles both the checkbox and the submit button; it builds the
 * message in a StringBuilder and posts only when a branch sets validSubmission.
 * mTestamentRequested mirrors the checkbox, and onViewStateRestored syncs it again after the view
 * is recreated.
 */
package com.garlatra.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.api.RestClient;
import com.garlatra.interfaces.Fragments.IFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitmentFragment extends Fragment implements IFragment
{
	private static final String EMAIL_GARLATRA = "inbox@outreach.example";

    //ui controls
    FontTextSizeTextView mText;
    FontTextSizeTextView mQuote;

    /**
     * Mirrors the checkbox: changed by its click, and read back from it when the view state is
     * restored. It starts false, so the mailing fields are not required until the box is checked.
     */
    boolean mTestamentRequested = false;
    CheckBox mSendTestament;
    /**
     * Holds the mailing fields; its visibility always follows mTestamentRequested.
     */
    LinearLayout mLayoutDetails;

    EditText mName;
    EditText mDate;
    EditText mStreet;
    EditText mCity;
    EditText mProvince;
    EditText mPostal;
    EditText mEmail;
    EditText mAge;
    EditText mComment;
    /**
     * onCreateView makes it visible only in the non-Canadian variant, and only that branch of
     * submit reads it.
     */
    EditText mCountry;

    FontTextSizeButton mSubmit;
    
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Created anew on each click, so a rejected attempt leaves no text behind for the next
        	// one.
        	StringBuilder content = new StringBuilder();
        	// Stays false on every validation failure; only the success branches set it, and it
        	// alone decides whether the post at the end of the submit case is sent.
        	boolean validSubmission = false;

            switch (v.getId())
            {
            	// A CheckBox toggles itself before its click listener runs, so isChecked already
            	// gives the new state here.
            	case R.id.commitment_send_new_testament:
	            	//checkbox clicked
                    mTestamentRequested = ((CheckBox) v).isChecked();

	                //show or hide important details
	            	mLayoutDetails.setVisibility(mTestamentRequested ? View.VISIBLE : View.GONE);
            		break;
            	case R.id.commitment_submit:
            		//validation for canada only - checks type of commitment
            		if(AppSettings.isCanadianApp(getActivity()))
            		{
            			final String name = mName.getText().toString();
                        final String date = mDate.getText().toString();
            			
                        //validate required fields
                        if(Validation.isStringNullOrEmpty(name, date))
                        {
                        	Toast.makeText(getActivity(), getResources().getString(R.string.church_error_submit_fields), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                        	// Fields are separated by blank lines: name "A" and date "B" give
                        	// "Name: A\n\nDate: B".
                        	content.append("Name: " + name);
                        	content.append("\n\nDate: " + date);

                            //do we need extra info for mailing a testament
                            if(mTestamentRequested)
                            {
                            	final String age = mAge.getText().toString();
                            	final String street = mStreet.getText().toString();
                                final String city = mCity.getText().toString();
                                final String province = mProvince.getText().toString();
                                final String postal = mPostal.getText().toString();
                                final String email = mEmail.getText().toString();
                                final String comment = mComment.getText().toString();

                                //validate fields
                                if(Validation.isStringNullOrEmpty(age, street, city, province, postal, email, comment))
                                {
                                	Toast.makeText(getActivity(), getResources().getString(R.string.church_error_submit_fields), Toast.LENGTH_SHORT).show();
                                }
                                else if(!Validation.validateEmail(email))
                                {
                                	Toast.makeText(getActivity(), getResources().getString(R.string.validation_invalid_email), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                	content.append("\n\nAge: " + age);
                                	content.append("\n\nEmail: " + email);
                                	content.append("\n\nComment: " + comment);
                                	// Street goes on its own line, then city and province
                                	// together, then the postal code: fields S, C, P and Z give
                                	// "Address: \nS\nC P\nZ".
                                	content.append(String.format("\n\nAddress: \n%s\n%s %s\n%s", street, city, province, postal));
                                	
                                	validSubmission = true;
                                	// This toast only confirms that the form is valid and appears
                                	// before the post; the network result gets its own toast in
                                	// the handler below.
                                	Toast.makeText(getActivity(), getResources().getString(R.string.commitment_success_testament), Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                            	// With the box unticked, name and date are enough.
                            	validSubmission = true;
                            	Toast.makeText(getActivity(), getResources().getString(R.string.commitment_success), Toast.LENGTH_LONG).show();
                            }
                        }
            		}
            		else //other countires
            		{
            			// The non-Canadian branch never reads mTestamentRequested, since the
            			// checkbox is hidden in this variant.
            			final String name = mName.getText().toString();
                        final String date = mDate.getText().toString();
                        final String country = mCountry.getText().toString();
            			
                        //validate
        				if(Validation.isStringNullOrEmpty(name, date, country))
                        {
                        	Toast.makeText(getActivity(), getResources().getString(R.string.church_error_submit_fields), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                        	content.append("Name: " + name);
                        	content.append("\n\nDate: " + date);
                        	content.append("\n\nCountry: " + country);
                        	
                        	validSubmission = true;
                        	Toast.makeText(getActivity(), getResources().getString(R.string.commitment_success), Toast.LENGTH_LONG).show();
                        }
            		}

            		if(validSubmission)
            		{
            			// Each valid submission gets its own client.
            			final RestClient client = new RestClient("https://api.outreach.example");
                        client.setTimeout(20);
                        
                        // The reply may come after the user has left the form, when getActivity()
                        // is null, so the callbacks use the activity of the submission.
                        final ActionBarActivity activity = (ActionBarActivity)getActivity();
                        // The progress indicator is switched on here and switched off by the
                        // overridden callbacks below.
                        activity.setSupportProgressBarIndeterminateVisibility(true);
                        
                        final String url = "/send_email.php";
                    	// The endpoint receives the destination under "to" and the assembled form
                    	// text under "body".
                    	RequestParams requestParams = new RequestParams();
                    	requestParams.put("to", "commitment");
                    	requestParams.put("subject", "My Commitment");
                    	requestParams.put("body", content.toString());
                        
                    	client.post(url, requestParams,new JsonHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                // Each override calls super first, then clears the indicator and
                                // shows a toast through the captured activity.
                                super.onSuccess(statusCode, headers, response);
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(activity, activity.getResources().getString(R.string.email_success), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                            {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(activity, activity.getResources().getString(R.string.email_fail), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
                            {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(activity, activity.getResources().getString(R.string.email_fail), Toast.LENGTH_SHORT).show();
                            }

                            // A body that is no JSON, such as a proxy's HTML error page, fails the same way.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                            {
                                // Passes a null response to the JSONObject overload so the spinner
                                // and failure toast are handled in one place; the cast selects
                                // that overload over the JSONArray one.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
            		}
            		break;
            }
        }
    };

    /**
     * Creates a new instance
     */
	public static CommitmentFragment newInstance()
	{
		Log.i("CommitmentFragment", "Create Instance");
		return new CommitmentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		final View view = inflater.inflate(R.layout.fragment_commitment, container, false);

        Log.i("CommitmentFragment", "Laying out fragment");
        // Controls are looked up first, because the listener setup and the variant check below
        // both use these fields.
        getPageControls(view);
        setOnClickListeners();
        setTextSize();
        
        //validation for canada only - checks type of commitment
        if(!AppSettings.isCanadianApp(getActivity()))
		{
			//show countries
			mCountry.setVisibility(View.VISIBLE);
			//hide testament mailing option
			mSendTestament.setVisibility(View.GONE);
		}

        // The cast assumes an ActionBarActivity host; refresh sets the same title again later.
        ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.commitment_title));

		return view;
	}
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		// This callback runs once saved state is back in the view hierarchy, so isChecked reflects
		// the saved checkbox, whose restore fires no click.
		super.onViewStateRestored(savedInstanceState);
		// A recreated form gets the checkbox back checked; the flag and the details follow it.
		mTestamentRequested = mSendTestament.isChecked();
		mLayoutDetails.setVisibility(mTestamentRequested ? View.VISIBLE : View.GONE);
	}


    /**
     * Gets all of the view code associated with the UI controls
     * @param view the current view
     */
    private void getPageControls(View view)
    {
        mText = (FontTextSizeTextView)view.findViewById(R.id.commitment_general_text);
        mQuote = (FontTextSizeTextView)view.findViewById(R.id.commitment_quote);
        mSendTestament = (CheckBox)view.findViewById(R.id.commitment_send_new_testament);
        mLayoutDetails = (LinearLayout)view.findViewById(R.id.commitment_send_details);
        mName = (EditText)view.findViewById(R.id.commitment_name);
        mDate = (EditText)view.findViewById(R.id.commitment_date);
        mCountry = (EditText)view.findViewById(R.id.commitment_country);
        mStreet = (EditText)view.findViewById(R.id.commitment_street);
        mCity = (EditText)view.findViewById(R.id.commitment_city);
        mProvince = (EditText)view.findViewById(R.id.commitment_province);
        mPostal = (EditText)view.findViewById(R.id.commitment_postal);
        mEmail = (EditText)view.findViewById(R.id.commitment_email);
        mAge = (EditText)view.findViewById(R.id.commitment_age);
        mComment = (EditText)view.findViewById(R.id.commitment_comment);
        
        mSubmit = (FontTextSizeButton)view.findViewById(R.id.commitment_submit);
    }
    
    /**
     * Sets the OnClick event for all buttons contained within the fragment view
     */
    private void setOnClickListeners()
    {
    	// The checkbox shares the submit button's listener; the id switch in onClick tells them
    	// apart.
    	mSendTestament.setOnClickListener(onClickListener);
    	mSubmit.setOnClickListener(onClickListener);
    }

	/**
	 * Only the two text views are refreshed; the form fields and buttons keep their sizes.
	 */
	private void setTextSize()
	{
        mText.refresh();
        mQuote.refresh();
	}

	/**
	 * Does nothing once detached, and returns true either way.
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
	        ab.setTitle(getResources().getString(R.string.commitment_title));
		}
		return true;
	}

}
