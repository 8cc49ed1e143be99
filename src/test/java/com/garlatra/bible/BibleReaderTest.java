package com.garlatra.bible;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.fragments.bible.BibleFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.*;

/** Job 7: the Bible page of the home screen: pick book and chapter, previous/next chapter, verse indexer. */
public class BibleReaderTest extends BibleTestBase {
    @Test
    public void bookAndChapterArePickedFromTheTitleList() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_bible);
        idle(300);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        BibleFragment bible = bibleOf(main);
        WebView page = page(bible);
        waitForChapter(page, "In the beginning was the Word");
        View bar = main.getSupportActionBar().getCustomView();
        assertEquals("John 1", ((TextView) bar.findViewById(R.id.ab_text_title)).getText().toString());

        bar.findViewById(R.id.ab_layout_main).performClick();
        ListView books = (ListView) bible.getView().findViewById(R.id.bible_list_books_and_chapters);
        ListAdapter adapter = books.getAdapter();
        System.out.println("XX books " + adapter.getCount() + " visible " + books.getVisibility());
        adapter.getView(1, null, books).findViewById(R.id.expandable_toggle_button).performClick();
        GridView chapters = (GridView) adapter.getView(1, null, books).findViewById(R.id.list_item_bible_passage_selection_grid_view);
        System.out.println("XX chapters " + chapters.getAdapter().getCount());
        chapters.performItemClick(null, 19, 19);
        waitForChapter(page, "Thou shalt have no other gods before me");
        assertEquals("Exodus 20", ((TextView) bar.findViewById(R.id.ab_text_title)).getText().toString());
        System.out.println("XX last " + lastScript(page));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        page.scrollTo(0, 5);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(1500);
        System.out.println("XX after drag up " + ((TextView) bar.findViewById(R.id.ab_text_title)).getText() + " h=" + page.getHeight());
        waitForChapter(page, "Exodus 18");
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        page.scrollTo(0, 2990);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(1500);
        System.out.println("XX after drag down " + ((TextView) bar.findViewById(R.id.ab_text_title)).getText());
        waitForChapter(page, "Thou shalt have no other gods before me");
        View indexer = bible.getView().findViewById(R.id.bible_alpha_indexer);
        System.out.println("XX indexer " + indexer.getVisibility() + " " + indexer.getWidth() + "x" + indexer.getHeight());
        indexer.draw(new Canvas(Bitmap.createBitmap(indexer.getWidth(), indexer.getHeight(), Bitmap.Config.ARGB_8888)));
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1, 0));
        System.out.println("XX indexer script " + lastScript(page));
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 1, 0));
    }
}
