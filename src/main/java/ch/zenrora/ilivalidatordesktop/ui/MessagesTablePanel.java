package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.core.ValidationMessage;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Messages tab of the result: a read-only table with one row a message, and below it the path of
 * the text log file.
 */
public class MessagesTablePanel extends JPanel {

    /**
     * Column order must match the value order in setMessages. The table starts with no rows.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] {
            UiText.get("column.severity"), UiText.get("column.message"), UiText.get("column.dataSource"),
            UiText.get("column.objectOrLine"), UiText.get("column.modelElement")}, 0) {
        // No cell can be edited, so the table only shows messages.
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel logFileLabel = new JLabel();

    public MessagesTablePanel() {
        super(new MigLayout("insets 8 8 8 8, fill", "[grow]", "[grow][]"));
        JTable table = new JTable(tableModel);
        table.setFillsViewportHeight(true);
        // A lower viewport than JTable's default keeps room for the input panels above; the
        // message column gets most of the width.
        table.setPreferredScrollableViewportSize(new Dimension(450, 150));
        // Column 1 is the message column.
        table.getColumnModel().getColumn(1).setPreferredWidth(600);
        add(new JScrollPane(table), "cell 0 0, grow");
        // wmin 0 lets a long log path be cut instead of widening the panel.
        add(logFileLabel, "cell 0 1, growx, wmin 0");
    }

    /**
     * Replaces all rows; an empty list leaves the table empty. Cells hold the values as they are,
     * so the severity column holds the Severity constant, not its text.
     */
    public void setMessages(List<ValidationMessage> messages) {
        clear();
        for (ValidationMessage m : messages) {
            tableModel.addRow(new Object[] {m.severity(), m.message(), m.dataSource(), m.objectOrLine(),
                    m.modelElement()});
        }
    }

    public void clear() {
        tableModel.setRowCount(0);
    }

    public void setLogFilePath(String path) {
        logFileLabel.setText(UiText.get("messages.logFile") + " " + path);
    }
}
