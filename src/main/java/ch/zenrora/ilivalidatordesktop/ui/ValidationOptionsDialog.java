/*
 * Edits a ValidationOptions value in a modal dialog with six tabs of checkboxes, lists and text
 * fields. The caller loads the widgets with setOptions, shows the dialog, which blocks until it is
 * disposed, and then reads wasSaved and getOptions. OK turns the widget state into a new
 * ValidationOptions through collectOptions, stores it in resultOptions and sets saved. Cancel and
 * closing the window only dispose the dialog, so resultOptions stays the default instance it was
 * created with. Private helpers convert between the widgets' text and the option fields: list
 * models to lists, semicolon-joined basket ids, and key=value runtime parameter lines.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.core.ValidationOptions;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ValidationOptionsDialog extends JDialog {

    /**
     * Becomes true only in the OK handler and is never reset, so wasSaved tells the caller whether
     * resultOptions holds the user's edits.
     */
    private boolean saved = false;
    /**
     * Starts as a default instance so getOptions does not return null after Cancel; only the OK
     * handler replaces it, with a freshly built object.
     */
    private ValidationOptions resultOptions = new ValidationOptions();

    private final JCheckBox forceTypeValidationCheck = new JCheckBox(UiText.get("option.forceTypeValidation"));
    private final JCheckBox disableConstraintValidationCheck = new JCheckBox(UiText.get("option.disableConstraintValidation"));
    private final JCheckBox disableAreaValidationCheck = new JCheckBox(UiText.get("option.disableAreaValidation"));
    private final JCheckBox multiplicityOffCheck = new JCheckBox(UiText.get("option.multiplicityOff"));
    private final JCheckBox singlePassCheck = new JCheckBox(UiText.get("option.singlePass"));

    private final JCheckBox allObjectsAccessibleCheck = new JCheckBox(UiText.get("option.allObjectsAccessible"));
    /**
     * Backing models for the two reference lists; entries come from the Add button (trimmed,
     * non-blank) or from setOptions, and collectOptions copies them in list order.
     */
    private final DefaultListModel<String> refDataModel = new DefaultListModel<>();
    private final DefaultListModel<String> refMappingModel = new DefaultListModel<>();
    /**
     * Assigned in buildReferencesTab, not at declaration, so each stays null until initialize has
     * built that tab.
     */
    private JList<String> refDataList;
    private JList<String> refMappingList;
    private final JTextField scopeField = new JTextField(20);

    /**
     * Basket fields hold ids separated by ';'; setOptions joins lists into this form and
     * collectOptions splits it back with splitSemicolon.
     */
    private final JTextField mandatoryBasketsField = new JTextField(30);
    private final JTextField optionalBasketsField = new JTextField(30);
    private final JTextField bannedBasketsField = new JTextField(30);

    private final JCheckBox skipPolygonBuildingCheck = new JCheckBox(UiText.get("option.skipPolygonBuilding"));
    private final JCheckBox allowItfAreaHolesCheck = new JCheckBox(UiText.get("option.allowItfAreaHoles"));
    private final JCheckBox simpleBoundaryCheck = new JCheckBox(UiText.get("option.simpleBoundary"));

    private final JCheckBox textLogCheck = new JCheckBox(UiText.get("option.logfile"));
    /**
     * Log path fields are made read-only in buildLoggingTab, so their text comes only from the
     * file chooser, setOptions or resetToDefaults.
     */
    private final JTextField textLogField = new JTextField(30);
    private final JCheckBox xtfLogCheck = new JCheckBox(UiText.get("option.xtflog"));
    private final JTextField xtfLogField = new JTextField(30);
    private final JCheckBox csvLogCheck = new JCheckBox(UiText.get("option.csvlog"));
    private final JTextField csvLogField = new JTextField(30);
    private final JCheckBox logTimeCheck = new JCheckBox(UiText.get("option.logtime"));
    private final JCheckBox verboseCheck = new JCheckBox(UiText.get("option.verbose"));
    private final JCheckBox traceCheck = new JCheckBox(UiText.get("option.trace"));

    /**
     * Free text of key=value pairs, separated by newlines or ';', turned into a map by
     * parseRuntimeParams.
     */
    private final JTextArea runtimeParamsArea = new JTextArea(4, 30);
    private final JTextField pluginFolderField = new JTextField(30);

    public ValidationOptionsDialog(Frame owner) {
        super(owner, UiText.get("dialog.options.title"), true);
        initialize();
    }

    /**
     * Builds the tabs, the button row and the listeners once; the constructor calls it, so every
     * widget exists before setOptions fills it.
     */
    private void initialize() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(680, 520);
        setMinimumSize(new Dimension(560, 420));
        setLocationRelativeTo(getOwner());

        // One growing column; the first row (tabs) takes the extra height, the second row
        // (buttons) keeps its preferred size.
        JPanel panel = new JPanel(new MigLayout(
                "insets 16 16 16 16, fill, wrap",
                "[grow]",
                "[grow][]"
        ));

        JTabbedPane tabs = new JTabbedPane();

        tabs.addTab(UiText.get("tab.general"), buildGeneralTab());
        tabs.addTab(UiText.get("tab.references"), buildReferencesTab());
        tabs.addTab(UiText.get("tab.transferScope"), buildTransferScopeTab());
        tabs.addTab(UiText.get("tab.geometry"), buildGeometryTab());
        tabs.addTab(UiText.get("tab.logging"), buildLoggingTab());
        tabs.addTab(UiText.get("tab.advancedOptions"), buildAdvancedTab());

        panel.add(tabs, "cell 0 0, grow");

        // The first column grows, so Reset sits on the left while OK and Cancel are pushed to the
        // right edge.
        JPanel bottom = new JPanel(new MigLayout("insets 8 0 0 0, fillx", "[grow][][]", "[]"));
        JButton resetButton = new JButton(UiText.get("button.resetOptions"));
        resetButton.addActionListener(e -> resetToDefaults());
        bottom.add(resetButton, "cell 0 0, align left");
        JButton okButton = new JButton(UiText.get("button.ok"));
        // Options are collected before dispose, while the widgets still hold the user's state;
        // saved is set so the caller accepts resultOptions.
        okButton.addActionListener(e -> {
            saved = true;
            resultOptions = collectOptions();
            dispose();
        });
        bottom.add(okButton, "cell 1 0");

        JButton cancelButton = new JButton(UiText.get("button.cancel"));
        // Leaves saved and resultOptions untouched, so any edits are discarded.
        cancelButton.addActionListener(e -> dispose());
        bottom.add(cancelButton, "cell 2 0");

        panel.add(bottom, "cell 0 1, growx");

        setContentPane(panel);

        // Each log path field's enabled state follows its checkbox; the same state is also set by
        // setOptions and resetToDefaults. collectOptions ignores the field text when the box is
        // unchecked.
        textLogCheck.addActionListener(e -> textLogField.setEnabled(textLogCheck.isSelected()));
        xtfLogCheck.addActionListener(e -> xtfLogField.setEnabled(xtfLogCheck.isSelected()));
        csvLogCheck.addActionListener(e -> csvLogField.setEnabled(csvLogCheck.isSelected()));
    }

    private JPanel buildGeneralTab() {
        // Seven rows: a hint, five checkboxes and a growing glue row that keeps the checkboxes at
        // the top.
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow]",
                "[][][][][][][grow]"
        ));

        p.add(new JLabel(UiText.get("dialog.options.generalHint")), "cell 0 0, span 2, wrap");
        p.add(forceTypeValidationCheck, "cell 0 1, span 2");
        p.add(disableConstraintValidationCheck, "cell 0 2, span 2");
        p.add(disableAreaValidationCheck, "cell 0 3, span 2");
        p.add(multiplicityOffCheck, "cell 0 4, span 2");
        p.add(singlePassCheck, "cell 0 5, span 2");
        p.add(Box.createVerticalGlue(), "cell 0 6, span 2, grow");

        return p;
    }

    /**
     * Three columns: label, growing list or field, and a column for the Add/Remove buttons.
     */
    private JPanel buildReferencesTab() {
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow][]",
                "[][][][][][][grow]"
        ));

        p.add(allObjectsAccessibleCheck, "cell 0 0, span 3");

        p.add(new JLabel(UiText.get("option.refdata")), "cell 0 1");
        // The list must exist before makeListButtonPanel is called, because the Remove button
        // reads the selection from this exact instance.
        refDataList = new JList<>(refDataModel);
        refDataList.setVisibleRowCount(3);
        JScrollPane refDataScroll = new JScrollPane(refDataList);
        // Fixed preferred height of about three rows, matching the visible row count.
        refDataScroll.setPreferredSize(new Dimension(300, 60));
        p.add(refDataScroll, "cell 1 1, growx");

        JPanel refDataBtns = makeListButtonPanel(refDataModel, refDataList,
                UiText.get("dialog.refdata.prompt"), UiText.get("dialog.refdata.default"));
        p.add(refDataBtns, "cell 2 1, aligny top");

        p.add(new JLabel(UiText.get("option.refmapping")), "cell 0 2");
        refMappingList = new JList<>(refMappingModel);
        refMappingList.setVisibleRowCount(3);
        JScrollPane refMapScroll = new JScrollPane(refMappingList);
        refMapScroll.setPreferredSize(new Dimension(300, 60));
        p.add(refMapScroll, "cell 1 2, growx");

        JPanel refMapBtns = makeListButtonPanel(refMappingModel, refMappingList,
                UiText.get("dialog.refmapping.prompt"), UiText.get("dialog.refmapping.default"));
        p.add(refMapBtns, "cell 2 2, aligny top");

        p.add(new JLabel(UiText.get("option.scope")), "cell 0 3");
        p.add(scopeField, "cell 1 3, growx");

        p.add(Box.createVerticalGlue(), "cell 0 4, span 3, grow");
        return p;
    }

    /**
     * Add asks for a value with addDefault prefilled; Cancel (null) and blank input add nothing,
     * other input is trimmed. Remove deletes the selected rows from the highest index down:
     * getSelectedIndices is ascending, so for a selection {1, 3} it removes 3 and then 1, and
     * index 1 is still the right row. Going upwards would remove 1 first and shift the old row 4
     * into index 3.
     */
    private JPanel makeListButtonPanel(DefaultListModel<String> model, JList<String> list,
                                       String addPrompt, String addDefault) {
        JPanel btns = new JPanel(new MigLayout("wrap", "[fill]", "[][]"));
        JButton addBtn = new JButton(UiText.get("button.add"));
        addBtn.addActionListener(e -> {
            String input = JOptionPane.showInputDialog(this, addPrompt, addDefault);
            if (input != null && !input.isBlank()) model.addElement(input.trim());
        });
        btns.add(addBtn, "cell 0 0");
        JButton remBtn = new JButton(UiText.get("button.remove"));
        remBtn.addActionListener(e -> {
            int[] sel = list.getSelectedIndices();
            for (int i = sel.length - 1; i >= 0; i--) model.remove(sel[i]);
        });
        btns.add(remBtn, "cell 0 1");
        return btns;
    }

    /**
     * Three basket fields, each with the same tooltip, plus a hint row and a growing glue row.
     */
    private JPanel buildTransferScopeTab() {
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow]",
                "[][][][][grow]"
        ));

        p.add(new JLabel(UiText.get("dialog.options.scopeHint")), "cell 0 0, span 2, wrap");

        p.add(new JLabel(UiText.get("option.mandatoryBaskets")), "cell 0 1");
        mandatoryBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        p.add(mandatoryBasketsField, "cell 1 1, growx");

        p.add(new JLabel(UiText.get("option.optionalBaskets")), "cell 0 2");
        optionalBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        p.add(optionalBasketsField, "cell 1 2, growx");

        p.add(new JLabel(UiText.get("option.bannedBaskets")), "cell 0 3");
        bannedBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        p.add(bannedBasketsField, "cell 1 3, growx");

        p.add(Box.createVerticalGlue(), "cell 0 4, span 2, grow");
        return p;
    }

    private JPanel buildGeometryTab() {
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow]",
                "[][][][][grow]"
        ));

        p.add(new JLabel(UiText.get("dialog.options.geometryHint")), "cell 0 0, span 2, wrap");
        p.add(skipPolygonBuildingCheck, "cell 0 1, span 2");
        p.add(allowItfAreaHolesCheck, "cell 0 2, span 2");
        p.add(simpleBoundaryCheck, "cell 0 3, span 2");
        p.add(Box.createVerticalGlue(), "cell 0 4, span 2, grow");

        return p;
    }

    /**
     * Each of the three log outputs has its own row: an enabling checkbox, a read-only path field
     * and a Choose button that fills the field.
     */
    private JPanel buildLoggingTab() {
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow][]",
                "[][][][][][][][][grow]"
        ));

        p.add(textLogCheck, "cell 0 0");
        textLogField.setEditable(false);
        p.add(textLogField, "cell 1 0, growx");
        JButton textLogBtn = new JButton(UiText.get("button.choose"));
        textLogBtn.addActionListener(e -> chooseSaveFile(textLogField));
        p.add(textLogBtn, "cell 2 0");

        p.add(xtfLogCheck, "cell 0 1");
        xtfLogField.setEditable(false);
        p.add(xtfLogField, "cell 1 1, growx");
        JButton xtfLogBtn = new JButton(UiText.get("button.choose"));
        xtfLogBtn.addActionListener(e -> chooseSaveFile(xtfLogField));
        p.add(xtfLogBtn, "cell 2 1");

        p.add(csvLogCheck, "cell 0 2");
        csvLogField.setEditable(false);
        p.add(csvLogField, "cell 1 2, growx");
        JButton csvLogBtn = new JButton(UiText.get("button.choose"));
        csvLogBtn.addActionListener(e -> chooseSaveFile(csvLogField));
        p.add(csvLogBtn, "cell 2 2");

        p.add(logTimeCheck, "cell 0 3, span 3");
        p.add(verboseCheck, "cell 0 4, span 3");
        p.add(traceCheck, "cell 0 5, span 3");
        p.add(Box.createVerticalGlue(), "cell 0 6, span 3, grow");

        return p;
    }

    /**
     * The runtime-parameter area has a fixed height of 80 pixels ("h 80!") and wraps long lines
     * instead of scrolling sideways.
     */
    private JPanel buildAdvancedTab() {
        JPanel p = new JPanel(new MigLayout(
                "insets 8, fillx, wrap",
                "[][grow][]",
                "[][][][][grow]"
        ));

        p.add(new JLabel(UiText.get("option.runtimeParams")), "cell 0 0, aligny top");
        runtimeParamsArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        runtimeParamsArea.setLineWrap(true);
        runtimeParamsArea.setToolTipText(UiText.get("tooltip.runtimeParams"));
        p.add(new JScrollPane(runtimeParamsArea), "cell 1 0, growx, h 80!");

        p.add(new JLabel(UiText.get("option.pluginFolder")), "cell 0 1");
        pluginFolderField.setEditable(false);
        p.add(pluginFolderField, "cell 1 1, growx");
        JButton pluginBtn = new JButton(UiText.get("button.choose"));
        pluginBtn.addActionListener(e -> chooseFolder(pluginFolderField));
        p.add(pluginBtn, "cell 2 1");

        p.add(Box.createVerticalGlue(), "cell 0 2, span 3, grow");
        return p;
    }

    /**
     * Writes the absolute path only when the user approves; on cancel the field keeps its old
     * text. It does not tick the matching checkbox, and collectOptions drops the path while that
     * box is unchecked.
     */
    private void chooseSaveFile(JTextField target) {
        JFileChooser chooser = new JFileChooser();
        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Same as chooseSaveFile but restricted to directories and using an open dialog.
     */
    private void chooseFolder(JTextField target) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Resets only the widgets; saved and resultOptions are untouched, so the reset takes effect
     * only if the user then presses OK. The path fields are disabled to match their cleared
     * checkboxes.
     */
    private void resetToDefaults() {
        forceTypeValidationCheck.setSelected(false);
        disableConstraintValidationCheck.setSelected(false);
        disableAreaValidationCheck.setSelected(false);
        multiplicityOffCheck.setSelected(false);
        singlePassCheck.setSelected(false);
        allObjectsAccessibleCheck.setSelected(false);
        refDataModel.clear();
        refMappingModel.clear();
        scopeField.setText("");
        mandatoryBasketsField.setText("");
        optionalBasketsField.setText("");
        bannedBasketsField.setText("");
        skipPolygonBuildingCheck.setSelected(false);
        allowItfAreaHolesCheck.setSelected(false);
        simpleBoundaryCheck.setSelected(false);
        textLogCheck.setSelected(false);
        textLogField.setText("");
        textLogField.setEnabled(false);
        xtfLogCheck.setSelected(false);
        xtfLogField.setText("");
        xtfLogField.setEnabled(false);
        csvLogCheck.setSelected(false);
        csvLogField.setText("");
        csvLogField.setEnabled(false);
        logTimeCheck.setSelected(false);
        verboseCheck.setSelected(false);
        traceCheck.setSelected(false);

        runtimeParamsArea.setText("");
        pluginFolderField.setText("");
    }


    /**
     * Builds a new ValidationOptions from the current widget state; text values are trimmed, and
     * basket and parameter text is parsed by the helpers below.
     */
    private ValidationOptions collectOptions() {
        ValidationOptions o = new ValidationOptions();
        o.forceTypeValidation = forceTypeValidationCheck.isSelected();
        o.disableConstraintValidation = disableConstraintValidationCheck.isSelected();
        o.disableAreaValidation = disableAreaValidationCheck.isSelected();
        o.multiplicityOff = multiplicityOffCheck.isSelected();
        o.singlePass = singlePassCheck.isSelected();
        o.allObjectsAccessible = allObjectsAccessibleCheck.isSelected();
        o.referenceData = toList(refDataModel);
        o.referenceMappings = toList(refMappingModel);
        o.validationScope = scopeField.getText().trim();
        o.mandatoryBaskets = splitSemicolon(mandatoryBasketsField.getText());
        o.optionalBaskets = splitSemicolon(optionalBasketsField.getText());
        o.bannedBaskets = splitSemicolon(bannedBasketsField.getText());
        o.skipPolygonBuilding = skipPolygonBuildingCheck.isSelected();
        o.allowItfAreaHoles = allowItfAreaHolesCheck.isSelected();
        o.simpleBoundary = simpleBoundaryCheck.isSelected();

        // An unchecked box gives "" whatever the field holds, and a checked box with an empty
        // field also gives "", so both mean no log file.
        o.textLogFile = textLogCheck.isSelected() ? textLogField.getText().trim() : "";
        o.logTime = logTimeCheck.isSelected();
        o.xtfLogFile = xtfLogCheck.isSelected() ? xtfLogField.getText().trim() : "";
        o.csvLogFile = csvLogCheck.isSelected() ? csvLogField.getText().trim() : "";
        o.verbose = verboseCheck.isSelected();
        o.trace = traceCheck.isSelected();

        o.runtimeParameters = parseRuntimeParams(runtimeParamsArea.getText());
        o.pluginFolder = pluginFolderField.getText().trim();

        return o;
    }

    /**
     * Does the reverse of collectOptions: widgets are overwritten field by field, and a null
     * argument leaves them as they are. The list models are cleared before refilling, so a
     * repeated call replaces entries instead of adding to them.
     */
    public void setOptions(ValidationOptions o) {
        if (o == null) return;

        forceTypeValidationCheck.setSelected(o.forceTypeValidation);
        disableConstraintValidationCheck.setSelected(o.disableConstraintValidation);
        disableAreaValidationCheck.setSelected(o.disableAreaValidation);
        multiplicityOffCheck.setSelected(o.multiplicityOff);
        singlePassCheck.setSelected(o.singlePass);
        allObjectsAccessibleCheck.setSelected(o.allObjectsAccessible);

        refDataModel.clear();
        if (o.referenceData != null) o.referenceData.forEach(refDataModel::addElement);
        refMappingModel.clear();
        if (o.referenceMappings != null) o.referenceMappings.forEach(refMappingModel::addElement);

        scopeField.setText(o.validationScope);
        // Joining with ';' lets splitSemicolon restore the list: ["A","B"] becomes "A;B" and then
        // ["A","B"] again; a null list shows as an empty field.
        mandatoryBasketsField.setText(o.mandatoryBaskets != null ? String.join(";", o.mandatoryBaskets) : "");
        optionalBasketsField.setText(o.optionalBaskets != null ? String.join(";", o.optionalBaskets) : "");
        bannedBasketsField.setText(o.bannedBaskets != null ? String.join(";", o.bannedBaskets) : "");

        skipPolygonBuildingCheck.setSelected(o.skipPolygonBuilding);
        allowItfAreaHolesCheck.setSelected(o.allowItfAreaHoles);
        simpleBoundaryCheck.setSelected(o.simpleBoundary);

        // A log checkbox is ticked only for a non-blank path; a null or blank path leaves the box
        // unticked, the field empty and disabled.
        boolean hasTextLog = o.textLogFile != null && !o.textLogFile.isBlank();
        textLogCheck.setSelected(hasTextLog);
        textLogField.setText(hasTextLog ? o.textLogFile : "");
        textLogField.setEnabled(hasTextLog);

        boolean hasXtfLog = o.xtfLogFile != null && !o.xtfLogFile.isBlank();
        xtfLogCheck.setSelected(hasXtfLog);
        xtfLogField.setText(hasXtfLog ? o.xtfLogFile : "");
        xtfLogField.setEnabled(hasXtfLog);

        boolean hasCsvLog = o.csvLogFile != null && !o.csvLogFile.isBlank();
        csvLogCheck.setSelected(hasCsvLog);
        csvLogField.setText(hasCsvLog ? o.csvLogFile : "");
        csvLogField.setEnabled(hasCsvLog);

        logTimeCheck.setSelected(o.logTime);
        verboseCheck.setSelected(o.verbose);
        traceCheck.setSelected(o.trace);

        runtimeParamsArea.setText(formatRuntimeParams(o.runtimeParameters));
        pluginFolderField.setText(o.pluginFolder);
    }

    /**
     * True only after OK was pressed.
     */
    public boolean wasSaved() {
        return saved;
    }

    /**
     * Returns the options collected on OK, or the default instance if the dialog was cancelled or
     * closed.
     */
    public ValidationOptions getOptions() {
        return resultOptions;
    }


    /**
     * Copies the model into a new list in display order, so later edits to the model do not change
     * the returned list.
     */
    private List<String> toList(DefaultListModel<String> model) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) list.add(model.get(i));
        return list;
    }

    /**
     * Blank or null text gives an empty list. Pieces are not trimmed, and String.split drops only
     * trailing empty pieces: "A; B;" gives ["A", " B"], while "A;;B" gives ["A", "", "B"].
     * Wrapping in ArrayList makes the result mutable.
     */
    private List<String> splitSemicolon(String text) {
        if (text == null || text.isBlank()) return new ArrayList<>();
        return new ArrayList<>(List.of(text.split(";")));
    }

    /**
     * Splits on ';' or newline, trims each piece and skips empty ones. Only the first '='
     * separates key from value, and it must not be the first character: "a=1; b = 2\nc\n=x\nk=x=y"
     * gives {a=1, b=2, k=x=y}; "c" and "=x" are dropped. When a key repeats, the later value wins.
     */
    private Map<String, String> parseRuntimeParams(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isBlank()) return map;
        for (String line : text.split("[;\n]")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * Writes one key=value line per entry, each ending in a newline, in HashMap iteration order,
     * so the order the user typed is not kept. The text parses back to the same map as long as no
     * key or value contains ';' or a newline and no key contains '='.
     */
    private String formatRuntimeParams(Map<String, String> map) {
        if (map == null || map.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
        }
        return sb.toString();
    }
}
