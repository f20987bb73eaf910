/*
 * Files arrive either by dragging onto the drop zone or from a multi-select file chooser, and both
 * routes pass absolute path strings to addFiles. addFiles appends only paths not yet listed, then
 * calls updateEmptyState and fireFilesChanged. updateEmptyState switches between the list card and
 * the empty-hint card and enables Remove only when something is listed. fireFilesChanged hands the
 * listener a fresh copy from getFiles. Removing selected entries goes through the same two calls,
 * so the listener hears about every add and remove, even ones that changed nothing. A custom
 * renderer shows each entry as its file name, with the full path as tooltip.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for picking ZENRORA transfer files, either by drag and drop or with a file chooser. It
 * keeps a list of absolute paths with no duplicates and reports the full list to a listener after
 * every change.
 */
public class TransferFilesPanel extends JPanel {

    /**
     * Card names used both when the cards are added and in updateEmptyState; they must match for
     * show to find a card.
     */
    private static final String CARD_FILES = "files";
    private static final String CARD_EMPTY = "empty";

    private final DefaultListModel<SelectedFile> fileListModel = new DefaultListModel<>();
    private JList<SelectedFile> fileList;
    /**
     * Holds a single listener; a later setOnFilesChanged replaces it, and null turns notification
     * off.
     */
    private Consumer<List<String>> onFilesChanged;
    private JScrollPane listScroll;
    private JLabel emptyLabel;
    private JButton removeButton;
    private JPanel fileContentPanel;
    private CardLayout fileContentLayout;

    /**
     * Lower-case extensions without the dot, matched by isAllowedFile after it lowercases the
     * file's extension.
     */
    private static final Set<String> ALLOWED_EXTENSIONS = Set.of("itf", "xml", "xtf");

    public TransferFilesPanel() {
        super(new MigLayout("insets 8 8 8 8, fillx, wrap", "[grow,fill]", "[][][]"));
        initialize();
    }

    private void initialize() {
        JLabel title = new JLabel(UiText.get("transfer.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        add(title, "cell 0 0, growx");

        JPanel dropZone = new JPanel(new MigLayout("fill, insets 0", "[center]", "[][]"));
        dropZone.setBorder(BorderFactory.createDashedBorder(
                UIManager.getColor("Component.borderColor"), 2f, 8f, 4f, true));
        dropZone.setBackground(UIManager.getColor("Panel.background"));
        dropZone.setOpaque(true);

        JLabel dropLabel = new JLabel(UiText.get("transfer.drop"));
        dropLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dropLabel.setForeground(UIManager.getColor("Label.disabledForeground"));

        JButton chooseButton = new JButton(UiText.get("transfer.choose"));
        chooseButton.addActionListener(e -> chooseFiles());

        dropZone.add(dropLabel, "cell 0 0, wrap");
        dropZone.add(chooseButton, "cell 0 1");

        // Kept so dragExit and drop can restore the dashed border after highlighting; the accent
        // falls back to blue when the look and feel defines no focus color.
        Border originalDropBorder = dropZone.getBorder();
        Color accentColor = UIManager.getColor("Component.focusColor");
        Border highlightBorder = BorderFactory.createDashedBorder(
                accentColor != null ? accentColor : Color.BLUE, 2f, 8f, 4f, true);

        new DropTarget(dropZone, new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent dtde) {
                // Only file-list drags are accepted and highlighted; any other drag is rejected
                // and the border is left as it is.
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrag(DnDConstants.ACTION_COPY);
                    dropZone.setBorder(highlightBorder);
                } else {
                    dtde.rejectDrag();
                }
            }

            @Override
            public void dragExit(DropTargetEvent dte) {
                dropZone.setBorder(originalDropBorder);
            }

            @Override
            public void drop(DropTargetDropEvent dtde) {
                // The border is restored before handling, so it resets even when the drop fails.
                dropZone.setBorder(originalDropBorder);
                handleDrop(dtde);
            }
        });

        // h 96! fixes the zone's height regardless of its content.
        add(dropZone, "cell 0 1, growx, pushx, h 96!");

        fileList = new JList<>(fileListModel);
        fileList.setVisibleRowCount(3);
        fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileList.setCellRenderer(new FileListRenderer());

        listScroll = new JScrollPane(fileList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Wrapped in HTML so the hint shows in italics.
        emptyLabel = new JLabel("<html><i>" + UiText.get("transfer.empty") + "</i></html>");
        emptyLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
        emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel emptyPanel = new JPanel(new BorderLayout());
        emptyPanel.setOpaque(false);
        emptyPanel.add(emptyLabel, BorderLayout.CENTER);

        // Both views share one spot, and updateEmptyState picks which card is visible.
        fileContentLayout = new CardLayout();
        fileContentPanel = new JPanel(fileContentLayout);
        fileContentPanel.add(listScroll, CARD_FILES);
        fileContentPanel.add(emptyPanel, CARD_EMPTY);

        removeButton = new JButton(UiText.get("transfer.remove"));
        removeButton.addActionListener(e -> removeSelectedFiles());

        JPanel fileRow = new JPanel(new MigLayout("insets 0, fillx", "[grow,fill][pref!]", "[grow]"));
        fileRow.setOpaque(false);
        // Fixed 92-pixel height. wmin 0 lets the list shrink below its preferred width, and with
        // no horizontal scroll bar long names are clipped instead of widening the panel.
        fileRow.add(fileContentPanel, "cell 0 0, growx, pushx, wmin 0, h 92!");
        fileRow.add(removeButton, "cell 1 0, aligny top");
        add(fileRow, "cell 0 2, growx, pushx");

        // Sets the initial empty card and disables the Remove button.
        updateEmptyState();
    }

    private void updateEmptyState() {
        boolean empty = fileListModel.isEmpty();
        // Guards against calls made before initialize has created these components.
        if (fileContentLayout != null && fileContentPanel != null) {
            fileContentLayout.show(fileContentPanel, empty ? CARD_EMPTY : CARD_FILES);
        }
        if (removeButton != null) {
            removeButton.setEnabled(!empty);
        }
        revalidate();
        repaint();
    }

    private void handleDrop(DropTargetDropEvent dtde) {
        try {
            // acceptDrop has to come before getTransferData, and every branch below ends with
            // dropComplete so the drag source learns the outcome.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            List<String> paths = new ArrayList<>();
            for (File f : files) {
                // Disallowed files are skipped silently; if none remain, the drop is reported as
                // failed and the list stays unchanged.
                if (isAllowedFile(f)) {
                    paths.add(f.getAbsolutePath());
                }
            }
            if (!paths.isEmpty()) {
                addFiles(paths);
                dtde.dropComplete(true);
            } else {
                dtde.dropComplete(false);
            }
        } catch (Exception ex) {
            // Any failure while reading the dropped data ends the drop as failed without touching
            // the list.
            dtde.dropComplete(false);
        }
    }

    private static boolean isAllowedFile(File f) {
        if (f == null || f.isDirectory()) return false;
        String name = f.getName();
        int idx = name.lastIndexOf('.');
        // A name with no dot, or one ending in a dot, has no extension: "data" and "data." fail,
        // while "Plan.XTF" yields "xtf" and passes.
        if (idx < 0 || idx == name.length() - 1) return false;
        String ext = name.substring(idx + 1).toLowerCase();
        return ALLOWED_EXTENSIONS.contains(ext);
    }

    private void chooseFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter(
                "ZENRORA Transferdateien (*.xtf, *.itf, *.xml)", "xtf", "itf", "xml"));
        // Hiding the all-files option leaves only the transfer-file filter; selections are added
        // as the chooser returns them, without the isAllowedFile check used for drops.
        chooser.setAcceptAllFileFilterUsed(false);
        int result = chooser.showOpenDialog(this);
        // Cancel or an error adds nothing and fires no change.
        if (result == JFileChooser.APPROVE_OPTION) {
            List<String> paths = new ArrayList<>();
            for (File f : chooser.getSelectedFiles()) {
                paths.add(f.getAbsolutePath());
            }
            addFiles(paths);
        }
    }

    public void addFiles(List<String> paths) {
        for (String p : paths) {
            // Duplicates are judged by exact string equality, both against the list and within
            // this batch, since each added path is seen by the next containsPath call.
            if (!containsPath(p)) {
                fileListModel.addElement(new SelectedFile(p));
            }
        }
        // Runs even when every path was a duplicate or the input list was empty, so the listener
        // is still called.
        updateEmptyState();
        fireFilesChanged();
    }

    /**
     * Linear scan of the model, so adding n paths to m listed ones costs about n times m
     * comparisons.
     */
    private boolean containsPath(String p) {
        for (int i = 0; i < fileListModel.size(); i++) {
            if (fileListModel.get(i).path().equals(p)) {
                return true;
            }
        }
        return false;
    }

    private void removeSelectedFiles() {
        int[] selected = fileList.getSelectedIndices();
        // getSelectedIndices is ascending, so removing from the last index keeps the earlier
        // indices valid. For [1, 3], removing 1 first would shift the entry at 3 down to 2.
        for (int i = selected.length - 1; i >= 0; i--) {
            fileListModel.remove(selected[i]);
        }
        updateEmptyState();
        fireFilesChanged();
    }

    /**
     * Returns a new list in display order, so neither callers nor the listener can change the
     * model through it.
     */
    public List<String> getFiles() {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < fileListModel.size(); i++) {
            files.add(fileListModel.get(i).path());
        }
        return files;
    }

    public void setOnFilesChanged(Consumer<List<String>> callback) {
        this.onFilesChanged = callback;
    }

    private void fireFilesChanged() {
        if (onFilesChanged != null) {
            onFilesChanged.accept(getFiles());
        }
    }

    /**
     * Holds one path that never changes; it has no toString of its own, so FileListRenderer sets
     * the shown text.
     */
    private static class SelectedFile {
        private final String path;

        SelectedFile(String path) {
            this.path = path;
        }

        String path() {
            return path;
        }

        String fileName() {
            return new File(path).getName();
        }

        /**
         * Paths of up to 80 characters, or with no parent, are returned whole. Longer ones keep
         * only the last parent folder after an ellipsis, so /home/u/projects/data/f.xtf would
         * become …/data/f.xtf if it were over 80 characters. A parent whose only separator sits at
         * position 0 stays whole.
         */
        String shortenedPath() {
            File f = new File(path);
            String parent = f.getParent();
            if (parent == null) return path;
            if (path.length() <= 80) return path;
            int idx = parent.lastIndexOf(File.separator);
            String shortParent = parent;
            if (idx > 0) {
                shortParent = "…" + File.separator + parent.substring(idx + 1);
            }
            return shortParent + File.separator + fileName();
        }
    }

    private static class FileListRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                       boolean isSelected, boolean cellHasFocus) {
            // The super call supplies the selection colors and focus border; only the text and
            // tooltip are replaced afterward.
            JLabel label = (JLabel) super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
            // Values of any other type keep the default text.
            if (value instanceof SelectedFile sf) {
                label.setText(sf.fileName());
                label.setToolTipText(sf.path());
            }
            return label;
        }
    }
}
