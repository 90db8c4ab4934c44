package com.melsatro.oshopping.view.footer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.footer.listener.OnFooterItemClickListener;

/**
 * Bottom bar with five buttons (home, menu, search, wish list, my zone) sending the ids 1010 to
 * 1014. Unless fixed, it slides down out of sight while the page scrolls down and back while it
 * scrolls up.
 */
public class FooterView extends LinearLayout implements View.OnClickListener {

    private static final int[] BUTTON_IDS = {R.id.btn_footer_home, R.id.btn_footer_menu,
            R.id.btn_footer_search, R.id.btn_footer_wish, R.id.btn_footer_myzone};

    private OnFooterItemClickListener mListener;
    private AutoLocaleTextView[] mButtons = new AutoLocaleTextView[BUTTON_IDS.length];
    private boolean bIsFixed = false;
    private boolean bIsShown = true;
    private int mLastScrollY;

    public FooterView(Context context) {
        super(context);
        init(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_footer, this, true);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            mButtons[i] = findViewById(BUTTON_IDS[i]);
            mButtons[i].setOnClickListener(this);
        }
    }

    public void setOnFooterItemClickListener(OnFooterItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (v.getId() == BUTTON_IDS[i] && mListener != null) {
                mListener.onClick(1010 + i, null);
            }
        }
    }

    public void onLocaleChanged() {
        for (AutoLocaleTextView button : mButtons) {
            button.onLocaleChanged();
        }
    }

    public void show() {
        bIsShown = true;
        animate().translationY(0);
    }

    /**
     * Slides the footer down by its own height; before the first layout onSizeChanged does it.
     */
    public void hide() {
        bIsShown = false;
        animate().translationY(getHeight());
    }

    /**
     * A fixed footer stays where show or hide put it while the page scrolls.
     */
    public void setFixedFooter(boolean fixed) {
        bIsFixed = fixed;
    }

    public boolean getFixedFooter() {
        return bIsFixed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (AutoLocaleTextView button : mButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Puts the footer back where its shown or hidden state says, without animation.
     */
    public void reset() {
        animate().cancel();
        setTranslationY(bIsShown ? 0 : getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /**
     * The footer moves on onScroll alone; the drag and scroll phases only keep the last offset.
     */
    public void onStartDragging(int type, int scrollY) {
        mLastScrollY = scrollY;
    }

    public void onScroll(int type, int scrollY) {
        if (!bIsFixed) {
            if (scrollY > mLastScrollY && bIsShown) {
                hide();
            } else if (scrollY < mLastScrollY && !bIsShown) {
                show();
            }
        }
        mLastScrollY = scrollY;
    }

    public void onEndDragging(int type, int scrollY) {
        mLastScrollY = scrollY;
    }

    public void onEndScroll(int type, int scrollY) {
        mLastScrollY = scrollY;
    }
}
