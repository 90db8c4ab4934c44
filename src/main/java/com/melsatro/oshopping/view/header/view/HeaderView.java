package com.melsatro.oshopping.view.header.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;

/**
 * Top bar of the pages and dialogs. The type picks the buttons shown; a click reports the
 * button's click id to the listener. Unless fixed, the bar slides up out of sight while the page
 * scrolls down and comes back while it scrolls up.
 */
public class HeaderView extends FrameLayout implements View.OnClickListener {

    public enum TypeHeader {
        LAYER,
        NONE,
        SEARCH_RESULT,
        MYZONE,
        SELECT,
        SEARCH
    }

    private TypeHeader mHeaderType = TypeHeader.NONE;
    private OnHeaderItemListener mListener;
    private boolean mFixedHeader = false;
    private boolean bIsShown = true;
    private boolean mEnableBackButton = true;
    private int mLastScrollY = 0;

    private View mBackButton;
    private View mCloseButton;
    private View mSearchButton;
    private View mQrButton;
    private View mCartButton;
    private View mNotiButton;
    private View mSettingsButton;
    private View mSelectorArrow;
    private TextView mCartBadge;
    private TextView mNotiBadge;
    private AutoLocaleTextView mTitleView;
    private EditText mSearchText;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_header, this);

        mBackButton = findViewById(R.id.header_back);
        mCloseButton = findViewById(R.id.header_close);
        mSearchButton = findViewById(R.id.header_search);
        mQrButton = findViewById(R.id.header_qr);
        mCartButton = findViewById(R.id.header_cart);
        mNotiButton = findViewById(R.id.header_noti);
        mSettingsButton = findViewById(R.id.header_settings);
        mSelectorArrow = findViewById(R.id.header_selector_arrow);
        mCartBadge = findViewById(R.id.header_cart_badge);
        mNotiBadge = findViewById(R.id.header_noti_badge);
        mTitleView = findViewById(R.id.header_title);
        mSearchText = findViewById(R.id.header_search_text);

        mBackButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mQrButton.setOnClickListener(this);
        mCartButton.setOnClickListener(this);
        mNotiButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mTitleView.setOnClickListener(this);

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onChangedSearchText(s.toString());
                }
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mListener != null) {
                        mListener.onSearch(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        setHeaderType(TypeHeader.NONE);
    }

    /**
     * Shows the buttons of the type: LAYER back and close; NONE back, search and cart;
     * SEARCH_RESULT also QR; MYZONE back, notifications and settings; SELECT back, the title as a
     * selector, search and cart; SEARCH the keyword box and close.
     */
    public void setHeaderType(TypeHeader type) {
        mHeaderType = type;

        boolean select = type == TypeHeader.SELECT;
        boolean shop = type == TypeHeader.NONE || type == TypeHeader.SEARCH_RESULT || select;

        mBackButton.setVisibility(type != TypeHeader.SEARCH ? (mEnableBackButton ? VISIBLE : INVISIBLE) : GONE);
        mCloseButton.setVisibility(type == TypeHeader.LAYER || type == TypeHeader.SEARCH ? VISIBLE : GONE);
        mTitleView.setVisibility(type != TypeHeader.SEARCH ? VISIBLE : GONE);
        mTitleView.setClickable(select);
        mSelectorArrow.setVisibility(select ? VISIBLE : GONE);
        mSearchButton.setVisibility(shop ? VISIBLE : GONE);
        mQrButton.setVisibility(type == TypeHeader.SEARCH_RESULT ? VISIBLE : GONE);
        mCartButton.setVisibility(shop ? VISIBLE : GONE);
        mNotiButton.setVisibility(type == TypeHeader.MYZONE ? VISIBLE : GONE);
        mSettingsButton.setVisibility(type == TypeHeader.MYZONE ? VISIBLE : GONE);
        mSearchText.setVisibility(type == TypeHeader.SEARCH ? VISIBLE : GONE);
    }

    public TypeHeader getHeaderType() {
        return mHeaderType;
    }

    /**
     * The title goes through the locale resources, so keys such as "SHARE" show translated. A
     * path without a cached title gives null, which clears the title.
     */
    public void setTitle(String title) {
        mTitleView.setText(title == null ? "" : title);
    }

    /**
     * The hint of the search type's keyword box.
     */
    public void setSearchHint(String hint) {
        mSearchText.setHint(hint);
    }

    public void setEnableBackButton(boolean enable) {
        mEnableBackButton = enable;
        if (mHeaderType != TypeHeader.SEARCH) {
            mBackButton.setVisibility(enable ? VISIBLE : INVISIBLE);
        }
    }

    public void setCartCount(String count) {
        setBadge(mCartBadge, count);
    }

    public void setNotiCount(String count) {
        setBadge(mNotiBadge, count);
    }

    private void setBadge(TextView badge, String count) {
        badge.setText(count);
        badge.setVisibility(TextUtils.isEmpty(count) || "0".equals(count.trim()) ? GONE : VISIBLE);
    }

    /**
     * Disabling also disables the buttons, so a disabled header ignores clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mBackButton.setEnabled(enabled);
        mCloseButton.setEnabled(enabled);
        mSearchButton.setEnabled(enabled);
        mQrButton.setEnabled(enabled);
        mCartButton.setEnabled(enabled);
        mNotiButton.setEnabled(enabled);
        mSettingsButton.setEnabled(enabled);
        mTitleView.setEnabled(enabled);
        mSearchText.setEnabled(enabled);
    }

    /**
     * A fixed header stays where show or hide put it while the page scrolls.
     */
    public void setFixedHeader(boolean fixed) {
        mFixedHeader = fixed;
    }

    public void show() {
        bIsShown = true;
        animate().translationY(0);
    }

    /**
     * Slides the header up by its own height; before the first layout onSizeChanged does it.
     */
    public void hide() {
        bIsShown = false;
        animate().translationY(-getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        animate().cancel();
        setTranslationY(bIsShown ? 0 : -h);
    }

    public void setOnHeaderItemClickListener(OnHeaderItemListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null || !isEnabled()) return;

        int id = v.getId();
        if (id == R.id.header_back) {
            mListener.onClick(1012, null);
        } else if (id == R.id.header_search) {
            mListener.onClick(1013, null);
        } else if (id == R.id.header_cart) {
            mListener.onClick(1014, null);
        } else if (id == R.id.header_close) {
            mListener.onClick(1023, null);
        } else if (id == R.id.header_title && mHeaderType == TypeHeader.SELECT) {
            mListener.onClick(1024, mTitleView.getText().toString());
        } else if (id == R.id.header_noti) {
            mListener.onClick(1025, null);
        } else if (id == R.id.header_settings) {
            mListener.onClick(1026, null);
        } else if (id == R.id.header_qr) {
            mListener.onClick(1027, null);
        }
    }

    /**
     * The header moves on onScroll alone: away while the page scrolls down, back while it scrolls
     * up. The drag and scroll phases only keep the last offset.
     */
    public void onStartDragging(int type, int scrollY) {
        mLastScrollY = scrollY;
    }

    public void onScroll(int type, int scrollY) {
        if (!mFixedHeader) {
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
