/*
 * Shows the outcome of a validation run as a coloured status banner above either an empty-state
 * label or a tabbed detail view with Overview, Messages and Raw log tabs. setRunning, setResult
 * and setError may be called from any thread, because each wraps its Swing work in invokeLater.
 * Each one sets the banner text and colours, decides which of the empty panel and the tab pane is
 * visible, and then refits the enclosing split pane. setResult fills the tabs in a second queued
 * task. That task is guarded by pendingResult, so a state change that arrives before it runs
 * discards the stale fill. The log path given to setLogFilePath is read only when that fill task
 * runs.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.core.Severity;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunResult;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ResultPanel extends JPanel
{
    private final JPanel bannerPanel;
    private final JLabel statusLabel;
    private final JButton detailsToggleButton;
    private final JTabbedPane tabbedPane;
    private final OverviewPanel overviewPanel;
    private final MessagesTablePanel messagesPanel;
    private final RawLogPanel rawLogPanel;
    private final JPanel emptyPanel;

    /**
     * This is the show/hide details toggle, which only matters for successful results and is reset
     * to false by setRunning.
     */
    private boolean userRequestedDetails = false;
    /**
     * This is read inside the deferred fill task of setResult, so the value set by then is the one
     * used.
     */
    private String lastLogFilePath = "";
    // The result whose tabs are still to be filled; setRunning and setError clear it.
    private ValidationRunResult pendingResult;

    private static final Color COLOR_SUCCESS_FG = new Color(0x1B5E20);
    private static final Color COLOR_SUCCESS_BG = new Color(0xE8F5E9);
    private static final Color COLOR_ERROR_FG = new Color(0xB71C1C);
    private static final Color COLOR_ERROR_BG = new Color(0xFFEBEE);
    private static final Color COLOR_EMPTY_FG = new Color(0x757575);
    private static final Color COLOR_EMPTY_BG = new Color(0xFAFAFA);

    public ResultPanel()
    {
        // With hidemode 3, invisible components take no space, which lets emptyPanel and
        // tabbedPane share cell 0 1 so that only the visible one is laid out.
        super(new MigLayout("insets 0, fill, wrap, hidemode 3", "[grow]", "[][]"));
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)));

        // Colored banner with status + optional expandable details
        bannerPanel = new JPanel(new BorderLayout());
        // The banner stays hidden until the first setRunning, setResult or setError.
        bannerPanel.setVisible(false);

        statusLabel = new JLabel();
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 13f));
        statusLabel.setOpaque(true);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(12, 14, 12, 14));
        bannerPanel.add(statusLabel, BorderLayout.CENTER);

        detailsToggleButton = new JButton(UiText.get("button.showDetails"));
        detailsToggleButton.setFocusable(false);
        detailsToggleButton.setVisible(false);
        detailsToggleButton.addActionListener(e -> toggleDetails());
        JPanel detailBtnPanel = new JPanel(new BorderLayout());
        detailBtnPanel.setOpaque(false);
        detailBtnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
        detailBtnPanel.add(detailsToggleButton, BorderLayout.EAST);
        bannerPanel.add(detailBtnPanel, BorderLayout.EAST);

        add(bannerPanel, "cell 0 0, growx, aligny top, wrap");

        // Empty state
        emptyPanel = new JPanel(new MigLayout("fill", "[grow]", "[top]"));
        JLabel emptyLabel = new JLabel(UiText.get("result.emptyState"));
        emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        emptyLabel.setForeground(COLOR_EMPTY_FG);
        emptyPanel.add(emptyLabel, "cell 0 0");
        add(emptyPanel, "cell 0 1, grow, aligny top");

        // Tabbed pane for details (hidden by default)
        tabbedPane = new JTabbedPane();
        tabbedPane.setVisible(false);
        overviewPanel = new OverviewPanel();
        messagesPanel = new MessagesTablePanel();
        rawLogPanel = new RawLogPanel();
        tabbedPane.addTab(UiText.get("tab.overview"), overviewPanel);
        tabbedPane.addTab(UiText.get("tab.messages"), messagesPanel);
        tabbedPane.addTab(UiText.get("tab.rawlog"), rawLogPanel);

        // This shares cell 0 1 with emptyPanel, and each state method makes at most one of the two
        // visible.
        add(tabbedPane, "cell 0 1, grow, aligny top");
    }

    private void toggleDetails()
    {
        // This is reachable only while the toggle button is visible, which is after a successful
        // result.
        userRequestedDetails = !userRequestedDetails;
        detailsToggleButton.setText(userRequestedDetails ? UiText.get("button.hideDetails") : UiText.get("button.showDetails"));
        tabbedPane.setVisible(userRequestedDetails);
        if (userRequestedDetails)
            tabbedPane.setSelectedComponent(overviewPanel);
        revalidate();
        repaint();
        fitSplitPaneToContent();
    }

    public void setRunning()
    {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setText("⏳ " + UiText.get("status.running"));
            statusLabel.setForeground(UIManager.getColor("Label.foreground"));
            statusLabel.setBackground(UIManager.getColor("Panel.background"));
            bannerPanel.setVisible(true);
            emptyPanel.setVisible(false);
            tabbedPane.setVisible(false);
            detailsToggleButton.setVisible(false);
            userRequestedDetails = false;
            // Dropping the pending result cancels any tab fill still queued by an earlier
            // setResult.
            pendingResult = null;

            overviewPanel.setRunning();
            messagesPanel.clear();
            rawLogPanel.clear();
            resetTabTitles();
            tabbedPane.setSelectedIndex(0);

            revalidate();
            repaint();
            fitSplitPaneToContent();
        });
    }

    public void setLogFilePath(String path)
    {
        this.lastLogFilePath = path != null ? path : "";
    }

    public void setResult(ValidationRunResult result)
    {
        SwingUtilities.invokeLater(() -> {
            // The finish time is shown in the system time zone.
            String timestamp = result.finishedAt().atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

            // These are three separate passes over the messages, and total is their sum rather
            // than messages().size().
            long errors = result.messages().stream().filter(m -> m.severity() == Severity.ERROR).count();
            long warnings = result.messages().stream().filter(m -> m.severity() == Severity.WARNING).count();
            long infos = result.messages().stream().filter(m -> m.severity() == Severity.INFO).count();
            long total = errors + warnings + infos;

            emptyPanel.setVisible(false);
            bannerPanel.setVisible(true);

            // There are three cases. A successful run shows a green banner, and the tabs appear
            // only if the user asked for details. A failed run with ERROR messages opens the
            // Messages tab. A failed run without any ERROR messages opens the raw log, since there
            // are no structured errors to list.
            if (result.ok())
            {
                statusLabel.setText(formatSuccessBanner(errors, warnings, infos, formatDuration(result.duration().toMillis()), timestamp));
                statusLabel.setForeground(COLOR_SUCCESS_FG);
                statusLabel.setBackground(COLOR_SUCCESS_BG);
                tabbedPane.setVisible(userRequestedDetails);
                detailsToggleButton.setVisible(true);
                detailsToggleButton.setText(userRequestedDetails ? UiText.get("button.hideDetails") : UiText.get("button.showDetails"));
                if (userRequestedDetails)
                    tabbedPane.setSelectedComponent(overviewPanel);
            }
            else if (errors > 0)
            {
                statusLabel.setText(formatErrorBanner(errors, warnings, infos, formatDuration(result.duration().toMillis()), timestamp));
                statusLabel.setForeground(COLOR_ERROR_FG);
                statusLabel.setBackground(COLOR_ERROR_BG);
                tabbedPane.setVisible(true);
                detailsToggleButton.setVisible(false);
                tabbedPane.setSelectedComponent(messagesPanel);
            }
            else
            {
                statusLabel.setText("✗ " + UiText.get("status.failed") + "   " + UiText.get("result.noStructuredErrors") + "   • " + formatDuration(result.duration().toMillis()) + "   • " + timestamp);
                statusLabel.setForeground(COLOR_ERROR_FG);
                statusLabel.setBackground(COLOR_ERROR_BG);
                tabbedPane.setVisible(true);
                detailsToggleButton.setVisible(false);
                tabbedPane.setSelectedComponent(rawLogPanel);
            }

            // This second invokeLater queues the filling of the tabs behind the current task. The
            // banner and visibility changes are laid out first, and the tables are filled in a
            // later event, unless a later state change has come in between.
            pendingResult = result;
            SwingUtilities.invokeLater(() -> {
                // This is an identity check: setRunning and setError set pendingResult to null,
                // and a newer setResult replaces it, so either one skips this older fill.
                if (pendingResult != result)
                    return;
                overviewPanel.setResult(result);
                messagesPanel.setMessages(result.messages());
                messagesPanel.setLogFilePath(lastLogFilePath);
                rawLogPanel.setLog(result.rawLog());
                // For example, 2 errors, 1 warning and 0 infos give a Messages tab title ending in
                // " (3)".
                updateTabTitles(total);
            });

            revalidate();
            repaint();
            fitSplitPaneToContent();
        });
    }

    public void setError(String message)
    {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setText("⚠ Fehler: " + message);
            statusLabel.setForeground(Color.WHITE);
            statusLabel.setBackground(COLOR_ERROR_FG);
            emptyPanel.setVisible(false);
            bannerPanel.setVisible(true);
            tabbedPane.setVisible(true);
            detailsToggleButton.setVisible(false);
            tabbedPane.setSelectedComponent(rawLogPanel);
            // Clearing pendingResult here stops a queued fill from putting an earlier result back
            // into the tabs that are cleared below.
            pendingResult = null;

            overviewPanel.clear();
            messagesPanel.clear();
            rawLogPanel.clear();
            resetTabTitles();

            revalidate();
            repaint();
            fitSplitPaneToContent();
        });
    }

    /**
     * Moves the divider of the enclosing split pane so that the banner and, when shown, the tabs
     * get their preferred height; otherwise a change of visibility here stays hidden below it.
     */
    private void fitSplitPaneToContent()
    {
        // Outside a split pane the ancestor is null, and nothing is resized.
        JSplitPane splitPane = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, this);
        if (splitPane != null)
            splitPane.resetToPreferredSizes();
    }

    /**
     * Counts of zero are left out; for example, 0 errors, 2 warnings and 0 infos with "850 ms"
     * give "✓ <success>   2 <warning>   • 850 ms   • <time>".
     */
    private String formatSuccessBanner(long errors, long warnings, long infos, String duration, String timestamp)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("✓ ").append(UiText.get("status.success"));
        if (errors > 0) sb.append("   ").append(errors).append(" ").append(UiText.get("severity.error"));
        if (warnings > 0) sb.append("   ").append(warnings).append(" ").append(UiText.get("severity.warning"));
        if (infos > 0) sb.append("   ").append(infos).append(" ").append(UiText.get("severity.info"));
        sb.append("   • ").append(duration);
        sb.append("   • ").append(timestamp);
        return sb.toString();
    }

    /**
     * This is built like the success banner except for the mark and status text; setResult calls
     * it only when errors > 0, so the error count is always present.
     */
    private String formatErrorBanner(long errors, long warnings, long infos, String duration, String timestamp)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("✗ ").append(UiText.get("status.failed"));
        if (errors > 0) sb.append("   ").append(errors).append(" ").append(UiText.get("severity.error"));
        if (warnings > 0) sb.append("   ").append(warnings).append(" ").append(UiText.get("severity.warning"));
        if (infos > 0) sb.append("   ").append(infos).append(" ").append(UiText.get("severity.info"));
        sb.append("   • ").append(duration);
        sb.append("   • ").append(timestamp);
        return sb.toString();
    }

    /**
     * Indices 0 to 2 follow the addTab order in the constructor, and only the Messages tab carries
     * a count.
     */
    private void updateTabTitles(long messageCount)
    {
        tabbedPane.setTitleAt(0, UiText.get("tab.overview"));
        tabbedPane.setTitleAt(1, UiText.get("tab.messages") + " (" + messageCount + ")");
        tabbedPane.setTitleAt(2, UiText.get("tab.rawlog"));
    }

    private void resetTabTitles()
    {
        tabbedPane.setTitleAt(0, UiText.get("tab.overview"));
        tabbedPane.setTitleAt(1, UiText.get("tab.messages"));
        tabbedPane.setTitleAt(2, UiText.get("tab.rawlog"));
    }

    private String formatDuration(long millis)
    {
        // For example, 999 becomes "999 ms" and 1234 becomes "1.2 s". String.format uses the
        // default locale, so the decimal separator can differ.
        if (millis < 1000) return millis + " ms";
        return String.format("%.1f s", millis / 1000.0);
    }
}
