/*
 * Default atom implementation that forwards each call to the shared AtomManager instance.
 */
package com.obronix.common.core.third;

import android.content.Context;

import com.quavatro.cyvozo.atom.AtomManager;

public class DefaultAtomImpl implements AtomInterface {
    @Override
    public void init(Context context) {
        AtomManager.getInstance().initAtom(context);
    }

    @Override
    public AtomManager.Builder getAtomBuilder() {
        return AtomManager.getInstance().getAtomBuilder();
    }

    @Override
    public void setUidSid(String uid, String sid) {
        // Sets the ids on the shared builder and builds it; String.valueOf turns a null uid into
        // the text "null".
        AtomManager.getInstance().getAtomBuilder().setUidSid(String.valueOf(uid), sid).build();
    }
}
