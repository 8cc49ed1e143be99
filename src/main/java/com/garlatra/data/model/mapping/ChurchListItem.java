/*
 * Describes one church for the map and lists, extending the base marker with contact, schedule and
 * ministry details. A JSON object from the church API fills the fields, with most text passed
 * through fixApiText. The position is kept both as a Google LatLng and as an osmdroid GeoPoint.
 * The to... methods render the name, the address and the extra details as plain strings, an HTML
 * string or span-styled builders, with section titles in the current language's bold font and body
 * text in Lato Regular. writeToParcel and readFromParcel must keep one shared field order for an
 * item to survive parceling.
 */
package com.garlatra.data.model.mapping;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.Validation;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ChurchListItem extends GarlatraMarker implements Parcelable {

    /**
     * Keys of the API JSON; several differ from the field names, e.g. the name comes from store,
     * the province from state and the postal code from zip.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_STORE = "store";
    private static final String JSON_ADDRESS = "address";
    private static final String JSON_CITY = "city";
    private static final String JSON_PROVINCE = "state";
    private static final String JSON_POSTAL_CODE = "zip";
    private static final String JSON_LAT = "lat";
    private static final String JSON_LNG = "lng";
    private static final String JSON_PHONE = "phone";
    private static final String JSON_WEBSITE = "url";
    private static final String JSON_EMAIL = "email";
    private static final String JSON_DENOMINATION = "denomination";

    private static final String JSON_CONTACT = "contact";
    private static final String JSON_PASTOR = "pastor";
    private static final String JSON_SERVICE_TIMES = "service_times";
    private static final String JSON_OFFICE_HOURS = "office_hours";
    private static final String JSON_CHILDREN = "childrens_ministry";
    private static final String JSON_SPECIALIZED_MINISTRIES = "specialized_ministry";
    private static final String JSON_FAVORITE_COUNT = "favorite_count";

    /**
     * The title format takes a font face name and the title text; the general format fixes the
     * body font to Lato-Regular and ends with two breaks, so sections stack with a blank line
     * between them.
     */
    private static final String HTML_TITLE_FORMAT = "<font face=\"%s\">%s</font><br>";
    private static final String HTML_GENERAL_TEXT_FORMAT = "<font face=\"Lato-Regular\">%s</font><br><br>";

    /**
     * Rebuilds items through the Parcel constructor, which reads fields in the order writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator<ChurchListItem> CREATOR = new Parcelable.Creator<ChurchListItem>() {

        public ChurchListItem createFromParcel(Parcel in) {
            return new ChurchListItem(in);
        }

        public ChurchListItem[] newArray(int size) {
            return new ChurchListItem[size];
        }
    };

    /**
     * Boxed type, but both the JSON constructor and readFromParcel set it from an int; getPostId
     * unboxes it.
     */
    public Integer postId;

    public String city;
    public String province;
    public String postalCode;
    public String phone;
    public String website;
    public String email;
    public String denomination;

    private String contact;
    private String pastor;
    private String serviceTimes;
    private String officeHours;
    private String children;
    private String specializedMinistries;
    public int favoriteCount;

    /**
     * The implicit super() runs the base no-argument constructor, so only this class's
     * readFromParcel reads the parcel.
     */
    public ChurchListItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * getString, getInt and getDouble throw JSONException for a missing key, so no item is built.
     * Phone and email are kept as given, while the other text goes through fixApiText, which also
     * turns null or empty values into an empty string.
     */
    public ChurchListItem(JSONObject jsonObj) throws JSONException {
        postId = jsonObj.getInt(JSON_ID);
        name = fixApiText(jsonObj.getString(JSON_STORE));
        address = fixApiText(jsonObj.getString(JSON_ADDRESS));
        denomination = fixApiText(jsonObj.getString(JSON_DENOMINATION));

        city = fixApiText(jsonObj.getString(JSON_CITY));
        province = fixApiText(jsonObj.getString(JSON_PROVINCE));
        postalCode = fixApiText(jsonObj.getString(JSON_POSTAL_CODE));
        phone = jsonObj.getString(JSON_PHONE);
        website = fixApiText(jsonObj.getString(JSON_WEBSITE));
        email = jsonObj.getString(JSON_EMAIL);

        contact = fixApiText(jsonObj.getString(JSON_CONTACT));
        pastor = fixApiText(jsonObj.getString(JSON_PASTOR));

        serviceTimes = fixApiText(jsonObj.getString(JSON_SERVICE_TIMES));
        officeHours = fixApiText(jsonObj.getString(JSON_OFFICE_HOURS));
        children = fixApiText(jsonObj.getString(JSON_CHILDREN));
        specializedMinistries = fixApiText(jsonObj.getString(JSON_SPECIALIZED_MINISTRIES));

        favoriteCount = jsonObj.getInt(JSON_FAVORITE_COUNT);
        double lat = jsonObj.getDouble(JSON_LAT);
        double lng = jsonObj.getDouble(JSON_LNG);

        // Both map types are built from the same pair, so each map library shows the same point.
        latLng = new LatLng(lat, lng);
        geoPoint = new GeoPoint(lat, lng);
    }

    public int getPostId() {
        return postId;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    /**
     * These getters give an empty string for null or empty values, so the address formatters below
     * never print null.
     */
    public String getDenomination() {
        return Validation.isStringNullOrEmpty(denomination) ? "" : denomination;
    }

    public String getCity() {
        return Validation.isStringNullOrEmpty(city) ? "" : city;
    }

    public String getProvince() {
        return Validation.isStringNullOrEmpty(province) ? "" : province;
    }

    public String getPostalCode() {
        return Validation.isStringNullOrEmpty(postalCode) ? "" : postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getPastor() {
        return pastor;
    }

    public String getServiceTimes() {
        return serviceTimes;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public String getChildrensMinistry() {
        return children;
    }

    public String getSpecializedMinistries() {
        return specializedMinistries;
    }

    public String toStringName() {
        return name;
    }

    public SpannableStringBuilder toSpannableName(Context context) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(name);

        // One Lato Regular span covers the whole name; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either end from taking the font.
        CalligraphyTypefaceSpan typefaceSpanSubTitle = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), String.format(Locale.ENGLISH, "fonts/%s", "Lato-Regular.ttf")));
        sb.setSpan(typefaceSpanSubTitle, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Three lines: street, then city and province joined by a comma, then postal code. For parts
     * A, B, C and D it gives A newline B, C newline D.
     */
    public String toStringAddress() {
        String s = getAddress() + "\n";
        s += String.format("%s, %s\n", getCity(), getProvince());
        s += getPostalCode();
        return s;
    }

    public SpannableStringBuilder toSpannableAddress(Context context) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getAddress() + "\n");
        sb.append(String.format("%s, %s\n", getCity(), getProvince()));
        sb.append(getPostalCode());

        CalligraphyTypefaceSpan typefaceSpanSubTitle = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), String.format(Locale.ENGLISH, "fonts/%s", "Lato-Regular.ttf")));
        sb.setSpan(typefaceSpanSubTitle, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Single-line form: the same parts give A, B, C, D, and an empty part still leaves its
     * separator.
     */
    public String toListAddress() {
        String s = getAddress() + ", ";
        s += getCity() + ", ";
        s += getProvince() + ", ";
        s += getPostalCode();
        return s;
    }

    /**
     * Sections come in a fixed order, denomination first and contact last; makeGeneralText drops
     * any section whose value is null or empty.
     */
    public String toHtmlAdditionalInfo(Context context) {

        String s = "";
        s += makeGeneralText(context, R.string.church_info_title_denomination, denomination);
        s += makeGeneralText(context, R.string.church_info_title_pastor, pastor);
        s += makeGeneralText(context, R.string.church_info_title_service_times, serviceTimes);
        s += makeGeneralText(context, R.string.church_info_title_office_hours, officeHours);
        s += makeGeneralText(context, R.string.church_info_title_children, children);
        s += makeGeneralText(context, R.string.church_info_title_specialized_ministries, specializedMinistries);
        s += makeGeneralText(context, R.string.church_info_title_contact_info, contact);
        return s;
    }

    /**
     * Same order as the HTML version, but appendToSpannableStringBuilder has no empty check, so
     * all seven sections are appended even when blank.
     */
    public SpannableStringBuilder toSpannableAdditionalInfo(Context context) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_denomination, denomination);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_pastor, pastor);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_service_times, serviceTimes);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_office_hours, officeHours);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_children, children);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_specialized_ministries, specializedMinistries);
        appendToSpannableStringBuilder(context, sb, R.string.church_info_title_contact_info, contact);
        return sb;
    }

    private void appendToSpannableStringBuilder(Context context, SpannableStringBuilder sb, int titleResId, String subTitle) {

        String title = context.getString(titleResId);
        sb.append(title);

        // The title font file name comes from Settings for the current language and is loaded from
        // the fonts asset folder.
        CalligraphyTypefaceSpan typefaceSpanTitle = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), String.format(Locale.ENGLISH, "fonts/%s", Settings.getInstance().currentLangBoldFont())));
        // The span starts title.length() characters before the current end, so it covers only the
        // title just appended; with 20 characters already present and a 5-character title, it runs
        // from 20 to 25.
        sb.setSpan(typefaceSpanTitle, sb.length() - (title.length()), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append("\n");
        sb.append(subTitle);

        CalligraphyTypefaceSpan typefaceSpanSubTitle = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), String.format(Locale.ENGLISH, "fonts/%s", "Lato-Regular.ttf")));
        // Same end-relative trick for the value, which was appended after the newline, so the
        // newline takes neither font.
        sb.setSpan(typefaceSpanSubTitle, sb.length() - (subTitle.length()), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two newlines leave a blank line before the next section's title.
        sb.append("\n\n");
    }

    private String makeGeneralText(Context context, int resId, String val) {

        if (Validation.isStringNullOrEmpty(val)) return "";
        // The title is wrapped in a font tag naming the current language's bold font and ends with
        // one break, then the value is wrapped in Lato-Regular and ends with two.
        return String.format(HTML_TITLE_FORMAT, Settings.getInstance().currentLangBoldFontName(), context.getResources().getString(resId))
                + String.format(HTML_GENERAL_TEXT_FORMAT, val);
    }

    /**
     * Maps null or empty to an empty string and replaces each HTML numeric entity &#8217; with a
     * plain apostrophe.
     */
    private String fixApiText(String value) {

        if (Validation.isStringNullOrEmpty(value)) return "";

        return value.replace("&#8217;", "'");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Writes the whole layout without calling the base method, so it differs from
        // GarlatraMarker's: _id, postId, name, denomination and the address parts, then latitude
        // before longitude, then the remaining text and favoriteCount; readFromParcel must mirror
        // this order.
        out.writeString(_id);
        out.writeInt(postId);
        out.writeString(name);
        out.writeString(denomination);
        out.writeString(address);
        out.writeString(city);
        out.writeString(province);
        out.writeString(postalCode);
        out.writeDouble(latLng.latitude);
        out.writeDouble(latLng.longitude);
        out.writeString(phone);
        out.writeString(website);
        out.writeString(email);
        out.writeString(contact);
        out.writeString(pastor);
        out.writeString(serviceTimes);
        out.writeString(officeHours);
        out.writeString(children);
        out.writeString(specializedMinistries);
        out.writeInt(favoriteCount);
    }

    @Override
    public void readFromParcel(Parcel in) {

        _id = in.readString();
        postId = in.readInt();
        name = in.readString();
        denomination = in.readString();
        address = in.readString();
        city = in.readString();
        province = in.readString();
        postalCode = in.readString();
        latLng = new LatLng(in.readDouble(), in.readDouble());
        geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
        phone = in.readString();
        website = in.readString();
        email = in.readString();
        contact = in.readString();
        pastor = in.readString();
        serviceTimes = in.readString();
        officeHours = in.readString();
        children = in.readString();
        specializedMinistries = in.readString();
        favoriteCount = in.readInt();
    }
}
