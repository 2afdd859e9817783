/*
 * Opens the help tab on a guest home screen and walks its four tabs. For each one it checks the
 * title and the icon view, that selecting the tab moves the pager to the same index, and that the
 * page there is the expected fragment type, shown and holding some text.
 */
package com.lanvotor.selledor.controler.repository;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.host.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help tab: four pages (intro, video, knowledge, FAQ) behind titled tabs with icons. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterNewFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.backend();
        BaseApplication.setUser(null);
    }

    @Test
    public void helpTabShowsEachOfItsFourPages() {
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.help).performClick();
        // Idling the main looper lets posted layout and fragment work finish before the tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) home.findViewById(R.id.help_tabLayout);
        ViewPager pages = (ViewPager) home.findViewById(R.id.help_content);
        // The title list and the page-type list are in tab order, and index i of each must match
        // tab i.
        List<String> titles = Arrays.asList("优孕保简介", "视频介绍", "必备知识", "常见问题");
        List<Class<?>> pageTypes = Arrays.<Class<?>>asList(IntroFragment.class, VideoFragment.class,
                RepositoryFragment.class, ProblemFragment.class);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(titles.get(i), tab.getText().toString());
            assertTrue(tab.getCustomView().findViewById(R.id.help_imageView) != null);
            tab.select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pages.getCurrentItem());
            // instantiateItem hands back the page the adapter holds for index i. finishUpdate then
            // commits any fragment transaction that call opened, so the fragment has a view before
            // it is checked.
            Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, i);
            pages.getAdapter().finishUpdate(pages);
            assertEquals(pageTypes.get(i), page.getClass());
            assertTrue(page.getView().isShown());
            assertTrue(!AppStart.texts(page.getView()).isEmpty());
        }
    }
}
