// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): the result
// of work done by the other stand-ins, handed to listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class Task<TResult> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mSuccessful;
    private TResult mResult;
    private Exception mException;

    /**
     * Does the work at once; the listeners added later run on the main thread afterwards. The
     * activity scope that the real client keeps is not kept here.
     */
    public Task(Callable<TResult> work) {
        try {
            mResult = work.call();
            mSuccessful = true;
        } catch (Exception e) {
            mException = e;
        }
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (mSuccessful) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!mSuccessful) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}
