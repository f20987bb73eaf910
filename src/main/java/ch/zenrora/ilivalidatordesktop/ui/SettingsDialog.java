/*
 * Modal dialog that shows the stored application preferences in four tabs, lets the user edit
 * them, and writes them back only when OK is pressed. The constructor builds all widgets and sets
 * the look-and-feel combo and check boxes straight from AppPreferences. loadSettings then fills
 * the repository and proxy fields. OK runs saveSettings, marks the dialog saved, records whether
 * the look-and-feel index moved away from its value at opening, and disposes; Cancel and closing
 * the window only dispose. Because the dialog is modal, callers read isSaved and isLafChanged
 * after setVisible returns.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog extends JDialog {

    /**
     * Both flags stay false unless OK is pressed, so a cancelled or closed dialog reads as unsaved
     * and unchanged.
     */
    private boolean saved = false;
    private boolean lafChanged = false;

    private JComboBox<String> lafCombo;
    private JComboBox<String> languageCombo;
    private JCheckBox rememberWindowCheck;
    private JCheckBox loadLastProfileCheck;

    private final JTextField proxyHostField = new JTextField(20);
    private final JTextField proxyPortField = new JTextField(6);
    private final JTextArea reposArea = new JTextArea(4, 40);

    public SettingsDialog(Frame owner) {
        // The true argument makes the dialog modal, so showing it blocks input to the owner until
        // dispose is called.
        super(owner, UiText.get("dialog.settings.title"), true);
        initialize();
    }

    private void initialize() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(560, 460);
        setMinimumSize(new Dimension(480, 380));
        // Runs after setSize so that centering over the owner uses the final dialog size.
        setLocationRelativeTo(getOwner());

        // The first row holds the tabs and takes all spare height; the second row keeps the
        // buttons at their preferred height.
        JPanel panel = new JPanel(new MigLayout("insets 16 16 16 16, fill, wrap", "[grow]", "[grow][]"));

        JTabbedPane tabs = new JTabbedPane();

        // Tab 1: Allgemein
        JPanel generalPanel = new JPanel(new MigLayout("fillx, wrap", "[][grow]", "[][][][]"));
        generalPanel.add(new JLabel(UiText.get("settings.language")), "cell 0 0");
        languageCombo = new JComboBox<>(new String[]{"Deutsch"});
        generalPanel.add(languageCombo, "cell 1 0");

        generalPanel.add(new JLabel(UiText.get("settings.laf")), "cell 0 1");
        lafCombo = new JComboBox<>(new String[]{
            UiText.get("laf.light"),
            UiText.get("laf.dark"),
            UiText.get("laf.system")
        });
        // The combo order (light, dark, system) has to match the indices stored by AppPreferences.
        // An index outside 0..2 makes setSelectedIndex throw.
        // OK compares against the index read here, as Reset overwrites the stored one before OK.
        int oldLaf = AppPreferences.getLookAndFeelIndex();
        lafCombo.setSelectedIndex(oldLaf);
        generalPanel.add(lafCombo, "cell 1 1");

        rememberWindowCheck = new JCheckBox(UiText.get("settings.rememberWindow"));
        rememberWindowCheck.setSelected(AppPreferences.isRememberWindow());
        generalPanel.add(rememberWindowCheck, "cell 0 2, span 2");

        loadLastProfileCheck = new JCheckBox(UiText.get("settings.loadLastProfile"));
        loadLastProfileCheck.setSelected(AppPreferences.isLoadLastProfile());
        generalPanel.add(loadLastProfileCheck, "cell 0 3, span 2");

        tabs.addTab(UiText.get("tab.general"), generalPanel);

        // Tab 2: Repositories
        JPanel reposPanel = new JPanel(new MigLayout("fill, wrap", "[grow]", "[][grow]"));
        reposPanel.add(new JLabel(UiText.get("settings.repositories")), "cell 0 0");
        reposArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        reposArea.setLineWrap(true);
        reposArea.setWrapStyleWord(true);
        reposPanel.add(new JScrollPane(reposArea), "cell 0 1, grow");
        tabs.addTab(UiText.get("tab.repositories"), reposPanel);

        // Tab 3: Netzwerk
        JPanel networkPanel = new JPanel(new MigLayout("fillx, wrap", "[][grow]", "[][]"));
        networkPanel.add(new JLabel(UiText.get("settings.proxyHost")), "cell 0 0");
        networkPanel.add(proxyHostField, "cell 1 0");
        networkPanel.add(new JLabel(UiText.get("settings.proxyPort")), "cell 0 1");
        networkPanel.add(proxyPortField, "cell 1 1");
        tabs.addTab(UiText.get("tab.network"), networkPanel);

        // Tab 4: Erweitert (Reset)
        JPanel advancedPanel = new JPanel(new MigLayout("fillx, wrap", "[grow]", "[][]"));
        advancedPanel.add(new JLabel(UiText.get("settings.resetHint")), "cell 0 0");
        JButton resetButton = new JButton(UiText.get("button.resetSettings"));
        resetButton.addActionListener(e -> resetToDefaults());
        advancedPanel.add(resetButton, "cell 0 1");
        tabs.addTab(UiText.get("tab.advanced"), advancedPanel);

        panel.add(tabs, "cell 0 0, grow");

        // Bottom buttons
        JPanel bottom = new JPanel(new MigLayout("insets 8 0 0 0, fillx", "[grow][][]", "[]"));
        JButton okButton = new JButton(UiText.get("button.ok"));
        okButton.addActionListener(e -> {
            saveSettings();
            saved = true;
            // Runs after saving and compares against the index captured at opening. For example,
            // opening at 1 (dark) and choosing 2 gives true, while picking 1 again after a Reset
            // gives false.
            lafChanged = (oldLaf != lafCombo.getSelectedIndex());
            dispose();
        });
        JButton cancelButton = new JButton(UiText.get("button.cancel"));
        cancelButton.addActionListener(e -> dispose());
        bottom.add(new JPanel(), "cell 0 0"); // spacer
        bottom.add(okButton, "cell 1 0");
        bottom.add(cancelButton, "cell 2 0");

        panel.add(bottom, "cell 0 1, growx");
        setContentPane(panel);

        // Called last, once reposArea and the proxy fields exist; the combo and check boxes were
        // already set above.
        loadSettings();
    }

    private void loadSettings() {
        List<String> repos = AppPreferences.getRepositories();
        // Shows one repository per line in stored order; an empty list leaves the area blank.
        reposArea.setText(String.join("\n", repos));
        proxyHostField.setText(AppPreferences.getProxyHost());
        proxyPortField.setText(AppPreferences.getProxyPort());
    }

    private void saveSettings() {
        String reposText = reposArea.getText();
        // Splits on line feeds, trims each line and drops blank ones, keeping order and
        // duplicates. For example, " a \n\n b\r" gives [a, b], since trim also strips the carriage
        // return.
        List<String> repos = Arrays.stream(reposText.split("\n"))
                .map(String::trim).filter(s -> !s.isEmpty()).toList();
        AppPreferences.saveRepositories(repos);
        // Host and port are stored as trimmed text with no further check, so either may be empty.
        AppPreferences.saveProxy(
                proxyHostField.getText().trim(),
                proxyPortField.getText().trim());
        AppPreferences.saveLookAndFeelIndex(lafCombo.getSelectedIndex());
        AppPreferences.setRememberWindow(rememberWindowCheck.isSelected());
        AppPreferences.setLoadLastProfile(loadLastProfileCheck.isSelected());
    }

    private void resetToDefaults() {
        // The preferences are reset first, then the combo and check boxes get fixed values (light,
        // remember window on, load last profile off) rather than being read back, and loadSettings
        // refreshes the repository and proxy fields from the reset store.
        AppPreferences.resetToDefaults();
        lafCombo.setSelectedIndex(0);
        rememberWindowCheck.setSelected(true);
        loadLastProfileCheck.setSelected(false);
        loadSettings();
    }

    /**
     * True only after OK; read it once the modal dialog has closed.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * True when OK was pressed with a look-and-feel index different from the one shown at opening.
     */
    public boolean isLafChanged() {
        return lafChanged;
    }
}
