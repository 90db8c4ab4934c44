/*
 * Routes a page's requests for new windows and passes its file-upload requests on to a listener.
 * onCreateWindow takes the address of the last hit from the view's hit test and chooses a path.
 * Share links go to a share dialog. Other http addresses that do not begin with the app host open
 * in the system browser. Everything else, including a null or empty address, goes to an in-app
 * browser dialog. Both dialogs are shown through a cast of the context to MainActivity, so the
 * context must be one. onCloseWindow dismisses the dialog stored as the closed window's tag, and
 * file-chooser callbacks go to the listener when one is set.
 */
package com.melsatro.oshopping.view.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BrowserDialog;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.webview.CJOGWebChromeClient;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.webview.listener.OnWebChromeClientListener;

public class GlobalWebChromeClient extends CJOGWebChromeClient {

    private static final String TAG = GlobalWebChromeClient.class.getSimpleName();

    Context mContext;
    private GlobalWebView mWebView;


    private OnWebChromeClientListener mOnWebChromeClientListener;


    public GlobalWebChromeClient(Context context, GlobalWebView webView) {
        super(context);
        mContext = context;
        mWebView = webView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {

        boolean result = false;

        // requestFocusNodeHref puts the details of the last tapped anchor into the message's data
        // bundle. Only its title is read, and the title is used only in the log below.
        Message msg = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(msg);
        String title = msg.getData().getString("title") ;

        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // For a link the hit test's extra is its address. It is null when the last hit had no
        // address.
        String url = hitTestResult.getExtra();
        if (title != null){
            title = title.toLowerCase();
        }

        CJOGLog.d(">>>>> : " + url + " :: " + title);
        CJOGLog.d(">>>>> : " + url);

        if (url != null &&
                (url.startsWith("javascript:snsPopup") ||
                        url.startsWith("javascript:snsClick") ||
                        url.startsWith("javascript:facebookSnsClick();") ||
                        url.startsWith("javascript:facebookSnsClick();")||
                        url.startsWith("https://www.facebook.com/dialog/share") ||
                        url.startsWith("https://www.facebook.com/sharer/sharer.php") ||
                        url.startsWith("https://plus.google.com/share") ||
                        url.startsWith("https://twitter.com/intent/tweet") ||
                        url.contains("//twitter.com/home/") ||
                        url.startsWith("http://line.me/R/msg/text"))) {
            ShareDialog dialogFragment = new ShareDialog();
            // A non-null resultMsg is the platform's transport for the new window, so it is handed
            // to the dialog in place of the address.
            if (resultMsg == null) {
                dialogFragment.show(((MainActivity) mContext).getSupportFragmentManager(), "share_dialog", url);
            } else {
                dialogFragment.show(((MainActivity) mContext).getSupportFragmentManager(), "share_dialog", resultMsg);
            }
            // True tells WebView that a new window is being supplied through resultMsg.
            result = true;
        } else if (!TextUtils.isEmpty(url) &&
                !url.startsWith(URLManager.getHost(mContext))){
            // Only schemes starting with "http" reach the system browser. Any other external
            // scheme, such as "mailto:", falls through with result still false.
            if (!url.startsWith(URLManager.getHost(mContext)) &&
                    url.startsWith("http")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(browserIntent);
            }

        }else {
            /*어플내부에서는 다이얼로그 + 자체브라우져로*/
            BrowserDialog dialogFragment = new BrowserDialog();
            if (resultMsg == null) {
                dialogFragment.show(((MainActivity) mContext).getSupportFragmentManager(), "browser_dialog", url);
            } else {
                dialogFragment.show(((MainActivity) mContext).getSupportFragmentManager(), "browser_dialog", resultMsg);
            }
            result = true;
        }

        // False for external addresses, so WebView creates no window for them.
        return result;

    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The tag must be the DialogFragment that hosts this window, or the cast throws. A null
        // tag means there is nothing to dismiss.
        DialogFragment dialogFragment = (DialogFragment)window.getTag();
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }


    // file upload callback (hidden method)
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Without a listener nothing is done with uploadMsg.
        if(mOnWebChromeClientListener != null) {
            mOnWebChromeClientListener.openFileChooser(uploadMsg, acceptType);
        }
    }

    // file upload callback (hidden method)
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture argument is dropped, so both legacy signatures reach the same listener call.
        openFileChooser(uploadMsg, acceptType);
    }

    // file upload callback (public method)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true claims the request, and the listener then owns filePathCallback. On a
        // false return the platform handles the chooser itself.
        if(mOnWebChromeClientListener != null) {
            mOnWebChromeClientListener.onShowFileChooser(filePathCallback, fileChooserParams);
            return true;
        }
        else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }


    }

    /**
     * The listener is read on each callback, so setting it later or passing null takes effect at
     * once.
     */
    public void setOnWebChromeClientListener(OnWebChromeClientListener onWebChromeClientListener) {
        mOnWebChromeClientListener = onWebChromeClientListener;
    }
}
