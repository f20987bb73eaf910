/*
 * Runs each job of the program end to end through a real MainFrame, driving its buttons, menus and
 * dialogs through Gui. Before each test, reset wipes the preferences, the profile folder and all
 * windows, and input files go into a fresh temporary directory. Validations run the real
 * validator; recordRuns only keeps the requests, which the tests turn back into validator Settings
 * through SettingsMapper to check the keys that were passed. Buttons that open a modal dialog are
 * pressed with clickLater, and the test then waits for the dialog before it fills in fields and
 * confirms.
 */
package ch.zenrora.ilivalidatordesktop;

import static ch.zenrora.ilivalidatordesktop.Gui.button;
import static ch.zenrora.ilivalidatordesktop.Gui.choose;
import static ch.zenrora.ilivalidatordesktop.Gui.click;
import static ch.zenrora.ilivalidatordesktop.Gui.clickLater;
import static ch.zenrora.ilivalidatordesktop.Gui.confirm;
import static ch.zenrora.ilivalidatordesktop.Gui.dialog;
import static ch.zenrora.ilivalidatordesktop.Gui.eventually;
import static ch.zenrora.ilivalidatordesktop.Gui.find;
import static ch.zenrora.ilivalidatordesktop.Gui.lookup;
import static ch.zenrora.ilivalidatordesktop.Gui.menuItem;
import static ch.zenrora.ilivalidatordesktop.Gui.onEdt;
import static ch.zenrora.ilivalidatordesktop.Gui.openOptions;
import static ch.zenrora.ilivalidatordesktop.Gui.openFrame;
import static ch.zenrora.ilivalidatordesktop.Gui.optionPane;
import static ch.zenrora.ilivalidatordesktop.Gui.summary;
import static ch.zenrora.ilivalidatordesktop.Gui.waitFor;
import static ch.zenrora.ilivalidatordesktop.Gui.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ehi.basics.settings.Settings;
import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.core.SettingsMapper;
import ch.zenrora.ilivalidatordesktop.core.Severity;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunRequest;
import ch.zenrora.ilivalidatordesktop.ui.MainFrame;
import ch.zenrora.ilivalidatordesktop.ui.MessagesTablePanel;
import ch.zenrora.ilivalidatordesktop.ui.OverviewPanel;
import ch.zenrora.ilivalidatordesktop.ui.ProfilePanel;
import ch.zenrora.ilivalidatordesktop.ui.ResultPanel;
import ch.zenrora.ilivalidatordesktop.ui.TransferFilesPanel;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import com.formdev.flatlaf.FlatDarkLaf;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the program, each through the main window as a user works with it.
 */
class JobsTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Runs before each test, so no test sees preferences, saved profiles or windows left by
     * another test.
     */
    @BeforeEach
    void reset() throws Exception {
        Gui.resetState();
    }

    /**
     * Short form of UiText.get, so expected texts follow the bundle instead of being written into
     * the tests.
     */
    private static String t(String key) {
        return UiText.get(key);
    }

    /**
     * Looks inside the ResultPanel for a label that starts with one of the three status symbols.
     * It returns an empty string when there is none, so a startsWith check fails as an assertion
     * instead of throwing a NullPointerException.
     */
    private static String banner(MainFrame frame) {
        JLabel label = lookup(lookup(frame, ResultPanel.class, p -> true), JLabel.class,
                l -> l.getText() != null && l.getText().matches("^[✓✗⚠].*"));
        return label != null ? label.getText() : "";
    }

    private void validate(MainFrame frame, String fileName, String content) throws Exception {
        // Each run writes its file into the test's temporary directory and adds its path to the
        // transfer list.
        String file = write(dir, fileName, content).toString();
        TransferFilesPanel files = find(frame, TransferFilesPanel.class, p -> true);
        onEdt(() -> {
            files.addFiles(List.of(file));
            return null;
        });
        // The button's text changes to running and back; the result panel fills its tabs one
        // event after that.
        JButton validate = Gui.button(frame, JButton.class, t("button.validate"));
        // Records every new value of the button's text, which can be set on the event dispatch
        // thread while this thread waits.
        List<Object> texts = new CopyOnWriteArrayList<>();
        validate.addPropertyChangeListener("text", e -> texts.add(e.getNewValue()));
        click(validate);
        waitFor(() -> texts.size() >= 2);
        // An empty task on the event dispatch thread returns only after the events queued before
        // it have run, which includes the event that fills the tabs.
        onEdt(() -> null);
    }

    @Test
    void startShowsMainWindowWithStoredLookAndFeelAndSize() throws Exception {
        // Stores index 1, which Main maps to the dark FlatLaf theme, and stored bounds of 1000 by
        // 700.
        AppPreferences.saveLookAndFeelIndex(1);
        AppPreferences.saveWindowBounds(20, 20, 1000, 700);
        // Starts the program as a user would, through Main. The frame is created later on the
        // event dispatch thread, so the test waits for a showing MainFrame.
        Main.main(new String[0]);
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof MainFrame && f.isShowing()));
        MainFrame frame = (MainFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof MainFrame && f.isShowing()).findFirst().orElseThrow();

        assertEquals(t("app.title"), frame.getTitle());
        assertInstanceOf(FlatDarkLaf.class, UIManager.getLookAndFeel());
        assertEquals(new Dimension(1000, 700), frame.getSize());
        assertNotNull(find(frame, JLabel.class, l -> t("status.ready").equals(l.getText())));
        // With no transfer files the Validate button starts disabled.
        assertFalse(Gui.button(frame, JButton.class, t("button.validate")).isEnabled());
    }

    @Test
    void transferFilesChosenThenRemovedToggleValidate() throws Exception {
        Path xtf = write(dir, "a.xtf", Gui.GOOD_XTF);
        Path itf = write(dir, "b.itf", "SCNT\n");
        MainFrame frame = openFrame();
        JButton validate = Gui.button(frame, JButton.class, t("button.validate"));
        TransferFilesPanel panel = find(frame, TransferFilesPanel.class, p -> true);

        // The Choose button opens a modal file chooser, so it is clicked later and choose selects
        // both files.
        clickLater(Gui.button(frame, JButton.class, t("transfer.choose")));
        choose(xtf.toFile(), itf.toFile());
        waitFor(validate::isEnabled);
        // The panel lists the paths in the order they were chosen.
        assertEquals(List.of(xtf.toString(), itf.toString()), onEdt(panel::getFiles));

        JList<?> list = find(panel, JList.class, l -> true);
        // Selects both rows so that one Remove click empties the list, which disables Validate
        // again.
        onEdt(() -> {
            list.setSelectionInterval(0, 1);
            return null;
        });
        click(Gui.button(panel, JButton.class, t("transfer.remove")));
        assertEquals(List.of(), onEdt(panel::getFiles));
        assertFalse(validate.isEnabled());
    }

    @Test
    void validateShowsSuccessThenFailureWithMessagesAndLog() throws Exception {
        MainFrame frame = openFrame();
        validate(frame, "good.xtf", Gui.GOOD_XTF);
        // The good file gives the success symbol and a count of 2 info messages, written as "2
        // <info text>" after three spaces.
        assertTrue(banner(frame).startsWith("✓ " + t("status.success") + "   2 " + t("severity.info")));
        click(Gui.button(frame, JButton.class, t("button.showDetails")));
        JTabbedPane tabs = find(frame, JTabbedPane.class, p -> true);
        // Waits until the tabs are showing and taller than 100 pixels, meaning the details area
        // has opened.
        waitFor(() -> tabs.isShowing() && tabs.getVisibleRect().height > 100);
        assertInstanceOf(OverviewPanel.class, tabs.getSelectedComponent());
        // After a successful run the Overview tab is selected and shows OK as its result.
        assertNotNull(find(tabs, JLabel.class, l -> "OK".equals(l.getText())));

        validate(frame, "broken.xtf", Gui.BROKEN_XTF);
        // The broken file gives the failure symbol and exactly one error.
        assertTrue(banner(frame).startsWith("✗ " + t("status.failed") + "   1 " + t("severity.error")));
        // The Messages tab title carries the count of 4 messages, and a failed run selects that
        // tab.
        waitFor(() -> tabs.getTitleAt(1).equals(t("tab.messages") + " (4)"));
        assertInstanceOf(MessagesTablePanel.class, tabs.getSelectedComponent());
        waitFor(() -> tabs.getVisibleRect().height > 100);
        JTable table = find(tabs, JTable.class, x -> true);
        assertEquals(Severity.ERROR, table.getValueAt(2, 0));
        assertTrue(table.getValueAt(2, 1).toString().contains("broken.xtf: line 4"));
        assertTrue(find(tabs, JTextArea.class, a -> true).getText().contains("line 4"));
        // The log file label is the bundle text followed by a path ending in .log.
        assertNotNull(find(tabs, JLabel.class, l -> l.getText().matches(t("messages.logFile") + " .*\\.log")));
        assertNotNull(find(frame, JLabel.class, l -> t("status.ready").equals(l.getText())));
    }

    @Test
    void optionsDialogOkKeepsCancelDiscardsResetClears() throws Exception {
        MainFrame frame = openFrame();
        // Recording the requests lets the test check the options that were sent to the validator.
        List<ValidationRunRequest> runs = Gui.recordRuns(frame);
        Path log = dir.resolve("run.log");

        JDialog options = openOptions(frame);
        // Turns on verbose output and the text log, then chooses run.log in the temporary
        // directory as the log file.
        click(Gui.button(options, JCheckBox.class, t("option.verbose")));
        click(Gui.button(options, JCheckBox.class, t("option.logfile")));
        clickLater(Gui.button(options, JButton.class, t("button.choose")));
        choose(log.toFile());
        click(Gui.button(options, JButton.class, t("button.ok")));
        // The summary is updated after the modal dialog closes, so the test waits for it instead
        // of reading it once.
        eventually("Optionen: verbose, textLog", () -> summary(frame));

        validate(frame, "good.xtf", Gui.GOOD_XTF);
        Settings settings = SettingsMapper.toSettings(runs.get(0).options());
        assertEquals("true", settings.getValue("org.zenrora2.validator.verbose"));
        // The chosen log file was actually written by the validator.
        assertTrue(Files.readString(log).contains("validate data"));

        // Toggles verbose off and then cancels. The summary read below still shows both options,
        // so Cancel dropped the change.
        options = openOptions(frame);
        click(Gui.button(options, JCheckBox.class, t("option.verbose")));
        click(Gui.button(options, JButton.class, t("button.cancel")));

        options = openOptions(frame);
        assertEquals("Optionen: verbose, textLog", summary(frame));
        // Reset and then OK bring the summary back to the default text.
        click(Gui.button(options, JButton.class, t("button.resetOptions")));
        click(Gui.button(options, JButton.class, t("button.ok")));
        eventually(t("validation.optionsSummaryDefault"), () -> summary(frame));
    }

    @Test
    void profilePanelFieldsReachTheValidatorSettings() throws Exception {
        MainFrame frame = openFrame();
        List<ValidationRunRequest> runs = Gui.recordRuns(frame);
        ProfilePanel profile = find(frame, ProfilePanel.class, p -> true);
        onEdt(() -> {
            // The config file is set with surrounding spaces and reaches the validator's config
            // key trimmed, because ProfilePanel's getter trims it.
            profile.setConfigFile(" check.ini ");
            profile.setModels("ModelA;ModelB");
            return null;
        });

        validate(frame, "good.xtf", Gui.GOOD_XTF);
        Settings settings = SettingsMapper.toSettings(runs.get(0).options());
        assertEquals("check.ini", settings.getValue("org.zenrora2.validator.config"));
        // The meta config field was left empty, and the settings carry no value for it at all.
        assertNull(settings.getValue("org.zenrora2.validator.metaConfig"));
        assertEquals("ModelA;ModelB", settings.getValue("org.zenrora2.validator.models"));
    }

    @Test
    void profileSavedResetLoadedAndLoadedAtStart() throws Exception {
        MainFrame frame = openFrame();
        ProfilePanel profile = find(frame, ProfilePanel.class, p -> true);
        onEdt(() -> {
            profile.setConfigFile("check.ini");
            profile.setModels("M1;M2");
            return null;
        });
        JDialog options = openOptions(frame);
        // Turns on trace so that the saved profile also holds an option.
        click(Gui.button(options, JCheckBox.class, t("option.trace")));
        click(Gui.button(options, JButton.class, t("button.ok")));

        // Saving asks for a name in an input pane. The name "Mein Test" is stored as
        // Mein_Test.json in the profile folder, with the space replaced by an underscore.
        clickLater(menuItem(frame, t("menu.saveProfile")));
        JOptionPane prompt = optionPane(t("profile.savePrompt"));
        onEdt(() -> {
            find(prompt, JTextField.class, f -> true).setText("Mein Test");
            return null;
        });
        confirm(prompt);
        confirm(optionPane(t("profile.saved")));
        assertTrue(Files.exists(Path.of(System.getProperty("user.home"),
                ".ilivalidator-desktop", "profiles", "Mein_Test.json")));

        // Resetting the profile empties the model field and brings the options summary back to its
        // default.
        click(menuItem(frame, t("menu.resetProfile")));
        assertEquals("", onEdt(profile::getModels));
        eventually(t("validation.optionsSummaryDefault"), () -> summary(frame));

        clickLater(menuItem(frame, t("menu.loadProfile")));
        JOptionPane chooser = optionPane(t("profile.loadPrompt"));
        onEdt(() -> {
            // The load pane offers the saved profiles by file name without the extension, so the
            // test picks Mein_Test.
            find(chooser, JComboBox.class, c -> true).setSelectedItem("Mein_Test");
            return null;
        });
        confirm(chooser);
        confirm(optionPane(t("profile.loaded")));
        assertEquals("check.ini", onEdt(profile::getConfigFile));
        assertEquals("M1;M2", onEdt(profile::getModels));
        // Loading restores the fields and the trace option that were saved with the profile.
        eventually("Optionen: trace", () -> summary(frame));

        // With loading of the last profile turned on, a newly opened frame fills its fields from
        // the profile loaded above.
        AppPreferences.setLoadLastProfile(true);
        MainFrame restarted = openFrame();
        assertEquals("M1;M2", onEdt(find(restarted, ProfilePanel.class, p -> true)::getModels));
    }

    @Test
    void repositoriesDialogSavesOnOkDiscardsOnCancelAndFeedsValidation() throws Exception {
        MainFrame frame = openFrame();
        List<ValidationRunRequest> runs = Gui.recordRuns(frame);

        clickLater(menuItem(frame, t("menu.repositories")));
        JDialog repos = dialog(t("dialog.repositories.title"));
        clickLater(Gui.button(repos, JButton.class, t("button.addUrl")));
        JOptionPane url = optionPane(t("dialog.repositories.urlPrompt"));
        onEdt(() -> {
            // The URL is entered with surrounding spaces; the saved list holds it trimmed.
            find(url, JTextField.class, f -> true).setText(" http://localhost/models/ ");
            return null;
        });
        confirm(url);
        JList<?> list = find(repos, JList.class, l -> true);
        // Moves the new entry up, moves the first entry down, and removes the selected entry. The
        // expected saved list below is the result of these steps.
        onEdt(() -> {
            list.setSelectedIndex(3);
            return null;
        });
        click(Gui.button(repos, JButton.class, t("button.up")));
        onEdt(() -> {
            list.setSelectedIndex(0);
            return null;
        });
        click(Gui.button(repos, JButton.class, t("button.down")));
        click(Gui.button(repos, JButton.class, t("button.remove")));
        onEdt(() -> {
            // The proxy host and port fields are told apart by their column widths of 20 and 6.
            find(repos, JTextField.class, f -> f.getColumns() == 20).setText("localhost");
            find(repos, JTextField.class, f -> f.getColumns() == 6).setText("3128");
            return null;
        });
        click(Gui.button(repos, JButton.class, t("button.ok")));
        // OK stores the edited list in the preferences in the order the dialog shows it.
        List<String> saved = List.of("http://models.zenrora.ch/", "http://localhost/models/", "%JAR_DIR/ilimodels");
        eventually(saved, AppPreferences::getRepositories);

        clickLater(menuItem(frame, t("menu.repositories")));
        JDialog again = dialog(t("dialog.repositories.title"));
        // Defaults followed by Cancel leave the stored list unchanged, as the validation below
        // shows.
        click(Gui.button(again, JButton.class, t("button.defaults")));
        click(Gui.button(again, JButton.class, t("button.cancel")));

        validate(frame, "good.xtf", Gui.GOOD_XTF);
        Settings settings = SettingsMapper.toSettings(runs.get(0).options());
        // The validator receives the repositories joined with ";", together with the proxy host
        // and port from the dialog.
        assertEquals(String.join(";", saved), settings.getValue("org.zenrora2.validator.ilidirs"));
        assertEquals("localhost", settings.getValue("org.zenrora2.validator.proxy"));
        assertEquals("3128", settings.getValue("org.zenrora2.validator.proxyPort"));
    }

    @Test
    void settingsDialogStoresPreferencesAndResetsToDefaults() throws Exception {
        MainFrame frame = openFrame();
        clickLater(menuItem(frame, t("menu.settings")));
        JDialog settings = dialog(t("dialog.settings.title"));
        onEdt(() -> {
            // The combo box with three entries is the look and feel choice; index 1 is dark.
            find(settings, JComboBox.class, c -> c.getItemCount() == 3).setSelectedIndex(1);
            // The repository lines include a blank line and spaces, and are expected back as "a"
            // and "b", trimmed and without the blank line.
            find(settings, JTextArea.class, a -> true).setText("a\n\n  b \n");
            // The port is entered with spaces and stored as "8080".
            find(settings, JTextField.class, f -> f.getColumns() == 6).setText(" 8080 ");
            return null;
        });
        // Each click toggles a checkbox from its default, so remembering the window ends off and
        // loading the last profile ends on.
        click(Gui.button(settings, JCheckBox.class, t("settings.rememberWindow")));
        click(Gui.button(settings, JCheckBox.class, t("settings.loadLastProfile")));
        click(Gui.button(settings, JButton.class, t("button.ok")));
        // Changing the look and feel shows a hint that must be confirmed before the test goes on.
        confirm(optionPane(t("settings.lafRestartHint")));

        assertEquals(1, AppPreferences.getLookAndFeelIndex());
        assertFalse(AppPreferences.isRememberWindow());
        assertTrue(AppPreferences.isLoadLastProfile());
        assertEquals(List.of("a", "b"), AppPreferences.getRepositories());
        assertEquals("8080", AppPreferences.getProxyPort());

        clickLater(menuItem(frame, t("menu.settings")));
        JDialog again = dialog(t("dialog.settings.title"));
        // Reset is followed by Cancel, yet the asserts below find the defaults. Unlike in the
        // repositories dialog, the reset here takes effect even though the dialog was cancelled.
        click(Gui.button(again, JButton.class, t("button.resetSettings")));
        click(Gui.button(again, JButton.class, t("button.cancel")));
        assertEquals(0, AppPreferences.getLookAndFeelIndex());
        assertTrue(AppPreferences.isRememberWindow());
        // The default repository list has three entries, and the default proxy port is empty.
        assertEquals(3, AppPreferences.getRepositories().size());
        assertEquals("", AppPreferences.getProxyPort());
    }

    @Test
    void aboutDialogShowsProgramValidatorAndJavaVersions() throws Exception {
        Properties validator = new Properties();
        // Reads the validator's version from its resource on the class path, so the expected text
        // follows the validator version in use.
        try (InputStream in = getClass().getResourceAsStream("/org/zenrora2/validator/Version.properties")) {
            validator.load(in);
        }
        MainFrame frame = openFrame();
        clickLater(menuItem(frame, t("menu.about")));
        JDialog about = dialog(t("dialog.about.title"));
        // Each of the three lines must match a label's text exactly.
        for (String line : List.of(t("dialog.about.version.app") + " 0.1.0-SNAPSHOT",
                t("dialog.about.version.ilivalidator") + " " + validator.getProperty("version"),
                t("dialog.about.java") + " " + System.getProperty("java.version"))) {
            assertNotNull(find(about, JLabel.class, l -> line.equals(l.getText())));
        }
        // The about dialog's button is found by the literal text OK, and clicking it closes the
        // dialog.
        click(Gui.button(about, JButton.class, "OK"));
        assertFalse(about.isShowing());
    }

    @Test
    void quitStoresBoundsOnlyWhileRememberingWindow() throws Exception {
        MainFrame frame = openFrame();
        onEdt(() -> {
            frame.setSize(1000, 700);
            return null;
        });
        click(menuItem(frame, t("menu.quit")));
        // Quitting disposes the frame, because openFrame sets it to dispose on close, and stores
        // the width of 1000.
        assertFalse(frame.isDisplayable());
        assertEquals(1000, AppPreferences.getWindowWidth(0));

        // With window remembering turned off, a new frame opens at 1180 by 780 instead of the
        // stored size.
        AppPreferences.setRememberWindow(false);
        MainFrame second = openFrame();
        assertEquals(new Dimension(1180, 780), second.getSize());
        onEdt(() -> {
            second.setSize(1100, 720);
            return null;
        });
        click(menuItem(second, t("menu.quit")));
        // Quitting this second frame leaves the stored width at 1000 rather than 1100.
        assertEquals(1000, AppPreferences.getWindowWidth(0));
    }
}
