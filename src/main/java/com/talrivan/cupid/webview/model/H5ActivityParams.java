package com.talrivan.cupid.webview.model;

import java.io.Serializable;

/**
 * What RlH5Activity opens, handed on in its intent under "WEBKIT_PARAMS".
 */
public class H5ActivityParams implements Serializable {
    public String url;
    public String title;
    public boolean needAtom;
    public boolean needShowNativeTitleBar;
    public boolean onlyShowBack;
    public boolean fitSystemUI;
}
