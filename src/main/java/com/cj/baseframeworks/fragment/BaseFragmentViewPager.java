/*
 * Keeps a browsing history of BaseFragment pages in one list and shows it as a ViewPager.
 * showFragment drops every entry after the current item before appending, and the dismiss methods
 * either just scroll back or also trim that list and hand it to the adapter. Scroll callbacks
 * become onVirtualPause/onVirtualResume calls on the fragments. A swipe can start only within 20dp
 * of the left or right edge, and only toward an existing page, and paging can be switched off.
 * History edits hold the lock of synchronizedList, and the adapter must be a
 * BaseFragmentPagerAdapter because several methods cast to it.
 */
package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cj.baseframeworks.log.CJOGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseFragmentViewPager extends ViewPager {

    /**
     * Index in this list equals pager position; synchronizedList wraps this same list, so locking
     * the wrapper guards it too.
     */
    ArrayList<BaseFragment> historyFragment = new ArrayList<>();
    /**
     * Edge width in pixels, converted from 20dp in init; at a density of 2.0 it is 40px.
     */
    int TOUCH_CANCEL_VALUE;
    private boolean swipeEnable = true;
    private BasePageTransformer mBridgePageTransformer = null;

    public BaseFragmentViewPager(Context context) {
        super(context);
        synchronizedList  = Collections.synchronizedList(historyFragment);
        init(context);
    }

    public BaseFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronizedList  = Collections.synchronizedList(historyFragment);
        init(context);
    }

    private void init(Context context) {
        TOUCH_CANCEL_VALUE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Installed at construction so the built-in page shift applies even if no transformer is
        // ever set.
        super.setPageTransformer(false, mPageTransformer);
        this.addOnPageChangeListener(new OnPageChangeListener() {
            // -1 means no scroll reported yet, so the first callback resumes its page without
            // pausing another.
            int currentPosition = -1;
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the visible area, so moving back from page 2
                // to 1 pauses 2 and resumes 1 as soon as page 1 starts to show; a position beyond
                // the history is ignored.
                if(currentPosition!= -1 && currentPosition != position && position < historyFragment.size()) {
                    // Skips the pause when the previous position was trimmed out of the history.
                    if (historyFragment.size() >= currentPosition+1)
                        historyFragment.get(currentPosition).onVirtualPause();
                    historyFragment.get(position).onVirtualResume();
                }
                if(currentPosition == -1)   historyFragment.get(position).onVirtualResume();
                currentPosition = position;

            }

            @Override
            public void onPageSelected(int posotion) {
                CJOGLog.d("posotion : " + posotion);
            }
        });
    }

    /**
     * Swipe enabled, disabled 조절 용 오버라이딩 메서드
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stays false on the disabled path, so the pager never takes a gesture away from its
        // children there.
        boolean intercept = false;
        if (swipeEnable) {
            if (this.getAdapter() != null) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    // On ACTION_DOWN, the left edge allows a swipe only if a previous page exists
                    // and the right edge only if a next one does; with 3 pages at item 2, a
                    // right-edge touch gives false, and a touch in the middle never swipes.
                    if(event.getX() <= TOUCH_CANCEL_VALUE) bIsSwipe = getCurrentItem() != 0;
                    else if(event.getX() >= getWidth() - TOUCH_CANCEL_VALUE){
                        bIsSwipe = getCurrentItem() < this.getAdapter().getCount() - 1;
                    } else bIsSwipe = false;
                } else if(!bIsSwipe &&(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE)) return  intercept;
                intercept = super.onInterceptTouchEvent(event);
            }
        } else {
            // When paging is off, only non-move events reach the ViewPager logic, so downs and ups
            // still update its state while drags never scroll.
            if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE) {
                if (super.onInterceptTouchEvent(event))
                    super.onTouchEvent(event);
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same rule for events the pager handles itself: when disabled, moves return false and are
        // not passed on.
        return (this.swipeEnable) ? super.onTouchEvent(event) : (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE && super.onTouchEvent(event)) ? true : false;

    }

    public void setPagingEnabled(boolean enabled) {
        this.swipeEnable = enabled;
    }

    /**
     * Casts in showFragment, dismissFragment and onDestory rely on the adapter being this type.
     */
    public final void setAdapter(BaseFragmentPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public BaseFragment showFragment(BaseFragment fragment) {
        return showFragment(fragment, true);
    }

    public BaseFragment showFragment(BaseFragment fragment, boolean setCurrentItem) {
        BaseFragmentPagerAdapter adapterManager = (BaseFragmentPagerAdapter) getAdapter();
        synchronized (synchronizedList ) {
            int size = historyFragment.size();
            // Trims forward history like a browser: [A,B,C,D] at item 1 becomes [A,B], adding E
            // gives [A,B,E], and item 2 is selected.
            for(int i = size - 1; i > getCurrentItem(); i--) {
                historyFragment.remove(i);
            }
            historyFragment.add(fragment);
        }

        // The adapter gets the same list, then the notify makes the pager re-read the page count.
        adapterManager.setFragments(historyFragment);
        getAdapter().notifyDataSetChanged();
        setCurrentItem(historyFragment.size() -1 , setCurrentItem);
        return fragment;
    }

    public BaseFragment getFragment(int position) {
        synchronized (synchronizedList ) {
            BaseFragment fragment = null;

            // A position past the end returns null instead of throwing.
            if(synchronizedList.size() > position) fragment = synchronizedList .get(position);
            return fragment;
        }
    }

    /**
     * 현재 사용하고있는 Fragment를 삭제 합니다.
     * 히스토리는 삭제되지 않습니다. Adapter 또한 그대로 가지고 있습니다.
     * </br>
     * </br>
     * @return 이전의 프래그먼트 객체를 반환 합니다.
     */
    public BaseFragment dismissFragment() {
        synchronized (synchronizedList ) {
            BaseFragment fragment;
            // Only scrolls back one page; the list and adapter are unchanged, so the later page
            // can be swiped to again. Returns null when already on the first page.
            if(this.getCurrentItem() == 0) fragment = null;
            else {
                this.setCurrentItem(this.getCurrentItem() - 1, true);

                fragment = historyFragment.get(this.getCurrentItem());
            }

            return fragment;
        }
    }

    /**
     * 현재의 프래그먼트를 종료 합니다.</br>
     * 넘겨져온 boolean값에 따라서 브라우징 히스토리를 남겨둘지 판단 합니다.
     * </br>
     * </br>
     * @param isOK - 현재 브라우징히스토리를 삭제시킬 것인지에 대한 여부 입니다.</br>만약 True일시 위와 같은 절차를 거치며, 아닐시 단순히 프래그먼트를 닫습니다.
     */
    public BaseFragment dismissFragment(boolean isOK) {
        return dismissFragment(isOK, true);
    }

    public BaseFragment dismissFragment(boolean isOK, boolean dismiss) {

        // Scrolling first makes getCurrentItem the new position inside the loop: [A,B,C] at item 2
        // goes to item 1, and isOK removes C. dismiss is the smooth-scroll flag.
        this.setCurrentItem(this.getCurrentItem() - 1, dismiss);

        synchronized (synchronizedList ) {
            if (isOK) {
                int size = historyFragment.size();
                BaseFragmentPagerAdapter adapterManager = (BaseFragmentPagerAdapter) getAdapter();

                for (int i = size - 1; i > getCurrentItem(); i--) {
                    historyFragment.remove(i);
                }

                adapterManager.setFragments(historyFragment);
                getAdapter().notifyDataSetChanged();
            }
            BaseFragment fragment;
            // Landing on the first page returns null even though history[0] exists, matching
            // dismissFragment().
            if(this.getCurrentItem() == 0) fragment = null;
            else {
                fragment = historyFragment.get(this.getCurrentItem());
            }
            return fragment;
        }
    }

    /**
     * 모든 프래그먼트를 절제해야할 경우 호출 .
     */
    public void onDestory() {
        synchronized (synchronizedList ) {
            int size = historyFragment.size();
            BaseFragmentPagerAdapter adapterManager = (BaseFragmentPagerAdapter) getAdapter();
            // Empties the history and gives the adapter the emptied list; no notifyDataSetChanged
            // is called here.
            for (int i = size - 1; i >= 0; i--) {
                historyFragment.remove(i);
            }
            adapterManager.setFragments(historyFragment);
        }
    }

    /**
     * 모든 브라우징 프래그먼트를 최초의 화면으로 되돌립니다.
     */
    public void dismissAllFragment() {
        this.setCurrentItem(0, true);
    }

    /**
     * 모든 브라우징 프래그먼트를 최초의 화면으로 되돌립니다.</br>
     * 넘겨져온 boolean값에 따라서 브라우징 히스토리를 남겨둘지 판단 합니다.
     * </br>
     * </br>
     * @param isOK - 현재 브라우징히스토리를 삭제시킬 것인지에 대한 여부 입니다.</br>만약 True일시 위와 같은 절차를 거치며, 아닐시 단순히 프래그먼트를 닫습니다.
     */
    public void dismissAllFragment(boolean isOK) {
        this.setCurrentItem(0, true);
        // With the item already at 0, dismissFragment(true) requests item -1, which ViewPager
        // clamps to 0, then removes every entry after the first.
        if(isOK) dismissFragment(true);
    }

    /**
     * Lets callers add an effect without replacing the internal transformer, which forwards to it.
     */
    public static interface BasePageTransformer {
        /**
         * Apply a property transformation to the given page.
         *
         * @param page Apply the transformation to this page
         * @param position Position of page relative to the current front-and-center position of the pager. 0 is front and center. 1 is one full
         *            page position to the right, and -1 is one page position to the left.
         */
        public void transformPage(View page, float position);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // These PageTransformer overloads replace mPageTransformer, so the built-in shift and any
        // BasePageTransformer stop running.
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer) {
        // Keeps the internal transformer installed and stores the bridge that it calls first.
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer);
        mBridgePageTransformer = transformer;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer, pageLayerType);
        mBridgePageTransformer = transformer;
    }

    /**
     * Set on each ACTION_DOWN and read by the MOVE events of the same gesture.
     */
    boolean bIsSwipe = false;
    PageTransformer mPageTransformer = new PageTransformer() {

        @Override
        public void transformPage(View page, float position) {
            if(mBridgePageTransformer != null) mBridgePageTransformer.transformPage(page, position);

            // A page at -1 is moved right by two thirds of its width, so pages leaving to the left
            // trail at a third of normal speed; only above API 19.
            if (position <= 0 && Build.VERSION.SDK_INT > 19) {
                page.setTranslationX(-page.getWidth() * (position / 1.5f));
            }
        }
    };
    List<BaseFragment> synchronizedList;
    public void onReceive(Context context, Intent intent) {
        synchronized (synchronizedList ) {
            // Passes the broadcast to every fragment in the history, newest first.
            for (int i = synchronizedList .size() - 1; i>= 0; i--) {
                BaseFragment fragment = synchronizedList.get(i);
                fragment.onReceive(context, intent);
            }
        }
    }

    public BaseFragment getTopFragment() {
        return synchronizedList.get(getCurrentItem());
    }

    public boolean canGoBack() {
        // Matches dismissFragment(), which does nothing at item 0.
        return getCurrentItem() > 0;
    }

    public void goBack() {
        synchronized (synchronizedList ) {
            BaseFragment fragment = synchronizedList.get(getCurrentItem());
            // Back first closes a layer open inside the current fragment, and only then scrolls
            // back a page, keeping the history.
            if (fragment.isShowingLayer()) {
                fragment.dismissLayer();
            } else {
                dismissFragment();
            }
        }
    }
}
