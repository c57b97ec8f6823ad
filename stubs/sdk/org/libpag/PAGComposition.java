// Stand-in for libpag's PAGComposition (the native PAG renderer is not rebuilt): a plain
// composition that only knows its duration.
package org.libpag;

public class PAGComposition {
    long durationUs;

    /** Duration in microseconds. */
    public long duration() {
        return durationUs;
    }
}
