// Stand-in for Google Play services (tasks: Task), used because the real library is not served here.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A finished piece of work. Every stand-in task has succeeded when it is returned, so a listener
 * added to it runs at once and a failure listener never runs. Make one with {@link Tasks#forResult}.
 */
public class Task<T> {
    private final T result;

    Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
