/*
 * Extends the Swing file chooser so that files picked in several directories add up to one saved
 * set, with a thumbnail and a count shown in a side panel. Each selection change replaces the
 * saved entries for the current directory with the new selection and previews the first newly
 * picked file. When a directory is shown again, the file view built by the look and feel, either a
 * table or a list, waits until it holds as many entries as the directory and then reselects the
 * saved files. The dirChanged flag stops the table's reselection from being read back as a user
 * change.
 */
package com.lanvedor.pdnaclient.filechooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * JFileChooser extension that supports saving selected file names across
 * directory transitions
 *      
 */
public class ImageFileChooser extends JFileChooser implements PropertyChangeListener, TableModelListener, ListDataListener {

    /**
     * Insertion-ordered set of files chosen so far in any directory. Entries from other
     * directories survive directory changes, and the count on the panel is the size of this set.
     */
    private Set<File> selectedFiles = new LinkedHashSet<File>();
    
    private JTable fileTable;
    private JList fileList;
    private transient ListSelectionModel selModel;
    private transient TableModel tableModel;
    private ImagePreview imagePreview;

    /**
     * Count of the current directory's visible entries; a view counts as loaded once its size
     * equals this number.
     */
    private int numFiles = 0;
    /**
     * True only while tableChanged reselects rows; during that time propertyChange ignores
     * selection changes.
     */
    private boolean dirChanged = false;

    /**
     * Returns the live set, so changes made by the caller affect what is later restored.
     */
    public Set<File> getSelFiles() {
        return selectedFiles;
    }

    public void setSelFiles(Set<File> selectedFiles) {
        // Keeps the reference, so the chooser goes on to change the caller's own set.
        this.selectedFiles = selectedFiles;
    }

    @SuppressWarnings("LeakingThisInConstructor")
    public ImageFileChooser() {
        imagePreview = new ImagePreview();
        init();
    }

    /**
     * Initialize JFileChooser
     */
    private void init() {

        // Needed so that getSelectedFiles can report more than one file per directory.
        setMultiSelectionEnabled(true);
        setAccessory(imagePreview);

        /*
         * Two separate graphical modes to handle Table or List display of
         * file/directory selection for JFileChooser
         */
        fileList = findFileList(this);
        // Either search may return null, depending on what the look and feel built; listeners are
        // added only to the views that were found.
        if (fileList != null) {
            fileList.getModel().addListDataListener(this);
        }

        fileTable = findFileTable(this);
        if (fileTable != null) {
            selModel = fileTable.getSelectionModel();
            tableModel = fileTable.getModel();
            tableModel.addTableModelListener(this);
        }

        addPropertyChangeListener(this);
    }

    public void loadImage(File file) {
        if(file == null) {
            return;
        }
        // Loads the image from its path, then scales the larger side to 100 pixels; -1 keeps the
        // aspect ratio. Example: 400x300 becomes 100x75 and 300x400 becomes 75x100; a square image
        // takes the else branch.
        ImageIcon source = new ImageIcon(file.getPath());
        ImageIcon thumbnail;
        if (source.getIconWidth() > source.getIconHeight()) {
            thumbnail = new ImageIcon(source.getImage().getScaledInstance(100, -1, Image.SCALE_DEFAULT));
        } else {
            thumbnail = new ImageIcon(source.getImage().getScaledInstance(-1, 100, Image.SCALE_DEFAULT));
        }
        imagePreview.setIcon(thumbnail);
    }

    /**
     * The PropertyChangeListener on ImageFileChooser 
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {

        String prop = e.getPropertyName();

        // A selection change made while tableChanged is reselecting rows would be partial, so it
        // is skipped; a null new value is skipped as well.
        if (JFileChooser.SELECTED_FILES_CHANGED_PROPERTY.equals(prop)
                && !dirChanged && e.getNewValue() != null) {
            updateSelFiles();
        }

        // list() is null when the directory cannot be read, and numFiles then keeps its old value.
        // Hidden entries are left out of the count while the view hides them.
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)
                && getCurrentDirectory().list() != null) {
            numFiles = getFileSystemView().getFiles(getCurrentDirectory(), isFileHidingEnabled()).length;
        }
    }

    /**
     * Update the selected files
     */
    @SuppressWarnings("unchecked")
    private void updateSelFiles() {
        // Copied before the set changes, so oldFiles keeps the previous selection.
        List<File> oldFiles = new ArrayList<File>(getSelFiles());
        List<File> curFiles = Arrays.asList(getCurrentDirectory().listFiles());
        List<File> selFiles = Arrays.asList(getSelectedFiles());
        List<File> newFiles = new ArrayList<File>(selFiles);

        // Removing every file of this directory before adding the current selection turns
        // deselections here into removals, while files saved from other directories stay in the
        // set.
        getSelFiles().removeAll(curFiles);
        getSelFiles().addAll(selFiles);
        imagePreview.setLabel("  " + getSelFiles().size() + " images  ");

        // After these two steps newFiles holds only the files picked just now. Example: the set is
        // {a/x, b/y} and the current directory b holds y and z, both selected. The set becomes
        // {a/x, b/y, b/z} and the panel shows 3 images; oldFiles is [b/y], so b/z is previewed.
        oldFiles.retainAll(curFiles);
        newFiles.removeAll(oldFiles);

        if (!newFiles.isEmpty()) {
            loadImage(newFiles.get(0));
        }
    }

    /* --------------------------------------------------------
     * Code to sync selected files to JFileChooser
     * display across directories
     * --------------------------------------------------------
     */
    /**
     * Implement the TableModelListener Interface 
     * This is used to restore the selection of saved files
     * when a directory is displayed again
     */
    @Override
    public void tableChanged(TableModelEvent tme) {
        // Reacts to inserts only once the table has one row per counted entry, taken to mean that
        // the new directory has finished loading.
        if (tme.getType() == TableModelEvent.INSERT
                && tableModel.getRowCount() == numFiles) {

            // Deferred until the current model event has been delivered to the table.
            SwingUtilities.invokeLater(
                    
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!fileTable.hasFocus()) {
                                fileTable.grabFocus();
                            }

                            // Each addSelectionInterval fires a selection change. With the flag
                            // set, updateSelFiles does not replace the saved entries with a
                            // partial selection.
                            dirChanged = true;

                            for (int row = 0; row < numFiles; row++) {
                                // A row is reselected only if the string in column 0 equals a
                                // saved file's full path; the inner loop stops at the first match.
                                String fileName = tableModel.getValueAt(
                                        row, 0).toString();
                                for (File selFile : getSelFiles()) {
                                    if (selFile.getPath().equals(fileName)) {
                                        selModel.addSelectionInterval(row, row);
                                        break;
                                    }
                                }
                            }
                            dirChanged = false;
                        }
                    }
            );
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // Nothing to do here
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // Nothing to do here
    }

    /*
     * Implement the ListDataListener Interface
     * This is used to restore the selection of saved files
     * when a directory is displayed again
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        // The list view's path, which restores the selection only once the list size equals
        // numFiles.
        if (e.getType() == ListDataEvent.CONTENTS_CHANGED
                && fileList.getModel().getSize() == numFiles) {

            SwingUtilities.invokeLater(
                    
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!fileList.hasFocus()) {
                                fileList.grabFocus();
                            }
                            // These are the saved files that are in this directory; File equality
                            // compares paths. setSelectedFiles fires a selection change that
                            // updateSelFiles handles with the flag clear. It removes and re-adds
                            // the same files, so the set keeps the same members.
                            List<File> files = new ArrayList<File>(Arrays.asList(getCurrentDirectory().listFiles()));
                            files.retainAll(getSelFiles());

                            setSelectedFiles(files.toArray(new File[files.size()]));

                        }
                    }
            );
        }
    }

    /**
     * Search for JList 
     */
    private JList findFileList(Component comp) {
        // Depth-first search of the chooser's component tree; the first JList found is returned,
        // and null means there is none.
        if (comp instanceof JList) {
            return (JList) comp;
        } else if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                JList list = findFileList(child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Search for JTable
     */
    private JTable findFileTable(Component comp) {
        // The same depth-first search as findFileList, returning the first JTable.
        if (comp instanceof JTable) {
            return (JTable) comp;
        } else if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                JTable table = findFileTable(child);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Standalone JPanel for use by ImageFileChooser to display file information
     */
    public static class ImagePreview extends JPanel {

        private JButton fileButton;
        private JLabel numLabel;

        public ImagePreview() {
            init();
        }

        private void init() {
            // Fixed 160x200 size for the chooser's accessory area; the 120x120 button below holds
            // the 100-pixel thumbnail from loadImage.
            setPreferredSize(new Dimension(160, 200));
            setMaximumSize(new Dimension(160, 200));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            fileButton = new JButton();
            fileButton.setPreferredSize(new Dimension(120, 120));
            fileButton.setMaximumSize(new Dimension(120, 120));
            fileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            add(fileButton);

            // Uses the same padded format that updateSelFiles writes, shown before any file is
            // picked.
            numLabel = new JLabel("  0 images  ");
            numLabel.setFont(numLabel.getFont().deriveFont(Font.BOLD));
            numLabel.setPreferredSize(new Dimension(120, 20));
            numLabel.setMaximumSize(new Dimension(120, 20));
            add(numLabel);
        }

        public void setIcon(ImageIcon icon) {
            fileButton.setIcon(icon);
        }

        public void setLabel(String text) {
            numLabel.setText(text);
        }
    }
}
