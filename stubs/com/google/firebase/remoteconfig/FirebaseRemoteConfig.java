// Stand-in for Firebase Remote Config's client (com.google.firebase:firebase-config). The config
// server is replaced by a .properties file of published values named by the system property
// "remoteconfig.published".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private Properties mFetched;
    private Properties mActivated = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // The settings hold nothing that this stand-in uses.
    }

    /**
     * Reads <defaultsMap><entry><key/><value/></entry>...</defaultsMap> from the app's XML
     * resource; the entries replace the earlier defaults.
     */
    public void setDefaults(int resourceId) {
        mDefaults.clear();
        String key = null;
        String value = null;
        try (XmlResourceParser parser = currentApplication().getResources().getXml(resourceId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    mDefaults.put(key, value);
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable remote config defaults " + resourceId, e);
        }
    }

    public String getString(String key) {
        if (mActivated.containsKey(key)) {
            return mActivated.getProperty(key);
        }
        String value = mDefaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * Fetches the published values every time; the cache time is not kept. Fails when no file is
     * named or it cannot be read.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The file is read on the calling thread before fetch returns, whereas Firebase fetches in
        // the background.
        return new Task<>(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                String path = System.getProperty("remoteconfig.published");
                if (path == null) {
                    throw new IOException("no published remote config (remoteconfig.published is unset)");
                }
                Properties published = new Properties();
                try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                    published.load(in);
                }
                mFetched = published;
                return null;
            }
        });
    }

    /**
     * Returns nothing, while Firebase's activateFetched returns a boolean telling whether fetched
     * values were activated.
     */
    public void activateFetched() {
        if (mFetched != null) {
            mActivated = mFetched;
            mFetched = null;
        }
    }

    private static Context currentApplication() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
