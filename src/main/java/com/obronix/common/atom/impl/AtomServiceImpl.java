/*
 * Implements AtomService by initializing AtomManager once in the constructor and forwarding both
 * getters to the NvwaAtomManager singleton.
 */
package com.obronix.common.atom.impl;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.atom.api.AtomService;
import com.obronix.common.atom.manager.NvwaAtomManager;

import java.util.Map;

public class AtomServiceImpl implements AtomService {

    public AtomServiceImpl(Application app) {
        // Must run before either getter, since both read AtomManager's atom model.
        AtomManager.getInstance().initAtom(app);
    }

    @Override
    public Map getAtomParamsAsMap() {
        return NvwaAtomManager.getInstance().getAtomParamsAsMap();
    }

    @Override
    public String getAtomParamsAsURL() {
        return NvwaAtomManager.getInstance().getAtomParamsAsURL();
    }
}
