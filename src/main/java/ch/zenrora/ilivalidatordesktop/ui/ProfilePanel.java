/*
 * Text fields for the config file, the meta config file and the model names, each laid out in its
 * own grid row. The two file rows come from addFileRow, which adds a button that opens a file
 * chooser and writes the chosen absolute path into that row's field. applyProfile copies a loaded
 * profile into the fields. The getters and setters let callers read the current input and set it
 * directly.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.config.ValidationProfile;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for the config file, the meta config file and the model names of a validation. The getters
 * return the trimmed field text, never null.
 */
public class ProfilePanel extends JPanel {

    /**
     * Thirty columns sets only the preferred width; the growx constraint lets each field widen
     * with the panel.
     */
    private final JTextField configFileField = new JTextField(30);
    private final JTextField metaConfigFileField = new JTextField(30);
    private final JTextField modelsField = new JTextField(30);

    public ProfilePanel() {
        // The three columns are caption, growing field and choose button; row 0 is the title,
        // which spans all three.
        super(new MigLayout("insets 8 8 8 8, fillx", "[][grow][]", "[][][][]"));

        JLabel title = new JLabel(UiText.get("profile.title"));
        // Derives from the label's current font, so it keeps the look and feel's font family and
        // changes only the weight and the size.
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        add(title, "cell 0 0, span 3");

        addFileRow(UiText.get("profile.configFile"), configFileField, 1);
        addFileRow(UiText.get("profile.metaConfigFile"), metaConfigFileField, 2);

        add(new JLabel(UiText.get("profile.models")), "cell 0 3");
        modelsField.setToolTipText(UiText.get("tooltip.models"));
        add(modelsField, "cell 1 3, growx");
    }

    /**
     * The lambda captures the field passed in, so each button writes only into its own row's
     * field.
     */
    private void addFileRow(String label, JTextField field, int row) {
        add(new JLabel(label), "cell 0 " + row);
        add(field, "cell 1 " + row + ", growx");
        JButton chooseButton = new JButton(UiText.get("button.choose"));
        chooseButton.addActionListener(e -> chooseFile(field));
        add(chooseButton, "cell 2 " + row);
    }

    /**
     * Each call builds a new chooser, so it starts in the chooser's default directory rather than
     * the last one used.
     */
    private void chooseFile(JTextField target) {
        JFileChooser chooser = new JFileChooser();
        // On cancel the field keeps its previous value.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Fills the three fields from a loaded profile. setText shows null as an empty field; the model
     * names are joined with ";".
     */
    public void applyProfile(ValidationProfile profile) {
        setConfigFile(profile.getConfigFile());
        setMetaConfigFile(profile.getMetaConfigFile());
        // Model names such as A and B become "A;B". An empty list gives an empty field, the same
        // as a null list.
        setModels(profile.getModelNames() != null ? String.join(";", profile.getModelNames()) : "");
    }

    /**
     * Trimming happens only on read. A value set as " check.ini " stays padded in the field, but
     * the getter returns "check.ini".
     */
    public String getConfigFile() {
        return configFileField.getText().trim();
    }

    /**
     * Stores the text as given; it is neither trimmed nor checked as a path.
     */
    public void setConfigFile(String path) {
        configFileField.setText(path);
    }

    public String getMetaConfigFile() {
        return metaConfigFileField.getText().trim();
    }

    public void setMetaConfigFile(String path) {
        metaConfigFileField.setText(path);
    }

    public String getModels() {
        return modelsField.getText().trim();
    }

    public void setModels(String models) {
        modelsField.setText(models);
    }
}
