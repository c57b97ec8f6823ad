package com.obronix.common.core.third;

import android.content.Context;

import com.quavatro.cyvozo.atom.AtomManager;

/**
 * The atom (common request) parameters the common layer sets up and fills.
 */
public interface AtomInterface {
    void init(Context context);

    AtomManager.Builder getAtomBuilder();

    void setUidSid(String uid, String sid);
}
