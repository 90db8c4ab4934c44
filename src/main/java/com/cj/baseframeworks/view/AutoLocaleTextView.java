/*
 * Shows text translated through LocaleResource. Whatever string is set is kept in mBaseText as the
 * lookup key, and the view displays LocaleResource's result for it. onFinishInflate sends the XML
 * text through that same path, and onLocaleChanged repeats the lookup on the stored key.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cj.baseframeworks.constants.LocaleResource;

public class AutoLocaleTextView extends AppCompatTextView {

    String mBaseText;

    public AutoLocaleTextView(Context context) {
        super(context);
    }

    public AutoLocaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLocaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String defaultString = getText().toString();
        setText(defaultString);
    }

    /**
     * Only calls with an argument typed String reach this overload. A CharSequence argument goes
     * to TextView.setText, which skips both the lookup and mBaseText.
     */
    public void setText(String text) {
        String localeString = LocaleResource.instance().getString(text);
        mBaseText = text;
        super.setText(localeString);
    }

    public void onLocaleChanged(){
        // The key stays null until setText(String) has run once, so a view that never got text is
        // left unchanged.
        if(mBaseText != null) {
            super.setText(LocaleResource.instance().getString(mBaseText));
        }
    }
}
