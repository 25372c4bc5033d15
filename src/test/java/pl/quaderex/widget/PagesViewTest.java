/*
 * Tests PagesView, a pager that drives PageViewInterface pages through their lifecycle. Each Page
 * logs every call into a shared list, so the order can be asserted. Only the current page and its
 * neighbour are shown, and a page that falls out of that range is hidden. Resume and pause reach
 * every page in list order. On detach, the pager hides the shown pages, destroys all of them,
 * empties the caller's list and drops its adapter. After new pages are set and the view is
 * attached again, it works once more.
 */
package pl.quaderex.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagesViewTest {

    static class Page implements PagesView.PageViewInterface {
        final String mName;
        final List<String> mCalls;
        View mView;

        Page(String name, List<String> calls) {
            mName = name;
            mCalls = calls;
        }

        /**
         * Each call makes a fresh View and keeps it for getView.
         */
        public View showView(Context context) {
            mCalls.add("show " + mName);
            mView = new View(context);
            return mView;
        }

        public View getView() {
            return mView;
        }

        public void hideView() {
            mCalls.add("hide " + mName);
        }

        public void destroyView() {
            mCalls.add("destroy " + mName);
        }

        public void resume() {
            mCalls.add("resume " + mName);
        }

        public void pasue() {
            mCalls.add("pause " + mName);
        }
    }

    @Test
    public void pagesAreShownTurnedResumedPausedAndDestroyedOnDetach() {
        // setup takes the activity through its start so the pager sits in a live window that gets
        // layout passes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        final List<String> selected = new ArrayList<String>();
        final PagesView pages = new PagesView(activity);
        activity.setContentView(pages);
        List<PagesView.PageViewInterface> list = new ArrayList<PagesView.PageViewInterface>(
                Arrays.<PagesView.PageViewInterface>asList(new Page("A", calls), new Page("B", calls), new Page("C", calls)));
        pages.setPages(list);
        // Layout makes the adapter create pages: only A, the current page, and its neighbour B get
        // showView.
        Host.layOut(activity);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(Arrays.asList("show A", "show B"), calls);

        pages.setOnPagesChangeListener(new PagesView.OnPagesChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Records the selected position together with the adapter's current page, so the
                // test checks that the adapter is updated before the listener fires.
                selected.add(position + " " + ((PagesView.PagesViewAdapter) pages.getAdapter()).getCurrentPage());
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        calls.clear();
        // The jump is not animated, so one layout settles it: C is shown, and A, now two pages
        // away, is hidden.
        pages.setCurrentItem(2, false);
        Host.layOut(activity);
        assertEquals("[2 2]", selected.toString());
        assertTrue(calls.contains("show C"));
        assertTrue(calls.contains("hide A"));

        calls.clear();
        // Resume and pause reach all three pages in list order, including the hidden A.
        pages.resume();
        pages.pause();
        assertEquals(Arrays.asList("resume A", "resume B", "resume C", "pause A", "pause B", "pause C"), calls);

        calls.clear();
        // Replacing the content view detaches the pager. B and C, the pages still shown, are
        // hidden, and then all three pages are destroyed in order.
        activity.setContentView(new View(activity));
        assertEquals(Arrays.asList("hide B", "hide C", "destroy A", "destroy B", "destroy C"), calls);
        // The pager clears the caller's own list, so the list passed to setPages is not the
        // caller's to keep.
        assertTrue(list.isEmpty());
        assertNull(pages.getAdapter());

        // given new pages and put back on the screen, the view shows them
        calls.clear();
        // The list must be growable, such as an ArrayList: a fixed-size Arrays.asList list would
        // throw when the pager empties it on detach.
        pages.setPages(new ArrayList<PagesView.PageViewInterface>(Arrays.<PagesView.PageViewInterface>asList(new Page("D", calls))));
        activity.setContentView(pages);
        Host.layOut(activity);
        assertEquals(1, pages.getAdapter().getCount());
        // With a single page, only D is shown.
        assertEquals(Arrays.asList("show D"), calls);
    }
}
