/*
 * In debug builds, remembers whether each prefs name was first used through the provider. If a
 * later call for that name claims the other mode, it throws RuntimeException with the given
 * message; release builds skip the check.
 */
package app.prefs;

import java.util.HashMap;
import java.util.Map;

import app.core.Logger2;

abstract class PrefsConsistency extends Prefs {
    private static Map<String, Boolean> useProviderMap = new HashMap<>();

    protected static void checkConsistent(String prefsName, boolean useProvider, String message) {
        if (!Logger2.isDebuggable()) return;
        Boolean oldValue = useProviderMap.get(prefsName);
        if (oldValue == null) {
            useProviderMap.put(prefsName, useProvider);
        } else if (oldValue != useProvider) {
            throw new RuntimeException(message);
        }
    }
}
