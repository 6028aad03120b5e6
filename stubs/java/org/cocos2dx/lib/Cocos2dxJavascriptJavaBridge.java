// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (no usable jar): evalString prints the script
// that reaches the engine and keeps it, in order, for the example and tests to read back.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> EVALUATED = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        System.out.println("[Cocos2dx JS] " + value);
        EVALUATED.add(value);
        return 1;
    }

    /** Every script evaluated so far, oldest first. */
    public static List<String> evaluated() {
        return EVALUATED;
    }
}
