/*
 * Represents one content category with its title, RGB colour and topics, built from a Categories
 * row. The cursor constructor reads the row, parses the colour text and then queries every topic
 * of the category. Each Topic in turn loads its own questions, so building a Category loads its
 * whole subtree. Lookups search the loaded topics, and the tree can be written to and rebuilt from
 * a Parcel.
 */
package com.garlatra.data.model.category;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Category implements Parcelable {

    public static final String TABLE_NAME = "Categories";

    public static final String _ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_COLOUR_RGB = "colourRGB";
    public static final String COL_BACKGROUND_IMG = "backgroundImage";
    public static final String COL_HEADER_IMG = "headerImage";

    private int _id;
    private String key;
    private String title;
    /**
     * Holds red, green and blue in that order, and getRGBColor needs all three.
     */
    private ArrayList<Integer> colour;
    private ArrayList<Topic> topics;

    public Category(){
        colour = new ArrayList<Integer>();
        topics = new ArrayList<Topic>();
    }

    /**
     * Expects the cursor to be on a Categories row. The key comes from the caller, not from the
     * row.
     */
    public Category(Cursor csr, String key, Context ctx){
        this();
        this._id = CursorUtils.getInt(csr, _ID);
        this.key = key;
        this.title = CursorUtils.getString(csr, COL_TITLE);
        this.colour = getColour(csr);

        // Topics are matched on this category's id, which is read just above, so _id must be set
        // before this query runs.
        Cursor topicsCsr = DBHandler.getInstance().query(ctx, Topic.TABLE_NAME, Topic.COL_CATEGORY_ID + " = " + this._id);
        while(topicsCsr.moveToNext()){
            this.topics.add(new Topic(topicsCsr, ctx));
        }
        topicsCsr.close();
    }

    public Category(Parcel src){this(); readFromParcel(src);}

    public void setKey(String key){ this.key = key; }

    public void setTitle(String title){
        this.title = title;
    }

    public void setColour(ArrayList<Integer> colour){
        this.colour = colour;
    }

    public void setTopics(ArrayList<Topic> topics){
        this.topics = topics;
    }
    public int getId(){ return this._id; }

    public String getKey(){ return this.key; }

    public String getTitle(){ return this.title; }

    /**
     * Chooses the header drawable name by key and theme; for example, key square_one with theme 2
     * gives theme_2_square_one. Any key not matched, ready_to_change included, falls through to
     * the ready_to_change name.
     */
    public String getHeaderImageName(int themeId){
        if(key.equals(CategoryRoot.KEY_SQUARE_ONE)) {
            return String.format(Locale.ENGLISH, "theme_%d_square_one", themeId);
        }else if (key.equals(CategoryRoot.KEY_TELL_ME_MORE)) {
            return String.format(Locale.ENGLISH, "theme_%d_tell_me_more", themeId);
        }else if (key.equals(CategoryRoot.KEY_BIBLE_ANSWERS)) {
            return String.format(Locale.ENGLISH, "theme_%d_bible_answers", themeId);
        }
        return String.format(Locale.ENGLISH, "theme_%d_ready_to_change", themeId);
    }

    public ArrayList<Integer> getColour(){ return this.colour; }

    /**
     * Parses the colour column as comma-separated integers; for example, "12,34,56" gives [12, 34,
     * 56]. Items past the third are ignored, and fewer than three items throw.
     */
    public ArrayList<Integer> getColour(Cursor csr){
        String[] items = CursorUtils.getString(csr, COL_COLOUR_RGB).split(",");
        ArrayList<Integer> rgb = new ArrayList<Integer>(3);
        rgb.add(Integer.valueOf(items[0]));
        rgb.add(Integer.valueOf(items[1]));
        rgb.add(Integer.valueOf(items[2]));
        return rgb;
    }

    /**
     * Falls back to black when the colour list is missing or has fewer than three entries.
     */
    public int getRGBColor() {
        int rgbVal = Color.BLACK;
        if(this.colour != null && this.colour.size() >= 3) {
            rgbVal = Color.rgb(this.colour.get(0), this.colour.get(1), this.colour.get(2));
        }
        return rgbVal;
    }

    public ArrayList<Topic> getTopics(){ return this.topics; }

    /**
     * Returns the first topic whose title matches, ignoring case. Returns null for a null or empty
     * title, when there are no topics, or when nothing matches.
     */
    public Topic getTopicByTitle(String title){
        if(title == null || title.equals("") || topics == null || topics.size() <= 0) {
            return null;
        }

        for (Topic topic : topics) {
            if (topic.getTitle().equalsIgnoreCase(title)) {
                return topic;
            }
        }
        return null;
    }

    public Topic getTopicByShortTitle(String shortTitle){
        if(shortTitle == null || shortTitle.equals("") || topics == null || topics.size() <= 0) {
            return null;
        }

        for (Topic topic : topics) {
            if (topic.getShortTitle().equalsIgnoreCase(shortTitle)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * A negative id returns null at once. Otherwise this returns the first topic with that id, or
     * null if there is none.
     */
    public Topic getTopicById(int id){
        if(id < 0) {
            return null;
        }

        for (Topic topic : topics) {
            if (topic.getId() == id) {
                return topic;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {return 0;}
    /**
     * The field order here must match readFromParcel exactly, because the Parcel is read back by
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeList(this.colour);
        dest.writeTypedList(this.topics);
    }

    private void readFromParcel(Parcel src){
        this._id = src.readInt();
        this.key = src.readString();
        this.title = src.readString();
        // Reads into the empty lists created by this(), so the colour and topic lists are appended
        // to rather than replaced.
        src.readList(this.colour, Integer.class.getClassLoader());
        src.readTypedList(this.topics, Topic.CREATOR);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
