package com.melsatro.oshopping.view.footer.listener;

public interface OnFooterItemClickListener {

    /**
     * id: 1010 home, 1011 menu, 1012 search, 1013 wish list, 1014 my zone.
     */
    void onClick(int id, String linkUrl);
}
