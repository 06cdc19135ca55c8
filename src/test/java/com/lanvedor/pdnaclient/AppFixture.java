package com.lanvedor.pdnaclient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Starts the program once for all tests, as its main does, in the working folder that the build
 * lays under target/, and drives its actions and the dialogs they open.
 */
public final class AppFixture {

    private static final long WAIT_MS = 120_000;

    private static PdnaClientView view;

    /**
     * Which of the search button, help button, File menu and Help menu were enabled right after
     * the start, before any task ran.
     */
    static boolean[] enabledAtStart;

    /**
     * The selection text once the reference task has shown the reference-set size.
     */
    static String textAtStart;

    private AppFixture() {
    }

    public static synchronized PdnaClientView view() throws Exception {
        if (view == null) {
            Application.launch(LanveDor.class, new String[0]);
            long end = System.currentTimeMillis() + WAIT_MS;
            while (view == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                view = onEdt(() -> {
                    LanveDor app = LanveDor.getApplication();
                    return app.getMainFrame().isShowing() && app.getMainView() instanceof PdnaClientView
                            ? (PdnaClientView) app.getMainView() : null;
                });
            }
            enabledAtStart = onEdt(() -> new boolean[]{view.getSearchButton().isEnabled(),
                named(view.getFrame(), javax.swing.JButton.class, "showHelpButton").isEnabled(),
                named(view.getFrame(), javax.swing.JMenu.class, "fileMenu").isEnabled(),
                view.getFrame().getJMenuBar().getMenu(view.getFrame().getJMenuBar().getMenuCount() - 1).isEnabled()});
            // the reference task opens the database and shows its size
            while (System.currentTimeMillis() < end && (textAtStart == null || textAtStart.isEmpty())) {
                Thread.sleep(100);
                textAtStart = onEdt(() -> named(view.getFrame(), javax.swing.JTextArea.class, "selTextArea").getText());
            }
        }
        return view;
    }

    public static <T> T onEdt(final Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Calls an action on the event thread (answering its dialogs through answer), runs the task it
     * gives and waits for it.
     */
    public static Object run(final Callable<Task> action) throws Exception {
        Task task = onEdt(action);
        if (task == null) {
            return null;
        }
        onEdt(() -> {
            LanveDor.getApplication().getContext().getTaskService().execute(task);
            return null;
        });
        Object result = task.get(WAIT_MS, TimeUnit.MILLISECONDS);
        flushEdt();
        return result;
    }

    /**
     * Lets the events that finishing a task queued run.
     */
    public static void flushEdt() throws Exception {
        for (int i = 0; i < 3; i++) {
            onEdt(() -> null);
            Thread.sleep(100);
        }
    }

    /**
     * Once a showing window matches, does the answer to it on the event thread.
     */
    public static void answer(final Predicate<Window> match, final Consumer<Window> answer) {
        Thread waiter = new Thread(() -> {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && match.test(w)) {
                        SwingUtilities.invokeLater(() -> answer.accept(w));
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * Approves the next file chooser with the files.
     */
    public static void chooseFiles(final File... files) {
        answer(w -> w instanceof Dialog && find(w, JFileChooser.class) != null, w -> {
            JFileChooser chooser = find(w, JFileChooser.class);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            }
            chooser.setSelectedFile(files[0]);
            chooser.approveSelection();
        });
    }

    /**
     * Chooses or types the set name in the next image-set dialog and presses OK.
     */
    public static void pickSet(final String name) {
        answer(com.lanvedor.pdnaclient.dialogs.ImageSetDialog.class::isInstance, w -> {
            javax.swing.JComboBox<?> combo = find(w, javax.swing.JComboBox.class);
            if (combo.isEditable()) {
                combo.getEditor().setItem(name);
            }
            combo.setSelectedItem(name);
            ((com.lanvedor.pdnaclient.dialogs.ImageSetDialog) w).getOkButton().doClick();
        });
    }

    /**
     * Presses the button of the next message or option dialog whose text is given, or its first.
     */
    public static void pressOption(final String buttonText) {
        answer(w -> w instanceof Dialog && find(w, JOptionPane.class) != null, w -> {
            for (AbstractButton button : findAll(w, AbstractButton.class)) {
                if (buttonText == null || buttonText.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
        });
    }

    /**
     * Writes down the message of the next message dialog and closes it.
     */
    public static void recordMessage(final java.util.List<String> said) {
        answer(w -> find(w, JOptionPane.class) != null, w -> {
            said.add(String.valueOf(find(w, JOptionPane.class).getMessage()));
            w.setVisible(false);
        });
    }

    /**
     * Saves the settings with another number of thumbnails a page, as Setup does.
     */
    public static void setThumbPage(final int thumbPage) {
        save(thumbPage, PdnaClientProperties.getClusteringMode(), PdnaClientProperties.getNumCores(),
                PdnaClientProperties.getCollapseClust());
    }

    /**
     * Saves the settings with another clustering mode, as Setup does.
     */
    public static void setClusteringMode(final int clusteringMode) {
        save(PdnaClientProperties.getThumbPage(), clusteringMode, PdnaClientProperties.getNumCores(),
                PdnaClientProperties.getCollapseClust());
    }

    /**
     * Saves the settings with another number of threads and cluster collapsing, as Setup does.
     */
    public static void setCoresAndCollapse(final int numCores, final boolean collapseClust) {
        save(PdnaClientProperties.getThumbPage(), PdnaClientProperties.getClusteringMode(), numCores, collapseClust);
    }

    private static void save(final int thumbPage, final int clusteringMode, final int numCores,
            final boolean collapseClust) {
        PdnaClientProperties.saveProperties(thumbPage, PdnaClientProperties.getThumbSize(),
                PdnaClientProperties.getThumbFixedWidth(), clusteringMode,
                PdnaClientProperties.getFilterHeaders(), numCores,
                PdnaClientProperties.getPadRef(), collapseClust,
                PdnaClientProperties.getSortClust());
    }

    /**
     * In a new folder: a.png, c.jpg, the same picture larger, and d.png, a different one.
     */
    public static File[] likeAndUnlike(final String folder) throws IOException {
        File dir = new File(folder + "-" + System.nanoTime()).getAbsoluteFile();
        int seed = (int) System.nanoTime();
        return new File[]{writePicture(new File(dir, "a.png"), seed, 200, 150),
            writePicture(new File(dir, "c.jpg"), seed, 300, 225),
            writePicture(new File(dir, "d.png"), seed + 1, 200, 150)};
    }

    /**
     * Closes the next dialog of the type, after looking at it.
     */
    public static <W extends Window> void close(final Class<W> type, final Consumer<W> look) {
        answer(type::isInstance, w -> {
            look.accept(type.cast(w));
            w.setVisible(false);
        });
    }

    /**
     * Waits for the thumbnail button of the file in panel, opens the popup on it and clicks the
     * item.
     */
    public static void popup(final Container panel, final javax.swing.JPopupMenu popup,
            final com.lanvedor.pdnaclient.beans.DnaFile file, final String item) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        javax.swing.AbstractButton thumb = null;
        while (thumb == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            thumb = onEdt(() -> {
                for (javax.swing.JToggleButton b : findAll(panel, javax.swing.JToggleButton.class)) {
                    if (b.getAction() != null && file.equals(b.getAction().getValue(ThumbnailPanel.DNA_FILE))) {
                        return b;
                    }
                }
                return null;
            });
        }
        final javax.swing.AbstractButton invoker = thumb;
        onEdt(() -> {
            invoker.setSelected(true);
            popup.show(invoker, 0, 0);
            for (java.awt.Component c : popup.getComponents()) {
                if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText())) {
                    popup.setVisible(false);
                    ((javax.swing.JMenuItem) c).doClick();
                }
            }
            return null;
        });
    }

    /**
     * Edits the value of the named row of a property table as a person would: a text is typed
     * and confirmed, a choice is picked from the combo.
     */
    public static void editValue(final com.jidesoft.grid.PropertyTable table, final String name, final String value) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(table.getValueAt(row, 0)) && table.getModel().isCellEditable(row, 1)) {
                table.setRowSelectionInterval(row, row);
                table.editCellAt(row, 1);
                Component editor = table.getEditorComponent();
                if (editor instanceof javax.swing.JComboBox) {
                    ((javax.swing.JComboBox<?>) editor).setSelectedItem(value);
                } else {
                    ((javax.swing.JTextField) editor).setText(value);
                    table.getCellEditor().stopCellEditing();
                }
                return;
            }
        }
        throw new AssertionError("No editable row " + name);
    }

    public static <C extends Component> C named(final Component root, final Class<C> type, final String name) {
        for (C c : findAll(root, type)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    public static <C extends Component> C find(final Component root, final Class<C> type) {
        java.util.List<C> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <C extends Component> java.util.List<C> findAll(final Component root, final Class<C> type) {
        java.util.List<C> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /**
     * A picture of blocks whose brightness is set by seed, so different seeds give different
     * hashes and the same seed the same picture.
     */
    public static BufferedImage picture(final int seed, final int width, final int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(seed);
        int block = 8;
        int[][] grey = new int[block][block];
        for (int[] row : grey) {
            for (int i = 0; i < block; i++) {
                row[i] = random.nextInt(256);
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int g = grey[y * block / height][x * block / width];
                image.setRGB(x, y, (g << 16) | (g << 8) | (255 - g));
            }
        }
        return image;
    }

    public static File writePicture(final File file, final int seed, final int width, final int height)
            throws IOException {
        file.getParentFile().mkdirs();
        String name = file.getName();
        ImageIO.write(picture(seed, width, height), name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }
}
