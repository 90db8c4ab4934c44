/*
 * Base class for pages shown as fragments inside a BaseActivity. It tracks whether the page is
 * active and whether an overlay layer is open. It turns the activity's gesture paging off while a
 * layer shows on an active page, and back on when the layer closes. onVirtualPause and
 * onVirtualResume flip the active flag, and resume also reports the screen to Firebase Analytics.
 * Navigation methods forward to the host activity. onReceive sends broadcast actions to empty
 * hooks that subclasses override. Every method that casts getActivity() assumes the host is a
 * BaseActivity.
 */
package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseFragment extends Fragment
{
	public static final String REQUEST_URL = "url";

	View mRootView;
	boolean bIsShowLayer = false;
	boolean bIsActive = false;
	Bundle mFragmentState = new Bundle();

	DialogFragment mOpenWindow;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The page counts as active as soon as its view is built, before any virtual resume.
		bIsActive = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onVirtualPause()
	{
		bIsActive = false;
	}

	public void onVirtualResume()
	{
		bIsActive = true;

		if (getActivity()!=null)
		{
			String className=getClass().getSimpleName();
			// This uses the runtime subclass name, so each page type reports under its own screen
			// name.
			FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(), className ,className);
		}
	}

	public void showLayer()
	{
		bIsShowLayer = true;
		// An inactive page records the layer but leaves paging alone. dismissLayer re-enables
		// paging even when the page is inactive.
		if (bIsActive && getActivity() != null) {
			((BaseActivity) getActivity()).setGesturePagingEnabled(false);
		}
	}

	public void dismissLayer()
	{
		bIsShowLayer = false;

		if (getActivity() != null) {
			((BaseActivity) getActivity()).setGesturePagingEnabled(true);
		}
	}


	public View getView(LayoutInflater inflater, int res)
	{
		return getView(inflater, res, false);
	}

	public View getView(LayoutInflater inflater, int res, boolean newInflater)
	{
		// The cached view is reused unless a new one is forced or a different layout is asked for;
		// the layout id is stored as the view id to detect that. Inflating with a null parent
		// means the root's XML layout params are not applied.
		if (newInflater || mRootView == null || mRootView.getId() != res)
		{
			mRootView = inflater.inflate(res, null, false);
			mRootView.setId(res);
		}
		return mRootView;
	}

	/**
	 * The base class returns null, so callers must handle a page that has no WebView.
	 */
	public WebView getWebView()
	{
		return null;
	}

	public boolean isShowingLayer()
	{
		return bIsShowLayer;
	}

	/**
	 * These go* methods require the fragment to be attached to a BaseActivity when called.
	 */
	public void goBack() {
		((BaseActivity) getActivity()).dismissFragment();
	}

	public void goHome() {
		((BaseActivity) getActivity()).goHome();
	}

	public void goMenu() {
		((BaseActivity) getActivity()).goMenu();
	}

	public void goSearch() {
		((BaseActivity) getActivity()).goSearch();
	}

	public void goWish() {
		((BaseActivity) getActivity()).goWish();
	}

	public void goMyZone() {
		((BaseActivity) getActivity()).goMyZone();
	}

	public void goCart() {
		((BaseActivity) getActivity()).goCart();
	}

    /**
     * Actions are matched ignoring case, and any action not listed is ignored. onSearch is not
     * reached from this dispatch.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("global.event.ACTION_NOTI_COUNT")) {
            onNotiCount(context, intent);
        } else if (intent.getAction().equalsIgnoreCase("global.event.ACTION_CART_COUNT")) {
            onCartCount(context, intent);
        } else if (intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGIN")) {
            onLogin(context, intent);
        } else if (intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGOUT")) {
            onLogout(context, intent);
        } else if (intent.getAction().equalsIgnoreCase("global.event.ACTION_LOCALE_CHANGED")) {
            onLocaleChanged();
        } else if (intent.getAction().equalsIgnoreCase("global.event.ACTION_ERROR")) {
            onError(context, intent);
        }
    }

    public void onSearch(Context context, Intent intent) {

    }

    public void onLogin(Context context, Intent intent) {

    }

    public void onLogout(Context context, Intent intent) {

    }

    public void onCartCount(Context context, Intent intent) {

    }

    public void onNotiCount(Context context, Intent intent) {

    }

    public void onError(Context context, Intent intent) {

    }

	public void onLocaleChanged()
	{

	}
}
