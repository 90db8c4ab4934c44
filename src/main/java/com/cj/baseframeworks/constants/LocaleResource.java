/*
 * Looks up string resources by name, with an optional Thai suffix, through one shared instance.
 * create builds that instance from the Application and saves the chosen locale to preferences.
 * Until create runs, instance() returns an object with no Resources, so getString hands back its
 * key unchanged. getString tries the suffixed resource name first, then the plain one.
 */
package com.cj.baseframeworks.constants;

import android.app.Application;
import android.content.res.Resources;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;

public class LocaleResource {
    /**
     * NOMAL gives no suffix and is stored as "default"; TH gives "_th" and is stored as "th".
     */
    public enum ResourceLocale
    {
        NOMAL,
        TH
    }

    String mLocale;
    Resources mRes;
    final String mResourcePackageName;

    static LocaleResource instance;

    public static synchronized LocaleResource instance()
    {
        if (instance == null)
        {
            instance = new LocaleResource();
        }
        return instance;
    }

    LocaleResource()
    {
        mResourcePackageName = null;
        mLocale = "";
    }


    LocaleResource(Application application, ResourceLocale resLocale)
    {
        mResourcePackageName = application.getPackageName();

        if (resLocale == ResourceLocale.TH)
        {
            mLocale = "_th";
        }
        else
        {
            mLocale = "";
        }

        mRes = application.getResources();
    }

    public static void create(Application application, LocaleResource.ResourceLocale resLocale)
    {
        // A null locale comes from the stored preference, and any value other than "th" (case
        // ignored) gives NOMAL.
        if (resLocale == null)
        {
            if (MallSharedPreference.getLocale(application).equalsIgnoreCase("th"))
            {
                resLocale = LocaleResource.ResourceLocale.TH;
            }
            else
            {
                resLocale = LocaleResource.ResourceLocale.NOMAL;
            }
        }

        if (resLocale == LocaleResource.ResourceLocale.TH)
        {
            MallSharedPreference.setLocale(application, "th");
        }
        else
        {
            MallSharedPreference.setLocale(application, "default");
        }

        // Replaces the shared instance, so a reference taken earlier from instance() keeps the old
        // locale.
        instance = new LocaleResource(application, resLocale);
    }

    public String getString(String key)
    {
        String string = key;
        if (mRes != null)
        {
            // Spaces become underscores to match resource names. For example, "my cart" with TH
            // looks up "my_cart_th", then "my_cart", and falls back to "my cart" itself if neither
            // exists.
            key = key.replace(" ", "_");
            // Locale-specific resource first, then the default one
            int id = mRes.getIdentifier(key+mLocale, "string", mResourcePackageName);
            if (id > 0)
            {
                String tmpString = mRes.getString(id);
                if (tmpString != null) {
                    return tmpString;
                }
            }

            id = mRes.getIdentifier(key, "string", mResourcePackageName);
            if (id > 0)
            {
                String tmpString = mRes.getString(id);
                if (tmpString != null) {
                    string = tmpString;
                }
            }
        }

        return string;
    }
}
