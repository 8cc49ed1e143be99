/*
 * Holds five link strings, one per link column, read from the current cursor row or restored from
 * a Parcel. Values are written to and read from the Parcel in the same fixed order, so
 * writeToParcel and readFromParcel must be changed together.
 */
package com.garlatra.data.model.category;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlatra.helpers.utility.CursorUtils;

public class Link implements Parcelable {

    public static final String COL_LINK_CHAPTERS = "linkChapters";
    public static final String COL_LINK_AMAZONCA = "linkAmazonCA";
    public static final String COL_LINK_CHRISTIAN_BOOK = "linkChristianBook";
    public static final String COL_LINK_BARNES_NOBLE = "linkBarnesAndNoble";
    public static final String COL_LINK_AMAZONCOM = "linkAmazonCom";

    private String chapters;
    private String amazonca;
    private String christianbook;
    private String bandn;
    private String amazoncom;

    public Link(){}

    /**
     * Reads all five link columns from the row the cursor is on, without moving the cursor.
     */
    public Link(Cursor csr){
        this.chapters = CursorUtils.getString(csr, COL_LINK_CHAPTERS);
        this.amazonca = CursorUtils.getString(csr, COL_LINK_AMAZONCA);
        this.christianbook = CursorUtils.getString(csr, COL_LINK_CHRISTIAN_BOOK);
        this.bandn = CursorUtils.getString(csr, COL_LINK_BARNES_NOBLE);
        this.amazoncom = CursorUtils.getString(csr, COL_LINK_AMAZONCOM);
    }

    /**
     * this() does nothing here, so readFromParcel sets every field.
     */
    public Link(Parcel src){this(); readFromParcel(src);}

    public void setChapter(String chapters){ this.chapters=chapters; }

    public void setAmazonca(String amazonca){ this.amazonca=amazonca; }

    public void setChristianbook(String christianbook){ this.christianbook=christianbook; }

    public void setBandn(String bandn){ this.bandn=bandn; }

    public void setAmazoncom(String amazoncom){ this.amazoncom=amazoncom; }

    public String getChapter(){ return this.chapters; }

    public String getAmazonca(){ return this.amazonca; }

    public String getChristianbook(){ return this.christianbook; }

    public String getBandn(){ return this.bandn; }

    public String getAmazoncom(){ return this.amazoncom; }

    @Override
    public int describeContents() {return 0;}
    /**
     * The order is chapters, amazonca, christianbook, bandn, amazoncom, and readFromParcel reads
     * them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chapters);
        dest.writeString(this.amazonca);
        dest.writeString(this.christianbook);
        dest.writeString(this.bandn);
        dest.writeString(this.amazoncom);
    }

    /**
     * This method is public, so it can also overwrite an existing Link from a Parcel. Strings must
     * be read in the order writeToParcel wrote them.
     */
    public void readFromParcel(Parcel src){
        this.chapters = src.readString();
        this.amazonca = src.readString();
        this.christianbook = src.readString();
        this.bandn = src.readString();
        this.amazoncom = src.readString();
    }

    /**
     * Creator that Parcel uses to rebuild Link objects and arrays of them.
     */
    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>(){
        public Link createFromParcel(Parcel src){
            return new Link(src);
        }

        public Link[] newArray(int size){
            return new Link[size];
        }
    };

}
