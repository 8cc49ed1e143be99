package com.garlatra;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.category.CategoryRoot;
import com.garlatra.handlers.DBHandler;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 1: the splash installs the bundled database and opens the home screen. */
public class StartTest extends AppTestBase {
    @Test
    public void splashInstallsDatabaseAndOpensHome() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        assertEquals("Home", ((ActionBarActivity) main).getSupportActionBar().getTitle());
        assertTrue(main.getDatabasePath("garlatra.db").exists());
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        assertTrue(drawer.getAdapter().getCount() > 5);
    }
}
