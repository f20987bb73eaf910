/*
 * Builds a modal, non-resizable dialog as a single MigLayout column. The column holds the
 * application name, application version, validator version, Java runtime version and a notice,
 * followed by an OK button that disposes the dialog. The validator version is looked up first in a
 * properties resource on the classpath, then in the validator package's manifest implementation
 * version, and otherwise reported as "unknown".
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.zenrora2.validator.Validator;

/**
 * Modal dialog showing application and version information.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame owner) {
        // The dialog is built completely here but not shown. Because it is modal, showing it with
        // setVisible(true) blocks the caller until the dialog is disposed.
        super(owner, UiText.get("dialog.about.title"), true);
        initialize();
    }

    private void initialize() {
        // Closing through the window frame disposes the dialog, just as the OK button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // The row spec lists five rows, and the OK button is placed in "cell 0 5", a sixth row
        // beyond them.
        JPanel panel = new JPanel(new MigLayout(
                "insets 16 16 16 16, fillx",
                "[grow]",
                "[][][][][]"
        ));
        
        // Application name
        JLabel titleLabel = new JLabel("ilivalidator-desktop");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
        panel.add(titleLabel, "cell 0 0, wrap");
        
        // Application version
        panel.add(new JLabel(UiText.get("dialog.about.version.app") + " " + getAppVersion()), "cell 0 1, wrap");
        
        // ilivalidator version
        panel.add(new JLabel(UiText.get("dialog.about.version.ilivalidator") + " " + getIlivalidatorVersion()), "cell 0 2, wrap");
        
        // Java version
        panel.add(new JLabel(UiText.get("dialog.about.java") + " " + System.getProperty("java.version")), "cell 0 3, wrap");
        
        // Copyright
        panel.add(new JLabel("\u00a9 2026 ZENRORA Community"), "cell 0 4, wrap");
        
        // Close button
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> dispose());
        panel.add(okButton, "cell 0 5, align center");
        
        setContentPane(panel);
        // pack runs before centering so that setLocationRelativeTo uses the final dialog size.
        pack();
        setLocationRelativeTo(getOwner());
        setResizable(false);
    }
    
    private String getAppVersion() {
        // This is a fixed string and is not read from any build resource.
        return "0.1.0-SNAPSHOT";
    }
    
    private String getIlivalidatorVersion() {
        // Try to read from Version.properties resource if available
        try (InputStream is = getClass().getResourceAsStream("/org/zenrora2/validator/Version.properties")) {
            if (is != null) {
                Properties props = new Properties();
                props.load(is);
                String v = props.getProperty("version");
                if (v != null && !v.isEmpty()) return v;
            }
        } catch (IOException ignored) {}

        // Fallback: try package implementation version
        try {
            // getImplementationVersion comes from the jar manifest and is null when that attribute
            // is absent, which produces "unknown".
            Package pkg = Validator.class.getPackage();
            return (pkg != null && pkg.getImplementationVersion() != null)
                ? pkg.getImplementationVersion()
                : "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
