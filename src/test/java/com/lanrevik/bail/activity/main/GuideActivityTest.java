/*
 * Tests GuideActivity, the app's first screen. On a first start it pages through the three guide
 * pages, moving the selected dot indicator, and the last page's button stores the guide flag and
 * shows the loading image. After five seconds it starts MainActivity on its home tab. A second
 * test saves the flag first, so launch goes straight to the loading image, and checks that
 * destroying the screen cancels the delayed start.
 */
package com.lanrevik.bail.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.R;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.SimpleViewPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTest {

    /** A new user's first start with no backend answering: three guide pages, still there after leaving and coming back, then one open page and the home tab. */
    @Test
    public void firstStartGuidesToHomeTab() throws IOException {
        // Binds a free local port and closes it at once. The backend property then names a port
        // where nothing listens, so every request fails instead of being answered.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bail.backend", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Activity guide = Device.launch();
        assertTrue(guide instanceof GuideActivity);
        Device.returnTo(guide);
        ViewPager pager = guide.findViewById(R.id.viewpagerGuide);
        LinearLayout index = guide.findViewById(R.id.linaer_index);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, index.getChildCount());
        // dot reports which drawable resource each indicator was created from. At start only the
        // first is the selected one.
        assertEquals(R.drawable.pagegroup_selected, dot(index, 0));

        pager.setCurrentItem(2);
        Device.settle();
        assertEquals(R.drawable.pagegroup_selected, dot(index, 2));
        assertEquals(R.drawable.pagegroup, dot(index, 0));
        View button = ((SimpleViewPagerAdapter) pager.getAdapter()).mListViews.get(2).findViewById(R.id.btn_guide);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Clicked twice. The later check that exactly one start intent is queued shows that the
        // second click starts no second screen.
        button.performClick();
        button.performClick();
        assertEquals("1", MassageUtils.getFromSP(guide, "guide", "guidevalue"));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_loading).getVisibility());
        // Lets the loading image's five-second timer run out.
        Device.elapse(Duration.ofSeconds(5));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        MainActivity main = (MainActivity) Device.open(started);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
    }

    /** Leaving during the open page ends its timer: no screen opens later. */
    @Test
    public void leavingDuringOpenPageOpensNothing() {
        // With the flag already saved, launch skips the guide pages and shows the loading image
        // with its timer running.
        MassageUtils.saveToSP(RuntimeEnvironment.getApplication(), "guide", "guidevalue", "1");
        Activity guide = Device.launch();
        guide.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(guide);
        Device.elapse(Duration.ofSeconds(5));
        assertNull(Device.next());
    }

    /**
     * Index i must be a child that is an ImageView with a drawable, or the cast or shadow lookup
     * fails.
     */
    private static int dot(LinearLayout index, int i) {
        return shadowOf(((ImageView) index.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }
}
