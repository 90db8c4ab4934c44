package com.melsatro.oshopping.view.header.listener;

/**
 * Receives the header's button clicks (by click id) and the search box's text.
 */
public interface OnHeaderItemListener {
    void onClick(int id, String extra);

    void onSearch(String query);

    void onChangedSearchText(String query);
}
