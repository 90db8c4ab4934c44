/*
 * Application subclass that adds nothing; onCreate just defers to BaseApplication.onCreate.
 */
package com.melsatro.oshopping;

import com.cj.baseframeworks.BaseApplication;

public class GlobalApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
