// Stand-in for Google Play services (tasks: OnCompleteListener), used because the real library is not served here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
