// Stand-in for NotchFit's screen type (com.wcl.notchfit.args.NotchScreenType): how the game's window
// should use the display cutout.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    /** The window covers the whole screen, status bar hidden, content drawn beside the cutout. */
    FULL_SCREEN,
    /** The status bar stays, translucent, and content is drawn beside the cutout. */
    TRANSLUCENT,
    /** The window is left as it is; the caller lays out with the reported cutout. */
    CUSTOM
}
