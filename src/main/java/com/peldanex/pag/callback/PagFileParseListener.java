package com.peldanex.pag.callback;

import org.libpag.PAGFile;

/**
 * Receives the parsed PAG file together with the path it came from.
 */
public interface PagFileParseListener {

    void onFinish(PAGFile pagFile, String path);
}
