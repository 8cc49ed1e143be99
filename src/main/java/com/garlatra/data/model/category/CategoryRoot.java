/*
 * Loads every category row and indexes the resulting Category objects by string key. load queries
 * the Categories table and maps each row's _id to a key through categoryKeyForIndex. It builds
 * each Category from that same row, which also loads its topics and questions.
 */
package com.garlatra.data.model.category;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.HashMap;
import java.util.Map;

public class CategoryRoot {

    public static final String KEY_SQUARE_ONE = "square_one";
    public static final String KEY_TELL_ME_MORE = "tell_me_more";
    public static final String KEY_READY_TO_CHANGE = "ready_to_change";
    public static final String KEY_BIBLE_ANSWERS = "bible_answers";

    public static final int INDEX_SQUARE_ONE = 0;
    public static final int INDEX_TELL_ME_MORE = 1;
    public static final int INDEX_READY_TO_CHANGE = 2;
    public static final int INDEX_BIBLE_ANSWERS = 3;

    /**
     * Keys are the KEY_ constants. A later row that maps to a key already present replaces the
     * earlier entry.
     */
    public Map<String, Category> categories;

    public CategoryRoot() {
        this.categories = new HashMap<>();
    }

    public void load(Context ctx) {
        Cursor csr;

        // Categories are read with no filter, and each row builds one Category.
        csr = DBHandler.getInstance().query(ctx, Category.TABLE_NAME);
        String categoryTitle;
        while(csr.moveToNext()){
            categoryTitle = CursorUtils.getString(csr, Category.COL_TITLE);
            Log.i("CategoryRoot.load()", "Building Category: " + categoryTitle);
            categories.put(categoryKeyForIndex(CursorUtils.getInt(csr, Category._ID)), new Category(csr, categoryKeyForIndex(CursorUtils.getInt(csr, Category._ID)), ctx));
            Log.i("CategoryRoot.load()", "Finished Building Category: " + categoryTitle);
        }
        csr.close();
    }

    /**
     * Maps an index to its key. Indexes outside 0 to 3 fall into the default branch and give
     * square_one, so 7 yields square_one.
     */
    public static String categoryKeyForIndex(int index){
        String key;
        switch(index){
            default:case INDEX_SQUARE_ONE:
                key = KEY_SQUARE_ONE;
                break;
            case INDEX_TELL_ME_MORE:
                key = KEY_TELL_ME_MORE;
                break;
            case INDEX_READY_TO_CHANGE:
                key = KEY_READY_TO_CHANGE;
                break;
            case INDEX_BIBLE_ANSWERS:
                key = KEY_BIBLE_ANSWERS;
                break;
        }
        return key;
    }
}
