// Stand-in for Google Play services' ResultCallback (play-services-base).
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
