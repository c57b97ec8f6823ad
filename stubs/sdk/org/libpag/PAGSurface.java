// Stand-in for libpag's PAGSurface (the native PAG renderer is not rebuilt): wraps the Surface the
// player would draw on.
package org.libpag;

import android.view.Surface;

public class PAGSurface {
    private Surface surface;

    private PAGSurface(Surface surface) {
        this.surface = surface;
    }

    public static PAGSurface FromSurface(Surface surface) {
        return surface == null ? null : new PAGSurface(surface);
    }

    public void release() {
        surface = null;
    }
}
