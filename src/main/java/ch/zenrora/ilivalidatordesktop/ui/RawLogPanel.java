package ch.zenrora.ilivalidatordesktop.ui;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Raw log tab of the result: the validator's log text in a read-only monospaced area.
 */
public class RawLogPanel extends JPanel {

    /**
     * 10 rows and 80 columns only set the preferred size; the scroll pane takes over beyond it.
     */
    private final JTextArea logArea = new JTextArea(10, 80);

    public RawLogPanel() {
        super(new MigLayout("insets 8 8 8 8, fill", "[grow]", "[grow]"));
        logArea.setEditable(false);
        // A monospaced font keeps column-aligned log lines aligned.
        logArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add(new JScrollPane(logArea), "cell 0 0, grow");
    }

    public void setLog(String log) {
        logArea.setText(log);
        // Shows the start of the log rather than its end.
        logArea.setCaretPosition(0);
    }

    public void clear() {
        logArea.setText("");
    }
}
