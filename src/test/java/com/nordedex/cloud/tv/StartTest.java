package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.utils.AnalyticsApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import nordedex.cloud.tv.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void startBuildsFourTabsWithTheLiveTabFirst() {
        TabHostActivity activity = AppTestSupport.launch().get();
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        ShadowTabHost tabs = Shadow.extract(tabHost);
        for (String tab : new String[]{"Live", "Ent", "Favourite", "Search"}) {
            tabHost.setCurrentTabByTag(tab);
            assertEquals(tab, tabs.getCurrentTabSpec().getTag());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, TabHostActivity.toolBartitle.getText().toString());
        }
    }
}
