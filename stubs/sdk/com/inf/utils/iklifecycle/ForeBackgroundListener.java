// Stand-in for the vendor lifecycle utility's listener (not served by any registry).
package com.inf.utils.iklifecycle;

public interface ForeBackgroundListener {

    void onForeground();

    void onBackground();
}
