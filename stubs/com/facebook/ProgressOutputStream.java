/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Counts the bytes of the batch written so far (batchProgress) against the total (maxProgress). */
public class ProgressOutputStream extends FilterOutputStream {
    public final GraphRequestBatch requests;
    public long batchProgress;
    public final long maxProgress;

    public ProgressOutputStream(OutputStream out, GraphRequestBatch batch, long total) {
        super(out);
        requests = batch;
        maxProgress = total;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        batchProgress++;
    }
}
