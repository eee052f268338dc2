package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.nordedex.cloud.tv.activity.TabHostActivity;
import com.nordedex.cloud.tv.utils.AnalyticsApplication;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

public class StartTest extends AppTestSupport {

    @Test
    public void startBuildsFourTabsEachSettingTheToolbarTitle() {
        TabHostActivity activity = launch().get();
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        ShadowTabHost tabs = Shadow.extract(activity.findViewById(android.R.id.tabhost));
        for (String tab : new String[]{"Live", "Ent", "Favourite", "Search"}) {
            showTab(activity, tab);
            assertEquals(tab, tabs.getCurrentTabSpec().getTag());
            assertEquals(tab, TabHostActivity.toolBartitle.getText().toString());
        }
    }
}
