/*
 * Exposes the current atom parameters as a map or as a string.
 */
package com.obronix.common.atom.api;

import java.util.Map;

public interface AtomService {

    Map getAtomParamsAsMap();

    String getAtomParamsAsURL();

}
