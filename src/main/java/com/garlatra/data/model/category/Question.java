/*
 * Represents one question in a topic: its id, title, an HTML article and the books attached to it.
 * The cursor constructor reads only the id and question text. The article and books are filled in
 * later, as Article.buildArticleAndBooks does, and getBook looks books up by title. Writing to and
 * reading from a Parcel share one field order.
 */
package com.garlatra.data.model.category;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlatra.helpers.utility.CursorUtils;
import com.garlatra.interfaces.IBookLink;

import java.util.ArrayList;

public class Question implements Parcelable, IBookLink {

    public static final String TABLE_NAME = "Questions";

    public static final String _ID = "_id";
    public static final String COL_CATEGORY_ID = "categoryId";
    public static final String COL_TOPIC_ID = "topicId";
    public static final String COL_QUESTION = "question";

    private int _id;
    private String title;
    private ArrayList<Book> books;
    private String article;

    /**
     * The books list is created up front so that addBook and readFromParcel can append to it.
     */
    public Question(){
        this.books = new ArrayList<>();
    }

    public Question(Cursor csr){
        this();
        this.title = CursorUtils.getString(csr, COL_QUESTION);
        this._id = CursorUtils.getInt(csr, _ID);
    }

    public Question(Parcel src){this(); readFromParcel(src);}

    public void setTitle(String title){ this.title=title; }

    public void addBook(Book book){ this.books.add(book); }

    public void setBooks(ArrayList<Book> books){ this.books=books; }

    public void setArticle(String article){ this.article=article; }

    public int getId(){ return this._id; }

    public String getTitle(){ return this.title; }

    public ArrayList<Book> getBooks(){ return this.books; }

    public String getArticle(){ return this.article; }

    /**
     * Returns the first book whose title matches, ignoring case. Returns null for a null or empty
     * title or when nothing matches.
     */
    @Override
    public Book getBook(String title){
        if(title == null || title.equals("")) {
            return null;
        }

        for (Book book : books){
            if(book.getTitle().equalsIgnoreCase(title)){
                return book;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {return 0;}
    /**
     * The order is id, title, books, article, and it must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.title);
        dest.writeTypedList(this.books);
        dest.writeString(this.article);
    }

    public void readFromParcel(Parcel src){
        this._id = src.readInt();
        this.title = src.readString();
        // Appends into the list created by this(), using Book's creator.
        src.readTypedList(this.books, Book.CREATOR);
        this.article = src.readString();
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>(){
        public Question createFromParcel(Parcel src){
            return new Question(src);
        }

        public Question[] newArray(int size){
            return new Question[size];
        }
    };

}
