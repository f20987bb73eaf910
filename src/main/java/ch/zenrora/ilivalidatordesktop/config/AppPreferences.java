/*
 * Stores the desktop application's settings as key/value pairs in the current user's Java
 * Preferences node for this package, so they persist between runs. Every method is static and
 * reads or writes the one shared PREFS node. Each getter passes a fallback, which is returned when
 * the key has never been written or has been removed. The string setters turn null into an empty
 * string, so those getters return "" rather than null for text that is unset or cleared.
 * resetToDefaults removes only some keys; window bounds, the last directory and the last profile
 * name survive it.
 */
package ch.zenrora.ilivalidatordesktop.config;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

public class AppPreferences {

    /**
     * Node derived from this class's package for the current user; every accessor below reads or
     * writes this same node.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(AppPreferences.class);

    // Keys
    private static final String KEY_WINDOW_X = "window.x";
    private static final String KEY_WINDOW_Y = "window.y";
    private static final String KEY_WINDOW_WIDTH = "window.width";
    private static final String KEY_WINDOW_HEIGHT = "window.height";

    /**
     * The repository list is kept as one string with entries joined by ';', so an entry that
     * itself contains ';' comes back as two entries.
     */
    private static final String KEY_REPOSITORIES = "repositories";

    private static final String KEY_PROXY_HOST = "proxy.host";

    private static final String KEY_PROXY_PORT = "proxy.port";

    private static final String KEY_PLUGIN_FOLDER = "plugin.folder";

    private static final String KEY_LAST_DIR = "last.directory";

    private static final String KEY_LOOK_AND_FEEL = "lookAndFeel";
    private static final String KEY_REMEMBER_WINDOW = "rememberWindow";
    private static final String KEY_LOAD_LAST_PROFILE = "loadLastProfile";
    private static final String KEY_LAST_PROFILE = "lastProfile";

    // Default repositories
    private static final String DEFAULT_REPOSITORIES = "%ITF_DIR;http://models.zenrora.ch/;%JAR_DIR/ilimodels";

    /**
     * Private constructor prevents instances; all access goes through the static methods.
     */
    private AppPreferences() {
        // utility class
    }

    // --------------------
    // Fenstergeometrie
    // --------------------

    public static void saveWindowBounds(int x, int y, int width, int height) {
        // Each bound is its own key, and the four getters below read them back one by one, each
        // with a fallback supplied by the caller.
        PREFS.putInt(KEY_WINDOW_X, x);
        PREFS.putInt(KEY_WINDOW_Y, y);
        PREFS.putInt(KEY_WINDOW_WIDTH, width);
        PREFS.putInt(KEY_WINDOW_HEIGHT, height);
    }

    /**
     * Returns the saved x, or defaultValue if none was ever saved; the y, width and height getters
     * work the same way.
     */
    public static int getWindowX(int defaultValue) {
        return PREFS.getInt(KEY_WINDOW_X, defaultValue);
    }

    public static int getWindowY(int defaultValue) {
        return PREFS.getInt(KEY_WINDOW_Y, defaultValue);
    }

    public static int getWindowWidth(int defaultValue) {
        return PREFS.getInt(KEY_WINDOW_WIDTH, defaultValue);
    }

    public static int getWindowHeight(int defaultValue) {
        return PREFS.getInt(KEY_WINDOW_HEIGHT, defaultValue);
    }

    // --------------------
    // Darstellungsmodus
    // --------------------

    public static void saveLookAndFeelIndex(int index) {
        PREFS.putInt(KEY_LOOK_AND_FEEL, index);
    }

    public static int getLookAndFeelIndex() {
        // Index 0 is the fallback when nothing has been saved or after resetToDefaults removed the
        // key.
        return PREFS.getInt(KEY_LOOK_AND_FEEL, 0);
    }

    // --------------------
    // Fenstergeometrie merken
    // --------------------

    public static void setRememberWindow(boolean value) {
        PREFS.putBoolean(KEY_REMEMBER_WINDOW, value);
    }

    public static boolean isRememberWindow() {
        // Defaults to true, so window bounds are remembered unless this was switched off.
        return PREFS.getBoolean(KEY_REMEMBER_WINDOW, true);
    }

    // --------------------
    // Letztes Profil automatisch laden
    // --------------------

    public static void setLoadLastProfile(boolean value) {
        PREFS.putBoolean(KEY_LOAD_LAST_PROFILE, value);
    }

    public static boolean isLoadLastProfile() {
        // Defaults to false, so the last profile is loaded automatically only once this is
        // enabled.
        return PREFS.getBoolean(KEY_LOAD_LAST_PROFILE, false);
    }

    public static void setLastProfile(String name) {
        // Null is stored as "", which getLastProfile also returns when nothing is stored, so a
        // cleared name and an unset one look the same.
        PREFS.put(KEY_LAST_PROFILE, name != null ? name : "");
    }

    public static String getLastProfile() {
        return PREFS.get(KEY_LAST_PROFILE, "");
    }

    // --------------------
    // Repositories
    // --------------------

    public static void saveRepositories(List<String> repos) {
        // Joins the entries with ';', e.g. ["a", "b"] becomes "a;b"; an empty list stores "",
        // which getRepositories treats as blank and replaces with the defaults.
        PREFS.put(KEY_REPOSITORIES, String.join(";", repos));
    }

    public static List<String> getRepositories() {
        String value = PREFS.get(KEY_REPOSITORIES, DEFAULT_REPOSITORIES);

        // A blank stored value also yields the defaults; without this check "".split(";") would
        // give a list holding one empty entry.
        if (value == null || value.isBlank()) {
            return Arrays.asList(DEFAULT_REPOSITORIES.split(";"));
        }

        // Arrays.asList returns a fixed-size list backed by the split array, so callers cannot add
        // or remove entries. "a;;b" gives an empty middle entry, while trailing empty segments are
        // dropped by split.
        return Arrays.asList(value.split(";"));
    }

    public static String getRepositoriesString() {
        // Returns the raw joined string; unlike getRepositories, a blank stored value comes back
        // as is and is not replaced by the defaults.
        return PREFS.get(KEY_REPOSITORIES, DEFAULT_REPOSITORIES);
    }

    // --------------------
    // Proxy
    // --------------------

    public static void saveProxy(String host, String port) {
        // Null host or port is stored as "", matching the "" fallback of the getters.
        PREFS.put(KEY_PROXY_HOST, host != null ? host : "");
        PREFS.put(KEY_PROXY_PORT, port != null ? port : "");
    }

    public static String getProxyHost() {
        return PREFS.get(KEY_PROXY_HOST, "");
    }

    public static String getProxyPort() {
        return PREFS.get(KEY_PROXY_PORT, "");
    }

    // --------------------
    // Plugin Folder
    // --------------------

    public static void savePluginFolder(String folder) {
        PREFS.put(KEY_PLUGIN_FOLDER, folder != null ? folder : "");
    }

    public static String getPluginFolder() {
        return PREFS.get(KEY_PLUGIN_FOLDER, "");
    }

    // --------------------
    // Letztes Verzeichnis
    // --------------------

    public static void saveLastDirectory(String dir) {
        // Null or blank input is ignored, so the previously stored directory stays in place.
        if (dir != null && !dir.isBlank()) {
            PREFS.put(KEY_LAST_DIR, dir);
        }
    }

    public static String getLastDirectory() {
        return PREFS.get(KEY_LAST_DIR, "");
    }

    // --------------------
    // Reset (Werkseinstellungen)
    // --------------------

    public static void resetToDefaults() {
        // Only these keys are cleared, so their getters fall back to built-in defaults; the window
        // bounds, last directory and last profile name are kept.
        PREFS.remove(KEY_REPOSITORIES);
        PREFS.remove(KEY_PROXY_HOST);
        PREFS.remove(KEY_PROXY_PORT);
        PREFS.remove(KEY_PLUGIN_FOLDER);
        PREFS.remove(KEY_LOOK_AND_FEEL);
        PREFS.remove(KEY_REMEMBER_WINDOW);
        PREFS.remove(KEY_LOAD_LAST_PROFILE);
    }
}
