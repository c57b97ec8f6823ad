// Stand-in for Flutter's HiddenLifecycleReference (io.flutter.embedding.engine.plugins.lifecycle):
// the androidx Lifecycle of the Activity that hosts the engine.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

public class HiddenLifecycleReference {
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
