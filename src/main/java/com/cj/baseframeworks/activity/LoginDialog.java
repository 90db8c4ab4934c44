/*
 * Shows a web login page inside a full-screen dialog and reports the outcome to the host through a
 * "global.event.ACTION_LOGIN" broadcast with a boolean "success" extra. show() stores the page
 * URL, and onCreateView loads it after attaching a web view client listener. That listener watches
 * navigation and catches Google OAuth URLs, sending them to native Google Sign-In instead.
 * onActivityResult then passes the server auth code, plus the "state" saved earlier in mState, to
 * a web endpoint. A login counts as successful when a page starts right after a loginPost page and
 * the cookies contain isCustomerLogin=1. Cancel or the header's 1023 item broadcasts failure
 * instead.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginDialog extends DialogFragment implements OnHeaderItemListener {
    private HeaderView mHeaderView;
    GlobalWebView mWebView;
    String mRequestUrl;
    LoginResultListener mListener;
    GoogleApiClient mGoogleApiClient;
    String mState;
    /**
     * Set after the first dismiss so that dismissAllowingStateLoss runs at most once per show, for
     * example when a login success and a logoutSuccess page both try to close the dialog; show()
     * clears it again.
     */
    private boolean mDismiss = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 21) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }

        // Changes the host activity's window rather than the dialog's, so getActivity() must be
        // non-null here, which holds once the fragment is attached; nothing in this class resets
        // these flags.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(76,199,76));
        }
    }

    public void setOnResultListener(LoginResultListener listener) {
        mListener = listener;
    }

    /**
     * The URL must be stored before the framework calls onCreateView, which loads mRequestUrl. If
     * the fragment manager has already saved state, super.show throws IllegalStateException; it is
     * swallowed and the dialog simply does not appear.
     */
    public void show(FragmentManager manager, String tag, String requestUrl) {
        mRequestUrl = requestUrl;
        mDismiss = false;
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            //Do nothing
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container);

        mHeaderView = view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setTitle("CUSTOMER LOGIN");
        mHeaderView.setOnHeaderItemClickListener(this);
        mWebView = view.findViewById(R.id.wv_body);
        // The listener is attached before loadUrl so the first page's start and finish callbacks
        // already reach it.
        setWebViewInterfaceListener();
        // With window opening and multiple windows turned off, links that would open popups stay
        // in this single web view.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.loadUrl(mRequestUrl);
        // The tag links the web view back to this dialog instance.
        mWebView.setTag(this);

        // Analytics records the screen under the simple class name, so renaming the class changes
        // the reported screen name.
        String className = getClass().getSimpleName();
        FirebaseAnalytics.getInstance(getContext().getApplicationContext())
                .setCurrentScreen(getActivity(), className, className);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView != null) {
            // When the fragment detaches, the page is asked to run window.close() in its own
            // script context.
            mWebView.loadUrl("javascript:window.close();");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Intent intent = new Intent("global.event.ACTION_LOGIN");
        intent.putExtra("success", false);
        getActivity().sendBroadcast(intent);
    }

    /**
     * WebViewClient 리스너 설정
     */
    private void setWebViewInterfaceListener(){
        // If the web view has no client, no listener is set, and neither Google interception nor
        // login detection takes place.
        GlobalWebViewClient wowWebViewClient = mWebView.getCJWOWWebViewClient();
        if(wowWebViewClient != null) {

            wowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                // True only from the start of a loginPost page until the next page start; it
                // carries state between two separate onPageStarted calls.
                boolean bIsLoginProcessing = false;

                @Override
                public void onUpdateTitle(String title) {
                    mHeaderView.setTitle(title);
                }

                @Override
                public void onImageUpload(String callbacUrl) {

                }

                @Override
                public void onListSelected(String type) {

                }

                @Override
                public void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName) {

                }

                @Override
                public boolean redirectUrl(WebView view, String redirectUrl) {
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Example: a URL containing that OAuth path with "...&state=abc" stores "abc"
                    // in mState, and returning true stops the web view from loading it, so the
                    // native sign-in flow replaces the web one.
                    if (url.contains("https://accounts.google.com/o/oauth2/auth")) {
                        Uri uri = Uri.parse(url);

                        mState = uri.getQueryParameter("state");
                        CJOGLog.d("STATE : " + mState);
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestProfile()
                                .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                                .build();

                        // Any client from an earlier interception is disconnected before it is
                        // replaced, so repeated attempts do not leave extra clients connected.
                        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
                        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                .addScope(new Scope("email"))
                                .addScope(new Scope("profile"))
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                        mGoogleApiClient.connect();

                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        // The sign-in result comes back to this fragment's onActivityResult, which
                        // reads mState and mGoogleApiClient as they are set here.
                        startActivityForResult(signInIntent, 100);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    // The progress overlay is attached to the dialog's decor view, and only while
                    // the fragment has an activity and a window to draw on.
                    if(getActivity() != null && getDialog() != null && getDialog().getWindow() != null)
                        BaseLoadingProgressView.show(getActivity(), (ViewGroup) getDialog().getWindow().getDecorView());

                    // The flag is checked before it is set, so the cookie test runs on the page
                    // after loginPost, not on loginPost itself. Example: loginPost starts and the
                    // flag becomes true; the redirect page starts, the flag is cleared and the
                    // cookies are checked. Without isCustomerLogin=1 nothing is broadcast and the
                    // dialog stays open.
                    if(bIsLoginProcessing) {
                        bIsLoginProcessing = false;

                        String cookie = BaseApplication.getCookies();
                        if(cookie.contains("isCustomerLogin=1")) {
                            Intent intent = new Intent("global.event.ACTION_LOGIN");
                            intent.putExtra("success", true);
                            getContext().sendBroadcast(intent);

                            dismiss();
                        }
                    }

                    if(url.contains("/customer/account/loginPost/"))
                        bIsLoginProcessing = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if(getActivity() != null)
                        BaseLoadingProgressView.dismiss(getActivity());

                    // The header's back button is enabled only when the web view has history to go
                    // back to.
                    if(mWebView.canGoBack()) {
                        mHeaderView.setEnableBackButton(true);
                    } else {
                        mHeaderView.setEnableBackButton(false);
                    }

                    if (url.contains("logoutSuccess")) {
                        dismiss();
                    }
                }
            });
        }
    }


    @Override
    public void onSearch(String search) {

    }

    @Override
    public void onChangedSearchText(String search) {

    }

    @Override
    public void onClick(int type, String url) {
        // Type 1023 broadcasts a failed login and closes the dialog, 1012 steps back in the web
        // history, and any other type is ignored.
        switch (type) {
            case 1023:
            {
                Intent intent = new Intent("global.event.ACTION_LOGIN");
                intent.putExtra("success", false);
                getActivity().sendBroadcast(intent);
                dismiss();
            }
            break;

            case 1012 : {
                mWebView.goBack();
            }
            break;
        }
    }

    @Override
    public void dismiss() {
        // Hides the progress overlay and stops loading before closing. dismissAllowingStateLoss
        // lets the dialog close even after the activity saved its state, and mDismiss turns any
        // later call into a no-op for the close itself.
        if(getActivity() != null)
            BaseLoadingProgressView.dismiss(getActivity());
        if(mWebView != null)
            mWebView.stopLoading();

        if(!mDismiss)
            super.dismissAllowingStateLoss();

        mDismiss = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CJOGLog.d("RESULT : " + data);
        // Only RESULT_OK is handled; a cancelled sign-in leaves the web page as it was.
        if(resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            try {
                // Builds "<google login web URL>?code=<encoded server auth code>&state=<encoded
                // mState>", so the web side gets back the state it put in the intercepted OAuth
                // URL. UTF-8 is a charset every Java platform must support.
                mWebView.loadUrl(URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_GOOGLE_LOGIN) + "?code=" + URLEncoder.encode(result.getSignInAccount().getServerAuthCode(), "utf-8") + "&state=" + URLEncoder.encode(mState, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The Google client is signed out right after the code is handed to the web page; the
            // callback ignores the returned status.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });
        }
    }

    /**
     * Callback type accepted by setOnResultListener, taking an int result code.
     */
    public interface LoginResultListener {
        public void onResult(int resultCode);

    }
}
