/* Stand-in for a minified CameraX camera2 class: f is a capture session's output surfaces. */
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.List;

public class n {
    public final List<DeferrableSurface> f;

    public n(List<DeferrableSurface> f) {
        this.f = f;
    }
}
