/* Stand-in for a minified CameraX view class: its a.q is the SurfaceProvider a request goes to. */
package androidx.camera.view;

import androidx.camera.core.Preview;

public class d {
    public final Holder a;

    public d(Preview.SurfaceProvider provider) {
        a = new Holder(provider);
    }

    public static class Holder {
        public final Preview.SurfaceProvider q;

        Holder(Preview.SurfaceProvider q) {
            this.q = q;
        }
    }
}
