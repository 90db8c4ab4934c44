/*
 * Maps request paths to page titles. At construction it seeds localized titles for fixed pages
 * such as the wish list, cart, settings and login, and setTitle can add more at runtime. getTitle
 * returns null for a path that was never registered, so callers check hasPath first. The category
 * entry's key comes from URLManager.rootCategoryKey(), so its value depends on whether
 * URLManager.setupRootCategory ran before this object was built.
 */
package com.cj.baseframeworks.manager;

import com.cj.baseframeworks.constants.LocaleResource;

import java.util.HashMap;

/**
 * title cache manager
 */
public class TitleCacheManager {

	/**
	 * title locale resource cache
	 */
	private HashMap<String, String> mCacheMap;

	// singleton
	private static TitleCacheManager mInstance = null;

	/**
	 * Creates the shared object on the first call and returns that same object afterwards. The
	 * constructor is public, so other instances can still exist, each with its own map.
	 */
	public static TitleCacheManager instance() {
		if (mInstance == null) {
			mInstance = new TitleCacheManager();
		}
		return mInstance;
	}

	public TitleCacheManager() {
		mCacheMap = new HashMap<String, String>();

		loadBaseTitle();
	}

	public void loadBaseTitle() {
		mCacheMap.put("/wishlist", LocaleResource.instance().getString("WISH LIST"));
		mCacheMap.put("/customer/account", LocaleResource.instance().getString("MY ZONE"));
		mCacheMap.put("/checkout/cart", LocaleResource.instance().getString("SHOPPING CART"));
		mCacheMap.put("/checkout/cart/updatePost", LocaleResource.instance().getString("SHOPPING CART"));
		mCacheMap.put("/extcustomer/index/notificationview", LocaleResource.instance().getString("NOTIFICATION"));
		mCacheMap.put("/extcustomer/index/tvshoppingnotification",
				LocaleResource.instance().getString("TV SHOPPING NOTIFICATION"));
		mCacheMap.put("/extcustomer/index/setting", LocaleResource.instance().getString("SETTINGS"));
		// Example: if no root URL was set up, rootCategoryKey() falls back to all-categories and
		// the key becomes /all-categories.html. A later setupRootCategory call does not rewrite
		// this stored entry.
		mCacheMap.put("/" + URLManager.rootCategoryKey() + ".html", LocaleResource.instance().getString("CATEGORY"));
		mCacheMap.put("/catalogsearch/result", LocaleResource.instance().getString("SEARCH RESULTS"));
		mCacheMap.put("/customer/account/login", LocaleResource.instance().getString("CUSTOMER LOGIN"));
	}

	/**
	 * 페이지별 타이틀 캐쉬를 등록한다.
	 * 
	 * @param path
	 * @param title
	 */
	public void setTitle(String path, String title) {
		// Replaces any title already stored for the same path, including the seeded ones.
		mCacheMap.put(path, title);
	}

	/**
	 * 타이틀이 등록된 경로인지 확인한다.
	 * 
	 * @param path
	 * @return
	 */
	public boolean hasPath(String path) {
		return mCacheMap.containsKey(path);
	}

	/**
	 * 등록된 제목을 리턴한다.
	 * 
	 * @param path
	 * @return
	 */
	public String getTitle(String path) {
		return mCacheMap.get(path);
	}

}
