/*
 * Eagerly created singleton that reads AtomManager's atom model on every call and converts it to a
 * map or a string, so each result reflects the model at call time.
 */
package com.obronix.common.atom.manager;

import com.quavatro.cyvozo.atom.AtomManager;

import java.util.Map;

public class NvwaAtomManager {

    private static NvwaAtomManager atomManager = new NvwaAtomManager();

    public static NvwaAtomManager getInstance() {
        return atomManager;
    }

    public Map getAtomParamsAsMap() {
        return AtomManager.getInstance().getAtomModel().toNewMap();
    }

    public String getAtomParamsAsURL() {
        return AtomManager.getInstance().getAtomModel().toNewString();
    }

}
