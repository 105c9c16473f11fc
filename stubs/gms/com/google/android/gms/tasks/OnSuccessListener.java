// Stand-in for Google Play services (tasks: OnSuccessListener), used because the real library is not served here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
