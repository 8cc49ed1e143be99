/*
 * Represents one topic of a category, with its questions and an optional topic-level article. The
 * cursor constructor reads the Topics row, then queries the Questions table for this category and
 * topic. Ordinary rows become Question objects. A NO_QUESTION row instead triggers a query of the
 * Articles table, and Article.buildArticle renders those rows into this topic's article. Topics
 * can be written to and rebuilt from a Parcel in one fixed field order.
 */
package com.garlatra.data.model.category;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.ArrayList;

public class Topic implements Parcelable {

    public static final String TABLE_NAME = "Topics";

    public static final String _ID = "_id";
    public static final String COL_CATEGORY_ID = "categoryId";
    public static final String COL_TITLE = "title";
    public static final String COL_SHORT_TITLE = "shortTitle";

    private int _id;
    private String title;
    private String shortTitle;
    private ArrayList<Question> questions;
    private String article;

    public Topic(){
        this.questions = new ArrayList<>();
    }

    /**
     * Expects the cursor to be on a Topics row. The category id comes from that row, not from a
     * caller.
     */
    public Topic(Cursor csr, Context ctx){
        this();
        this._id = CursorUtils.getInt(csr, _ID);
        this.title = CursorUtils.getString(csr, COL_TITLE);
        this.shortTitle = CursorUtils.getString(csr, COL_SHORT_TITLE);
        int categoryId = CursorUtils.getInt(csr, COL_CATEGORY_ID);

        String orderBy = null;
        // Topics 20, 21 and 18 list their questions sorted by question text, and other topics pass
        // a null order.
        if(this._id == 20 || this._id == 21 || this._id == 18 ) {
            orderBy = Question.COL_QUESTION;
        }
        Cursor questionsCsr = DBHandler.getInstance().query(
                ctx,
                Question.TABLE_NAME,
                Question.COL_CATEGORY_ID + " = " + categoryId + " AND " + Question.COL_TOPIC_ID + " = " + this._id,
                orderBy);
        while(questionsCsr.moveToNext()){
            String question = CursorUtils.getString(questionsCsr, Question.COL_QUESTION);

            // A NO_QUESTION row stands for the topic's own article:
            // load that article instead of adding a question

            if(question.equalsIgnoreCase("NO_QUESTION")){
                // The NO_QUESTION row's own id selects its article rows.
                int questionId = CursorUtils.getInt(questionsCsr, Question._ID);
                orderBy = null;
                if(this._id == 23){
                    // Topic 23 orders its article rows by extra
                    orderBy = Article.COL_EXTRA;
                }
                Cursor articleCsr = DBHandler.getInstance().query(ctx, Article.TABLE_NAME, Article.COL_CATEGORY_ID + " = " + categoryId + " AND " + Article.COL_TOPIC_ID + " = " + this._id + " AND " + Article.COL_QUESTION_ID + " = " + questionId, orderBy);
                // Each NO_QUESTION row overwrites the article, so with several such rows the last
                // one wins. A topic with no such row keeps a null article.
                this.article = Article.buildArticle(articleCsr);
                articleCsr.close();
            }else {
                this.questions.add(new Question(questionsCsr));
            }
        }
        questionsCsr.close();
    }

    public Topic(Parcel src){this(); readFromParcel(src);}

    public void setTitle(String title){ this.title=title; }
    public void setShortTitle(String shortTitle){ this.shortTitle=shortTitle; }

    public void setQuestions(ArrayList<Question> questions){ this.questions=questions; }

    public void setArticle(String article){ this.article=article; }

    public int getId(){ return this._id; }

    public String getTitle(){ return this.title; }

    public String getShortTitle(){ return this.shortTitle; }

    public ArrayList<Question> getQuestions(){ return this.questions; }

    public String getArticle(){ return this.article; }

    /**
     * A negative id returns null at once. Otherwise this returns the first loaded question with
     * that id, or null if there is none.
     */
    public Question getQuestionById(int id){
        if(id < 0) {
            return null;
        }

        for (Question question : questions){
            if(question.getId() == id){
                return question;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {return 0;}
    /**
     * The order is id, title, shortTitle, questions, article, and it must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.title);
        dest.writeString(this.shortTitle);
        dest.writeTypedList(this.questions);
        dest.writeString(this.article);
    }

    private void readFromParcel(Parcel src){
        this._id = src.readInt();
        this.title = src.readString();
        this.shortTitle = src.readString();
        src.readTypedList(this.questions, Question.CREATOR);
        this.article = src.readString();
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>(){
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * Returns false for a null or empty list, as with topics whose only row was NO_QUESTION.
     */
    public boolean hasQuestions(){
        return questions != null && questions.size() > 0;
    }

    /**
     * The header text is the full title, not the short title.
     */
    public String getListHeaderTitle(){
        return title;
    }

}
