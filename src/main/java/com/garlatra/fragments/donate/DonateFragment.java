/*
 * Builds a donation link from the amount and frequency radio buttons and opens it in a browser.
 * One click listener handles every control. Amount buttons set urlQueryString and show or hide the
 * custom amount field, frequency buttons set oneTime and swap which controls and button label are
 * visible, and the donate button validates any custom amount before calling payPalSetup. onCreate
 * sets the default query, and onCreateView must look up the views before the listener is attached
 * to them. refresh reapplies the translated labels and picks the donate label from oneTime.
 */
package com.garlatra.fragments.donate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeRadioButton;
import com.garlatra.helpers.Validation;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.Locale;

/**
 * This fragment is for users to donate
 */
public class DonateFragment extends Fragment implements IFragment
{
    private FontTextSizeRadioButton mTwentyFive;
    private FontTextSizeRadioButton mFifty;
    private FontTextSizeRadioButton mOneHundred;
    private FontTextSizeRadioButton mOther;
    private FontTextSizeRadioButton mOneTime;
    private FontTextSizeRadioButton mMonthly;
    private FontTextSizeButton mDonate;

    private RadioGroup mAmountGroup;

    private EditText mOtherAmount;

    private static final String PAYPAL_URL = "https://www.paypal.com/cgi-bin/webscr";
    private static final String PAYPAL_QUERY_STRING = "?cmd=_s-xclick&hosted_button_id=";

    private static final String TWENTY_FIVE_KEY = "PAYPAL_BUTTON_ID_25";  //25.00
    private static final String FIFTY_KEY = "PAYPAL_BUTTON_ID_50"; //50.00
    private static final String ONE_HUNDRED_KEY = "PAYPAL_BUTTON_ID_100"; //100.00
    private static final String OTHER_AMOUNT_KEY = "PAYPAL_BUTTON_ID_OTHER"; // other amount

    /**
     * Query part chosen by the last amount click; for Other it ends with "amount=" so the typed
     * value can be appended when donating.
     */
    private String urlQueryString = "";
    /**
     * Decides in payPalSetup between the PayPal URL and the fixed monthly link, and which donate
     * label refresh shows.
     */
    private boolean oneTime = true;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.donate_amount_25:
                    urlQueryString = PAYPAL_QUERY_STRING.concat(TWENTY_FIVE_KEY);
                    mOtherAmount.setVisibility(View.GONE);

                    break;
                case R.id.donate_amount_50:
                    urlQueryString = PAYPAL_QUERY_STRING.concat(FIFTY_KEY);
                    mOtherAmount.setVisibility(View.GONE);

                    break;
                case R.id.donate_amount_100:
                    urlQueryString = PAYPAL_QUERY_STRING.concat(ONE_HUNDRED_KEY);
                    mOtherAmount.setVisibility(View.GONE);

                    break;
                case R.id.donate_amount_other:
                    // The custom-amount query ends with an empty amount parameter, which is filled
                    // from mOtherAmount when the donate button is pressed.
                    urlQueryString = "?cmd=_donations&business=PAYPAL_MERCHANT_ID&lc=CA&item_name=Example+Charity+Fund&"
                            + "item_number=fixed%2dother&no_note=1&no_shipping=0&currency_code=CAD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted&"
                            + "amount=";

                    mOtherAmount.setVisibility(View.VISIBLE);
                    break;
                case R.id.donate_frequency_one_time:

                    oneTime = true;

                    mAmountGroup.setVisibility(View.VISIBLE);
                    // Going back to one-time shows the custom field again only if Other is still
                    // checked, so a fixed amount picked earlier keeps it hidden.
                    mOtherAmount.setVisibility(mOther.isChecked() ?
                            View.VISIBLE :
                            View.GONE);

                    mDonate.setText(getActivity().getApplicationContext().getResources().getString(R.string.donate_with_paypal));
                    break;
                case R.id.donate_frequency_monthly:

                    oneTime = false;

                    // payPalSetup ignores the query string for monthly donations, so the amount
                    // choices and the custom field are hidden.
                    mAmountGroup.setVisibility(View.GONE);
                    mOtherAmount.setVisibility(View.GONE);
                    mDonate.setText(getActivity().getApplicationContext().getResources().getString(R.string.donate_on_garlatra_website));

                    break;
                case R.id.donate_with_paypal:
                    // When the user clicks OK send them to the donation page

                    String queryString = urlQueryString;

                    // The typed amount is read only while the field is on screen, which happens
                    // after Other is picked in one-time mode.
                    if (mOtherAmount.isShown())
                    {
                        String userAmount = mOtherAmount.getText().toString();

                        // Invalid input shows a toast, and the break leaves the switch, so no page
                        // is opened.
                        if (Validation.isDecimal(userAmount))
                        {
                            // An accepted value of 40, for example, makes the query end with
                            // amount=40.
                            queryString = urlQueryString.concat(mOtherAmount.getText().toString());
                        } else
                        {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.validation_invalid_decimal), Toast.LENGTH_SHORT).show();

                            break;
                        }
                    }

                    // Works on a local copy, so urlQueryString never keeps the amount and a second
                    // press does not append it twice.
                    payPalSetup(queryString, oneTime);

                    break;
                default:
                    break;
            }
        }
    };

    public static final String FRAG_NAME = DonateFragment.class.getSimpleName();

    public static DonateFragment newInstance()
    {
        DonateFragment fragment = new DonateFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Default: $25, one-time
        urlQueryString = PAYPAL_QUERY_STRING.concat(TWENTY_FIVE_KEY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_donate, container, false);

        getPageControls(view);
        // Has to follow getPageControls, because it attaches the listener to the fields that call
        // assigns.
        setOnClickListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes preserves urlQueryString and oneTime
        // while the view is rebuilt.
        setRetainInstance(true);
    }

    private void getPageControls(View view)
    {
        mTwentyFive = (FontTextSizeRadioButton) view.findViewById(R.id.donate_amount_25);
        mFifty = (FontTextSizeRadioButton) view.findViewById(R.id.donate_amount_50);
        mOneHundred = (FontTextSizeRadioButton) view.findViewById(R.id.donate_amount_100);
        mOther = (FontTextSizeRadioButton) view.findViewById(R.id.donate_amount_other);
        mOneTime = (FontTextSizeRadioButton) view.findViewById(R.id.donate_frequency_one_time);
        mMonthly = (FontTextSizeRadioButton) view.findViewById(R.id.donate_frequency_monthly);
        mOtherAmount = (EditText) view.findViewById(R.id.donate_other_amount);
        mDonate = (FontTextSizeButton) view.findViewById(R.id.donate_with_paypal);
        mAmountGroup = (RadioGroup) view.findViewById(R.id.donate_amount_group);
    }

    private void setOnClickListeners()
    {
        mTwentyFive.setOnClickListener(onClickListener);
        mFifty.setOnClickListener(onClickListener);
        mOneHundred.setOnClickListener(onClickListener);
        mOther.setOnClickListener(onClickListener);
        mOneTime.setOnClickListener(onClickListener);
        mMonthly.setOnClickListener(onClickListener);
        // The field's ID matches no case, so its clicks fall through to default and do nothing.
        mOtherAmount.setOnClickListener(onClickListener);
        mDonate.setOnClickListener(onClickListener);
    }

    /**
     * Reapplies the translated labels after a language change, choosing the donate label from
     * oneTime as the frequency cases do; it always returns false.
     */
    @Override
    public boolean refresh()
    {
        Log.i("DonateFragment.refresh()", "Refreshing donate fragment! Language: " + Locale.getDefault());
        mOneTime.setText(getString(R.string.donate_one_time));
        mMonthly.setText(getString(R.string.donate_monthly));
        mOther.setText(getString(R.string.donate_other));

        if (oneTime)
        {
            mDonate.setText(getString(R.string.donate_with_paypal));
        } else
        {
            mDonate.setText(getString(R.string.donate_on_garlatra_website));
        }
        return false;
    }

    private void payPalSetup(String urlQueryString, boolean oneTime)
    {
        String url;
        if (oneTime)
        {
            // Appends the chosen query to PAYPAL_URL; the 50 choice, for example, adds
            // ?cmd=_s-xclick&hosted_button_id=PAYPAL_BUTTON_ID_50.
            url = PAYPAL_URL + urlQueryString;
        } else
        {
            // The monthly link is fixed, so the query passed in goes unused in this branch.
            url = "http://donations.example";
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
        // Passing 0 for both animations turns off the activity transition.
        DonateFragment.this.getActivity().overridePendingTransition(0, 0);
    }
}
