/*
 * A singleton that places requests on VolleySingleton's shared queue. Both kinds of request are
 * SessionRequest subclasses, so each reads the current session cookies when Volley asks for its
 * headers. requestHttp sends a tagged string request with optional form params.
 * multipartRequestHttp builds a whole multipart body in memory around one file.
 */
package com.cj.baseframeworks.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.log.CJOGLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests on the Volley queue. Every request carries the web session's cookies,
 * so that the shop knows the customer.
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    /**
     * Made from the first context passed; later calls reuse it whatever context they pass.
     */
    private static HttpManager mInstance;
    private RequestQueue mRequestQueue;

    private HttpManager(Context context) {
        mRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpManager(context);
        }
        return mInstance;
    }

    /**
     * A string request; for POST the params go as form fields. The tag lets the queue cancel it.
     */
    public void requestHttp(int method, String url, final Map<String, String> params,
                            Listener<String> listener, ErrorListener errorListener, String tag) {
        // Volley form-encodes the params into the body only for methods that carry a body, such as
        // POST; a null or empty map sends no body.
        StringRequest request = new SessionRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The tag lets callers cancel every request with this tag through the queue.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * Posts the file as multipart/form-data, in the part "file".
     */
    public void multipartRequestHttp(String url, Listener<String> listener, ErrorListener errorListener, final File file) {
        // Built from the current time so the same value is used in the header and in the body,
        // which both capture this final string.
        final String boundary = "----CJOGBoundary" + System.currentTimeMillis();
        mRequestQueue.add(new SessionRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                // The part type is guessed from the file name's extension, and
                // application/octet-stream is used when nothing matches.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    // Part header: the boundary line, the disposition naming the part "file" with
                    // the original file name, the type, then a blank line before the raw bytes.
                    body.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    // The closing delimiter ends with "--" after the boundary.
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                } catch (IOException e) {
                    // On IOException the bytes written so far are still returned and sent as the
                    // body.
                    CJOGLog.e(TAG, "multipartRequestHttp() IOException e : " + e.getMessage());
                }
                return body.toByteArray();
            }
        });
    }

    /**
     * A string request with the session's cookies in its Cookie header.
     */
    private static class SessionRequest extends StringRequest {
        SessionRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            // A fresh map on each call; when there are no cookies the request carries no Cookie
            // header.
            Map<String, String> headers = new HashMap<>();
            // Read at send time, so a login or logout changes the cookies of the next request.
            String cookies = BaseApplication.getCookies();
            if (!TextUtils.isEmpty(cookies)) {
                headers.put("Cookie", cookies);
            }
            return headers;
        }
    }
}
