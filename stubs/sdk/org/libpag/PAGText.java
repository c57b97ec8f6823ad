// Stand-in for libpag's PAGText (the native PAG renderer is not rebuilt): the text of a layer.
package org.libpag;

public class PAGText {
    public String text;
}
