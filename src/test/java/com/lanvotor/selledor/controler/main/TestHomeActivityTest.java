/*
 * Builds a guest home screen and presses back twice, checking the toast and that the activity is
 * not finishing after the first press but is after the second.
 */
package com.lanvotor.selledor.controler.main;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.host.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's exit rule: the first back only warns, a second one within two seconds leaves. */
@RunWith(RobolectricTestRunner.class)
public class TestHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.backend();
        BaseApplication.setUser(null);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();

        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The two presses run back to back, well inside the two-second window, so the second one
        // finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
