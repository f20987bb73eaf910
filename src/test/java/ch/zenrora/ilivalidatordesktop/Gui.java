/*
 * Lets test threads drive Swing: onEdt runs each component access on the event dispatch thread and
 * brings back its value or exception. The find, button and menuItem helpers build on lookup, a
 * depth-first search by type and predicate. waitFor polls a condition on that thread until a
 * deadline, and dialog, optionPane, choose and eventually build on it to wait for windows and
 * values that appear later. resetState wipes the stored preferences, the profile folder and all
 * open windows so that each test starts from defaults. recordRuns swaps the frame's private facade
 * for one that keeps every request it runs.
 */
package ch.zenrora.ilivalidatordesktop;

import ch.zenrora.ilivalidatordesktop.config.AppPreferences;
import ch.zenrora.ilivalidatordesktop.core.IlivalidatorFacade;
import ch.zenrora.ilivalidatordesktop.core.ValidationRunRequest;
import ch.zenrora.ilivalidatordesktop.ui.MainFrame;
import ch.zenrora.ilivalidatordesktop.util.UiText;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Test helper: runs code on the event dispatch thread, finds components by type and text, waits
 * for dialogs, and resets the stored preferences and profiles.
 */
public final class Gui {
    private Gui() {}

    /**
     * Deletes everything under the profile folder in the user's home directory, including the
     * folder itself. It does nothing there when the folder does not exist.
     */
    public static void resetState() throws Exception {
        Preferences.userNodeForPackage(AppPreferences.class).clear();
        Path profiles = Path.of(System.getProperty("user.home"), ".ilivalidator-desktop", "profiles");
        if (Files.exists(profiles)) {
            try (Stream<Path> files = Files.walk(profiles)) {
                // Sorting in reverse order puts each file before the directory that holds it.
                // Files.delete fails on a directory that is not empty, so this order is needed.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        // Disposes the windows on the event dispatch thread, including dialogs left open by an
        // earlier test.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /**
     * Runs the task directly when already on the event dispatch thread, because invokeAndWait
     * throws an Error if called from that thread.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        // The lists carry the value and the exception out of the lambda, which cannot assign to
        // local variables. invokeAndWait returns only after the task has run. An Error such as
        // AssertionError is not caught here, so invokeAndWait throws it wrapped in an
        // InvocationTargetException.
        List<T> result = new ArrayList<>();
        List<Exception> error = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Exception e) {
                error.add(e);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    /** Clicks later, for buttons that open a modal dialog. */
    public static void clickLater(AbstractButton button) {
        // Returns before the click happens. A test thread can therefore go on to wait for the
        // modal dialog, which would otherwise block the thread that clicked until the dialog
        // closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Returns only after the button's action has finished on the event dispatch thread.
     */
    public static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /**
     * Throws an AssertionError naming the type and the root when nothing matches, where lookup
     * would return null.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) throws Exception {
        return onEdt(() -> {
            T found = lookup(root, type, test);
            if (found == null) {
                throw new AssertionError("no " + type.getSimpleName() + " found in " + root.getClass().getSimpleName());
            }
            return found;
        });
    }

    /** Searches without changing threads; null when nothing matches. */
    public static <T extends Component> T lookup(Component c, Class<T> type, Predicate<T> test) {
        // The component itself is tested before its children, so the first match in depth-first
        // component order wins.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        // The items of a JMenu sit in its popup menu, not among its own children, so
        // getMenuComponents is needed to reach them while the menu is closed. A component that is
        // not a container ends the search down that branch.
        Component[] children = c instanceof JMenu menu ? menu.getMenuComponents()
                : c instanceof Container container ? container.getComponents() : new Component[0];
        for (Component child : children) {
            T found = lookup(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches the text exactly. Because JMenu extends JMenuItem, menuItem can also return a menu
     * whose title has that text.
     */
    public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) throws Exception {
        return find(root, type, b -> text.equals(b.getText()));
    }

    public static JMenuItem menuItem(JFrame frame, String text) throws Exception {
        return button(frame.getJMenuBar(), JMenuItem.class, text);
    }

    /**
     * Checks the condition on the event dispatch thread before each sleep of 50 ms, so a condition
     * that is already true returns at once. It gives up with an AssertionError after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until actual gives expected, for values that a closed modal dialog's caller sets. */
    public static void eventually(Object expected, Callable<Object> actual) throws Exception {
        // An exception from actual counts as not yet equal. On timeout it compares once more
        // through assertEquals, so the failure shows both values instead of the bare timeout
        // message.
        try {
            waitFor(() -> {
                try {
                    return expected.equals(actual.call());
                } catch (Exception e) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, onEdt(actual));
        }
    }

    /** Waits for a showing dialog that satisfies the test. */
    public static JDialog dialog(Predicate<JDialog> test) throws Exception {
        // Takes the first showing dialog that matches, in the order Window.getWindows lists them.
        // The list is non-empty once waitFor returns, because the lambda adds an entry just before
        // it returns true.
        List<JDialog> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && test.test(d)) {
                    found.add(d);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    public static JDialog dialog(String title) throws Exception {
        return dialog(d -> title.equals(d.getTitle()));
    }

    /** Waits for an option pane showing the message, or a message that starts with it. */
    public static JOptionPane optionPane(String message) throws Exception {
        // The message goes through String.valueOf, so a message object that is not a String is
        // compared by its toString.
        JDialog d = dialog(w -> lookup(w, JOptionPane.class,
                p -> String.valueOf(p.getMessage()).startsWith(message)) != null);
        return find(d, JOptionPane.class, p -> true);
    }

    /** Clicks the option pane's OK button. */
    public static void confirm(JOptionPane pane) throws Exception {
        // Takes the OK text from the look and feel's defaults, so it matches whatever text the
        // option pane's button shows.
        click(button(pane, JButton.class, UIManager.getString("OptionPane.okButtonText")));
    }

    /** Waits for the file chooser dialog, selects the files in it and approves. */
    public static void choose(File... files) throws Exception {
        // Waits for any showing dialog that contains a file chooser; the title is not checked.
        JDialog d = dialog(w -> lookup(w, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = find(d, JFileChooser.class, c -> true);
        onEdt(() -> {
            // A single-selection chooser gets only files[0], so calling this with no files throws
            // ArrayIndexOutOfBoundsException. approveSelection then acts like the approve button
            // and closes the dialog.
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
            return null;
        });
    }

    /** Opens a main window as the start does, but closing disposes it instead of ending the JVM. */
    public static MainFrame openFrame() throws Exception {
        return onEdt(() -> {
            MainFrame frame = new MainFrame();
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
            return frame;
        });
    }

    public static JDialog openOptions(MainFrame frame) throws Exception {
        // Clicks later because the options dialog is modal, then waits for it by its title.
        clickLater(button(frame, JButton.class, UiText.get("button.showOptions")));
        return dialog(UiText.get("dialog.options.title"));
    }

    /** The options summary beside the Validate button. */
    public static String summary(MainFrame frame) {
        // Runs on the calling thread and throws NullPointerException when no label starts with the
        // prefix.
        return lookup(frame, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Optionen:")).getText();
    }

    /** Replaces the frame's facade with one that records each request before running it. */
    public static List<ValidationRunRequest> recordRuns(MainFrame frame) throws Exception {
        // A copy-on-write list, so the test thread can read requests that were added on whichever
        // thread calls runValidation.
        List<ValidationRunRequest> runs = new CopyOnWriteArrayList<>();
        // The private field named facade is replaced by reflection. The anonymous subclass calls
        // super, so the validation still runs after the request is kept.
        Field field = MainFrame.class.getDeclaredField("facade");
        field.setAccessible(true);
        field.set(frame, new IlivalidatorFacade() {
            @Override
            public void runValidation(ValidationRunRequest request, RunListener listener) {
                runs.add(request);
                super.runValidation(request, listener);
            }
        });
        return runs;
    }

    /**
     * Overwrites an existing file of that name and returns the path it wrote.
     */
    public static Path write(Path dir, String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content);
    }

    /**
     * A transfer document with an empty data section.
     */
    public static final String GOOD_XTF = "<?xml version=\"1.0\"?>\n<TRANSFER xmlns=\"http://www.interlis.ch/INTERLIS2.3\">"
            + "<DATASECTION/></TRANSFER>\n";
    public static final String BROKEN_XTF = "<?xml version=\"1.0\"?>\n<TRANSFER>\n<DATASECTION>\n</TRANSFER>\n";
}
