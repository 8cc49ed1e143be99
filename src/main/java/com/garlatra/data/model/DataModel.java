/*
 * Lazily created single shared holder of category and definition data. Each load method builds a
 * fresh root, loads it with the given context and remembers that context. The getters load on
 * first use with the remembered context, so a load call with a usable context is expected before
 * any getter runs.
 */
package com.garlatra.data.model;

import android.content.Context;
import android.util.Log;

import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.CategoryRoot;
import com.garlatra.data.model.definition.DefinitionRoot;

public class DataModel {
    private static DataModel mInstance = null;
    private CategoryRoot mCategoryRoot;
    private DefinitionRoot mDefinitionRoot;

    private Context mContext;

    public static DataModel getInstance() {
        if (mInstance == null) {
            mInstance = new DataModel();
        }

        return mInstance;
    }

    private DataModel () {

    }

    public void loadCategories(Context context) {
        mContext = context;

        mCategoryRoot = null;
        mCategoryRoot = new CategoryRoot();
        mCategoryRoot.load(context);
    }

    public CategoryRoot getCategories() {
        if (mCategoryRoot == null) {
            loadCategories(mContext);
        }

        return mCategoryRoot;
    }

    /**
     * Looks the key up in the root's categories, loading the root first if it is not loaded yet.
     */
    public Category getCategory(String key) {
        Log.i("DataModel.getCategory()","Grabbing category for key: " + key);
        return this.getCategories().categories.get(key);
    }

    public void loadDefinitions(Context context) {
        mContext = context;

        mDefinitionRoot = null;
        mDefinitionRoot = new DefinitionRoot();
        mDefinitionRoot.load(context);
    }

    public DefinitionRoot getDefinitions() {
        if (mDefinitionRoot == null) {
            loadDefinitions(mContext);
        }

        return mDefinitionRoot;
    }
}
