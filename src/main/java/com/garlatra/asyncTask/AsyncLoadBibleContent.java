/*
 * Builds the web view text for one chapter off the UI thread: the web view header followed by the
 * content for the book and chapter in the first passed item. Only params[0] is read.
 */
package com.garlatra.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.garlatra.data.model.bible.BibleLoadData;
import com.garlatra.helpers.BibleContentHelper;

public class AsyncLoadBibleContent extends AsyncTask<BibleLoadData, Void, String> {
    Context mContext;

    public AsyncLoadBibleContent(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(BibleLoadData... params) {
        BibleLoadData item = params[0];
        return BibleContentHelper.createWebViewHeader(mContext) + BibleContentHelper.createBibleContent(mContext, item.bookId, item.chapterId);
    }
}
