package ch.zenrora.ilivalidatordesktop.util;

import java.util.ResourceBundle;

/**
 * Reads the German user texts from the bundle ch/zenrora/ilivalidatordesktop/texts.properties.
 */
public final class UiText {
    /**
     * The bundle is loaded once, when the class is first used. If it cannot be found, class
     * initialisation fails and every later use fails with it.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ch.zenrora.ilivalidatordesktop.texts");

    private UiText() {}

    /**
     * A key that the bundle lacks throws a MissingResourceException.
     */
    public static String get(String key) {
        return BUNDLE.getString(key);
    }
}
