/*
 * Switches between two panels as the header's text changes: mKeywordsLayout shows the recent and
 * guide keywords, and mSuggestLayout shows the suggestions. Recent keywords come from
 * MallSharedPreference, and the guide keywords and hint come from the stored guide JSON. Typing
 * sends a suggest request through BaseActivity.requestGet, and only the answer for the current
 * text is shown. Every tapped row and every submitted query goes through onSearch, which reorders
 * the recent list, broadcasts the result url and dismisses the dialog.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.util.StringUtil;
import com.google.gson.Gson;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Full-screen search: a keyword box, suggestions from the shop while typing, and, while the box
 * is empty, the recent keywords and the shop's guide keywords. A search opens the search result
 * page through MainActivity's "global.event.ACTION_SEARCH" receiver.
 */
public class SearchDialog extends DialogFragment implements OnHeaderItemListener {
    /**
     * Used both as the log tag and as the request tag handed to requestGet.
     */
    private static final String TAG = SearchDialog.class.getSimpleName();

    private HeaderView mHeaderView;
    private View mKeywordsLayout;
    private LinearLayout mSuggestLayout;
    private LinearLayout mRecentLayout;
    private LinearLayout mGuideLayout;
    /**
     * The latest trimmed header text; suggestion answers are checked against it.
     */
    private String mKeyword = "";
    /**
     * Only the three-argument show sets this; the inherited show leaves it false, so that dialog
     * appears without the slide animation.
     */
    private boolean bAnimation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    /**
     * Shows the dialog sliding in with DialogAnimation when animation is true.
     */
    public void show(FragmentManager manager, String tag, boolean animation) {
        // Must be set before super.show, because onCreateDialog reads it when the dialog is built
        // afterwards.
        bAnimation = animation;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (bAnimation) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search, container);

        mHeaderView = view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH);
        mHeaderView.setOnHeaderItemClickListener(this);

        mKeywordsLayout = view.findViewById(R.id.layout_search_keywords);
        mSuggestLayout = view.findViewById(R.id.ll_search_suggest);
        mRecentLayout = view.findViewById(R.id.ll_search_recent);
        mGuideLayout = view.findViewById(R.id.ll_search_guide);

        // Rows are added in stored order; onSearch keeps the newest keyword first.
        for (String keyword : MallSharedPreference.getRecentalyKeyword(getActivity())) {
            addKeyword(mRecentLayout, keyword);
        }

        // Gson returns null when nothing is stored, and then both the hint and the guide rows are
        // skipped.
        GuideSearchData guide = new Gson().fromJson(MallSharedPreference.getGuideSearchData(getActivity()), GuideSearchData.class);
        if (guide != null) {
            mHeaderView.setSearchHint(guide.guideText);
        }
        if (guide != null && guide.keywords != null) {
            for (String keyword : guide.keywords) {
                addKeyword(mGuideLayout, keyword);
            }
        }
        return view;
    }

    /**
     * Adds a keyword row; tapping it searches that keyword.
     */
    private void addKeyword(LinearLayout layout, final String keyword) {
        // Inflated without attaching so the row takes its layout params from the parent; it is
        // then added explicitly below.
        TextView row = (TextView) LayoutInflater.from(layout.getContext()).inflate(R.layout.item_search_keyword, layout, false);
        row.setText(keyword);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tapped row goes through onSearch, so it acts exactly like submitting that
                // text.
                onSearch(keyword);
            }
        });
        layout.addView(row);
    }

    @Override
    public void onChangedSearchText(String query) {
        // Trimming makes text of only spaces count as empty.
        mKeyword = query.trim();
        if (mKeyword.length() == 0) {
            // With empty text, the keyword panels come back and no request is sent.
            mSuggestLayout.setVisibility(View.GONE);
            mKeywordsLayout.setVisibility(View.VISIBLE);
            return;
        }

        // This final copy is captured by the listener. For example, typing "sh" and then "sho"
        // sends two requests; if the "sh" answer arrives after mKeyword has become "sho", that
        // answer is dropped.
        final String keyword = mKeyword;
        // The keyword is URL-encoded as UTF-8 for the q parameter.
        String url = URLManager.getAPIUrl(getActivity(), URLConstants.API_KEY_SUGGEST_SEARCH_INFO) + "?q=" + StringUtil.urlEncoder(keyword, "UTF-8");
        ((BaseActivity) getActivity()).requestGet(url, TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer for a keyword that has been typed over since is dropped.
                if (!keyword.equals(mKeyword)) return;

                try {
                    JSONObject jo = new JSONObject(response);
                    // Only resultCode "0000", after trimming, updates the panels; any other code
                    // leaves them as they were.
                    if ("0000".equals(jo.optString("resultCode").trim())) {
                        JSONArray suggestions = jo.optJSONArray("resultData");
                        // Old suggestions are removed first so that rows don't pile up across
                        // answers.
                        mSuggestLayout.removeAllViews();
                        // A missing resultData array still shows the suggest panel, empty.
                        for (int i = 0; suggestions != null && i < suggestions.length(); i++) {
                            addKeyword(mSuggestLayout, suggestions.optString(i));
                        }
                        mSuggestLayout.setVisibility(View.VISIBLE);
                        mKeywordsLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON is only logged, and the panels stay as they were.
                    CJOGLog.e(TAG, "suggestions JSONException e : " + e.getMessage());
                }
            }
        }, null);
    }

    /**
     * Puts the keyword first in the recent keywords and opens its search result page. An empty
     * keyword does nothing.
     */
    @Override
    public void onSearch(String query) {
        String keyword = query.trim();
        if (keyword.length() == 0) return;

        ArrayList<String> recent = MallSharedPreference.getRecentalyKeyword(getActivity());
        // Removing before inserting at 0 moves an existing keyword to the front instead of
        // duplicating it. For example, [a, b, c] searched with b becomes [b, a, c]. No size limit
        // is applied here.
        recent.remove(keyword);
        recent.add(0, keyword);
        MallSharedPreference.setRecentalyKeyword(getActivity(), recent);

        Intent intent = new Intent("global.event.ACTION_SEARCH");
        // The search page url is the web search address with the encoded keyword appended
        // directly.
        intent.putExtra("url", URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_SEARCH) + StringUtil.urlEncoder(keyword, "UTF-8"));
        getActivity().sendBroadcast(intent);

        dismiss();
    }

    @Override
    public void onClick(int id, String extra) {
        // Any other header id is ignored.
        if (id == 1023) {
            dismiss();
        }
    }
}
