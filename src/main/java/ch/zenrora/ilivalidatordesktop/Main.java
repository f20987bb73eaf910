package ch.zenrora.ilivalidatordesktop;

import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.ui.MainFrame;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Start of the program: sets the stored look and feel, then shows the main window.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        // The stored index follows the settings dialog: 0 light, 1 dark, 2 the system's look and
        // feel.
        switch (AppPreferences.getLookAndFeelIndex()) {
            case 1 -> FlatDarkLaf.setup();
            case 2 -> UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            default -> FlatLightLaf.setup();
        }
        // The look and feel is set before any window exists, so every component is built with it;
        // the window itself is then created on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
