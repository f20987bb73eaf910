// Stand-in for outside code that no registry serves: the validator's key/value settings, with
// only the members that this program and the validator stand-in call.
package ch.ehi.basics.settings;

import java.util.HashMap;
import java.util.Map;

public class Settings {
    private final Map<String, String> values = new HashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getValue(String key) {
        return values.get(key);
    }
}
