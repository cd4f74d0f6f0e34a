/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
