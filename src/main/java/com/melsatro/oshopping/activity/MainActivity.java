/*
 * Hosts the shopping app's web pages in a fragment view pager, with a footer bar that switches
 * among home, menu, search, wish and my-zone screens. onCreate loads Firebase Remote Config and
 * starts initProcess, which runs a version check and then a batch of server requests. It also
 * registers broadcast receivers, shows the home fragment and routes push, deep-link and
 * dynamic-link intents to sub-fragments; onNewIntent repeats that routing for later intents.
 * Server calls go through the inherited requestGet/requestPost, and most of them store their
 * results in MallSharedPreference. Location updates run between onResume and onPause once a
 * location permission is held, and delayed Handlers remove the splash view after startup.
 */
package com.melsatro.oshopping.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BarcodeScanActivity;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.QRGuideActivity;
import com.cj.baseframeworks.constants.GCMConstants;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.AppInfoData;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.CommonUtil;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.util.SystemUtil;
import com.cj.baseframeworks.util.WebUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.activity.push.PushPopupWebviewActivity;
import com.melsatro.oshopping.view.footer.listener.OnFooterItemClickListener;
import com.melsatro.oshopping.view.footer.view.FooterView;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 메인 화면......
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Request code shared by requestPermissions in onCreate and the switch in
	 * onRequestPermissionsResult; the two must match for updates to start after a grant.
	 */
	final int REQUEST_PERMISION_CODE = 1000;

	/**
	 * Created lazily once and kept across pause and resume; only mLocationRequest and
	 * mLocationCallback are cleared when updates stop.
	 */
	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * Non-null only while updates are registered; startLocationUpdate uses it as the guard that
	 * stops a second callback from being registered.
	 */
	LocationRequest mLocationRequest;
	LocationCallback mLocationCallback;

	/**
	 * One footer shared by every Home or Sub fragment; showFragment hands it to each fragment
	 * before the fragment is displayed.
	 */
	FooterView mFooterView;
	BaseFragmentViewPager mViewPager;
	/**
	 * Set to the home fragment here, then reset to the fragment at the pager position on every
	 * scroll callback.
	 */
	BaseFragment mCurrentFragment;

	/**
	 * Listens on LocalBroadcastManager for token-registration completion; it is registered once by
	 * GCMRegistBroadcastReceiver and unregistered in onDestroy.
	 */
	BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Handles the app-wide global.event actions; onReceive(Intent) also calls it directly so that
	 * launch extras get the same routing.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Set when ACTION_CLOSE_SYSTEM_DIALOGS arrives and cleared in onPause.
	 */
	boolean bIsHomeKeyEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this activity to GlobalWebViewClient first, before the layout and the fragments
		// that host web views are created.
		GlobalWebViewClient.setupMainActivity(this);

		setStatusBarColor(this, Color.rgb(76, 199, 76));

		// 어플리케이션 오픈을 log정보으로 사용하기.
		ArrayList<Pair> analyticsParams = new ArrayList<>();
		// The stored verification status is the single parameter of the app_open analytics event.
		analyticsParams.add(new Pair("verifyStatus", MallSharedPreference.getUserVerificationStatus(MainActivity.this)));

		analyticEvent("app_open", analyticsParams);

		final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		firebaseRemoteConfig.setConfigSettings(configSettings);
		// Defaults are installed before any read, so the getString calls below return the bundled
		// defaults or the last activated values until the fetch completes.
		firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

		// Snapshot taken before fetching; after activation it is compared with the new
		// version_code to decide whether to reload.
		String prevVersionCodse = firebaseRemoteConfig.getString("version_code");
		// A value of 'YES' (any case) makes URLConstants use Remote Config, and any other value
		// turns that off; this pre-fetch value is compared again after the fetch.
		final String remoteConfigEnable = firebaseRemoteConfig.getString("remote_config_enable");

		if(remoteConfigEnable.equalsIgnoreCase("YES")){
			URLConstants.setRemoteConfig(firebaseRemoteConfig);
		}else{
			URLConstants.setRemoteConfig(null);
		}

		// With a 600-second expiry, a fetch made within ten minutes of the previous one is served
		// from cache, so remote changes can take that long to show.
		long cacheExpic = 600; // seconds

		firebaseRemoteConfig.fetch(cacheExpic)
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// reload becomes true only when the fetch succeeded and either the enable
						// flag flipped or version_code changed. Example: before 'NO', after 'YES'
						// gives a reload; 'YES' both times with the same version_code gives none.
						// A failed fetch never reloads.
						boolean reload = false;

						if (task.isSuccessful()) {
							// Activation makes the fetched values visible to the getString calls
							// that follow.
							firebaseRemoteConfig.activateFetched();
							String curRemoteConfigEnable = firebaseRemoteConfig.getString("remote_config_enable");
							if(curRemoteConfigEnable.equalsIgnoreCase("YES")){
								if(remoteConfigEnable.equalsIgnoreCase("NO")) {
									reload = true;
								}
								URLConstants.setRemoteConfig(firebaseRemoteConfig);
							}else{
								if(remoteConfigEnable.equalsIgnoreCase("YES")) {
									reload = true;
								}
								URLConstants.setRemoteConfig(null);
							}

							// A version_code change (case-insensitive compare) forces a reload
							// even when the flag is unchanged.
							if(!firebaseRemoteConfig.getString("version_code").equalsIgnoreCase(prevVersionCodse)){
								reload = true;
							}
						}
						// Removes the splash view when the delayed message arrives. The null check
						// turns a second removal into a no-op, because initProcess schedules its
						// own remover as well.
						Handler splashRemover = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								View v = MainActivity.this.findViewById(R.id.splash);
								if (v != null) {
									((ViewGroup) v.getParent()).removeView(v);
								}
							}
						};
						// On reload every fragment is dismissed, the first pager page loads the
						// main URL again and initProcess reruns the startup requests. The splash
						// then stays up to 10 s (1000 * 10 ms) instead of 5 s.
						if(reload) {
							dismissAllFragment(true);
							BaseFragment fragment = mViewPager.getFragment(0);
							if (fragment != null && fragment.getWebView() != null) {
								fragment.getWebView().loadUrl(URLManager.getWebUrl(MainActivity.this, URLConstants.WEB_URL_KEY_MAIN));
							}
							initProcess();
							splashRemover.sendEmptyMessageDelayed(0,1000 * 10);
						}else{
							splashRemover.sendEmptyMessageDelayed(0,1000 * 5);
						}
					}
				});

		LocaleResource.create(getApplication(), null);

		setContentView(R.layout.activity_main);

		// Starts the asynchronous startup chain. Volley delivers responses on later main-thread
		// turns, after onCreate has assigned mViewPager and registered mReceiver.
		initProcess();

		setReceiver();

		mViewPager = findViewById(R.id.container);
		mViewPager.addOnPageChangeListener(this);
		setFragmentViewPager(mViewPager);

		// Shown first, so this is the fragment that the getFragment(0) calls elsewhere treat as
		// the main page.
		BaseFragment fragment = new HomeFragment();
		mCurrentFragment = fragment;
		mViewPager.showFragment(fragment);

		// The footer is attached directly because this fragment goes through
		// mViewPager.showFragment, which bypasses the overridden showFragment that would normally
		// attach it.
		mFooterView = findViewById(R.id.layout_footer);
		((HomeFragment) fragment).setFooterView(mFooterView);
		mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
			@Override
			public void onClick(int id, String linkUrl) {
				// Footer ids map to screens: 1010 home via resetGoHome, 1011 menu, 1012 search,
				// 1013 wish, 1014 my zone. Any other id is ignored, and linkUrl is not used.
				switch (id) {
					case 1010:
						resetGoHome();
						break;
					case 1011:
						goMenu();
						break;
					case 1012:
						goSearch();
						break;
					case 1013:
						goWish();
						break;
					case 1014:
						goMyZone();
						break;

				}
			}
		});

		// 푸시 인텐트 처리
		Intent intent = getIntent();

		String pid = intent.getStringExtra("extra_push_pid");
		// A non-empty push id is reported as read to the server before the push is routed.
		if(pid != null && pid.length() > 0){
			netPushRead(pid);
		}

		// Push type 2 opens the target in PushPopupWebviewActivity with request code 5000, which
		// onActivityResult handles. Any other type opens the target as a sub-fragment unless it is
		// the main page. URLs that GlobalWebView.isAppPage rejects open nothing in either case.
		if (intent.hasExtra("extra_push_type")) {
			int iPushType = intent.getIntExtra("extra_push_type", 0);
			if (iPushType == 2) {
				String url = intent.getStringExtra("extra_push_target_url");
				if (GlobalWebView.isAppPage(this, url)) {
					Intent popupIntent = new Intent(this, PushPopupWebviewActivity.class);
					popupIntent.putExtra("extra_push_target_url", url);
					startActivityForResult(popupIntent, 5000);
				}
			} else {
				String url = intent.getStringExtra("extra_push_target_url");
				if (GlobalWebView.isAppPage(this, url) && !WebUtil.isMainPage(this, url)) {
					BaseFragment fragmentSub = new SubFragment();
					Bundle argument = new Bundle();
					argument.putString(BaseFragment.REQUEST_URL, url);
					fragmentSub.setArguments(argument);
					showFragment(fragmentSub);
				}
			}
		}else if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
			// A VIEW intent whose data begins with the qrscan scheme starts the QR flow; any other
			// VIEW data opens nothing here.
			Uri uri = intent.getData();
			if (uri != null && uri.toString().startsWith("cjogapp://qrscan")) {
				goQrcodeScan();
			}
		}else if (intent.hasExtra("extra_webview_url")) {
			// Re-dispatches the launch extras as an ACTION_EVENT through mReceiver, which clears
			// sub-fragments and opens extra_webview_url as a sub-fragment.
			onReceive(new Intent("global.event.ACTION_EVENT").putExtras(intent));
		}

		View v = this.findViewById(R.id.splash_progress_bar);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_splash);
		v.startAnimation(anim);

		// Runtime requests exist only from API 23. Both location permissions are requested only
		// when neither is granted, so holding either one skips the prompt.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			ArrayList<String> permissionList = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
				permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

			}
			if (permissionList.size()>0) {
				String[] permissions = new String[permissionList.size()];
				permissionList.toArray(permissions);

				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISION_CODE);
			}
		}

		// Resolves a Firebase Dynamic Link carried by the launch intent. A resolved deep link
		// opens as a sub-fragment; a null result or link does nothing, and failures have no
		// listener.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						Uri deepLink = null;
						if (pendingDynamicLinkData != null) {
							deepLink = pendingDynamicLinkData.getLink();
						}
						if (deepLink != null) {
							SubFragment fragment = new SubFragment();
							Bundle argument = new Bundle();
							argument.putString(BaseFragment.REQUEST_URL, deepLink.toString());
							fragment.setArguments(argument);
							showFragment(fragment);
						}
					}
				});
	}

	/**
	 * Registers at most one callback, and only while either location permission is held. The
	 * mLocationRequest null check makes repeat calls harmless, for example from both onResume and
	 * onRequestPermissionsResult.
	 */
	private void startLocationUpdate(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// You can use the API that requires the permission.
			if(mLocationRequest == null){
				if(mFusedLocationClient == null){
					mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
				}

				mLocationRequest = new LocationRequest();
				// 60000 ms gives a 60-second desired update interval.
				mLocationRequest.setInterval(60000);
				mLocationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						super.onLocationResult(locationResult);
						// Only the latest fix in each result batch is kept, as latitude and
						// longitude in MallSharedPreference.
						MallSharedPreference.setLocations(MainActivity.this, locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
					}

					@Override
					public void onLocationAvailability(LocationAvailability locationAvailability) {
						super.onLocationAvailability(locationAvailability);
					}
				};
				// A null looper sends callbacks to the calling thread's looper, which here is the
				// main thread.
				mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
			}
		}
	}

	/**
	 * Clears the request and callback so that the next startLocationUpdate registers afresh. Does
	 * nothing if no client was ever created.
	 */
	private void stopLocationUpdate(){
		if (mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
			mLocationCallback = null;
			mLocationRequest = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location tracking is tied to the foreground: it starts here and stops in onPause.
		startLocationUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdate();
		// The home-key flag is cleared whenever the activity leaves the foreground.
		bIsHomeKeyEvent = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same routing as onCreate, for an intent delivered to the running activity, with two
		// differences. A non-popup push to the main page or to a non-app URL clears sub-fragments
		// and reloads page 0. Any data string is routed by URL, not only the qrscan VIEW action.
		super.onNewIntent(intent);

		String pid = intent.getStringExtra("extra_push_pid");
		if(pid != null && pid.length() > 0){
			netPushRead(pid);
		}

		if (intent.hasExtra("extra_push_type")) {
			int iPushType = intent.getIntExtra("extra_push_type", 0);
			if (iPushType == 2) {
				String url = intent.getStringExtra("extra_push_target_url");
				if (GlobalWebView.isAppPage(this, url)) {
					Intent popupIntent = new Intent(this, PushPopupWebviewActivity.class);
					popupIntent.putExtra("extra_push_target_url", url);
					startActivityForResult(popupIntent, 5000);
				}
			} else {
				String url = intent.getStringExtra("extra_push_target_url");
				if (GlobalWebView.isAppPage(this, url) && !WebUtil.isMainPage(this, url)) {	// 기본홈화면을 제외한 화면(일부 check)일경우, 서브화면으로 Push지정한다.
					BaseFragment fragmentSub = new SubFragment();
					Bundle argument = new Bundle();
					argument.putString(BaseFragment.REQUEST_URL, url);
					fragmentSub.setArguments(argument);
					showFragment(fragmentSub);
				} else {
					mViewPager.dismissAllFragment();

					BaseFragment fragment = mViewPager.getFragment(0);
					if (fragment != null && fragment.getWebView() != null) {
						fragment.getWebView().reload();
					}
				}
			}
		} else if (intent.getDataString() != null) {
			// A main app page clears sub-fragments and reloads page 0, and other app pages open as
			// sub-fragments. A non-app URL is acted on only if it starts with the qrscan scheme.
			String url = intent.getDataString();
			if (GlobalWebView.isAppPage(this, url)) {
				if (WebUtil.isMainPage(getApplicationContext(), url)) {
					dismissAllFragment();

					BaseFragment fragment = mViewPager.getFragment(0);
					if (fragment != null && fragment.getWebView() != null) {
						fragment.getWebView().reload();
					}
				} else {
					BaseFragment fragmentSub = new SubFragment();
					Bundle argument = new Bundle();
					argument.putString(BaseFragment.REQUEST_URL, url);
					fragmentSub.setArguments(argument);
					showFragment(fragmentSub);
				}
			}else if(url.startsWith("cjogapp://qrscan")){
				goQrcodeScan();
			}
		} else if (intent.hasExtra("extra_webview_url")) {
			onReceive(new Intent("global.event.ACTION_EVENT").putExtras(intent));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for configuration changes this activity handles without being recreated; the
		// shared footer is reset each time.
		super.onConfigurationChanged(newConfig);

		if (mFooterView != null) {
			mFooterView.reset();
		}
	}

	@Override
	public BaseFragment showFragment(BaseFragment fragment) {
		// Every fragment shown through the activity gets the shared footer before the base class
		// displays it; other fragment types pass through unchanged.
		if (fragment instanceof HomeFragment) {
			((HomeFragment) fragment).setFooterView(mFooterView);
		} else if (fragment instanceof SubFragment) {
			((SubFragment) fragment).setFooterView(mFooterView);
		}

		return super.showFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// Back first moves within the pager's fragment stack and leaves the activity only when the
		// pager has nothing to go back to.
		if (mViewPager.canGoBack()) {
			mViewPager.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver was registered with the system and the token receiver with
		// LocalBroadcastManager, so each needs its own unregister call.
		unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

		if (mViewPager != null) {
			mViewPager.onDestory();
		}
	}

	public void resetGoHome() {
		// If page 0 already has a URL and its content is at least as tall as the view, the page's
		// goMainPage() script runs instead of a reload. Otherwise the main URL loads fresh; for
		// example, a null getUrl() on a page that never loaded leads to loadUrl(main URL). goHome
		// runs in both cases.
		WebView webview = mViewPager.getFragment(0).getWebView();
		if (webview.getUrl() != null && webview.getUrl().length() > 0 && webview.getContentHeight() >= webview.getHeight()) {
			webview.loadUrl("javascript:goMainPage();");
		} else {
			webview.loadUrl(URLManager.getWebUrl(this.getApplicationContext(), URLConstants.WEB_URL_KEY_MAIN));
		}

		goHome();
	}

	@Override
	public void goQrcodeScan() {
		// While the QR guide is enabled, the guide activity opens first and onActivityResult
		// starts the scanner after RESULT_OK. Otherwise ZXing scans at once with QR formats only,
		// orientation unlocked and no beep.
		if (MallSharedPreference.isEnableQRGuide(MainActivity.this)) {
			Intent guideIntent = new Intent(this, QRGuideActivity.class);
			startActivityForResult(guideIntent, QRGuideActivity.REQUEST_CODE);
		} else {
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.setCaptureActivity(BarcodeScanActivity.class);
			integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
			integrator.setOrientationLocked(false);
			integrator.setBeepEnabled(false);
			integrator.initiateScan();
		}
	}

	private void setGCM() {
		GCMRegistBroadcastReceiver();
	}

	private void GCMRegistBroadcastReceiver() {
		// Registers only once. On REGISTRATION_COMPLETE with a non-empty token, the token is saved
		// before netPushToken runs, because netPushToken reads it back from MallSharedPreference.
		if (mRegistrationBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(GCMConstants.REGISTRATION_COMPLETE);

			mRegistrationBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(GCMConstants.REGISTRATION_COMPLETE)) {
						String token = intent.getStringExtra(GCMConstants.INTENT_EXTRA_TOKEN);
						CJOGLog.d(TAG, "token : " + token);
						if (!TextUtils.isEmpty(token)) {
							MallSharedPreference.setGCMToken(context, token);
							netPushToken();
						}
					}
				}
			};

			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, intentFilter);

		}
	}

	/**
	 * JSON callback from the base class; this activity does nothing with it.
	 */
	@Override
	public void onReceive(JSONObject info) {
	}

	/**
	 * Runs an intent through mReceiver directly, with no system broadcast, so it gets the same
	 * routing; nothing happens before setReceiver has created the receiver.
	 */
	public void onReceive(Intent intent) {
		if (mReceiver != null) {
			mReceiver.onReceive(this, intent);
		}
	}

	private void setReceiver() {
		// Registers once. Actions are matched with startsWith in this order: SEARCH, EVENT,
		// LOGOUT, REQUEST, CLOSE_SYSTEM_DIALOGS. Everything else goes to the pager; login also
		// calls netAccountLinkage, and a locale change updates the footer first.
		if (mReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("global.event.ACTION_LOGIN");
			intentFilter.addAction("global.event.ACTION_LOGOUT");
			intentFilter.addAction("global.event.ACTION_POPUP");
			intentFilter.addAction("global.event.ACTION_POINT");
			intentFilter.addAction("global.event.ACTION_CART_COUNT");
			intentFilter.addAction("global.event.ACTION_NOTI_COUNT");
			intentFilter.addAction("global.event.ACTION_IMAGE_UPLOAD");
			intentFilter.addAction("global.event.ACTION_ERROR");
			intentFilter.addAction("global.event.ACTION_SEARCH");
			intentFilter.addAction("global.event.ACTION_EVENT");
			intentFilter.addAction("global.event.ACTION_LOCALE_CHANGED");
			intentFilter.addAction("global.event.ACTION_REQUEST");
			intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					CJOGLog.d(TAG, "BroadcastReceiver onReceive() action : " + intent.getAction());

					// SEARCH and EVENT clear sub-fragments and open their URL (extra url or
					// extra_webview_url) as the only sub-fragment; a non-app URL stops processing
					// before anything is dismissed.
					if (intent.getAction().startsWith("global.event.ACTION_SEARCH")) {
						if (!GlobalWebView.isAppPage(context, intent.getStringExtra("url"))) return;
						dismissAllFragment();

						BaseFragment fragmentSub = new SubFragment();
						Bundle argument = new Bundle();
						argument.putString(BaseFragment.REQUEST_URL, intent.getStringExtra("url"));
						fragmentSub.setArguments(argument);
						showFragment(fragmentSub);
					} else if (intent.getAction().startsWith("global.event.ACTION_EVENT")) {
						if (!GlobalWebView.isAppPage(context, intent.getStringExtra("extra_webview_url"))) return;
						dismissAllFragment();

						BaseFragment fragmentSub = new SubFragment();
						Bundle argument = new Bundle();
						argument.putString(BaseFragment.REQUEST_URL, intent.getStringExtra("extra_webview_url"));

						fragmentSub.setArguments(argument);
						showFragment(fragmentSub);
					} else if (intent.getAction().startsWith("global.event.ACTION_LOGOUT")) {
						// Logout dismisses all fragments with the true flag and forwards the
						// intent only to page 0, not to the whole pager.
						dismissAllFragment(true);

						BaseFragment fragment = mViewPager.getFragment(0);
						if (fragment != null) {
							fragment.onReceive(context, intent);
						}
					} else if (intent.getAction().startsWith("global.event.ACTION_REQUEST")) {
						// REQUEST only refreshes the push setting from the server.
						netPushInfo();
					} else if (intent.getAction().startsWith(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
						CJOGLog.d("!!!!!!!!!!! HOME : ");
						// Sent by the system when its dialogs close, for example on a Home press;
						// only the flag is set.
						bIsHomeKeyEvent = true;
					} else {
						if(intent.getAction().startsWith("global.event.ACTION_LOGIN")){
							netAccountLinkage();
						}else if(intent.getAction().startsWith("global.event.ACTION_LOCALE_CHANGED")){
							mFooterView.onLocaleChanged();
						}
						mViewPager.onReceive(context, intent);
					}
				}
			};

			CJOGLog.d(TAG, "BroadcastReceiver registerReceiver() ");
			// Only this app, which holds its own signature permission, and the system may send these.
			registerReceiver(mReceiver, intentFilter, com.melsatro.oshopping.Manifest.permission.C2D_MESSAGE, null);
		}
	}

	/**
	 * 어플리케이션의 최신업데이트가 있는 경우, Google Play로 전송한다.
	 */
	private void netAppInfo(final Handler nextProcess) {
		// Any error, parse failure, non-'0000' result code or missing android object sends
		// nextProcess its message at once, so startup goes on without version data. Only a parsed
		// AppInfoData goes to checkAppVersion, which then decides whether startup continues.
		CJOGLog.d("URL : " + URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_APP_INFO));
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_APP_INFO), null,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						CJOGLog.d("netAppInfo()onResponse() response : " + response);

						try {
							JSONObject jo = new JSONObject(response);
							if ("0000".equals(jo.optString("resultCode").trim())) {
								JSONObject jo1 = jo.optJSONObject("resultData");
								if (jo1 != null) {
									JSONObject android = jo1.optJSONObject("android");
									if (android != null) {
										Gson gson = new Gson();
										AppInfoData info = gson.fromJson(android.toString(), AppInfoData.class);
										if (info != null) {
											// Stored as Gson's re-serialisation of the parsed
											// object before the version check.
											MallSharedPreference.setAppVersionData(MainActivity.this, gson.toJson(info));

											checkAppVersion(info.appMinVersion, info.appVersion, nextProcess);
											// Returns early so the fallback send below does not
											// trigger nextProcess a second time.
											return;
										}
									}
								}
							}
						} catch (Exception e) {
							CJOGLog.e("neAppInfo() Exception e : " + e.getMessage());
						}
						nextProcess.sendEmptyMessage(0);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CJOGLog.d("netAppInfo()onErrorResponse() error message : " + error.getMessage());
						nextProcess.sendEmptyMessage(0);
					}
				});
	}

	private void checkAppVersion(String minVersion, String version, Handler nextProcess) {
		// The minimum version is checked first. If isUpdateVersion is true for minVersion, the
		// forced dialog shows and nextProcess never fires. Otherwise a newer version is offered
		// once per version string; for example, with '2.1' stored and the server at '2.1' startup
		// continues, while '2.2' shows the dialog.
		if (CommonUtil.isUpdateVersion(this, minVersion)) {
			forcedUpdateDialog(minVersion);
		} else if (CommonUtil.isUpdateVersion(this, version) && !checkOptionalUpdateVersion(version)) {
			optionalUpataeDialog(version, nextProcess);
			// Saved as soon as the dialog opens, so the same version is not offered again
			// whichever button is pressed.
			saveOptionalUpdateVersion(version);
		} else {
			nextProcess.sendEmptyMessage(0);
		}
	}

	private boolean checkOptionalUpdateVersion(String num) {
		// A null or empty version counts as not yet offered; otherwise a match with the stored
		// value means the offer was already made.
		if (TextUtils.isEmpty(num)) return false;
		return num.equals(MallSharedPreference.getOptionalUpdateVersion(this));
	}

	private void saveOptionalUpdateVersion(String num) {
		MallSharedPreference.setOptionalUpdateVersion(MainActivity.this, num);
	}

	private void forcedUpdateDialog(String minVersion) {
		// Cannot be cancelled, has only a confirm button and receives no nextProcess, so the only
		// way out is moveToGooglePlay, which finishes this activity.
		final String UPDATE_COMMENT = getResources().getString(R.string.forced_update, SystemUtil.getAppVersion(this), minVersion);
		List<Pair> analyticsParams = Arrays.asList(new Pair("min", "1.0.0"));

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(UPDATE_COMMENT)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moveToGooglePlay();
					}
				})
				.show();
	}

	private void optionalUpataeDialog(String appVersion, final Handler nextProcess) {
		// Also cannot be cancelled: Yes leaves for the store, and No dismisses the dialog and
		// continues startup through nextProcess.
		final String UPDATE_COMMENT = getResources().getString(R.string.optional_update, SystemUtil.getAppVersion(this), appVersion);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(UPDATE_COMMENT)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moveToGooglePlay();
					}
				})
				.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						nextProcess.sendEmptyMessage(0);
					}
				})
				.show();
	}

	private void moveToGooglePlay() {
		// Opens this package's store page through the market: scheme, then finishes the activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
		finish();
	}

	/**
	 * Menu정보.
	 */
	private void netCategoryMenu() {
		// On a '0000' result the menu data is stored as JSON, and URLManager learns the category
		// URLs: the first is the root, and each later one is a custom category. For example, three
		// categories give setupRootCategory(url0), then setupCustomCategory(url1) and (url2).
		// Errors are only logged.
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_MENU_LIST), TAG, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netCategoryMenu()onResponse() response : " + response);
				try {
					JSONObject jo = new JSONObject(response);
					if (response != null) {
						if ("0000".equals(jo.optString("resultCode").trim())) {
							JSONObject jo1 = jo.optJSONObject("resultData");
							if (jo1 != null) {
								Gson gson = new Gson();
								MenuCategoryData data = gson.fromJson(jo1.toString(), MenuCategoryData.class);
								if (data != null) {
									MallSharedPreference.setCategoryData(MainActivity.this, gson.toJson(data));
								}
								if (data.categories != null && data.categories.size() > 0) {
									URLManager.setupRootCategory(data.categories.get(0).url);
									for (int i = 1; i < data.categories.size(); i++) {
										URLManager.setupCustomCategory(data.categories.get(i).url);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					CJOGLog.e(TAG, "netCategoryMenu() Exception e : " + e.getMessage());
				}

			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());

				if (SystemUtil.isNetwork(getApplicationContext())) {

				}

			}
		});
	}

	private void netGuideSearchInfo() {
		// Same pattern as the menu request: a '0000' result with resultData is re-serialised
		// through Gson and stored, and anything else is only logged.
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_GUIDE_SEARCH_INFO), TAG, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netGuideSearchInfo()onResponse() response : " + response);
				try {
					JSONObject jo = new JSONObject(response);
					if (response != null) {
						if ("0000".equals(jo.optString("resultCode").trim())) {
							JSONObject jo1 = jo.optJSONObject("resultData");
							if (jo1 != null) {
								Gson gson = new Gson();
								CJOGLog.d(">>>>> " + jo1.toString());
								GuideSearchData data = gson.fromJson(jo1.toString(), GuideSearchData.class);
								if (data != null) {
									MallSharedPreference.setGuideSearchData(MainActivity.this, gson.toJson(data));
								}
							}
						}
					}
				} catch (Exception e) {
					CJOGLog.e(TAG, "netGuideSearchInfo() Exception e : " + e.getMessage());
				}

			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());

				if (SystemUtil.isNetwork(getApplicationContext())) {

				}

			}
		});
	}

	/**
	 * 장바구니 갯수정보.
	 */
	private void netCartCount() {
		// A '0000' result with resultData resets the stored count to '0', then stores the trimmed
		// cartCount if present. It then broadcasts ACTION_CART_COUNT with that count, or '0' when
		// empty, and mReceiver forwards the broadcast to the pager.
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_CART_COUNT), TAG, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netCartCount() onResponse() response : " + response);

				try {
					JSONObject jo = new JSONObject(response);
					if ("0000".equals(jo.optString("resultCode").trim())) {
						JSONObject jo1 = jo.optJSONObject("resultData");
						if (jo1 != null) {
							MallSharedPreference.setCartCount(MainActivity.this, "0");
							String count = jo1.optString("cartCount");
							if (!TextUtils.isEmpty(count)) {
								MallSharedPreference.setCartCount(MainActivity.this, count.trim());
							} else {
								count = "0";
							}
							Intent intent = new Intent("global.event.ACTION_CART_COUNT");
							intent.putExtra("extra_cart_count", count);

							sendBroadcast(intent);
						} else {
							MallSharedPreference.setCartCount(MainActivity.this, "0");
						}
					}
				} catch (Exception e) {
					CJOGLog.e(TAG, "netCartCount() Exception e : " + e.getMessage());
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());

				if (SystemUtil.isNetwork(getApplicationContext())) {

				}
			}
		});
	}

	/**
	 * GCM토큰을 서버로 전송한다.
	 */
	private void netPushToken() {
		// Device id, token, device name, OS and package details are packed into one JSON object,
		// AES-encoded by AES256Util and posted as the single form field 'p'.
		Map<String, String> params = new HashMap<>();
		params.put(URLConstants.API_PARAMS.DEVICE_ID, MallSharedPreference.getUDID(this));
		params.put(URLConstants.API_PARAMS.DEVICE_TOKEN, MallSharedPreference.getGCMToken(this));
		params.put(URLConstants.API_PARAMS.DEVICE_NAME, SystemUtil.getDeviceName(getApplicationContext()));
		params.put(URLConstants.API_PARAMS.OS_TYPE, "android");
		params.put(URLConstants.API_PARAMS.OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
		params.put(URLConstants.API_PARAMS.PACKAGE_NAME, getApplicationContext().getPackageName());
		params.put(URLConstants.API_PARAMS.PACKAGE_VERSION, SystemUtil.getAppVersion(getApplicationContext()));

		JSONObject jsonObject = new JSONObject(params);
		try {
			// If encoding throws, the catch below prints the trace and no request is sent.
			String paramsString = AES256Util.AES_Encode(jsonObject.toString());

			Map<String, String> paramsEncode = new HashMap<>();
			paramsEncode.put("p", paramsString);

			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_REGISTER_DEVICE_TOKEN), TAG, paramsEncode, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "netPushToken()onResponse() response : " + response);

					try {
						JSONObject jo = new JSONObject(response);
						// The stored success flag is true only for '0000' and false for any other
						// code or network error; an unparseable response leaves it unchanged.
						if ("0000".equals(jo.optString("resultCode").trim())) {
							MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, true);
						} else {
							MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, false);
						}
					} catch (Exception e) {
						CJOGLog.e(TAG, "netPushToken() Exception e : " + e.getMessage());
					}
				}

			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netPushToken()onErrorResponse() error message : " + error.getMessage());
					MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, false);

					if (!SystemUtil.isNetwork(getApplicationContext())) {

					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Push 수신정보를 가져온다.
	 */
	private void netPushInfo() {
		Map<String, String> params = new HashMap<>();
		params.put(URLConstants.API_PARAMS.DEVICE_ID, MallSharedPreference.getUDID(this));
		params.put(URLConstants.API_PARAMS.OS_TYPE, "android");
		// Receiving is set to true before the request. It stays true unless a '0000' response
		// carries a non-empty pushalert other than 'enabled', which sets it to false.
		MallSharedPreference.setReceiveNotification(this, true);
		JSONObject jsonObject = new JSONObject(params);
		try {
			String paramsString = AES256Util.AES_Encode(jsonObject.toString());
			Map<String, String> paramsEncode = new HashMap<>();
			CJOGLog.d(paramsString);
			paramsEncode.put("p", paramsString);

			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_PUSH_INFO), TAG, paramsEncode, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "netPushInfo()onResponse() response : " + response);

					try {
						JSONObject jo = new JSONObject(response);
						if ("0000".equals(jo.optString("resultCode").trim())) {
							JSONObject jo1 = jo.optJSONObject("resultData");
							if (jo1 != null) {
								String push = jo1.optString("pushalert");
								if (!TextUtils.isEmpty(push)) {
									if (push.equals("enabled")) {
										MallSharedPreference.setReceiveNotification(MainActivity.this, true);
									} else {
										MallSharedPreference.setReceiveNotification(MainActivity.this, false);
									}
								}
							}
						}
					} catch (Exception e) {
						CJOGLog.e(TAG, "netPushInfo() Exception e : " + e.getMessage());
					}
				}

			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netPushInfo()onErrorResponse() error message : " + error.getMessage());


				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 계정 연동 정보를 서버로 전송한다.
	 */
	private void netAccountLinkage() {
		// Posts the device id and the stored C_ID in the same encoded 'p' form; the response is
		// only logged. Runs at startup when logged in and on each ACTION_LOGIN.
		Map<String, String> params = new HashMap<>();
		params.put(URLConstants.API_PARAMS.DEVICE_ID, MallSharedPreference.getUDID(this));
		params.put(URLConstants.API_PARAMS.C_ID, MallSharedPreference.getAppCid(this));
		params.put(URLConstants.API_PARAMS.OS_TYPE, "android");
		JSONObject jsonObject = new JSONObject(params);
		try {
			String paramsString = AES256Util.AES_Encode(jsonObject.toString());
			Map<String, String> paramsEncode = new HashMap<>();
			paramsEncode.put("p", paramsString);

			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_ACCOUNT_LINKAGE), TAG, paramsEncode, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "NetAccountLinkage()onResponse() response : " + response);
				}

			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netAccountLinkage()onErrorResponse() error message : " + error.getMessage());

					if (SystemUtil.isNetwork(getApplicationContext())) {

					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Push 수신정보를 설정한다.
	 */
	private void netSetPush() {
		// Enabled receiving sends IS_ALERT '0' and disabled sends '1'.
		String isPush = null;
		if (MallSharedPreference.getReceiveNotification(this)) {
			isPush = "0";
		} else {
			isPush = "1";
		}
		Map<String, String> params = new HashMap<>();
		params.put(URLConstants.API_PARAMS.DEVICE_ID, MallSharedPreference.getUDID(this));
		params.put(URLConstants.API_PARAMS.OS_TYPE, "android");
		params.put(URLConstants.API_PARAMS.IS_ALERT, isPush);

		JSONObject jsonObject = new JSONObject(params);
		try {
			String paramsString = AES256Util.AES_Encode(jsonObject.toString());

			Map<String, String> paramsEncode = new HashMap<>();
			paramsEncode.put("p", paramsString);

			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_PUSH_SET), TAG, paramsEncode, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "netSetPush())onResponse() response : " + response);

					try {
						JSONObject jo = new JSONObject(response);
						if ("0000".equals(jo.optString("resultCode").trim())) {
							JSONObject jo1 = jo.optJSONObject("resultData");
							if (jo1 != null) {
								// optInt returns 0 when alert is missing, so a reply without it
								// turns receiving off; any non-zero value turns it on.
								int push = jo1.optInt("alert");
								if (push == 0) {
									MallSharedPreference.setReceiveNotification(MainActivity.this, false);
								} else {
									MallSharedPreference.setReceiveNotification(MainActivity.this, true);
								}
							}
						}
					} catch (Exception e) {
						CJOGLog.d(TAG, "netSetPush() Exception e : " + e.getMessage());
					}
				}

			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netSetPush()onErrorResponse() error message : " + error.getMessage());

					if (SystemUtil.isNetwork(getApplicationContext())) {

					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * push읽음 체크.
	 */
	private void netPushRead(String pid) {
		// Unlike the other POSTs, these parameters go as plain form fields without the 'p'
		// encoding; the outcome is only logged.
		Map<String, String> params = new HashMap<>();
		params.put(URLConstants.API_PARAMS.DEVICE_ID, MallSharedPreference.getUDID(this));
		params.put(URLConstants.API_PARAMS.OS_TYPE, "android");
		params.put(URLConstants.API_PARAMS.PUSH_PID, pid);

		requestPost(URLManager.getAPIUrl(getApplicationContext(), URLConstants.API_KEY_PUSH_READ), TAG, params, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netPushRead()onResponse() response : " + response);
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netPushRead()onErrorResponse() error message : " + error.getMessage());

			}
		});
	}


	/**
	 * Registers the token receiver, then checks the app version. When netAppInfo's handler fires,
	 * it starts the menu, guide-search, push-info and cart requests, links the account if logged
	 * in, and schedules splash removal 10 s later. A forced update stops the chain before any of
	 * this.
	 */
	private void initProcess() {
		setGCM();
		netAppInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				netCategoryMenu();
				netGuideSearchInfo();
				netPushInfo();
				netCartCount();

				if (MallSharedPreference.getIsLogin(MainActivity.this)) {
					netAccountLinkage();
				}

				Handler splashRemover = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						View v = MainActivity.this.findViewById(R.id.splash);
						if (v != null) {
							((ViewGroup) v.getParent()).removeView(v);
						}
					}
				};
				splashRemover.sendEmptyMessageDelayed(0,1000 * 10);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// onPageScrolled fires repeatedly during a drag, so the current fragment follows the
		// scroll position, not only settled selections.
		mCurrentFragment = mViewPager.getFragment(position);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5000, the push popup, with RESULT_OK opens the returned url as a sub-fragment
		// and skips super. All other request codes are handled below and then passed to super.
		if (requestCode == 5000) {
			if (resultCode == RESULT_OK) {
				BaseFragment fragmentSub = new SubFragment();
				Bundle argument = new Bundle();
				argument.putString(BaseFragment.REQUEST_URL, data.getStringExtra("url"));
				fragmentSub.setArguments(argument);
				showFragment(fragmentSub);
			}
		} else {
			if (requestCode == IntentIntegrator.REQUEST_CODE) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (scanResult != null && scanResult.getContents() != null) {
					// Scanned text starting with http is tried as a Firebase Dynamic Link: a
					// resolved deep link opens that link, and otherwise, or on failure, the
					// scanned URL opens.
					if(scanResult.getContents().startsWith("http")) {
						Intent dynamicLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult.getContents()));
						FirebaseDynamicLinks.getInstance()
								.getDynamicLink(dynamicLinkIntent)
								.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
									@Override
									public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
										Uri deepLink = null;
										if (pendingDynamicLinkData != null) {
											deepLink = pendingDynamicLinkData.getLink();
										}
										SubFragment fragment = new SubFragment();
										Bundle argument = new Bundle();
										if (deepLink != null) {
											argument.putString(BaseFragment.REQUEST_URL, deepLink.toString());
											fragment.setArguments(argument);
										}else{
											argument.putString(BaseFragment.REQUEST_URL, scanResult.getContents());
											fragment.setArguments(argument);
										}
										showFragment(fragment);
									}
								})
								.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(@NonNull Exception e) {
										SubFragment fragment = new SubFragment();
										Bundle argument = new Bundle();
										if(scanResult.getContents().startsWith("http")) {
											argument.putString(BaseFragment.REQUEST_URL, scanResult.getContents());
										}else{
											argument.putString(BaseFragment.REQUEST_URL, URLManager.getWebUrl(MainActivity.this, URLConstants.WEB_URL_KEY_SEARCH) + StringUtil.urlEncoder(scanResult.getContents(), "UTF-8"));
										}
										fragment.setArguments(argument);
										showFragment(fragment);
									}
								});
					}else {
						// Non-http text becomes a search: the search page URL followed by the
						// content URL-encoded as UTF-8, opened as a sub-fragment.
						CJOGLog.d(">>>>>1111" + URLManager.getWebUrl(this, URLConstants.WEB_URL_KEY_SEARCH) + StringUtil.urlEncoder(scanResult.getContents(), "UTF-8"));
						SubFragment fragment = new SubFragment();
						Bundle argument = new Bundle();
						argument.putString(BaseFragment.REQUEST_URL, URLManager.getWebUrl(this, URLConstants.WEB_URL_KEY_SEARCH) + StringUtil.urlEncoder(scanResult.getContents(), "UTF-8"));
						fragment.setArguments(argument);
						showFragment(fragment);
					}
				}
			} else if (requestCode == QRGuideActivity.REQUEST_CODE) {
				// After the guide returns RESULT_OK the scanner starts with the same settings
				// goQrcodeScan uses; any other result ends the flow.
				if (resultCode == RESULT_OK) {
					IntentIntegrator integrator = new IntentIntegrator(this);
					integrator.setCaptureActivity(BarcodeScanActivity.class);
					integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
					integrator.setOrientationLocked(false);
					integrator.setBeepEnabled(false);
					integrator.initiateScan();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the location request is handled, and only grantResults[0], the fine-location
		// result, is checked. If only coarse was granted, updates start at the next onResume,
		// because startLocationUpdate accepts either permission.
		switch (requestCode) {
			case REQUEST_PERMISION_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationUpdate();
				}
				return;
			}
		}
	}

	@Override
	protected void onStop() {
		// Adds nothing to the base class's stop handling.
		super.onStop();
	}
}
