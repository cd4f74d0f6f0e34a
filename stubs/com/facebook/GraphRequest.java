/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
