/*
 * Main window of a desktop validation tool: three input panels (files to transfer, profile
 * settings, validation controls) sit in a scrollable area above a result panel in a vertical
 * split, with menus on top and a status line below. Advanced options live in
 * currentAdvancedOptions, which the options dialog or a loaded profile replaces and which
 * saveProfile and startValidation read. startValidation merges those options with the profile
 * panel fields and application preferences and passes a request to the facade, with this frame as
 * listener. The listener callbacks move every UI update onto the Swing event thread. Profiles are
 * saved and loaded through ProfileRepository, and the last profile name is kept in AppPreferences
 * so it can be applied again at startup.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.config.ProfileRepository;
import ch.zenrora.ilivalidatordesktop.config.ValidationProfile;
import ch.zenrora.ilivalidatordesktop.core.IlivalidatorFacade;
import ch.zenrora.ilivalidatordesktop.core.ValidationOptions;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunRequest;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunResult;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Implements the facade's run listener so the frame itself receives start, progress, completion
 * and error notices for the validation runs it launches.
 */
public class MainFrame extends JFrame implements IlivalidatorFacade.RunListener {

    /**
     * The default size is used whenever window geometry is not remembered, and it is also the
     * preferred size; the minimum size stops the user from shrinking the window below 980 by 680.
     */
    private static final int DEFAULT_WIDTH = 1180;
    private static final int DEFAULT_HEIGHT = 780;
    private static final int MIN_WIDTH = 980;
    private static final int MIN_HEIGHT = 680;

    private final TransferFilesPanel transferPanel;
    private final ProfilePanel profilePanel;
    private final ValidationPanel validationPanel;
    private final ResultPanel resultPanel;
    /**
     * One facade per window, reused for every validation run started from this frame.
     */
    private final IlivalidatorFacade facade = new IlivalidatorFacade();

    private JSplitPane mainSplitPane;
    /**
     * Advanced options that persist between runs. They are replaced wholesale (never edited field
     * by field) by the options dialog, by profile loading and by a reset.
     */
    private ValidationOptions currentAdvancedOptions = new ValidationOptions();
    private JLabel statusBar;

    /**
     * The order of steps matters: initialize() touches only frame-level settings, so it can run
     * before the panels exist, but buildContent, wireActions and maybeLoadLastProfile all
     * dereference the panel fields and must come after they are assigned.
     */
    public MainFrame() {
        super(UiText.get("app.title"));
        initialize();
        transferPanel = new TransferFilesPanel();
        profilePanel = new ProfilePanel();
        validationPanel = new ValidationPanel();
        resultPanel = new ResultPanel();
        buildContent();
        wireActions();
        maybeLoadLastProfile();
    }

    private void initialize() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        int x = AppPreferences.getWindowX(50);
        int y = AppPreferences.getWindowY(50);
        int w = AppPreferences.getWindowWidth(DEFAULT_WIDTH);
        int h = AppPreferences.getWindowHeight(DEFAULT_HEIGHT);
        // Saved bounds are applied only while "remember window geometry" is on, otherwise the
        // default size; setLocationRelativeTo(null) on the next line re-centres the window, so only
        // the width and height take effect. 50 is the fallback for x and y when nothing is stored.
        setBounds(x, y, AppPreferences.isRememberWindow() ? w : DEFAULT_WIDTH,
                AppPreferences.isRememberWindow() ? h : DEFAULT_HEIGHT);
        setLocationRelativeTo(null);
        setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        // Bounds are persisted only through windowClosing, and only while "remember window
        // geometry" is on; the Quit menu item dispatches a WINDOW_CLOSING event so it takes this
        // same path.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (AppPreferences.isRememberWindow()) {
                    AppPreferences.saveWindowBounds(getX(), getY(), getWidth(), getHeight());
                }
            }
        });
    }

    private void buildContent() {
        setLayout(new BorderLayout());

        setJMenuBar(createMenuBar());

        // One column that grows with the width, with each panel in its own row, stacked top to
        // bottom; wrap and the explicit cell constraints keep them in the same order.
        JPanel inputPanel = new JPanel(new MigLayout("insets 10 14 10 14, fillx, wrap, gap 10", "[grow]",
                "[][][]"));
        inputPanel.add(transferPanel, "cell 0 0, growx");
        inputPanel.add(profilePanel, "cell 0 1, growx");
        inputPanel.add(validationPanel, "cell 0 2, growx");

        // Horizontal scrolling is switched off so the panels are squeezed to the viewport width;
        // only a vertical scrollbar appears, when the window is too short for all three panels.
        JScrollPane inputScroll = new JScrollPane(inputPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroll.setBorder(null);

        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, inputScroll, resultPanel);
        // A resize weight of 1.0 gives all extra height to the top input area when the window
        // grows, so the result panel keeps its size until the divider is dragged.
        mainSplitPane.setResizeWeight(1.0);
        mainSplitPane.setContinuousLayout(true);
        mainSplitPane.setBorder(null);
        mainSplitPane.setDividerSize(7);
        mainSplitPane.putClientProperty("FlatLaf.style",
                "gripDotSize: 3; gripGap: 2; gripColor: #888888; hoverColor: #e0e0e0; pressedColor: #cccccc;");
        add(mainSplitPane, BorderLayout.CENTER);
        // Queued on the event thread so the divider is placed from preferred sizes after the
        // current setup work has finished, rather than while the frame is still being assembled.
        SwingUtilities.invokeLater(() -> {
            if (mainSplitPane != null) {
                mainSplitPane.resetToPreferredSizes();
            }
        });

        statusBar = new JLabel(UiText.get("status.ready"));
        statusBar.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        add(statusBar, BorderLayout.SOUTH);
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(UiText.get("menu.file"));
        JMenuItem quitItem = new JMenuItem(UiText.get("menu.quit"));
        // Quit does not exit directly; it sends a window-closing event so that the same listener
        // saves the window geometry before EXIT_ON_CLOSE ends the program.
        quitItem.addActionListener(e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);

        JMenu profileMenu = new JMenu(UiText.get("menu.profile"));
        JMenuItem loadItem = new JMenuItem(UiText.get("menu.loadProfile"));
        loadItem.addActionListener(e -> loadProfile());
        profileMenu.add(loadItem);
        JMenuItem saveItem = new JMenuItem(UiText.get("menu.saveProfile"));
        saveItem.addActionListener(e -> saveProfile());
        profileMenu.add(saveItem);
        profileMenu.addSeparator();
        JMenuItem resetItem = new JMenuItem(UiText.get("menu.resetProfile"));
        resetItem.addActionListener(e -> resetProfile());
        profileMenu.add(resetItem);
        menuBar.add(profileMenu);

        JMenu extrasMenu = new JMenu(UiText.get("menu.extras"));
        JMenuItem reposItem = new JMenuItem(UiText.get("menu.repositories"));
        reposItem.addActionListener(e -> showRepositoryDialog());
        extrasMenu.add(reposItem);
        extrasMenu.addSeparator();
        JMenuItem settingsItem = new JMenuItem(UiText.get("menu.settings"));
        settingsItem.addActionListener(e -> showSettingsDialog());
        extrasMenu.add(settingsItem);
        menuBar.add(extrasMenu);

        JMenu helpMenu = new JMenu(UiText.get("menu.help"));
        JMenuItem aboutItem = new JMenuItem(UiText.get("menu.about"));
        aboutItem.addActionListener(e -> showAboutDialog());
        helpMenu.add(aboutItem);
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Connects the validate and options buttons and keeps the validation panel's file availability
     * in step with the transfer list.
     */
    private void wireActions() {
        validationPanel.getValidateButton().addActionListener(e -> startValidation());
        validationPanel.getOptionsButton().addActionListener(e -> showOptionsDialog());

        transferPanel.setOnFilesChanged(files -> validationPanel.setFilesAvailable(!files.isEmpty()));
        // Marks the state as having no files at start; after that only the transfer panel's
        // callback changes it, to true exactly when its list is non-empty.
        validationPanel.setFilesAvailable(false);
    }

    private void showOptionsDialog() {
        // The result is read right after setVisible returns, so this flow depends on the dialog
        // blocking until it is closed. On cancel both the options and the summary stay as they
        // were.
        ValidationOptionsDialog dialog = new ValidationOptionsDialog(this);
        dialog.setOptions(currentAdvancedOptions);
        dialog.setVisible(true);
        if (dialog.wasSaved()) {
            currentAdvancedOptions = dialog.getOptions();
            validationPanel.setOptionsSummary(formatOptionsSummary(currentAdvancedOptions));
        }
    }

    /**
     * Produces the options summary text. No active options gives the default text; up to 3 lists
     * their names, for example "Optionen: verbose, trace"; 4 or more shows a count, for example
     * "Optionen: 5 Abweichungen".
     */
    private String formatOptionsSummary(ValidationOptions options) {
        List<String> active = new ArrayList<>();

        // The checks run in a fixed order, and that order decides the order of names in the
        // summary; for example, if only trace and verbose are on, the text reads "verbose, trace".
        if (options.forceTypeValidation) active.add("forceTypeValidation");
        if (options.disableConstraintValidation) active.add("disableConstraintValidation");
        if (options.disableAreaValidation) active.add("disableAreaValidation");
        if (options.multiplicityOff) active.add("multiplicityOff");
        if (options.singlePass) active.add("singlePass");
        if (options.allObjectsAccessible) active.add("allObjectsAccessible");
        if (options.skipPolygonBuilding) active.add("skipPolygonBuilding");
        if (options.allowItfAreaHoles) active.add("allowItfAreaHoles");
        if (options.simpleBoundary) active.add("simpleBoundary");
        if (options.logTime) active.add("logTime");
        if (options.verbose) active.add("verbose");
        if (options.trace) active.add("trace");
        // The basket and reference lists are dereferenced without a null check, so they must be
        // non-null; applyProfileToApp always substitutes empty lists for missing ones.
        // validationScope, configFile and the model names are not counted at all.
        if (!options.referenceData.isEmpty()) active.add("refdata");
        if (!options.referenceMappings.isEmpty()) active.add("refmapping");
        if (!options.mandatoryBaskets.isEmpty()) active.add("mandatoryBaskets");
        if (!options.optionalBaskets.isEmpty()) active.add("optionalBaskets");
        if (!options.bannedBaskets.isEmpty()) active.add("bannedBaskets");
        // A log path of only whitespace counts as unset, the same as null or empty.
        if (options.textLogFile != null && !options.textLogFile.isBlank()) active.add("textLog");
        if (options.xtfLogFile != null && !options.xtfLogFile.isBlank()) active.add("xtfLog");
        if (options.csvLogFile != null && !options.csvLogFile.isBlank()) active.add("csvLog");
        if (options.runtimeParameters != null && !options.runtimeParameters.isEmpty()) active.add("runtimeParams");
        if (options.pluginFolder != null && !options.pluginFolder.isBlank()) active.add("pluginFolder");

        if (active.isEmpty()) {
            return UiText.get("validation.optionsSummaryDefault");
        } else if (active.size() <= 3) {
            return "Optionen: " + String.join(", ", active);
        } else {
            return "Optionen: " + active.size() + " Abweichungen";
        }
    }

    private void resetOptions() {
        currentAdvancedOptions = new ValidationOptions();
        validationPanel.setOptionsSummary(UiText.get("validation.optionsSummaryDefault"));
        profilePanel.setConfigFile("");
        profilePanel.setMetaConfigFile("");
        profilePanel.setModels("");
    }

    private void applyProfileToApp(ValidationProfile profile) {
        // The profile panel applies its own fields first; everything below rebuilds the advanced
        // options from the profile.
        profilePanel.applyProfile(profile);

        // Starting from a fresh options object means any option that the profile does not supply
        // keeps its default rather than a value left from an earlier profile or from the dialog.
        currentAdvancedOptions = new ValidationOptions();
        currentAdvancedOptions.forceTypeValidation = profile.isForceTypeValidation();
        currentAdvancedOptions.disableConstraintValidation = profile.isDisableConstraintValidation();
        currentAdvancedOptions.disableAreaValidation = profile.isDisableAreaValidation();
        currentAdvancedOptions.multiplicityOff = profile.isMultiplicityOff();
        currentAdvancedOptions.singlePass = profile.isSinglePass();
        currentAdvancedOptions.allObjectsAccessible = profile.isAllObjectsAccessible();
        // Every collection is copied into a new ArrayList or HashMap, so later edits to the
        // current options do not change the profile object's own lists, and a null in the profile
        // becomes an empty collection.
        currentAdvancedOptions.referenceData = profile.getReferenceData() != null
                ? new ArrayList<>(profile.getReferenceData()) : new ArrayList<>();
        currentAdvancedOptions.referenceMappings = profile.getReferenceMappings() != null
                ? new ArrayList<>(profile.getReferenceMappings()) : new ArrayList<>();
        // Null strings from the profile become empty strings, which formatOptionsSummary and
        // startValidation treat as unset through their isBlank checks.
        currentAdvancedOptions.validationScope = profile.getValidationScope() != null
                ? profile.getValidationScope() : "";
        currentAdvancedOptions.mandatoryBaskets = profile.getMandatoryBaskets() != null
                ? new ArrayList<>(profile.getMandatoryBaskets()) : new ArrayList<>();
        currentAdvancedOptions.optionalBaskets = profile.getOptionalBaskets() != null
                ? new ArrayList<>(profile.getOptionalBaskets()) : new ArrayList<>();
        currentAdvancedOptions.bannedBaskets = profile.getBannedBaskets() != null
                ? new ArrayList<>(profile.getBannedBaskets()) : new ArrayList<>();
        currentAdvancedOptions.skipPolygonBuilding = profile.isSkipPolygonBuilding();
        currentAdvancedOptions.allowItfAreaHoles = profile.isAllowItfAreaHoles();
        currentAdvancedOptions.simpleBoundary = profile.isSimpleBoundary();
        currentAdvancedOptions.textLogFile = profile.getTextLogFile() != null
                ? profile.getTextLogFile() : "";
        currentAdvancedOptions.logTime = profile.isLogTime();
        currentAdvancedOptions.xtfLogFile = profile.getXtfLogFile() != null
                ? profile.getXtfLogFile() : "";
        currentAdvancedOptions.csvLogFile = profile.getCsvLogFile() != null
                ? profile.getCsvLogFile() : "";
        currentAdvancedOptions.verbose = profile.isVerbose();
        currentAdvancedOptions.trace = profile.isTrace();
        currentAdvancedOptions.runtimeParameters = profile.getRuntimeParameters() != null
                ? new HashMap<>(profile.getRuntimeParameters()) : new HashMap<>();
        currentAdvancedOptions.pluginFolder = profile.getPluginFolder() != null
                ? profile.getPluginFolder() : "";

        validationPanel.setOptionsSummary(formatOptionsSummary(currentAdvancedOptions));
    }

    /**
     * Clears the profile panel's config, meta-config and model fields and restores default
     * advanced options. The transfer file list, the stored last-profile name and the repository
     * and proxy preferences are left untouched.
     */
    private void resetProfile() {
        profilePanel.setConfigFile("");
        profilePanel.setMetaConfigFile("");
        profilePanel.setModels("");
        currentAdvancedOptions = new ValidationOptions();
        validationPanel.setOptionsSummary(UiText.get("validation.optionsSummaryDefault"));
    }

    private void saveProfile() {
        // showInputDialog returns null on cancel, and a blank entry is ignored too, so neither
        // saves anything.
        String name = JOptionPane.showInputDialog(this, UiText.get("profile.savePrompt"),
                UiText.get("profile.defaultName"));
        if (name == null || name.isBlank()) {
            return;
        }
        // The trimmed name is what is stored and remembered, while the confirmation message shows
        // the name exactly as typed, surrounding spaces included.
        ValidationProfile profile = buildProfileFromCurrentState(name.trim());
        try {
            ProfileRepository.save(profile);
            // The last-profile preference is updated only after the repository save has returned
            // without throwing.
            AppPreferences.setLastProfile(name.trim());
            JOptionPane.showMessageDialog(this,
                    UiText.get("profile.saved") + ": " + name, UiText.get("dialog.about.title"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    UiText.get("error.saveProfile") + ": " + ex.getMessage(),
                    UiText.get("error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void loadProfile() {
        List<String> profiles = ProfileRepository.list();
        if (profiles.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    UiText.get("profile.noneAvailable"),
                    UiText.get("error.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Offers the stored profile names as a selectable list with the first one preselected; the
        // cast is needed because this overload of showInputDialog returns Object.
        String selected = (String) JOptionPane.showInputDialog(this,
                UiText.get("profile.loadPrompt"), UiText.get("button.load"),
                JOptionPane.QUESTION_MESSAGE, null,
                profiles.toArray(), profiles.get(0));
        if (selected == null) {
            return;
        }
        ValidationProfile profile = ProfileRepository.load(selected);
        // A null from the repository means the chosen profile could not be loaded; the current
        // state then stays exactly as it was.
        if (profile == null) {
            JOptionPane.showMessageDialog(this,
                    UiText.get("profile.notFound"), UiText.get("error.title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        applyProfileToApp(profile);
        // The name is remembered only after the profile has been applied, so maybeLoadLastProfile
        // at the next start points to a profile that loaded successfully.
        AppPreferences.setLastProfile(selected);
        JOptionPane.showMessageDialog(this,
                UiText.get("profile.loaded") + ": " + selected,
                UiText.get("dialog.about.title"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Combines the profile panel fields, the current advanced options and the repository and proxy
     * preferences into a new profile object for saving.
     */
    private ValidationProfile buildProfileFromCurrentState(String name) {
        ValidationProfile profile = new ValidationProfile();
        profile.setName(name);
        profile.setConfigFile(profilePanel.getConfigFile());
        profile.setMetaConfigFile(profilePanel.getMetaConfigFile());
        String models = profilePanel.getModels();
        // Models are separated by semicolons and the pieces are not trimmed: "A;B" gives ["A",
        // "B"], while "A; B" gives ["A", " B"]. A blank field stores null instead of a list.
        profile.setModelNames(models.isBlank() ? null : Arrays.asList(models.split(";")));
        profile.setForceTypeValidation(currentAdvancedOptions.forceTypeValidation);
        profile.setDisableConstraintValidation(currentAdvancedOptions.disableConstraintValidation);
        profile.setDisableAreaValidation(currentAdvancedOptions.disableAreaValidation);
        profile.setMultiplicityOff(currentAdvancedOptions.multiplicityOff);
        profile.setSinglePass(currentAdvancedOptions.singlePass);
        profile.setAllObjectsAccessible(currentAdvancedOptions.allObjectsAccessible);
        // The option lists and the parameter map are handed over as they are, without a copy being
        // made in this method.
        profile.setReferenceData(currentAdvancedOptions.referenceData);
        profile.setReferenceMappings(currentAdvancedOptions.referenceMappings);
        profile.setValidationScope(currentAdvancedOptions.validationScope);
        profile.setMandatoryBaskets(currentAdvancedOptions.mandatoryBaskets);
        profile.setOptionalBaskets(currentAdvancedOptions.optionalBaskets);
        profile.setBannedBaskets(currentAdvancedOptions.bannedBaskets);
        profile.setSkipPolygonBuilding(currentAdvancedOptions.skipPolygonBuilding);
        profile.setAllowItfAreaHoles(currentAdvancedOptions.allowItfAreaHoles);
        profile.setSimpleBoundary(currentAdvancedOptions.simpleBoundary);
        profile.setTextLogFile(currentAdvancedOptions.textLogFile);
        profile.setLogTime(currentAdvancedOptions.logTime);
        profile.setXtfLogFile(currentAdvancedOptions.xtfLogFile);
        profile.setCsvLogFile(currentAdvancedOptions.csvLogFile);
        profile.setVerbose(currentAdvancedOptions.verbose);
        profile.setTrace(currentAdvancedOptions.trace);
        profile.setRuntimeParameters(currentAdvancedOptions.runtimeParameters);
        profile.setPluginFolder(currentAdvancedOptions.pluginFolder);
        profile.setModelDirectories(AppPreferences.getRepositories());
        profile.setProxyHost(AppPreferences.getProxyHost());
        profile.setProxyPort(AppPreferences.getProxyPort());
        return profile;
    }

    /**
     * Runs once at the end of construction. It returns without any message if the setting is off,
     * if no name is stored, or if the repository returns null for that name.
     */
    private void maybeLoadLastProfile() {
        if (!AppPreferences.isLoadLastProfile()) {
            return;
        }
        String lastProfile = AppPreferences.getLastProfile();
        // getLastProfile is called with isBlank straight away, so it is expected never to return
        // null.
        if (lastProfile.isBlank()) {
            return;
        }
        ValidationProfile profile = ProfileRepository.load(lastProfile);
        if (profile != null) {
            applyProfileToApp(profile);
        }
    }

    private void showRepositoryDialog() {
        RepositoryDialog dialog = new RepositoryDialog(this);
        dialog.setVisible(true);
        // Repositories and proxy are written to preferences only when the dialog was confirmed; a
        // cancel discards the edits.
        if (dialog.isSaved()) {
            AppPreferences.saveRepositories(dialog.getRepositories());
            AppPreferences.saveProxy(dialog.getProxyHost(), dialog.getProxyPort());
        }
    }

    private void showSettingsDialog() {
        SettingsDialog dialog = new SettingsDialog(this);
        dialog.setVisible(true);
        // A changed look-and-feel is not applied to the open window here; the user only sees a
        // hint that a restart is needed.
        if (dialog.isSaved() && dialog.isLafChanged()) {
            JOptionPane.showMessageDialog(this,
                    UiText.get("settings.lafRestartHint"),
                    UiText.get("dialog.settings.title"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void showAboutDialog() {
        AboutDialog dialog = new AboutDialog(this);
        dialog.setVisible(true);
    }

    /**
     * Builds a fresh options object for each run from three sources (advanced options, profile
     * panel, preferences), then hands it to the facade together with the current file list.
     */
    private void startValidation() {
        List<String> files = transferPanel.getFiles();
        // A guard against an empty file list, checked again here even though the validate button
        // depends on file availability.
        if (files.isEmpty()) {
            JOptionPane.showMessageDialog(this, UiText.get("error.noFiles"), UiText.get("error.title"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        ValidationOptions options = new ValidationOptions();
        // Von der ValidationOptionsDialog (currentAdvancedOptions)
        options.forceTypeValidation = currentAdvancedOptions.forceTypeValidation;
        options.disableConstraintValidation = currentAdvancedOptions.disableConstraintValidation;
        options.disableAreaValidation = currentAdvancedOptions.disableAreaValidation;
        options.multiplicityOff = currentAdvancedOptions.multiplicityOff;
        options.singlePass = currentAdvancedOptions.singlePass;
        options.allObjectsAccessible = currentAdvancedOptions.allObjectsAccessible;
        // The lists and the runtime parameter map are assigned by reference, so the run shares
        // these collection objects with currentAdvancedOptions.
        options.referenceData = currentAdvancedOptions.referenceData;
        options.referenceMappings = currentAdvancedOptions.referenceMappings;
        options.validationScope = currentAdvancedOptions.validationScope;
        options.mandatoryBaskets = currentAdvancedOptions.mandatoryBaskets;
        options.optionalBaskets = currentAdvancedOptions.optionalBaskets;
        options.bannedBaskets = currentAdvancedOptions.bannedBaskets;
        options.skipPolygonBuilding = currentAdvancedOptions.skipPolygonBuilding;
        options.allowItfAreaHoles = currentAdvancedOptions.allowItfAreaHoles;
        options.simpleBoundary = currentAdvancedOptions.simpleBoundary;
        options.textLogFile = currentAdvancedOptions.textLogFile;
        // With no text log configured, each run gets its own new temporary file with the prefix
        // "ilivalidator-" and the suffix ".log", marked for deletion when the JVM exits. The path
        // goes only into this run's options, not back into currentAdvancedOptions, so the next run
        // creates another file.
        if (options.textLogFile == null || options.textLogFile.isBlank()) {
            try {
                Path tempLog = Files.createTempFile("ilivalidator-", ".log");
                tempLog.toFile().deleteOnExit();
                options.textLogFile = tempLog.toString();
            } catch (IOException ignored) {
            }
        }
        // The result panel learns the log path before the run starts, whether it is the user's own
        // file or the temporary one.
        resultPanel.setLogFilePath(options.textLogFile);
        options.logTime = currentAdvancedOptions.logTime;
        options.xtfLogFile = currentAdvancedOptions.xtfLogFile;
        options.csvLogFile = currentAdvancedOptions.csvLogFile;
        options.verbose = currentAdvancedOptions.verbose;
        options.trace = currentAdvancedOptions.trace;
        options.runtimeParameters = currentAdvancedOptions.runtimeParameters;
        options.pluginFolder = currentAdvancedOptions.pluginFolder;

        // Von der ProfilePanel: ConfigFile, MetaConfigFile, Models
        options.configFile = profilePanel.getConfigFile();
        options.metaConfigFile = profilePanel.getMetaConfigFile();
        String models = profilePanel.getModels();
        // Model names are set only when the field has content; otherwise modelNames keeps whatever
        // default ValidationOptions gives it.
        if (!models.isBlank()) {
            options.modelNames = Arrays.asList(models.split(";"));
        }

        // Von AppPreferences: Modellverzeichnisse (Repositories)
        options.modelDirectories = AppPreferences.getRepositories();

        // Von AppPreferences: Proxy und Standard-Pluginordner (nur wenn nicht gesetzt)
        options.proxyHost = AppPreferences.getProxyHost();
        options.proxyPort = AppPreferences.getProxyPort();
        // The plugin folder from the preferences is only a fallback; a folder set in the advanced
        // options or a profile takes precedence.
        if (options.pluginFolder == null || options.pluginFolder.isBlank()) {
            options.pluginFolder = AppPreferences.getPluginFolder();
        }

        try {
            // This frame is passed as the listener, so the four callbacks below report the run's
            // progress.
            facade.runValidation(new ValidationRunRequest(files, options), this);
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), UiText.get("error.title"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Each callback wraps its UI changes in invokeLater, so Swing components are touched only on
     * the event dispatch thread, whichever thread the facade calls from.
     */
    @Override
    public void onStarted() {
        SwingUtilities.invokeLater(() -> {
            validationPanel.setRunning(true);
            resultPanel.setRunning();
            statusBar.setText(UiText.get("status.running"));
            // The layout is recalculated at start and again at the end because the result panel's
            // contents change, and with them its preferred height.
            if (mainSplitPane != null) {
                mainSplitPane.resetToPreferredSizes();
            }
        });
    }

    @Override
    public void onProgress(String status) {
        // The status text from the facade is shown unchanged and stays until the next progress
        // message, completion or error replaces it.
        SwingUtilities.invokeLater(() -> statusBar.setText(status));
    }

    @Override
    public void onCompleted(ValidationRunResult result) {
        SwingUtilities.invokeLater(() -> {
            resultPanel.setResult(result);
            // Clearing the running state here and in onError returns the validation panel to idle
            // however a run ends.
            validationPanel.setRunning(false);
            statusBar.setText(UiText.get("status.ready"));
            if (mainSplitPane != null) {
                mainSplitPane.resetToPreferredSizes();
            }
        });
    }

    @Override
    public void onError(Exception exception) {
        SwingUtilities.invokeLater(() -> {
            resultPanel.setError(exception.getMessage());
            validationPanel.setRunning(false);
            // The status line shows the exception message after "Fehler: "; an exception without a
            // message shows "Fehler: null", because string concatenation turns a null into that
            // text.
            statusBar.setText("Fehler: " + exception.getMessage());
            if (mainSplitPane != null) {
                mainSplitPane.resetToPreferredSizes();
            }
        });
    }
}
