/*
 * Callbacks for disposal and for playing audio from a path.
 */
package com.peldanex.pag.callback;

public interface PagPlayerListener {

    void dispose();

    void playAudio(String path);
}
