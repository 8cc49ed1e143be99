/*
 * Runs a text search off the UI thread in one of two modes chosen at construction. BIBLE mode
 * builds one SQL query joining passages to writers and returns one result per matching passage.
 * The other mode walks the in-memory category tree, matching topic articles and question titles or
 * articles by lowercase substring. It then queries the article table once per category for further
 * questions, excluding those already found. Results are mixed model objects in one list, and any
 * exception leaves the result null.
 */
package com.garlatra.asyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.CategoryRoot;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.category.Topic;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.enums.SearchType;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AsyncSearch extends AsyncTask<String, Void, List<Object>> {
    private Context mContext;
    private SearchType mSearchType;

    public AsyncSearch(Context context, SearchType searchType) {
        mContext = context;
        mSearchType = searchType;
    }

    @Override
    protected List<Object> doInBackground(String... params) {
        // Stays null if anything throws, so callers receive null rather than an empty list on
        // failure.
        List<Object> list = null;
        try {
            // Only the first argument is used as the query text.
            String query = params[0];

            // Any type other than BIBLE runs the article search.
            if (mSearchType.equals(SearchType.BIBLE))
                list = performBibleSearch(query);
            else
                list = performArticleSearch(query);
        } catch (Exception ex) {
            // Any exception from either search, including a failed query, is logged here and
            // swallowed.
            Log.e("AsyncSearch", "Error attaching cursor", ex);
        }
        return list;
    }

    private List<Object> performBibleSearch(String searchQuery) {
        // Quotes are doubled so the query stays inside the SQL string literal
        String escapedQuery = searchQuery.replace("'", "''");

        // For example, a query of it's becomes it''s before it is placed in the literal.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(Locale.ENGLISH, "SELECT passage.%s AS %s, ", "writerId", "_id"));
        stringBuilder.append(String.format(Locale.ENGLISH, "writers.%s, ", "writerName"));
        stringBuilder.append(String.format(Locale.ENGLISH, "passage.%s, ", "chapterId"));
        stringBuilder.append(String.format(Locale.ENGLISH, "passage.%s ", "verseId"));
        stringBuilder.append(String.format(Locale.ENGLISH, "FROM %s AS passage ", "Passages"));
        stringBuilder.append(String.format(Locale.ENGLISH, "INNER JOIN %s AS writers ON ", "Writers"));
        stringBuilder.append(String.format(Locale.ENGLISH, "writers.%s = %s ", "writerId", "_id"));

        // The setting picks between a substring LIKE filter, wrapped in % on both sides, and a
        // full-text MATCH. For example, the query love gives LIKE '%love%' or MATCH 'love'.
        if (Settings.getInstance().currentLangUsesLikeSearch())
            stringBuilder.append(String.format(Locale.ENGLISH, "WHERE passage.%s LIKE '%%%s%%' ", "content", escapedQuery));
        else
            stringBuilder.append(String.format(Locale.ENGLISH, "WHERE passage.%s MATCH '%s' ", "content", escapedQuery));

        // Rows come ordered by _id, which holds the passage's writerId.
        stringBuilder.append(String.format(Locale.ENGLISH, "ORDER BY %s ASC", "_id"));

        Cursor cursor = DBHandler.getInstance().rawQuery(mContext, stringBuilder.toString());

        List<Object> bibleSearchResults = new ArrayList<>();

        while (cursor.moveToNext()) {
            // Each row becomes a SearchBibleModel read from the _id, chapterId, verseId and
            // writerName columns.
            bibleSearchResults.add(new SearchBibleModel(cursor));
        }
        cursor.close();

        return bibleSearchResults;
    }

    private List<Object> performArticleSearch(String searchQuery) {
        List<Object> articleSearchResults = new ArrayList<>();
        // Topics and questions are matched against the categories already held by DataModel, not
        // against the database.
        CategoryRoot categoryRoot = DataModel.getInstance().getCategories();

        for (Category category : categoryRoot.categories.values()) {
            //Search topic
            ArrayList<Topic> topics = category.getTopics();
            // The default locale lowercases both the query and the texts it is compared with, so
            // the substring tests ignore case.
            String toLowerFilter = searchQuery.toLowerCase(Locale.getDefault());

            // For example, if topic 3 and question 12 match, this holds " AND articles.topicId <>
            // CAST(? AS INTEGER) AND articles.questionId <> CAST(? AS INTEGER)", appended after the
            // MATCH clause, and values gets "3" and "12" after the category id and the query.
            StringBuilder filterFoundResults = new StringBuilder();
            // The first two placeholders bind the category id and the lowercased query. Each
            // exclusion added below appends one more value, in the same order as its placeholder.
            List<String> values = new ArrayList<>(Arrays.asList(String.valueOf(category.getId()), toLowerFilter));
            for (Topic topic : topics) {
                if (topic.getArticle() != null && topic.getArticle().toLowerCase(Locale.getDefault()).contains(toLowerFilter)) {
                    // The short title is preferred, falling back to the full title when it is null
                    // or empty.
                    String topicTitle = Validation.isStringNullOrEmpty(topic.getShortTitle()) ? topic.getTitle() : topic.getShortTitle();
                    articleSearchResults.add(new SearchTopicModel(topicTitle, category.getHeaderImageName(Settings.getInstance().getThemeId(mContext)), category.getKey(), topic.hasQuestions(), topic.getId()));

                    filterFoundResults.append(" AND ");
                    filterFoundResults.append("articles.topicId <> CAST(? AS INTEGER)");
                    values.add(String.valueOf(topic.getId()));
                }

                //Search questions
                ArrayList<Question> questions = topic.getQuestions();
                for (Question question : questions) {
                    // A null title or article counts as no match rather than an error.
                    if ((question.getTitle() != null && question.getTitle().toLowerCase(Locale.getDefault()).contains(toLowerFilter)) || (question.getArticle() != null && question.getArticle().toLowerCase(Locale.getDefault()).contains(toLowerFilter))) {
                        articleSearchResults.add(new SearchQuestionModel(question.getTitle(), category.getKey(), topic.getId(), question.getId()));

                        filterFoundResults.append(" AND ");
                        filterFoundResults.append("articles.questionId <> CAST(? AS INTEGER)");
                        values.add(String.valueOf(question.getId()));
                    }
                }
            }

            //Search article
            // The FTS columns hold integers, so the ids bound as strings are cast back to compare.
            Cursor searchCursor = DBHandler.getInstance().rawQuery(mContext, String.format(Locale.ENGLISH, "SELECT DISTINCT articles.%s AS %s ," +
                            "articles.%s AS %s ," +
                            "questions.%s AS %s " +
                            "FROM %s AS articles " +
                            "INNER JOIN %s AS questions ON articles.%s = questions.%s " +
                            "WHERE articles.%s = CAST(? AS INTEGER) AND articles.%s MATCH ? %s",
                    "topicId", "topicId",
                    "questionId", "questionId",
                    "question", "question",
                    "Articles",
                    "Questions", "questionId", "_id",
                    "categoryId",
                    "article",
                    filterFoundResults), values.toArray(new String[values.size()]));

            //Add any questions found with an article that matches the search query
            while (searchCursor.moveToNext()) {
                // Each row is a question in this category whose article MATCHed the lowercased
                // query and was not excluded above, with that question's own text. DISTINCT keeps
                // one row per question, however many of its article rows match.
                articleSearchResults.add(new SearchQuestionModel(CursorUtils.getString(searchCursor, "question"), category.getKey(), CursorUtils.getInt(searchCursor, "topicId"), CursorUtils.getInt(searchCursor, "questionId")));
            }
            // Each category's cursor is closed before the next category's query runs.
            searchCursor.close();
        }

        return articleSearchResults;
    }

    /**
     * One matching passage. It is an inner class, not static, so each instance keeps a reference
     * to the enclosing task. toString gives book name, chapter and verse, for example Name 3:16
     * for chapter 3, verse 16.
     */
    public class SearchBibleModel {
        public int bookId, chapterId, verseId;
        public String bookName;

        public SearchBibleModel(Cursor cursor) {
            // bookId comes from the _id column, which the query fills with the passage's writerId.
            this(CursorUtils.getInt(cursor, "_id"), CursorUtils.getInt(cursor, "chapterId"), CursorUtils.getInt(cursor, "verseId"));
            bookName = CursorUtils.getString(cursor, "writerName");
        }

        public SearchBibleModel(int bookId, int chapterId, int verseId) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.verseId = verseId;
        }

        @Override
        public String toString() {
            // bookName stays null for objects made with the three-int constructor, and
            // String.format then prints "null".
            return String.format("%s %d:%d", bookName, chapterId, verseId);
        }
    }

    /**
     * One topic whose article contains the query. icon holds the category's header image name for
     * the current theme.
     */
    public class SearchTopicModel {
        public String title, icon, categoryKey;
        public int topicId;
        public boolean hasQuestions;

        public SearchTopicModel(String title, String icon, String categoryKey, boolean hasQuestions, int topicId) {
            this.icon = icon;
            this.title = title;
            this.categoryKey = categoryKey;
            this.hasQuestions = hasQuestions;
            this.topicId = topicId;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * One matching question, from either the in-memory scan or the article search; toString shows
     * its title.
     */
    public class SearchQuestionModel {
        public String title, categoryKey;
        public int topicId, questionId;

        public SearchQuestionModel(String title, String categoryKey, int topicId, int questionId) {
            this.title = title;
            this.categoryKey = categoryKey;
            this.topicId = topicId;
            this.questionId = questionId;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
