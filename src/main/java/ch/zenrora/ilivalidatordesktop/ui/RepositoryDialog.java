/*
 * A modal dialog for editing an ordered list of model repository entries, which are local
 * directories or typed URLs, together with a proxy host and port. The constructor lays out the
 * controls and fills them from AppPreferences. The Add, Add URL, Remove, Up, Down and Defaults
 * buttons change only the in-memory list model. OK sets the saved flag and disposes the dialog,
 * while Cancel or closing the window leaves it false. The caller then checks isSaved and reads
 * getRepositories, getProxyHost and getProxyPort. Apart from the last browsed directory, nothing
 * here writes back to AppPreferences.
 */
package ch.zenrora.ilivalidatordesktop.ui;

import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class RepositoryDialog extends JDialog
{
    /**
     * Backs repoList, and its order is the order that getRepositories returns.
     */
    private final DefaultListModel<String> listModel = new DefaultListModel<>();
    private JList<String> repoList;
    /**
     * Only the OK button sets this, so Cancel or the window close button leave it false.
     */
    private boolean saved = false;
    private final JTextField proxyHostField = new JTextField(20);
    private final JTextField proxyPortField = new JTextField(6);

    public RepositoryDialog(Frame owner)
    {
        // The dialog is modal, so setVisible(true) blocks the caller until dispose(), after which
        // the caller reads the results from this object.
        super(owner, UiText.get("dialog.repositories.title"), true);
        initialize();
    }

    private void initialize()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(560, 460);
        setMinimumSize(new Dimension(480, 380));
        setLocationRelativeTo(getOwner());

        // The rows are, in order: info text, the list (the only row that grows), hint, proxy
        // settings and the OK/Cancel bar.
        JPanel panel = new JPanel(new MigLayout("insets 16 16 16 16, fill, wrap", "[grow][]", "[][grow][][][]"));

        JLabel info = new JLabel(UiText.get("dialog.repositories.info"));
        info.setFont(info.getFont().deriveFont(Font.ITALIC));
        panel.add(info, "cell 0 0, span 2, wrap");

        repoList = new JList<>(listModel);
        // With single selection, moveUp and moveDown can rely on getSelectedIndex naming the one
        // selected row.
        repoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        repoList.setVisibleRowCount(6);
        JScrollPane scroll = new JScrollPane(repoList);
        panel.add(scroll, "cell 0 1, grow");

        JPanel buttonPanel = new JPanel(new MigLayout("wrap", "[fill]", "[][][][][][]"));

        JButton addButton = new JButton(UiText.get("button.add"));
        addButton.addActionListener(e -> addRepository());
        buttonPanel.add(addButton, "cell 0 0");

        JButton addUrlButton = new JButton(UiText.get("button.addUrl"));
        addUrlButton.addActionListener(e -> addUrl());
        buttonPanel.add(addUrlButton, "cell 0 1");

        JButton removeButton = new JButton(UiText.get("button.remove"));
        removeButton.addActionListener(e -> removeSelected());
        buttonPanel.add(removeButton, "cell 0 2");

        JButton upButton = new JButton(UiText.get("button.up"));
        upButton.addActionListener(e -> moveUp());
        buttonPanel.add(upButton, "cell 0 3");

        JButton downButton = new JButton(UiText.get("button.down"));
        downButton.addActionListener(e -> moveDown());
        buttonPanel.add(downButton, "cell 0 4");

        JButton defaultsButton = new JButton(UiText.get("button.defaults"));
        defaultsButton.addActionListener(e -> loadDefaults());
        buttonPanel.add(defaultsButton, "cell 0 5");

        panel.add(buttonPanel, "cell 1 1, aligny top");

        JLabel hint = new JLabel(UiText.get("dialog.repositories.hint"));
        hint.setFont(hint.getFont().deriveFont(Font.ITALIC, 11f));
        panel.add(hint, "cell 0 2, span 2, wrap");

        // Proxy settings
        JPanel proxyPanel = new JPanel(new MigLayout("insets 8 0 0 0, fillx, wrap", "[][grow][][grow]", "[]"));
        proxyPanel.setBorder(BorderFactory.createTitledBorder(UiText.get("settings.proxy")));
        proxyPanel.add(new JLabel(UiText.get("settings.proxyHost")), "cell 0 0");
        proxyPanel.add(proxyHostField, "cell 1 0, growx");
        proxyPanel.add(new JLabel(UiText.get("settings.proxyPort")), "cell 2 0");
        proxyPanel.add(proxyPortField, "cell 3 0");
        panel.add(proxyPanel, "cell 0 3, span 2, growx");

        JPanel bottom = new JPanel(new MigLayout("insets 8 0 0 0, fillx", "[grow][][]", "[]"));
        // This empty filler takes the growing column and pushes OK and Cancel to the right edge.
        bottom.add(new JPanel(), "cell 0 0");

        JButton okButton = new JButton(UiText.get("button.ok"));
        okButton.addActionListener(e -> {
            saved = true;
            dispose();
        });
        bottom.add(okButton, "cell 1 0");

        JButton cancelButton = new JButton(UiText.get("button.cancel"));
        cancelButton.addActionListener(e -> dispose());
        bottom.add(cancelButton, "cell 2 0");

        panel.add(bottom, "cell 0 4, span 2, growx");

        setContentPane(panel);
        // This runs last, after the proxy fields and list exist, so loading can fill them.
        loadFromPreferences();
    }

    private void loadFromPreferences()
    {
        listModel.clear();
        for (String repo : AppPreferences.getRepositories())
        {
            // Blank stored entries are dropped, so they are neither shown nor returned again on
            // OK.
            if (!repo.isBlank())
                listModel.addElement(repo);
        }
        proxyHostField.setText(AppPreferences.getProxyHost());
        proxyPortField.setText(AppPreferences.getProxyPort());
    }

    private void loadDefaults()
    {
        // This replaces the whole list with three fixed entries and leaves the proxy fields alone.
        listModel.clear();
        for (String repo : Arrays.asList("%ITF_DIR", "http://models.zenrora.ch/", "%JAR_DIR/ilimodels"))
            listModel.addElement(repo);
    }

    private void addRepository()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String lastDir = AppPreferences.getLastDirectory();
        // With no remembered directory, the chooser keeps its default start location.
        if (!lastDir.isBlank()) chooser.setCurrentDirectory(new File(lastDir));

        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File dir = chooser.getSelectedFile();
            listModel.addElement(dir.getAbsolutePath());
            // This remembers the parent of the chosen directory so the next browse starts beside
            // it. The same path can be added more than once.
            AppPreferences.saveLastDirectory(dir.getParent());
        }
    }

    private void addUrl()
    {
        String url = JOptionPane.showInputDialog(this,
            UiText.get("dialog.repositories.urlPrompt"),
            "http://");
        if (url != null && !url.isBlank())
            listModel.addElement(url.trim());
    }

    private void removeSelected()
    {
        int[] selected = repoList.getSelectedIndices();
        // Removing from the highest index down keeps the lower indices valid; for selected {1, 3},
        // row 3 goes first and then row 1.
        for (int i = selected.length - 1; i >= 0; i--)
            listModel.remove(selected[i]);
    }

    private void moveUp()
    {
        int index = repoList.getSelectedIndex();
        // An index of -1 (nothing selected) or 0 (already at the top) does nothing.
        if (index > 0)
        {
            // For [a, b, c] with index 2, removing gives [a, b] and inserting at 1 gives [a, c,
            // b]. Reselecting keeps repeated clicks moving the same entry.
            String item = listModel.remove(index);
            listModel.insertElementAt(item, index - 1);
            repoList.setSelectedIndex(index - 1);
        }
    }

    private void moveDown()
    {
        int index = repoList.getSelectedIndex();
        // Nothing selected, or the last row selected, does nothing. For [a, b, c] with index 0,
        // the result is [b, a, c].
        if (index >= 0 && index < listModel.size() - 1)
        {
            String item = listModel.remove(index);
            listModel.insertElementAt(item, index + 1);
            repoList.setSelectedIndex(index + 1);
        }
    }

    public boolean isSaved() { return saved; }

    /**
     * Returns a new list in display order, so changes to it do not touch the dialog.
     */
    public List<String> getRepositories()
    {
        List<String> repos = new ArrayList<>();
        for (int i = 0; i < listModel.size(); i++)
            repos.add(listModel.get(i));
        return repos;
    }

    /**
     * Both values are returned as trimmed text without parsing, so either may be empty.
     */
    public String getProxyHost() { return proxyHostField.getText().trim(); }
    public String getProxyPort() { return proxyPortField.getText().trim(); }
}
