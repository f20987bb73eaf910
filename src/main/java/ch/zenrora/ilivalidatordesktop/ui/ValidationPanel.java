/*
 * Shows a title, a Validate button, a summary of the current options and an Options button; the
 * owner attaches actions through the two button getters. Two flags, whether files are available
 * and whether a validation is running, decide the button states in updateButtonStates. When
 * validation can start, that method also styles the Validate button and makes it the enclosing
 * frame's default button, so Enter starts it.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Font;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ValidationPanel extends JPanel {

    private final JButton validateButton;
    private final JButton optionsButton;
    private final JLabel optionsSummaryLabel;

    /**
     * Validation can start only when filesAvailable is true and running is false; both setters
     * funnel through updateButtonStates.
     */
    private boolean running = false;
    private boolean filesAvailable = false;

    public ValidationPanel() {
        super(new MigLayout("insets 8 8 8 8, fillx", "[][grow][]", "[][]"));

        JLabel title = new JLabel(UiText.get("validation.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        add(title, "cell 0 0, span 3");

        validateButton = new JButton(UiText.get("button.validate"));
        validateButton.setFont(validateButton.getFont().deriveFont(Font.BOLD, 14f));
        // Disabled until setFilesAvailable(true) is called.
        validateButton.setEnabled(false);
        add(validateButton, "cell 0 1");

        optionsSummaryLabel = new JLabel(UiText.get("validation.optionsSummaryDefault"));
        optionsSummaryLabel.setEnabled(false);
        add(optionsSummaryLabel, "cell 1 1, growx");

        optionsButton = new JButton(UiText.get("button.showOptions"));
        add(optionsButton, "cell 2 1");
    }

    public JButton getValidateButton() {
        return validateButton;
    }

    public JButton getOptionsButton() {
        return optionsButton;
    }

    public void setFilesAvailable(boolean available) {
        this.filesAvailable = available;
        updateButtonStates();
    }

    /**
     * Swaps the button text to the running status while a validation runs and back afterwards.
     */
    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            validateButton.setText(UiText.get("status.running"));
        } else {
            validateButton.setText(UiText.get("button.validate"));
        }
        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean canValidate = filesAvailable && !running;

        validateButton.setEnabled(canValidate);
        // The Options button is locked only while a validation runs; it does not depend on file
        // availability.
        optionsButton.setEnabled(!running);

        // Visual default-button feedback: colored when validate is reachable via Enter
        if (canValidate) {
            validateButton.putClientProperty("FlatLaf.style", "background: #3A5F8A; foreground: #ffffff; borderColor: #3A5F8A;");
        } else {
            validateButton.putClientProperty("FlatLaf.style", null);
        }

        // Make Enter trigger validation while validation is possible
        Window w = SwingUtilities.getWindowAncestor(this);
        // The default button changes only when the panel sits inside a JFrame. It is cleared only
        // if it is this Validate button, so another component's default button is left alone.
        if (w instanceof JFrame frame) {
            if (canValidate) {
                frame.getRootPane().setDefaultButton(validateButton);
            } else if (frame.getRootPane().getDefaultButton() == validateButton) {
                frame.getRootPane().setDefaultButton(null);
            }
        }
    }

    /**
     * The label stays greyed out while the text equals the default summary. The summary must not
     * be null, since equals is called on it.
     */
    public void setOptionsSummary(String summary) {
        optionsSummaryLabel.setText(summary);
        boolean hasCustom = !summary.equals(UiText.get("validation.optionsSummaryDefault"));
        optionsSummaryLabel.setEnabled(hasCustom);
    }
}
