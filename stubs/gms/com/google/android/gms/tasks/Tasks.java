// Stand-in for Google Play services (tasks: finished-task factory), used because the real library is not served here.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
