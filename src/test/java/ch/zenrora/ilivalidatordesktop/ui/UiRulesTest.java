package ch.zenrora.ilivalidatordesktop.ui;

import static ch.zenrora.ilivalidatordesktop.Gui.button;
import static ch.zenrora.ilivalidatordesktop.Gui.click;
import static ch.zenrora.ilivalidatordesktop.Gui.eventually;
import static ch.zenrora.ilivalidatordesktop.Gui.find;
import static ch.zenrora.ilivalidatordesktop.Gui.onEdt;
import static ch.zenrora.ilivalidatordesktop.Gui.openOptions;
import static ch.zenrora.ilivalidatordesktop.Gui.summary;
import static ch.zenrora.ilivalidatordesktop.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.zenrora.ilivalidatordesktop.Gui;
import ch.zenrora.ilivalidatordesktop.core.Severity;
import ch.zenrora.ilivalidatordesktop.core.ValidationMessage;
import ch.zenrora.ilivalidatordesktop.core.ValidationOptions;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunResult;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UiRulesTest {

    @TempDir
    Path dir;

    @BeforeEach
    void reset() throws Exception {
        Gui.resetState();
    }

    private static String t(String key) {
        return UiText.get(key);
    }

    @Test
    void transferPanelSkipsDuplicatesAndDropsOnlyTransferFiles() throws Exception {
        TransferFilesPanel panel = onEdt(TransferFilesPanel::new);
        onEdt(() -> {
            panel.addFiles(List.of("/d/a.xtf", "/d/a.xtf"));
            panel.addFiles(List.of("/d/a.xtf", "/d/b.xml"));
            return null;
        });
        assertEquals(List.of("/d/a.xtf", "/d/b.xml"), onEdt(panel::getFiles));

        File folder = Files.createDirectory(dir.resolve("folder.xtf")).toFile();
        List<File> dropped = List.of(new File("/d/c.ITF"), new File("/d/d.txt"), new File("/d/e."), folder);
        DropTarget target = find(panel, JPanel.class, p -> p.getDropTarget() != null).getDropTarget();
        DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public Transferable getTransferable() {
                return new Transferable() {
                    @Override
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                    }

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }

                    @Override
                    public Object getTransferData(DataFlavor flavor) {
                        return dropped;
                    }
                };
            }
        };
        onEdt(() -> {
            target.drop(drop);
            return null;
        });
        assertEquals(List.of("/d/a.xtf", "/d/b.xml", new File("/d/c.ITF").getAbsolutePath()), onEdt(panel::getFiles));
    }

    @Test
    void optionsDialogKeepsLogPathsOnlyWhileTickedAndParsesRuntimeParameters() throws Exception {
        ValidationOptions given = new ValidationOptions();
        given.textLogFile = "/d/run.log";
        given.xtfLogFile = "/d/run.xtf";
        ValidationOptionsDialog dialog = onEdt(() -> new ValidationOptionsDialog(null));
        onEdt(() -> {
            dialog.setOptions(given);
            find(dialog, JTextArea.class, a -> true).setText("a = 1;b=2\n=x\nnoValue\nk=a=b\r\n");
            return null;
        });
        click(button(dialog, JCheckBox.class, t("option.logfile")));
        click(button(dialog, JButton.class, t("button.ok")));

        ValidationOptions result = dialog.getOptions();
        assertEquals("", result.textLogFile);
        assertEquals("/d/run.xtf", result.xtfLogFile);
        assertEquals(Map.of("a", "1", "b", "2", "k", "a=b"), result.runtimeParameters);
    }

    @Test
    void optionsSummaryNamesUpToThreeOptionsAndCountsFromFour() throws Exception {
        MainFrame frame = Gui.openFrame();
        List<String> checks = List.of("option.verbose", "option.trace", "option.singlePass", "option.logtime");
        JDialog options = openOptions(frame);
        for (String check : checks) {
            click(button(options, JCheckBox.class, t(check)));
        }
        click(button(options, JButton.class, t("button.ok")));
        eventually("Optionen: 4 Abweichungen", () -> summary(frame));

        options = openOptions(frame);
        click(button(options, JCheckBox.class, t("option.logtime")));
        click(button(options, JButton.class, t("button.ok")));
        eventually("Optionen: singlePass, verbose, trace", () -> summary(frame));
    }

    @Test
    void resultPanelShowsRawLogForFailureWithoutErrorsAndRunErrors() throws Exception {
        ResultPanel panel = onEdt(ResultPanel::new);
        Instant now = Instant.now();
        List<ValidationMessage> messages = List.of(new ValidationMessage(Severity.WARNING, "w", "", "", ""));
        onEdt(() -> {
            panel.setResult(new ValidationRunResult(false, now, now, Duration.ofMillis(950), messages, "raw text",
                    Map.of("files", "f", "result", "FAILED", "duration", "1.0 s")));
            return null;
        });
        JTabbedPane tabs = find(panel, JTabbedPane.class, p -> true);
        waitFor(() -> tabs.getTitleAt(1).endsWith("(1)"));
        assertTrue(statusText(panel).startsWith("✗ " + t("status.failed") + "   " + t("result.noStructuredErrors")
                + "   • 950 ms"));
        assertInstanceOf(RawLogPanel.class, tabs.getSelectedComponent());
        assertEquals("raw text", find(tabs, JTextArea.class, a -> true).getText());

        onEdt(() -> {
            panel.setError("kaputt");
            return null;
        });
        waitFor(() -> tabs.getTitleAt(1).equals(t("tab.messages")));
        assertEquals("⚠ Fehler: kaputt", statusText(panel));
        assertEquals("", find(tabs, JTextArea.class, a -> true).getText());
    }

    private static String statusText(ResultPanel panel) throws Exception {
        return find(panel, JLabel.class, JLabel::isOpaque).getText();
    }
}
