/*
 * Shows the outcome of one validation run as label/value rows, one per line of a MigLayout grid.
 * The constructor builds eight rows through addRow, which also keeps each value label in
 * valueLabels so that clear can blank them all at once. setRunning clears every row and shows only
 * the running status. setResult fills the rows from the run's metadata map, its start and end
 * instants, and a count of its messages for each severity.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.core.Severity;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunResult;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Overview tab of the result: files, result and duration of the run, its start and end time, and
 * the number of errors, warnings and infos among its messages.
 */
public class OverviewPanel extends JPanel {

    /**
     * Uses a 24-hour clock with no zone shown; the zone comes from formatTime.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Holds the value labels in row order, filled by addRow; clear walks this list, so any row
     * built without addRow would keep its old text.
     */
    private final List<JLabel> valueLabels = new ArrayList<>();
    private final JLabel filesValue;
    private final JLabel resultValue;
    private final JLabel durationValue;
    private final JLabel startedValue;
    private final JLabel finishedValue;
    private final JLabel errorsValue;
    private final JLabel warningsValue;
    private final JLabel infosValue;

    /**
     * Row indexes 0 to 7 match the eight row constraints of the layout. The severity labels get
     * their colon appended here, while the other five texts are used as the bundle gives them.
     */
    public OverviewPanel() {
        super(new MigLayout("insets 8 8 8 8, fillx", "[][grow]", "[][][][][][][][]"));
        filesValue = addRow(UiText.get("overview.files"), 0);
        resultValue = addRow(UiText.get("overview.result"), 1);
        durationValue = addRow(UiText.get("overview.duration"), 2);
        startedValue = addRow(UiText.get("overview.started"), 3);
        finishedValue = addRow(UiText.get("overview.finished"), 4);
        errorsValue = addRow(UiText.get("severity.error") + ":", 5);
        warningsValue = addRow(UiText.get("severity.warning") + ":", 6);
        infosValue = addRow(UiText.get("severity.info") + ":", 7);
    }

    /**
     * Puts the caption in column 0 and an empty value label in the growing column 1 of the given
     * row, then returns the value label for the caller to keep in a field.
     */
    private JLabel addRow(String label, int row) {
        add(new JLabel(label), "cell 0 " + row);
        JLabel value = new JLabel();
        // wmin 0 lets a long file list be cut instead of widening the panel.
        add(value, "cell 1 " + row + ", growx, wmin 0");
        valueLabels.add(value);
        return value;
    }

    /**
     * Clears first, so no numbers from an earlier run stay beside the running status.
     */
    public void setRunning() {
        clear();
        resultValue.setText(UiText.get("status.running"));
    }

    /**
     * Missing metadata keys give null, which a JLabel shows as empty text. The file list is also
     * set as the tooltip, because the label may be cut at the panel's width.
     */
    public void setResult(ValidationRunResult result) {
        filesValue.setText(result.runMetadata().get("files"));
        filesValue.setToolTipText(result.runMetadata().get("files"));
        resultValue.setText(result.runMetadata().get("result"));
        durationValue.setText(result.runMetadata().get("duration"));
        startedValue.setText(formatTime(result.startedAt()));
        finishedValue.setText(formatTime(result.finishedAt()));
        errorsValue.setText(String.valueOf(count(result, Severity.ERROR)));
        warningsValue.setText(String.valueOf(count(result, Severity.WARNING)));
        infosValue.setText(String.valueOf(count(result, Severity.INFO)));
    }

    /**
     * The tooltip is removed separately, because blanking the text alone would leave the old file
     * list in the tooltip.
     */
    public void clear() {
        for (JLabel value : valueLabels) {
            value.setText("");
        }
        filesValue.setToolTipText(null);
    }

    /**
     * Walks every message once for each severity, so setResult makes three passes. For example,
     * messages ERROR, INFO and INFO give 1, 0 and 2.
     */
    private static long count(ValidationRunResult result, Severity severity) {
        return result.messages().stream().filter(m -> m.severity() == severity).count();
    }

    /**
     * Converts the instant to the machine's default zone before formatting. The same instant
     * therefore prints a different wall-clock time on machines set to different zones.
     */
    private static String formatTime(Instant instant) {
        return instant.atZone(ZoneId.systemDefault()).format(TIME_FORMAT);
    }
}
