/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    public final List<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    public interface OnProgressCallback extends Callback {
        void onBatchProgress(GraphRequestBatch batch, long current, long max);
    }
}
