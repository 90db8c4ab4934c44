/*
 * Abstract activity base that gives subclasses shared services and a fragment pager. onCreate
 * registers the activity with BaseApplication and fetches the Volley queue, HttpManager, Firebase
 * Analytics and a pager adapter, so every other method relies on onCreate having run.
 * setFragmentViewPager must be called before any showFragment, dismiss, go* or paging call, as
 * those dereference mViewPager. The HTTP helpers forward to HttpManager and, when no listener is
 * given, fall back to built-in ones that parse the body as JSON and pass it to the subclass's
 * onReceive. Navigation helpers either reload the current web page or push a SubFragment carrying
 * the target URL.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentPagerAdapter;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.network.HttpManager;
import com.cj.baseframeworks.network.VolleySingleton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melsatro.oshopping.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement onReceive, for responses handled by the default listener, and
 * goQrcodeScan.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared Volley queue from VolleySingleton, exposed to subclasses, though the request helpers
     * here go through mHttpManager.
     */
    protected RequestQueue mRequestQueue;
    private HttpManager mHttpManager;
    /**
     * Set only by setFragmentViewPager and null until then.
     */
    BaseFragmentViewPager mViewPager;
    /**
     * Created in onCreate from the support fragment manager and attached to the pager in
     * setFragmentViewPager.
     */
    BaseFragmentPagerAdapter mFragmentPageAdapter;
    /**
     * Holds the last dialog from showProgress; dismissProgress dismisses it but does not clear the
     * field.
     */
    ProgressDialog mProgressDialog;

    /**
     * Last fragment accepted by showFragment, kept for 500 ms so that a second request for the
     * same URL in that time is rejected.
     */
    BaseFragment recentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so the application's activity registry holds
        // only live instances.
        BaseApplication.addActivity(this);

        // Initialize RequestQueue
        mRequestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mHttpManager = HttpManager.getInstance(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFragmentPageAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        // CookieSyncManager must be created here before getInstance is used in onResume and
        // onPause.
        CookieSyncManager.createInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing runs only while the activity is in the foreground; onPause stops it.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeActivity(this);
    }

    /**
     * Default success listener: logs the raw body, parses it as JSON and hands it to onReceive. If
     * parsing fails the exception is only logged and onReceive receives null, so implementations
     * must handle a null argument.
     */
    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            CJOGLog.d("Volley", "Response : " + response);
            JSONObject jo = null;
            try {
                jo = new JSONObject(response);
            } catch (JSONException e) {
                CJOGLog.d("Volley", "Response JSONException e: " + e.getMessage());
            }
            onReceive(jo);
        }
    };

    public abstract void onReceive(JSONObject response);

    /**
     * Default error listener only logs; onReceive is not called on failure.
     */
    private Response.ErrorListener mErrListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            CJOGLog.d("Volley", "requestHttp error : " + error);
        }
    };

    /**
     * A null listener argument selects the matching default listener; params are null for GET and
     * the tag is passed through to HttpManager.
     */
    public void requestGet(String url, String tag, Response.Listener<String> resultListener, Response.ErrorListener errListener) {
        mHttpManager.requestHttp(Request.Method.GET, url,
                null,
                resultListener == null ? mListener : resultListener
                , errListener == null ? mErrListener : errListener
                , tag
        );

    }

    public void requestPost(String url, String tag,
                            Map<String, String> params, Response.Listener<String> resultListener, Response.ErrorListener errListener) {
        mHttpManager.requestHttp(Request.Method.POST, url,
                params,
                resultListener == null ? mListener : resultListener
                , errListener == null ? mErrListener : errListener
                , tag
        );
    }

    /**
     * Unlike requestGet and requestPost, the listeners are passed as given, with no default
     * substitution.
     */
    public void requestMultipart(String url,
                                 Response.Listener<String> resultListener,
                                 Response.ErrorListener errorListener, File file) {
        mHttpManager.multipartRequestHttp(url, resultListener, errorListener, file);
    }

    public void analyticEvent(String id) {
        analyticEvent(id, null);
    }

    /**
     * Builds a Bundle from key/value pairs, copying String, Integer, Double, Long and Boolean
     * values with the matching put method and skipping values of any other type. For example
     * [("item", "A1"), ("qty", 2)] yields putString("item", "A1") and putInt("qty", 2). A null
     * list logs the event with an empty Bundle, and nothing is logged if Firebase Analytics was
     * not obtained.
     */
    public void analyticEvent(String id, List<Pair> params) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (params != null) {
                for (Pair<String, Object> pair :
                        params) {
                    if (pair.second instanceof String) {
                        CJOGLog.d("analyticEvent : String : " + pair.second);
                        bundle.putString(pair.first, (String) pair.second);
                    } else if (pair.second instanceof Integer) {
                        CJOGLog.d("analyticEvent : Integer : " + pair.second);
                        bundle.putInt(pair.first, (Integer) pair.second);
                    } else if (pair.second instanceof Double) {
                        CJOGLog.d("analyticEvent : Double : " + pair.second);
                        bundle.putDouble(pair.first, (Double) pair.second);
                    } else if (pair.second instanceof Long) {
                        CJOGLog.d("analyticEvent : Long : " + pair.second);
                        bundle.putLong(pair.first, (Long) pair.second);
                    } else if (pair.second instanceof Boolean) {
                        CJOGLog.d("analyticEvent : Boolean : " + pair.second);
                        bundle.putBoolean(pair.first, (Boolean) pair.second);
                    }
                }
            }
            mFirebaseAnalytics.logEvent(id, bundle);
        }
    }

    /**
     * Attaches the adapter created in onCreate, so this must run after onCreate.
     */
    public void setFragmentViewPager(BaseFragmentViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setAdapter(mFragmentPageAdapter);
    }

    public BaseFragment showFragment(BaseFragment fragment) {
        return showFragment(fragment, true);
    }

    /**
     * Returns null without showing anything when the fragment's REQUEST_URL equals, ignoring case,
     * that of the fragment accepted within the last 500 ms; otherwise it returns whatever the
     * pager's showFragment returns. Both fragments need arguments holding a non-null REQUEST_URL
     * for the comparison to run.
     */
    public BaseFragment showFragment(BaseFragment fragment, boolean smoothScroll) {
        if (recentFragment != null) {
            String url1 = fragment.getArguments().getString(BaseFragment.REQUEST_URL);
            String url2 = recentFragment.getArguments().getString(BaseFragment.REQUEST_URL);
            if (url1.equalsIgnoreCase(url2))
                return null;
        }
        // The Handler binds to the calling thread's looper, so call this from the main thread.
        // After 500 ms it clears recentFragment, unless a newer fragment has taken its place, which
        // ends the duplicate window.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (recentFragment == fragment) recentFragment = null;
            }
        }.sendEmptyMessageDelayed(0, 500);

        // Only a fragment that passed the duplicate check becomes the reference for the next call.
        recentFragment = fragment;
        return mViewPager.showFragment(fragment, smoothScroll);
    }

    /**
     * The dismiss variants forward straight to the pager, and their results come from
     * BaseFragmentViewPager.
     */
    public BaseFragment dismissFragment(boolean removeHistory, boolean smoothScroll) {
        return mViewPager.dismissFragment(removeHistory, smoothScroll);
    }

    public BaseFragment dismissFragment() {
        return mViewPager.dismissFragment();
    }

    public BaseFragment dismissFragment(boolean removeHistory) {
        return mViewPager.dismissFragment(removeHistory);
    }

    public void dismissAllFragment() {
        mViewPager.dismissAllFragment();
    }

    public void dismissAllFragment(boolean removeHistory) {
        mViewPager.dismissAllFragment(removeHistory);
    }

    /**
     * Clears all fragments with removeHistory set to false.
     */
    public void goHome() {
        dismissAllFragment(false);
    }

    public abstract void goQrcodeScan();

    /**
     * show can throw IllegalStateException, for instance after the activity has saved its state;
     * it is swallowed, so the menu simply does not open.
     */
    public void goMenu() {
        CategoryDialog category = new CategoryDialog();
        try {
            category.show(getSupportFragmentManager(), "category_dialog");
        } catch (IllegalStateException e) {}
    }

    /**
     * Same pattern as goMenu: an IllegalStateException from show leaves the search dialog
     * unopened.
     */
    public void goSearch() {
        SearchDialog search = new SearchDialog();
        try {
            search.show(getSupportFragmentManager(), "search_dialog");
        } catch (IllegalStateException e) {}
    }

    /**
     * If the current page already starts with the wish URL, it is reloaded instead of stacking a
     * new SubFragment. With no current fragment, no web view or a null URL, nothing happens.
     */
    public void goWish() {
        String wishUrl = URLManager.getWebUrl(this, URLConstants.WEB_URL_KEY_WISH);
        BaseFragment fragment = mViewPager.getFragment(mViewPager.getCurrentItem());
        String currentUrl = fragment != null && fragment.getWebView() != null ? fragment.getWebView().getUrl() : null;
        if (currentUrl != null) {
            // This is a prefix match, so a current URL equal to the wish URL plus a query string
            // also counts as already there and is reloaded.
            if (currentUrl.startsWith(wishUrl)) {
                fragment.getWebView().reload();
            } else {
                BaseFragment subFragment = new SubFragment();
                Bundle bundle = new Bundle();
                bundle.putString(BaseFragment.REQUEST_URL, wishUrl);
                subFragment.setArguments(bundle);
                showFragment(subFragment);
            }
        }
    }

    /**
     * Same flow as goWish for the my-zone URL, except that TextUtils.isEmpty also skips an empty
     * current URL.
     */
    public void goMyZone() {
        String myZoneUrl = URLManager.getWebUrl(this, URLConstants.WEB_URL_KEY_MYZONE);
        BaseFragment fragment = mViewPager.getFragment(mViewPager.getCurrentItem());
        String currentUrl = null;
        if (fragment != null && fragment.getWebView() != null) {
            currentUrl = fragment.getWebView().getUrl();
        }

        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.startsWith(myZoneUrl)) {
                fragment.getWebView().reload();
            } else {
                BaseFragment subFragment = new SubFragment();
                Bundle bundle = new Bundle();
                bundle.putString(BaseFragment.REQUEST_URL, myZoneUrl);
                subFragment.setArguments(bundle);
                showFragment(subFragment);
            }
        }
    }

    /**
     * Same flow as goMyZone, targeting the cart URL.
     */
    public void goCart() {
        String cartUrl = URLManager.getWebUrl(this, URLConstants.WEB_URL_KEY_CART);
        BaseFragment fragment = mViewPager.getFragment(mViewPager.getCurrentItem());
        String currentUrl = null;
        if (fragment != null && fragment.getWebView() != null) {
            currentUrl = fragment.getWebView().getUrl();
        }

        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.startsWith(cartUrl)) {
                fragment.getWebView().reload();
            } else {
                BaseFragment subFragment = new SubFragment();
                Bundle bundle = new Bundle();
                bundle.putString(BaseFragment.REQUEST_URL, cartUrl);
                subFragment.setArguments(bundle);
                showFragment(subFragment);
            }
        }
    }

    /**
     * Toggles swipe paging on the pager and requires setFragmentViewPager first.
     */
    public void setGesturePagingEnabled(boolean enable) {
        mViewPager.setPagingEnabled(enable);
    }

    /**
     * Any previous indicator is hidden first. An empty or null message shows the layout's
     * progress_bar view if it exists; otherwise a modal ProgressDialog with an empty title and the
     * message is shown.
     */
    public void showProgress(String message) {
        dismissProgress();
        if (TextUtils.isEmpty(message)) {
            if (findViewById(R.id.progress_bar) != null)
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else
            mProgressDialog = ProgressDialog.show(this, "", message);

    }

    /**
     * Hides both kinds of indicator, whichever was shown; a layout without progress_bar is
     * ignored.
     */
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (findViewById(R.id.progress_bar) != null)
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Acts on the given activity's window, not necessarily this one, and does nothing below API
     * 21, where Window.setStatusBarColor does not exist. The translucent-status flag is cleared
     * because it would override the color.
     */
    public void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
}
