// Stand-in for NotchFit's callback (com.wcl.notchfit.core.OnNotchCallBack): told the cutout once the
// window has been fitted.
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
