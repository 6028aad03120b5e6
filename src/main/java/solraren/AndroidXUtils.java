package solraren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the app's R$styleable classes that SDK init found in the dex, for the SDK's AndroidX copy
 * to look its view attributes up in.
 */
public class AndroidXUtils {
    private static List<Class<?>> styleableClasses = Collections.emptyList();

    private AndroidXUtils() {
    }

    public static void setStyleableClass(List<Class<?>> classes) {
        styleableClasses = classes == null ? Collections.<Class<?>>emptyList() : new ArrayList<>(classes);
    }
}
