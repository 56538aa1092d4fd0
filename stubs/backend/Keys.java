// Part of the stand-in for the app's back-end server (the real one commands irrigation machines
// and can't be had here): the one place where the stand-in names a protocol key.
package backend;

import java.util.Locale;
import java.util.Map;

/**
 * The value of a k-name of the app's string resources, as the app sends and reads it: the name
 * without its leading k, in lower case, except where the app compares the value with a literal.
 */
final class Keys {
    private static final Map<String, String> EXCEPTIONS = Map.of("kGroupPrefix", "gn", "kMessage", "Message");

    private Keys() {
    }

    static String k(String name) {
        String value = EXCEPTIONS.get(name);
        return value != null ? value : name.substring(1).toLowerCase(Locale.US);
    }
}
