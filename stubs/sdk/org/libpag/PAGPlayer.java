// Stand-in for libpag's PAGPlayer (the native PAG renderer is not rebuilt): keeps the surface,
// composition, scale mode and progress it is given; flush draws nothing.
package org.libpag;

public class PAGPlayer {
    private PAGSurface surface;
    private PAGComposition composition;
    private int scaleMode;
    private double progress;

    public void setSurface(PAGSurface surface) {
        this.surface = surface;
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public boolean flush() {
        return surface != null && composition != null;
    }

    public void release() {
        surface = null;
        composition = null;
    }
}
