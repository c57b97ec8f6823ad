package com.peldanex.pag.callback;

import org.libpag.PAGFile;

/**
 * Receives the parsed PAG file together with the path of its extracted audio, or null.
 */
public interface PagFileParseListener {

    void onFinish(PAGFile pagFile, String audioFilePath);
}
