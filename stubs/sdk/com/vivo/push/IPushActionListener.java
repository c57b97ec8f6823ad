// Stand-in for the vivo push SDK's IPushActionListener (com.vivo.push), which no public registry
// serves: the state code of a push switch request (0 = done).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
