/*
 * Models one row of the Books table. It is built either from a database cursor positioned on that
 * row or from a Parcel, and it writes itself back to a Parcel so it can be passed between screens.
 * The cursor constructor reads the text columns by name and leaves the buy-link columns of the
 * same row to Link. The cover is stored only as a name and is turned into a drawable on demand
 * through ImageHandler.
 */
package com.garlatra.data.model.category;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlatra.handlers.ImageHandler;
import com.garlatra.helpers.utility.CursorUtils;

/**
 * One Books row: a book recommended for a question, with its cover image name and buy links.
 */
public class Book implements Parcelable {

    public static final String TABLE_NAME = "Books";

    /**
     * CursorUtils looks up these column names, so they must match the Books table schema.
     */
    public static final String COL_TITLE = "title";
    public static final String COL_AUTHOR = "author";
    public static final String COL_PUBLISHER = "publisher";
    public static final String COL_SYNOPSIS = "synopsis";
    public static final String COL_COVER_IMG = "image";

    private String title;
    private String author;
    private String publisher;
    private String synopsis;
    /**
     * The drawable's name as stored, not an image; getCoverImage resolves it on each call.
     */
    private String coverImage;
    private Link links;

    /**
     * Reads the cursor's current row, its link columns included.
     */
    public Book(Cursor csr){
        this.title = CursorUtils.getString(csr, COL_TITLE);
        this.author = CursorUtils.getString(csr, COL_AUTHOR);
        this.publisher = CursorUtils.getString(csr, COL_PUBLISHER);
        this.synopsis = CursorUtils.getString(csr, COL_SYNOPSIS);
        this.coverImage = CursorUtils.getString(csr, COL_COVER_IMG);
        // Link reads its own columns from the same current row, so the cursor must not move
        // between these reads.
        this.links = new Link(csr);
    }

    public Book(Parcel src){ readFromParcel(src); }

    public String getTitle(){ return this.title; }

    public String getAuthor(){ return this.author; }

    public String getPublisher(){ return this.publisher; }

    public String getSynopsis(){ return this.synopsis; }

    public Link getLinks(){ return this.links; }

    /**
     * The drawable named by the cover column (a ".png" suffix is allowed), or null when there is
     * none.
     */
    public Drawable getCoverImage(Context context){
        return ImageHandler.getDrawable(context, this.coverImage);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel.
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.publisher);
        dest.writeString(this.synopsis);
        dest.writeString(this.coverImage);
        // Link is written with its class name inside this parcel, and the flags are handed on to
        // its own writer.
        dest.writeParcelable(this.links, flags);
    }

    public void readFromParcel(Parcel src){
        this.title = src.readString();
        this.author = src.readString();
        this.publisher = src.readString();
        this.synopsis = src.readString();
        this.coverImage = src.readString();
        // Link's class loader is passed so that the Link class can be found when the parcel is
        // unmarshalled.
        this.links = src.readParcelable(Link.class.getClassLoader());
    }

    /**
     * Parcelable requires CREATOR: Android uses it to rebuild single Book objects and Book arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>(){
        public Book createFromParcel(Parcel src){
            return new Book(src);
        }

        public Book[] newArray(int size){
            return new Book[size];
        }
    };
}
