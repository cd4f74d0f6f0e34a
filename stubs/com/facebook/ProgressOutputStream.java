/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Counts the bytes of batch a written so far (e) against the total (c). */
public class ProgressOutputStream extends FilterOutputStream {
    public final GraphRequestBatch a;
    public long e;
    public final long c;

    public ProgressOutputStream(OutputStream out, GraphRequestBatch batch, long total) {
        super(out);
        a = batch;
        c = total;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        e++;
    }
}
