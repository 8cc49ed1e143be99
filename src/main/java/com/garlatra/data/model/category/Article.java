/*
 * Turns database rows into HTML article strings for questions and topics. buildArticleAndBooks
 * fills a Question lazily: it queries the article rows for the category, topic and question ids.
 * It uses the Bible-answers builder for that category and the general builder for all others. When
 * the current language is English, it also adds the matching Book rows. Both builders walk the
 * cursor once, wrap the rows in list markup and end the string with a DIG DEEPER comment marker.
 */
package com.garlatra.data.model.category;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.utility.CursorUtils;
import com.garlatra.helpers.utility.GarlatraUtil;

public class Article {

    public static final String TABLE_NAME = "Articles";

    public static final String _ID = "_id";
    public static final String COL_CATEGORY_ID = "categoryId";
    public static final String COL_TOPIC_ID = "topicId";
    public static final String COL_QUESTION_ID = "questionId";
    public static final String COL_EXTRA = "extra";
    public static final String COL_ARTICLE = "article";
    public static final String COL_BIBLE_ANSWERS_WRITER_INDEX_MAP = "bibleAnsWriterIndexMap";

    public Article(){}

    public static void buildArticleAndBooks(Context ctx, Question question, String categoryTitle, String topicTitle, int categoryId, int topicId, int questionId) {
        // If the question has no article yet, load it and its books from the database

        if(question.getArticle() == null || question.getArticle().equals("")) {
            String lang = Settings.getInstance().getCurrentLangAsEnglish();

            // The ids are concatenated into the selection as integers, and the same three-id
            // filter is reused for the book query below.
            Cursor csr = DBHandler.getInstance().query(ctx, TABLE_NAME, COL_CATEGORY_ID + " = " + categoryId + " AND " + COL_TOPIC_ID + " = " + topicId + " AND " + COL_QUESTION_ID + " = " + questionId);
            if(CategoryRoot.INDEX_BIBLE_ANSWERS == categoryId) {
                // Topics 22 and 23 get the definition-list form, and every other topic in this
                // category gets the linked bullet list.
                question.setArticle(buildBibleAnswersArticle(csr, (topicId != 22) && (topicId != 23)));
                Log.i("bibleanswersarticle", question.getArticle());
            }
            else {
                question.setArticle(buildArticle(csr));
            }
            // The article cursor is closed here because csr is reassigned to the book query below.
            csr.close();

            // Books are added only when the language setting reads as English. For other languages
            // the question keeps whatever books it already has.
            if (lang.equalsIgnoreCase("english"))
            {
                csr = DBHandler.getInstance().query(ctx, Book.TABLE_NAME, COL_CATEGORY_ID + " = " + categoryId + " AND " + COL_TOPIC_ID + " = " + topicId + " AND " + COL_QUESTION_ID + " = " + questionId);
                while (csr.moveToNext()) {
                    question.addBook(new Book(csr));
                }
                csr.close();
            }
        }
    }

    /**
     * Rows with a non-empty extra become term and definition pairs, and rows without one become
     * paragraphs. The list is opened once, at the first row with an extra, and closed after the
     * last row, so paragraph rows that come later sit inside it. For example, rows ("", A) then
     * (X, B) give <p><span>A</span></p><dl><dt>X</dt><dd>B</dd></dl>.
     */
    public static String buildArticle(Cursor csr){
        StringBuilder sb = new StringBuilder();
        String extra;
        String item;
        boolean htmlInit = true;
        while(csr.moveToNext()){
            extra = CursorUtils.getString(csr, COL_EXTRA);
            item = CursorUtils.getString(csr, COL_ARTICLE);
            if(!Validation.isStringNullOrEmpty(extra)){
                if(htmlInit){
                    htmlInit = false;
                    sb.append("<dl>");
                }
                sb.append("<dt>" + extra + "</dt>");
                sb.append("<dd>" + item + "</dd>");
            }else {
                sb.append("<p><span>" + item + "</span></p>");
            }
        }
        if(!htmlInit) {
            sb.append("</dl>");
        }
        sb.append("<!-- DIG DEEPER -->");

        return sb.toString();
    }

    /**
     * Builds a bullet list of passage links when isBibleList is true, and a definition list
     * otherwise. In either mode, a row whose article is a whole h1 element is copied verbatim.
     */
    public static String buildBibleAnswersArticle(Cursor csr, boolean isBibleList){
        StringBuilder sb = new StringBuilder();
        String extra;
        String item;

        if(isBibleList){
            sb.append("<ul class=\"ios-list\">");
        }else{
            sb.append("<dl>");
        }

        while(csr.moveToNext()){
            extra = CursorUtils.getString(csr, COL_EXTRA);
            item = CursorUtils.getString(csr, COL_ARTICLE);
            if(item.startsWith("<h1>") && item.endsWith("</h1>")){
                sb.append(item);
            }else if(!isBibleList){
                sb.append("<dt>" + extra + "</dt>");
                sb.append("<dd>" + item + "</dd>");
            }else {
                String itemScrHref;
                if (!Validation.isStringNullOrEmpty(extra)) {
                    sb.append("<dt>" + extra + "</dt>");
                }

                // Link to the passage given by the writer index map column when present,
                // otherwise parse the answer text itself
                String passage = item;

                try {
                    // The writer index map column is optional: it is read only when the cursor has
                    // it, and it replaces the answer text only when it holds a non-empty value.
                    if(csr.getColumnIndex(COL_BIBLE_ANSWERS_WRITER_INDEX_MAP) >= 0){
                        String bibleAnswerWriterIndexMap = CursorUtils.getString(csr, COL_BIBLE_ANSWERS_WRITER_INDEX_MAP);
                        if(bibleAnswerWriterIndexMap != null && !bibleAnswerWriterIndexMap.equals(""))
                        {
                            bibleAnswerWriterIndexMap = CursorUtils.getString(csr, COL_BIBLE_ANSWERS_WRITER_INDEX_MAP);
                            if (bibleAnswerWriterIndexMap.equals("40 5:17:29"))
                            {
                                // Correct a malformed passage reference
                                bibleAnswerWriterIndexMap = "40 5:1-7:29";
                            }
                            passage = bibleAnswerWriterIndexMap;
                        }
                    }
                    // If reading the column or building the link throws, the answer text is
                    // appended bare, with no list item or link.
                    itemScrHref = GarlatraUtil.makePassageLink(passage);
                    sb.append(String.format("<li><a href=\"%s\">%s</a></li>", itemScrHref, item));
                } catch (Exception ex){
                    sb.append(item);
                }

            }
        }
        if(isBibleList){
            sb.append("</ul>");
        }else{
            sb.append("</dl>");
        }
        sb.append("<!-- DIG DEEPER -->");

        return sb.toString();
    }

}
