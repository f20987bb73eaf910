/*
 * Builds a Swing form of advanced validation options and exposes its state as plain Java values
 * through paired getters and setters. The constructor lays out every control on one MigLayout grid
 * with three columns (label, growing field, button), numbering rows with a running counter in
 * initialize and addRefDataSection. Two list models hold reference data and mappings, edited by
 * add and remove buttons through input dialogs, while text fields and check boxes hold the rest.
 * Setters push values into the controls and getters read them back, turning semicolon-joined text
 * into lists and key=value lines into a map, so a caller can load settings, show the panel, then
 * collect the edited result.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Advanced options panel with log file configuration, reference data,
 * validation scope, check disabling, plugin settings, and custom runtime parameters.
 */
public class AdvancedOptionsPanel extends JPanel {

    // Reference data model
    private final DefaultListModel<String> refDataModel = new DefaultListModel<>();
    /**
     * Created in addRefDataSection rather than at declaration, so it stays null until the
     * constructor has run initialize; removeRefData reads its selection.
     */
    private JList<String> refDataList;
    
    // Reference mapping model
    private final DefaultListModel<String> refMappingModel = new DefaultListModel<>();
    private JList<String> refMappingList;
    
    // Validation scope
    private final JTextField scopeField = new JTextField(20);
    private final JCheckBox allObjectsAccessibleCheck = new JCheckBox(UiText.get("option.allObjectsAccessible"));
    
    // Validation checks
    private final JCheckBox forceTypeValidationCheck = new JCheckBox(UiText.get("option.forceTypeValidation"));
    private final JCheckBox disableAreaValidationCheck = new JCheckBox(UiText.get("option.disableAreaValidation"));
    private final JCheckBox disableConstraintValidationCheck = new JCheckBox(UiText.get("option.disableConstraintValidation"));
    private final JCheckBox multiplicityOffCheck = new JCheckBox(UiText.get("option.multiplicityOff"));
    private final JCheckBox singlePassCheck = new JCheckBox(UiText.get("option.singlePass"));
    
    // Geometry options
    private final JCheckBox skipPolygonBuildingCheck = new JCheckBox(UiText.get("option.skipPolygonBuilding"));
    private final JCheckBox allowItfAreaHolesCheck = new JCheckBox(UiText.get("option.allowItfAreaHoles"));
    private final JCheckBox simpleBoundaryCheck = new JCheckBox(UiText.get("option.simpleBoundary"));
    
    // Basket filters
    private final JTextField mandatoryBasketsField = new JTextField(30);
    private final JTextField optionalBasketsField = new JTextField(30);
    private final JTextField bannedBasketsField = new JTextField(30);
    
    // Runtime parameters
    private final JTextArea runtimeParamsArea = new JTextArea(3, 30);
    
    // Plugin settings
    private final JTextField pluginFolderField = new JTextField(30);
    
    // Log files
    private final JTextField textLogField = new JTextField(30);
    private final JCheckBox logTimeCheck = new JCheckBox(UiText.get("option.logtime"));
    private final JTextField xtfLogField = new JTextField(30);
    private final JTextField csvLogField = new JTextField(30);

    // Debug options
    private final JCheckBox verboseCheck = new JCheckBox(UiText.get("option.verbose"));
    private final JCheckBox traceCheck = new JCheckBox(UiText.get("option.trace"));

    /**
     * Holds whatever setOnVisibilityChanged last stored, null until then.
     */
    private Consumer<Boolean> onVisibilityChanged;

    public AdvancedOptionsPanel() {
        // Every add below places its component with an explicit "cell column row" constraint on
        // this grid: labels in column 0, fields and lists in the growing column 1, and choose, add
        // and remove buttons in column 2.
        super(new MigLayout("insets 8 8 8 8, fillx, wrap", "[][grow][]"));
        setBorder(BorderFactory.createTitledBorder(UiText.get("options.title")));
        initialize();
    }

    private void initialize() {
        // row is the next free grid row; each step either uses it with row++ or is handed it and
        // the caller advances it afterwards, so sections stack without sharing cells.
        int row = 0;

        // ===== Reference Data Section =====
        addSectionTitle(UiText.get("options.reference"), row++);
        addRefDataSection(row);
        // Skips past the rows addRefDataSection filled; starting at row 1 it uses rows 1 to 4 (two
        // lists, scope field, check box), so this advance must stay at least four or the separator
        // would land on a used cell.
        row += 5;
        
        addSeparator(row++);

        // ===== Validation Checks Section =====
        addSectionTitle(UiText.get("options.checks"), row++);
        
        // span 2 lets each check box cover the label and field columns, leaving column 2 empty.
        add(disableAreaValidationCheck, "cell 0 " + row++ + ", span 2");
        add(disableConstraintValidationCheck, "cell 0 " + row++ + ", span 2");
        add(multiplicityOffCheck, "cell 0 " + row++ + ", span 2");
        add(forceTypeValidationCheck, "cell 0 " + row++ + ", span 2");
        add(singlePassCheck, "cell 0 " + row++ + ", span 2");
        
        addSeparator(row++);
        
        // ===== Geometry Section =====
        addSectionTitle(UiText.get("options.geometry"), row++);
        
        add(skipPolygonBuildingCheck, "cell 0 " + row++ + ", span 2");
        add(allowItfAreaHolesCheck, "cell 0 " + row++ + ", span 2");
        add(simpleBoundaryCheck, "cell 0 " + row++ + ", span 2");
        
        addSeparator(row++);

        // ===== Basket Filters Section =====
        addSectionTitle(UiText.get("options.baskets"), row++);
        
        add(new JLabel(UiText.get("option.mandatoryBaskets")), "cell 0 " + row);
        mandatoryBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        // The label above took this same row without advancing it; row++ here moves on only after
        // the field sits beside it.
        add(mandatoryBasketsField, "cell 1 " + row++ + ", growx");
        
        add(new JLabel(UiText.get("option.optionalBaskets")), "cell 0 " + row);
        optionalBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        add(optionalBasketsField, "cell 1 " + row++ + ", growx");
        
        add(new JLabel(UiText.get("option.bannedBaskets")), "cell 0 " + row);
        bannedBasketsField.setToolTipText(UiText.get("tooltip.baskets"));
        add(bannedBasketsField, "cell 1 " + row++ + ", growx");
        
        addSeparator(row++);

        // ===== Runtime Parameters Section =====
        addSectionTitle(UiText.get("options.runtime"), row++);
        
        add(new JLabel(UiText.get("option.runtimeParams")), "cell 0 " + row);
        // A fixed-width font keeps the key=value lines that getRuntimeParameters parses easy to
        // line up.
        runtimeParamsArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        runtimeParamsArea.setLineWrap(true);
        runtimeParamsArea.setToolTipText(UiText.get("tooltip.runtimeParams"));
        // h 60! fixes the scroll pane at 60 pixels high, so extra lines scroll instead of growing
        // the panel.
        add(new JScrollPane(runtimeParamsArea), "cell 1 " + row++ + ", growx, h 60!");
        
        addSeparator(row++);
        
        // ===== Plugin Settings Section =====
        addSectionTitle(UiText.get("options.plugins"), row++);
        
        add(new JLabel(UiText.get("option.pluginFolder")), "cell 0 " + row);
        // Read-only, so the folder text changes only through the Choose button's dialog or
        // setPluginFolder.
        pluginFolderField.setEditable(false);
        add(pluginFolderField, "cell 1 " + row + ", growx");
        JButton pluginChooseBtn = new JButton(UiText.get("button.choose"));
        pluginChooseBtn.addActionListener(e -> chooseFolder(pluginFolderField));
        add(pluginChooseBtn, "cell 2 " + row++);
        
        addSeparator(row++);

        // ===== Log Files Section =====
        addSectionTitle(UiText.get("options.logging"), row++);
        
        addLogRow(UiText.get("option.logfile"), textLogField, row++);
        addLogRow(UiText.get("option.xtflog"), xtfLogField, row++);
        addLogRow(UiText.get("option.csvlog"), csvLogField, row++);
        
        add(logTimeCheck, "cell 0 " + row++ + ", span 2");
        
        add(verboseCheck, "cell 0 " + row++ + ", span 2");
        add(traceCheck, "cell 0 " + row++ + ", span 2");
    }

    /**
     * Uses a bold copy of the label's current font and spans all three columns so each title heads
     * its section.
     */
    private void addSectionTitle(String text, int row) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        add(label, "cell 0 " + row + ", span 3, wrap");
    }

    private void addSeparator(int row) {
        // growx stretches the line across all three columns and gapy 8 adds vertical space that
        // sets sections apart.
        add(new JSeparator(), "cell 0 " + row + ", span 3, growx, gapy 8");
    }

    /**
     * Fills four rows from startRow: reference data list, mapping list, scope field and the
     * all-objects check box; initialize must reserve at least that many rows.
     */
    private void addRefDataSection(int startRow) {
        int row = startRow;

        // Reference data list
        add(new JLabel(UiText.get("option.refdata")), "cell 0 " + row++);
        refDataList = new JList<>(refDataModel);
        refDataList.setVisibleRowCount(2);
        JScrollPane refDataScroll = new JScrollPane(refDataList);
        refDataScroll.setPreferredSize(new Dimension(300, 50));
        // row was already advanced after the label, so row - 1 puts the list back on the label's
        // row; the button panel below does the same.
        add(refDataScroll, "cell 1 " + (row - 1) + ", growx");
        
        // A nested panel stacks the add and remove buttons in one column so both fit in the single
        // column-2 cell of the outer grid.
        JPanel refDataButtons = new JPanel(new MigLayout("wrap", "[fill]", "[][]"));
        JButton addRefDataBtn = new JButton(UiText.get("button.add"));
        addRefDataBtn.addActionListener(e -> addRefData());
        refDataButtons.add(addRefDataBtn, "cell 0 0");
        
        JButton removeRefDataBtn = new JButton(UiText.get("button.remove"));
        removeRefDataBtn.addActionListener(e -> removeRefData());
        refDataButtons.add(removeRefDataBtn, "cell 0 1");
        add(refDataButtons, "cell 2 " + (row - 1) + ", aligny top");
        
        // Reference mapping list
        add(new JLabel(UiText.get("option.refmapping")), "cell 0 " + row++);
        refMappingList = new JList<>(refMappingModel);
        refMappingList.setVisibleRowCount(2);
        JScrollPane refMappingScroll = new JScrollPane(refMappingList);
        refMappingScroll.setPreferredSize(new Dimension(300, 50));
        add(refMappingScroll, "cell 1 " + (row - 1) + ", growx");
        
        JPanel refMapButtons = new JPanel(new MigLayout("wrap", "[fill]", "[][]"));
        JButton addRefMapBtn = new JButton(UiText.get("button.add"));
        addRefMapBtn.addActionListener(e -> addRefMapping());
        refMapButtons.add(addRefMapBtn, "cell 0 0");
        
        JButton removeRefMapBtn = new JButton(UiText.get("button.remove"));
        removeRefMapBtn.addActionListener(e -> removeRefMapping());
        refMapButtons.add(removeRefMapBtn, "cell 0 1");
        add(refMapButtons, "cell 2 " + (row - 1) + ", aligny top");
        
        // Validation scope
        add(new JLabel(UiText.get("option.scope")), "cell 0 " + row);
        scopeField.setToolTipText(UiText.get("tooltip.scope"));
        add(scopeField, "cell 1 " + row++ + ", growx");
        
        allObjectsAccessibleCheck.setToolTipText(UiText.get("tooltip.allObjectsAccessible"));
        add(allObjectsAccessibleCheck, "cell 0 " + row++ + ", span 2");
    }

    /**
     * Builds one label, a read-only path field and a Choose button; the button uses a save dialog,
     * so the chosen log file need not exist yet.
     */
    private void addLogRow(String label, JTextField field, int row) {
        add(new JLabel(label), "cell 0 " + row);
        field.setEditable(false);
        add(field, "cell 1 " + row + ", growx");
        JButton btn = new JButton(UiText.get("button.choose"));
        btn.addActionListener(e -> chooseSaveFile(field));
        add(btn, "cell 2 " + row);
    }
    
    private void addRefData() {
        // showInputDialog returns null on cancel, which is ignored like blank input; other input
        // is trimmed and appended, duplicates included.
        String input = JOptionPane.showInputDialog(this, 
            UiText.get("dialog.refdata.prompt"),
            UiText.get("dialog.refdata.default"));
        if (input != null && !input.isBlank()) {
            refDataModel.addElement(input.trim());
        }
    }
    
    private void removeRefData() {
        int[] sel = refDataList.getSelectedIndices();
        // getSelectedIndices is ascending, so removing from the last index down keeps earlier
        // indices valid; selection {1, 3} removes 3 first, then 1, instead of removing 1 and
        // shifting the old 3 to 2.
        for (int i = sel.length - 1; i >= 0; i--) {
            refDataModel.remove(sel[i]);
        }
    }
    
    private void addRefMapping() {
        // Same rules as addRefData: cancel or blank input adds nothing, other input is trimmed and
        // appended.
        String input = JOptionPane.showInputDialog(this, 
            UiText.get("dialog.refmapping.prompt"),
            UiText.get("dialog.refmapping.default"));
        if (input != null && !input.isBlank()) {
            refMappingModel.addElement(input.trim());
        }
    }
    
    private void removeRefMapping() {
        int[] sel = refMappingList.getSelectedIndices();
        // Walks the selection backwards for the same index-shift reason as removeRefData.
        for (int i = sel.length - 1; i >= 0; i--) {
            refMappingModel.remove(sel[i]);
        }
    }

    /**
     * Only an approved dialog changes the field, storing the absolute path; cancel or close leaves
     * the old text.
     */
    private void chooseSaveFile(JTextField target) {
        JFileChooser chooser = new JFileChooser();
        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void chooseFolder(JTextField target) {
        JFileChooser chooser = new JFileChooser();
        // DIRECTORIES_ONLY makes the open dialog return a folder, which becomes the plugin folder
        // text on approval.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    // Getters - Reference Data
    public List<String> getReferenceData() {
        // Returns a fresh copy of the list model in display order, so callers cannot change the
        // panel through it.
        return toList(refDataModel);
    }
    
    public List<String> getReferenceMappings() {
        return toList(refMappingModel);
    }
    
    public String getValidationScope() {
        // Trimmed; an empty field yields an empty string, never null.
        return scopeField.getText().trim();
    }
    
    public boolean isAllObjectsAccessible() {
        return allObjectsAccessibleCheck.isSelected();
    }
    
    // Getters - Validation Checks
    public boolean isForceTypeValidation() {
        // Check box getters report the current selection; boxes start unchecked until a setter or
        // the user changes them.
        return forceTypeValidationCheck.isSelected();
    }
    
    public boolean isDisableAreaValidation() {
        return disableAreaValidationCheck.isSelected();
    }
    
    public boolean isDisableConstraintValidation() {
        return disableConstraintValidationCheck.isSelected();
    }
    
    public boolean isMultiplicityOff() {
        return multiplicityOffCheck.isSelected();
    }
    
    public boolean isSinglePass() {
        return singlePassCheck.isSelected();
    }
    
    // Getters - Geometry
    public boolean isSkipPolygonBuilding() {
        return skipPolygonBuildingCheck.isSelected();
    }
    
    public boolean isAllowItfAreaHoles() {
        return allowItfAreaHolesCheck.isSelected();
    }
    
    public boolean isSimpleBoundary() {
        return simpleBoundaryCheck.isSelected();
    }
    
    // Getters - Basket Filters
    public List<String> getMandatoryBaskets() {
        // Split on ';' by splitSemicolon; an empty field gives an empty list.
        return splitSemicolon(mandatoryBasketsField.getText());
    }
    
    public List<String> getOptionalBaskets() {
        return splitSemicolon(optionalBasketsField.getText());
    }
    
    public List<String> getBannedBaskets() {
        return splitSemicolon(bannedBasketsField.getText());
    }

    // Getters - Runtime Parameters
    public Map<String, String> getRuntimeParameters() {
        // Parses the text area as key=value entries separated by ';' or newlines and returns a new
        // HashMap, empty when the area is blank.
        Map<String, String> map = new HashMap<>();
        String text = runtimeParamsArea.getText().trim();
        if (text.isEmpty()) return map;
        // Example: "a=1;b = 2\nflag" gives pieces "a=1", "b = 2" and "flag"; the first two become
        // a to 1 and b to 2, and flag is dropped for having no '='.
        for (String line : text.split("[;\n]")) {
            line = line.trim();
            if (!line.isEmpty()) {
                int eq = line.indexOf('=');
                // eq > 0 requires a non-empty key: "=x" (eq 0) and lines without '=' (eq -1) are
                // skipped; the split uses the first '=', so "k=a=b" maps k to "a=b".
                if (eq > 0) {
                    // A repeated key keeps the value from its last line, since put replaces
                    // earlier entries.
                    map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }
    
    // Getters - Plugin Settings
    public String getPluginFolder() {
        // Trimmed text; empty when no folder was chosen or set.
        return pluginFolderField.getText().trim();
    }
    
    // Getters - Log Files
    public String getTextLogFile() {
        // The log path getters return trimmed text, empty when nothing is set.
        return textLogField.getText().trim();
    }

    public boolean isLogTime() {
        return logTimeCheck.isSelected();
    }

    public String getXtfLogFile() {
        return xtfLogField.getText().trim();
    }

    public String getCsvLogFile() {
        return csvLogField.getText().trim();
    }

    public boolean isVerbose() {
        return verboseCheck.isSelected();
    }

    public boolean isTrace() {
        return traceCheck.isSelected();
    }
    
    // Helper methods
    private List<String> toList(DefaultListModel<String> model) {
        // Copies the model element by element in index order into a new ArrayList, so later edits
        // to either side do not affect the other.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            list.add(model.get(i));
        }
        return list;
    }
    
    private List<String> splitSemicolon(String text) {
        // null or whitespace-only text gives an empty, modifiable list.
        if (text == null || text.isBlank()) {
            return new ArrayList<>();
        }
        // Pieces are not trimmed and empty middle pieces stay, while String.split drops trailing
        // empty ones: "A; B;;C;" gives "A", " B", "", "C". Wrapping List.of in an ArrayList
        // returns a modifiable list.
        return new ArrayList<>(List.of(text.split(";")));
    }

    // Setters - Reference Data
    public void setReferenceData(List<String> list) {
        // Clearing first makes this a full replacement; a null list leaves both lists empty.
        refDataModel.clear();
        if (list != null) {
            for (String s : list) {
                refDataModel.addElement(s);
            }
        }
    }
    
    public void setReferenceMappings(List<String> list) {
        refMappingModel.clear();
        if (list != null) {
            for (String s : list) {
                refMappingModel.addElement(s);
            }
        }
    }
    
    public void setValidationScope(String scope) {
        // null is shown as an empty field, matching what getValidationScope then returns.
        scopeField.setText(scope != null ? scope : "");
    }
    
    public void setAllObjectsAccessible(boolean value) {
        allObjectsAccessibleCheck.setSelected(value);
    }
    
    // Setters - Validation Checks
    public void setForceTypeValidation(boolean value) {
        forceTypeValidationCheck.setSelected(value);
    }
    
    public void setDisableAreaValidation(boolean value) {
        disableAreaValidationCheck.setSelected(value);
    }
    
    public void setDisableConstraintValidation(boolean value) {
        disableConstraintValidationCheck.setSelected(value);
    }
    
    public void setMultiplicityOff(boolean value) {
        multiplicityOffCheck.setSelected(value);
    }
    
    public void setSinglePass(boolean value) {
        singlePassCheck.setSelected(value);
    }
    
    // Setters - Geometry
    public void setSkipPolygonBuilding(boolean value) {
        skipPolygonBuildingCheck.setSelected(value);
    }
    
    public void setAllowItfAreaHoles(boolean value) {
        allowItfAreaHolesCheck.setSelected(value);
    }
    
    public void setSimpleBoundary(boolean value) {
        simpleBoundaryCheck.setSelected(value);
    }
    
    // Setters - Basket Filters
    public void setMandatoryBaskets(List<String> list) {
        // Joins with ';', the separator getMandatoryBaskets splits on, so ["A", "B"] becomes "A;B"
        // and reads back as the same two names; null or an empty list gives an empty field.
        mandatoryBasketsField.setText(list != null ? String.join(";", list) : "");
    }
    
    public void setOptionalBaskets(List<String> list) {
        optionalBasketsField.setText(list != null ? String.join(";", list) : "");
    }
    
    public void setBannedBaskets(List<String> list) {
        bannedBasketsField.setText(list != null ? String.join(";", list) : "");
    }
    
    // Setters - Runtime Parameters
    public void setRuntimeParameters(Map<String, String> map) {
        // A null or empty map clears the area, which getRuntimeParameters then reads as an empty
        // map.
        if (map == null || map.isEmpty()) {
            runtimeParamsArea.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Writes one key=value line per entry in the map's iteration order, a format
            // getRuntimeParameters parses back; {a=1} becomes "a=1\n".
            sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
        }
        runtimeParamsArea.setText(sb.toString());
    }
    
    // Setters - Plugin Settings
    public void setPluginFolder(String folder) {
        // The plugin folder and log path setters show null as an empty field.
        pluginFolderField.setText(folder != null ? folder : "");
    }

    // Setters - Log Files
    public void setTextLogFile(String path) {
        textLogField.setText(path != null ? path : "");
    }

    public void setLogTime(boolean value) {
        logTimeCheck.setSelected(value);
    }

    public void setXtfLogFile(String path) {
        xtfLogField.setText(path != null ? path : "");
    }

    public void setCsvLogFile(String path) {
        csvLogField.setText(path != null ? path : "");
    }

    public void setVerbose(boolean value) {
        verboseCheck.setSelected(value);
    }

    public void setTrace(boolean value) {
        traceCheck.setSelected(value);
    }

    public void setOnVisibilityChanged(Consumer<Boolean> callback) {
        // Replaces any earlier callback; null is stored as given.
        this.onVisibilityChanged = callback;
    }
}
