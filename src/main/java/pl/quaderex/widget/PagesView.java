/*
 * A ViewPager that shows a list of page objects, each of which builds and owns its own View. init
 * installs an internal page-change listener and creates an adapter that this class holds only
 * through a weak reference. setPages hands the list to that adapter, which creates page views in
 * instantiateItem and removes them in destroyItem. The internal listener stores the selected
 * position in the adapter and forwards all events to an optional outside listener. resume, pause
 * and destroy fan out to the pages and then call protected hooks; after destroy, setPages runs
 * init again.
 */
package pl.quaderex.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.quaderex.log.Log;

public class PagesView extends ViewPager {

    /**
     * getView must return the same View that showView added, because isViewFromObject matches by
     * identity and destroyItem removes whatever getView returns.
     */
    public interface PageViewInterface {

        View showView(Context context);

        View getView();

        void hideView();

        void destroyView();

        void resume();

        void pasue();
    }

    /**
     * Set through setOnPagesChangeListener, because the pager's own setOnPageChangeListener slot
     * is taken by the internal listener installed in init.
     */
    public interface OnPagesChangeListener extends ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        public void onPageSelected(int position);
        public void onPageScrollStateChanged(int state);
    }

    protected static class PagesViewAdapter extends PagerAdapter {

        private static final String TAG = "PagesViewAdapter";

        private List<PageViewInterface> mPages;

        /**
         * Cached when setPages runs, so later changes to the list don't reach getCount until
         * setPages is called again; a list of 3 gives 3 and null gives 0.
         */
        private int mPagesCount;

        /**
         * If the Context has been collected, showView receives null.
         */
        private final WeakReference<Context> mContext;

        private int mCurrentPage = 0;

        public PagesViewAdapter(Context context) {
            super();
            mContext = new WeakReference<Context>(context);
        }

        public void setPages(List<PageViewInterface> pages) {
            mPages = pages;
            mPagesCount = (mPages == null) ? 0 : mPages.size();
            notifyDataSetChanged();
        }

        @Override
		public final int getCount() {
            return mPagesCount;
        }

        @Override
		public final Object instantiateItem(View container, int position) {
            PageViewInterface page = mPages.get(position);
            View view = page.showView(mContext.get());
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(view);
            return page;
        }

        @Override
		public final void destroyItem(View container, int position, Object object) {
            PageViewInterface page = (PageViewInterface)object;
            View view = page.getView();
            ViewPager viewPager = (ViewPager)container;
            viewPager.removeView(view);
            page.hideView();
        }

        @Override
		public final void startUpdate(View container) {
            Log.v("PagerAdapter: startUpdate");
        }

        @Override
		public final void finishUpdate(View container) {
            Log.v("PagerAdapter: finishUpdate");
        }

        @Override
		public final boolean isViewFromObject(View view, Object object) {
            PageViewInterface page = (PageViewInterface)object;
            return page.getView() == view;
        }

        /**
         * Returning null saves no page state, and restoreState below ignores what it receives.
         */
        @Override
		public final Parcelable saveState() {
            Log.v(TAG, "saveState");
            return null;
        }

        @Override
		public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
            Log.v(TAG, "restoreState");
        }

        /**
         * mPages is the caller's own list, since setPages keeps the reference, so clear() also
         * empties that list after destroyView has run on each page.
         */
        public final void destroy() {
            if (mPages != null) {
            	for (PageViewInterface page : mPages) {
            		page.destroyView();
            	}
                mPages.clear();
                mPages = null;
            }
        }

        /**
         * Written only by the internal listener's onPageSelected; no other method reads the value
         * here.
         */
        void setCurrentPage(int currentPage) {
            mCurrentPage = currentPage;
        }

        public int getCurrentPage() {
            return mCurrentPage;
        }

        public void resume() {
            if (mPages != null) {
                for (PageViewInterface page : mPages) {
                    page.resume();
                }
            }
        }

        public void pasue() {
            if (mPages != null) {
                for (PageViewInterface page : mPages) {
                    page.pasue();
                }
            }
        }
    }

    /**
     * The strong reference to the adapter is the one the pager holds after setAdapter, so this
     * reference stays valid only while that adapter is installed.
     */
    private WeakReference<PagesViewAdapter> mPagesViewAdapterRef;

    private OnPagesChangeListener mOnPagesChangeListener;

    public PagesView(Context context) {
        super(context);
        init(context);
    }

    public PagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // super is used so the internal listener takes the pager's single listener slot; outside
        // listeners go through mOnPagesChangeListener instead.
        super.setOnPageChangeListener(mOnPageChangeListener);
        PagesViewAdapter pagesViewAdapter = new PagesViewAdapter(context);
        setAdapter(pagesViewAdapter);
        mPagesViewAdapterRef = new WeakReference<PagesViewAdapter>(pagesViewAdapter);
    }

    protected void onSetPages() {}

    public final void setPages(List<PageViewInterface> pages) {
        // The hook runs before the adapter check, so on a destroyed view it runs before init
        // rebuilds the adapter.
        onSetPages();
        // A view destroyed before (also on detach) gets a new adapter.
        if (mPagesViewAdapterRef == null) {
            init(getContext());
        }
        mPagesViewAdapterRef.get().setPages(pages);
    }

    protected void onDestroy() {}

    public final void destroy() {
        // Held here, because setAdapter(null) drops the pager's own hold on the weakly referenced
        // adapter.
        final PagesViewAdapter adapter = (mPagesViewAdapterRef != null) ? mPagesViewAdapterRef.get() : null;
        setAdapter(null);
        setOnPageChangeListener(null);
        if (mPagesViewAdapterRef != null) {
            // The adapter's pages are torn down before the reference is cleared, and the subclass
            // hook runs last.
            adapter.destroy();
            mPagesViewAdapterRef.clear();
            mPagesViewAdapterRef = null;
        }
        onDestroy();
    }

    protected void onResume() {}

    /**
     * Pages are resumed before the subclass hook; when the reference is null, only the hook runs.
     */
    public final void resume() {
        if (mPagesViewAdapterRef != null) {
            mPagesViewAdapterRef.get().resume();
        }
        onResume();
    }

    protected void onPause() {}

    public final void pause() {
        // Same order as resume: first the pages, then the hook.
        if (mPagesViewAdapterRef != null) {
            mPagesViewAdapterRef.get().pasue();
        }
        onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching tears down the adapter, listener and all pages. After that, resume only runs
        // onResume, until setPages gives the view new pages.
        destroy();
    }

    public void setOnPagesChangeListener(OnPagesChangeListener listener) {
        mOnPagesChangeListener = listener;
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnPagesChangeListener != null) {
                mOnPagesChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            if (mOnPagesChangeListener != null) {
                mOnPagesChangeListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the position first, so getCurrentPage already matches by the time the outside
            // listener gets onPageSelected.
            mPagesViewAdapterRef.get().setCurrentPage(position);
            if (mOnPagesChangeListener != null) {
                mOnPagesChangeListener.onPageSelected(position);
            }
        }
    };
}
