/*
 * Shows a paged mosaic of thumbnail toggle buttons for a list of DnaFile records, with clusters
 * optionally collapsed to one button, tag-based selection or filtering, a right-click menu and a
 * single-thumbnail video mode. setShowDnaFiles installs a list and rebuilds the page combo box.
 * displayThumbs then runs ThumbnailsWorker: it clears the panel, publishes one ThumbnailAction per
 * thumbnail on the current page, and process turns each into a disabled button that done enables
 * and hooks to the shared listener. Clicks reach thumbClick, which picks a label widget by pixel
 * position or runs SelectTask to relabel every button with distances to the selected file. The
 * methods share the dnaFiles/allDnaFiles pair, selDnaFile, the thumbsMap icon cache, the tag
 * fields and videoMode.
 */
package com.lanvedor.pdnaclient;

import com.lanvedor.pdna.algorithm.DhashAlgorithm;
import com.lanvedor.pdna.utils.TaskMessage;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.ExifBean;
import com.lanvedor.pdnaclient.beans.RefPdnaBean;
import com.lanvedor.pdnaclient.tasks.DeleteTask;
import com.lanvedor.pdnaclient.utils.ExifToolWrapper;
import com.lanvedor.pdnaclient.utils.ImageLoader;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.apache.commons.collections.map.MultiValueMap;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Implements ThumbClicker through thumbClick, getPopupMenu and getMainPanel. The
 * ThumbButtonListener built in init receives this panel and is added as a mouse listener to every
 * thumbnail button once loading is done.
 */
public class ThumbnailPanel extends JPanel implements ActionListener, ThumbClicker {

    /**
     * Key under which each button's Action stores its DnaFile. Every handler reads the file back
     * from the clicked button's action, so the button itself is the link between a thumbnail and
     * its file, even after arrow navigation swaps the file.
     */
    public static final String DNA_FILE        = "DnaFile";
    public static final String REF_COLOR       = "gray";
    public static final String MATCH_COLOR     = "green";
    public static final String NOMATCH_COLOR   = "black";
    public static final String CLUSTER_COLOR_1 = "blue";
    public static final String CLUSTER_COLOR_2 = "green";
    public static final String IDENTIFIED_COLOR = "#ff0000";
    public static final String RECOGNIZED_COLOR = "#ff7700";
    public static final String UNKNOWN_COLOR = "#777777";
    public static final String ARROW_COLOR = "#aaaaaa";
    public static final String COLOR_TAG = "color=\"";

    public static final String OPEN_WIDGET = "&#x2022;";        // Circle
    public static final String DELETE_WIDGET = "&#x00d7;";      // X
    public static final String PREV_WIDGET = "&#x25c4;";        // Small left arrow
    public static final String NEXT_WIDGET = "&#x25ba;";        // Small right arrow
    public static final String MOVIE_WIDGET = "&nbsp;";

    /**
     * getLabelNumStr clamps a computed Hamming distance to this value before printing it.
     */
    public static final int MAX_DIST_DISPLAY = 999999; // Max Hamming distance to display

    public static final String FONT_COLOR = "<font color=\"";
    public static final String FONT_CLS = "</font>";
    public static final String CLS = "\">";
    public static final String SPACE = "&nbsp;";
    /**
     * These fragments are joined in a fixed order: TABLE_OPEN, width, NAME_STYLE, name,
     * OPEN_WIDGET_STYLE, left cell, NUM_LABEL_STYLE, middle cell, DEL_WIDGET_STYLE, right cell,
     * TABLE_CLOSE. The result is a two-row table with the name spanning three cells on top and the
     * widgets below.
     */
    private static final String DEL_WIDGET_STYLE = "</td><td style='text-align:right;font-size:13'>";
    private static final String NUM_LABEL_STYLE = "</td><td style='text-align:center'>";
    private static final String OPEN_WIDGET_STYLE = "</td></tr><tr><td style='text-align:left;font-size:13'>";
    private static final String NAME_STYLE = "'><tr><td style='text-align:center' colspan='3'>";
    private static final String TABLE_CLOSE = "</td></tr></table></html>";
    private static final String TABLE_OPEN = "<html><table width='";

    /**
     * List currently shown, possibly a tag-filtered subset. Its order matters: numInCluster,
     * getPrevInClust, getNextInClust and the worker's collapsing all treat a cluster as a
     * contiguous run of equal cluster ids.
     */
    private List<DnaFile> dnaFiles;
    /**
     * Unfiltered copy taken by setShowDnaFiles while no filter is active. resetTagFilter restores
     * it, and tag selection searches it.
     */
    private List<DnaFile> allDnaFiles;
    /**
     * Non-null once a video set is loaded; it hides the EXIF, map, EXIF-thumbnail and delete menu
     * items even outside video mode.
     */
    private DnaFile videoDnaFile = null;

    /**
     * Icon cache keyed by DnaFile and replaced on each setShowDnaFiles. A value may be null when
     * the thumbnail size is 0.
     */
    private transient Map<DnaFile, ImageIcon> thumbsMap;
    private transient PdnaClientView mainView;
    /**
     * File of the last clicked thumbnail, or null for none; while set, labels show Hamming
     * distances to it.
     */
    private DnaFile selDnaFile = null;
    private transient ThumbButtonListener thumbListener;
    private JPopupMenu popup;
    private JMenuItem imageMenuItem;
    private JMenuItem frameMenuItem;
    private JMenuItem exifMenuItem;
    private JMenuItem mapMenuItem;
    private JMenuItem thumbMenuItem;
    private JMenuItem tagMenuItem;
    private JMenuItem tagClusterMenuItem;
    private JMenuItem tagSelectionMenuItem;
    private JMenuItem delMenuItem;
    private JPopupMenu.Separator tagSeparator = new JPopupMenu.Separator();
    private JPopupMenu.Separator delSeparator = new JPopupMenu.Separator();
    /**
     * Modifier state captured in thumbClick and read later by SelectTask.selImage, which runs
     * after thumbClick returns.
     */
    private boolean ctrl = false;
    private boolean shft = false;
    /**
     * Tag name and value of the current selection or filter; tagName also picks the tag colour of
     * the open widget.
     */
    private String tagName = null;
    private String tagValue = null;
    private transient Map<String, Color> tagColors = null;
    /**
     * Number of files matched by the last tag selection; -1 means no selection, and any value not
     * above 0 hides the status text.
     */
    private int numTags = -1;
    /**
     * True when the last tag selection matched EXIF values rather than custom tags; only the
     * status text reads it.
     */
    private boolean tagExif = false;
    /**
     * When true, dnaFiles is the filtered subset and allDnaFiles keeps the full list untouched.
     */
    private boolean tagFilter = false;
    private boolean videoMode = false;

    public ThumbnailPanel(PdnaClientView mainView) {
        this.mainView = mainView;
        init();
    }

    /**
     * Builds the popup once. videoDnaFile is still null at construction, so the EXIF, map,
     * thumbnail and delete items start visible; setPopupsVisible recomputes every item when modes
     * change.
     */
    private void init() {

        // Zero-gap leading flow lets buttons wrap row by row; adjustSize reads the last button's
        // bottom edge to size the panel.
        setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        popup = new JPopupMenu();

        thumbListener = new ThumbButtonListener(this);

        imageMenuItem = new JMenuItem("Show Image");
        imageMenuItem.addActionListener(this);
        popup.add(imageMenuItem);

        frameMenuItem = new JMenuItem("Show Frame at position...");
        frameMenuItem.addActionListener(this);
        popup.add(frameMenuItem);
        frameMenuItem.setVisible(false);

        exifMenuItem = new JMenuItem("Show EXIF");
        exifMenuItem.addActionListener(this);
        popup.add(exifMenuItem);
        exifMenuItem.setVisible(videoDnaFile == null);

        thumbMenuItem = new JMenuItem("Show EXIF Thumbnail");
        thumbMenuItem.addActionListener(this);
        popup.add(thumbMenuItem);
        thumbMenuItem.setVisible(videoDnaFile == null);

        mapMenuItem = new JMenuItem("Show Map");
        mapMenuItem.addActionListener(this);
        mapMenuItem.setVisible(videoDnaFile == null);
        popup.add(mapMenuItem);

        popup.add(tagSeparator);

        tagMenuItem = new JMenuItem("Tag selected Images");
        tagMenuItem.addActionListener(this);
        popup.add(tagMenuItem);

        tagClusterMenuItem = new JMenuItem("Copy Tags to similar Images");
        tagClusterMenuItem.addActionListener(this);
        popup.add(tagClusterMenuItem);

        tagSelectionMenuItem = new JMenuItem("Copy Tags to selected Images");
        tagSelectionMenuItem.addActionListener(this);
        popup.add(tagSelectionMenuItem);

        popup.add(delSeparator);
        delSeparator.setVisible(videoDnaFile == null);

        delMenuItem = new JMenuItem("Delete Image from Disk");
        delMenuItem.addActionListener(this);
        popup.add(delMenuItem);
        delMenuItem.setVisible(videoDnaFile == null);

    }

    /**
     * The popup's invoker is the thumbnail button that was right-clicked, so the target file comes
     * from that button's action. Only one branch matches a given menu source. Deleting from this
     * menu removes the file from disk, and only while no video set is loaded.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JToggleButton button = (JToggleButton) popup.getInvoker();
        DnaFile curDnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);
        Object s = e.getSource();
        if (s.equals(imageMenuItem)) {
            PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_IMAGE);

        } else if (s.equals(frameMenuItem)) {
            PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_FRAME);

        } else if (s.equals(exifMenuItem)) {
            PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_EXIF);

        } else if (s.equals(mapMenuItem)) {
            PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_MAP);

        } else if (s.equals(thumbMenuItem)) {
            PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_THUMB);

        } else if (s.equals(delMenuItem) && videoDnaFile == null) {
            delImage(button, curDnaFile, true);

        } else if (s.equals(tagMenuItem)) {
            tagSelection(curDnaFile);

        } else if (s.equals(tagClusterMenuItem)) {
            copyTagsCluster(curDnaFile);

        } else if (s.equals(tagSelectionMenuItem)) {
            copyTagsSelection(curDnaFile);
        }
    }

    /**
     * Queues a DeleteTask for the video's image set, whose name is the video prefix plus the video
     * file name, on the application's task service. It then clears the shown list and the
     * selection at once, empties the panel and leaves video mode without waiting for the task.
     */
    private void delVideo() {
        String setName = VideoFramesExtract.VIDEO_PREFIX+mainView.getVideoFile().getName();
        Application app = mainView.getApplication();
        app.getContext().getTaskService().execute(new DeleteTask(app, mainView, setName, true, true));
        dnaFiles = new ArrayList<>();
        selDnaFile = null;
        reset();
        mainView.videoModeOff();
        mainView.clearNumLabel();
    }

    /**
     * Runs only after the user confirms. When the disk delete fails, an error is shown but the
     * file is still removed from both lists and from the set and reference tables.
     */
    private void delImage(JToggleButton button, DnaFile curDnaFile, boolean fromDisk) {
        int n = JOptionPane.showConfirmDialog(mainView.getMainPanel(), 
                "Please confirm Deletion of "+curDnaFile.getName()+(fromDisk ? " from Disk" : " from Image Set"),
                "Delete Image", JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            File curFile = new File(curDnaFile.getPath());
            if (fromDisk && !curFile.delete()) {
                JOptionPane.showMessageDialog(mainView.getMainPanel(), 
                        "Failed to Delete "+curDnaFile.getName()+" from Disk", "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Remove file from the list of thumbnails and from the sets and ref db
            DnaFile nextDnaFile = getNextInClust(curDnaFile);
            // Removing from both lists keeps resetTagFilter from bringing the file back.
            dnaFiles.remove(curDnaFile);
            allDnaFiles.remove(curDnaFile);
            // The bean built from md5, pdna and path identifies the entry in both the set table
            // and the reference table.
            RefPdnaBean pdna = new RefPdnaBean(curDnaFile.getMd5(), curDnaFile.getPdna(), 
                    curDnaFile.getPath());
            PdnaDb.getInstance().delFileInSet(pdna);
            PdnaDb.getInstance().delFileInRef(pdna);
            // getNextInClust returns the file itself only when it is its cluster's sole member.
            // Cluster id 0 is excluded because neighbouring unclustered files share id 0 without
            // being related. Only a collapsed cluster hands its button on, since otherwise the
            // next file already has a button of its own.
            if (PdnaClientProperties.getCollapseClust() && curDnaFile.getClusterId() > 0
                    && !nextDnaFile.equals(curDnaFile)) {
                // Image deleted, and there are more in cluster
                button.getAction().putValue(DNA_FILE, nextDnaFile);
                // Label and icon are rebuilt for the next member, and the selection task then
                // relabels the whole page around it.
                button.getAction().putValue(Action.NAME, getLabel(nextDnaFile));
                button.getAction().putValue(Action.LARGE_ICON_KEY, updateThumbsMap(nextDnaFile));
                selectImage(button);
            } else {
                // Image deleted, no more images in cluster
                remove(button);
                // Revalidating after removal makes the flow layout close the gap.
                revalidate();
            }
            mainView.resetNumLabel();	// Update the stats
        }
    }

    /**
     * Rebuilds only the text label of the first button holding this file. A file that has no
     * button on the current page is ignored, and the icon is left as it is.
     */
    public void updateThumbnail(DnaFile dnaFile) {

        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                if (dnaFile.equals(button.getAction().getValue(DNA_FILE))) {
                    button.getAction().putValue(Action.NAME, getLabel(dnaFile));
                    return;
                }
            }
        }
    }

    /**
     * A cluster id above 0 copies to every listed file with the same id. An id of 0 instead copies
     * to every listed file whose Hamming distance from the source is at most 16, the same limit
     * that colours distances as matches. The source itself is at distance 0, so it also gets a
     * fresh copy.
     */
    private void copyTagsCluster(DnaFile curDnaFile) {

        int clustId = curDnaFile.getClusterId();
        String dest = clustId == 0 ? " within variance" : " in same cluster";
        int n = JOptionPane.showConfirmDialog(mainView.getMainPanel(),
                "Please confirm Copy Tags from\n"+curDnaFile.getName()+"\nto Images"+dest, "Copy Tags",
                JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            Map<String, String> tags = curDnaFile.getTags(); // Get the tags from the clicked image

            // Iterate over the images and copy tags to those in the same cluster
            for (DnaFile dnaFile : dnaFiles) {
                // Each target gets its own clone, so later edits to one file's tags do not change
                // another's. The cast requires the source map to be a HashMap.
                Map<String, String> clonedTags = (Map<String, String>) ((HashMap<String, String>) tags).clone();
                if (clustId == 0) {
                    // No cluster - tag all other images within variance
                    int distance = DhashAlgorithm.getHammingHex(curDnaFile.getPdna(), dnaFile.getPdna());
                    // Example: a distance of 12 copies the tags and a distance of 17 does not.
                    if (distance <= 16) {
                        dnaFile.setTags(clonedTags);
                        PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);
                    }
                } else if (dnaFile.getClusterId() == clustId) {
                    dnaFile.setTags(clonedTags);
                    PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);
                }
                // Called for every listed file, changed or not; it only rebuilds the label and
                // skips files that have no button on this page.
                updateThumbnail(dnaFile);
            }
            mainView.getStatsChart().updateDataSet();
        }
    }

    /**
     * Opens the tags dialog for the clicked file plus every other toggled button on the current
     * page.
     */
    public void tagSelection(DnaFile curDna) {

        // Fall back to the currently selected file
        DnaFile curDnaFile = (curDna == null ? selDnaFile : curDna);
        if (curDnaFile == null) {
            return; // Not an image
        }

        // List of all images selected
        List<DnaFile> selFiles = new ArrayList<>();
        // The clicked file goes first at index 0, and the loop skips it so it is not listed twice.
        selFiles.add(curDnaFile); // Start with clicked image

        // Iterate over the images and select those that are toggled on
        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                DnaFile dnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);
                if (button.isSelected() && !dnaFile.equals(curDnaFile)) {
                    selFiles.add(dnaFile);
                }
            }
        }
        PdnaClientUtils.showTagsDialog(mainView, selFiles); // Add tags panel
        // When the dialog call returns, the details panel is reset to show just the clicked file.
        mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(curDnaFile), false); // Put single curFile back in details panel
    }

    /**
     * Only buttons on the current page count, and a collapsed cluster contributes only the member
     * its button currently shows.
     */
    public List<DnaFile> getSelectedFiles() {

        List<DnaFile> selFiles = new ArrayList<>();

        // Iterate over the images and select those that are toggled on
        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                DnaFile dnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);
                if (button.isSelected()) {
                    selFiles.add(dnaFile); // Add toggled images
                }
            }
        }
        return selFiles;
    }

    /**
     * Copies to every toggled button on the page regardless of cluster or distance. The source's
     * own button is included when it is toggled.
     */
    private void copyTagsSelection(DnaFile curDnaFile) {

        int n = JOptionPane.showConfirmDialog(mainView.getMainPanel(),
                "Please confirm Copy Tags from\n"+curDnaFile.getName()+"\nto selected Images", "Copy Tags", 
                JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            Map<String, String> tags = curDnaFile.getTags(); // Get the tags from the clicked image

            // Iterate over the selected images and copy tags
            for (Component comp : getComponents()) {
                if (comp instanceof JToggleButton) {
                    JToggleButton button = (JToggleButton) comp;
                    if (button.isSelected()) {
                        Map<String, String> clonedTags = (Map<String, String>) ((HashMap<String, String>) tags).clone();
                        DnaFile dnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);
                        dnaFile.setTags(clonedTags);
                        PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);
                        updateThumbnail(dnaFile);
                    }
                }
            }
            mainView.getStatsChart().updateDataSet();
        }
    }

    /**
     * The flag is cleared first so that setShowDnaFiles copies the full list again and its
     * resetSelectTags call clears the tag state.
     */
    public void resetTagFilter() {
        tagFilter = false;
        setShowDnaFiles(allDnaFiles); // Set filtered files to ALL files
    }

    public void setVideoDna(DnaFile videoDnaFile) {
        this.videoDnaFile = videoDnaFile;
    }

    /**
     * Replaces the list without redrawing, touching allDnaFiles or clearing the icon cache.
     */
    public void setDnaFiles(List<DnaFile> dnaFiles) {
        this.dnaFiles = dnaFiles;
    }

    /**
     * Entry point for showing a new list. It clears any unfiltered tag selection, keeps a full
     * copy unless filtering, drops the icon cache and rebuilds the page numbers.
     */
    public void setShowDnaFiles(List<DnaFile> dnaFiles) {
        resetSelectTags();
        this.dnaFiles = dnaFiles;
        if (!tagFilter) {
            // A filtered subset must not overwrite the full list. The copy is a separate list,
            // which is why delImage removes a file from both.
            allDnaFiles = new ArrayList<>(dnaFiles);
        }
        thumbsMap = new HashMap<>(); // Clear the current map of Image Thumbnail icons
        // Video mode always has one page; numImages is a double so the division below is not
        // truncated.
        double numImages = videoMode ? 1 : getNumImagesOrClusters();

        // Reset page combobox and generate 1st page #
        JComboBox pageComboBox = mainView.getPageComboBox();
        pageComboBox.removeAllItems();
        // Example: 45 thumbnails at 20 per page gives ceil(2.25), which is 3 pages, numbered 1 to
        // 3.
        int numPages = (int) Math.ceil(numImages / PdnaClientProperties.getThumbPage());
        for (int n = 1; n <= numPages; n++) {
            pageComboBox.addItem(n);
        }
        pageComboBox.setSelectedItem(1);
        // With an empty list no pages are added, so no selection fires displayThumbs; it runs
        // here to clear the panel.
        if (numPages == 0) {
            displayThumbs();
        }

        selDnaFile = null; // Unselect currently selected file
    }

    /**
     * Page controls stay disabled until the worker's done enables them, and done does so only for
     * a non-empty list.
     */
    public void displayThumbs() {	// Start the DnaFile worker
        mainView.enablePageControls(false); // Disable page controls
        ThumbnailsWorker thumbnailsWorker = new ThumbnailsWorker();
        thumbnailsWorker.execute();
    }

    /**
     * Sets the preferred height to the bottom edge of the last component. Example: a last button
     * at y 312 that is 156 high gives 468. With no components the size is left as it is.
     */
    public void adjustSize() {
        // Adjust the size of the panel depending on number of thumbnails
        int compCount = getComponentCount();
        if (compCount > 0) {
            int pos = getComponent(compCount - 1).getY() + getComponent(compCount - 1).getHeight();
            setPreferredSize(new Dimension(0, pos));
        }
    }

    /**
     * Clears the details panel and all buttons, then shrinks the preferred size to one pixel high
     * until adjustSize runs again.
     */
    public void reset() {
        mainView.getDetailsHandler().resetDetailsTableModel(); // Also clear the details panel
        removeAll();
        repaint();
        setPreferredSize(new Dimension(0, 1));
    }

    /**
     * HTML label built as a three-cell widget row under the name. The table is fixed at LBL_WIDTH
     * (110 px) wide, and thumbClick's hit zones rely on that: it places the left edge at button
     * centre minus 55.
     */
    private String getLabel(DnaFile dnaFile) {

        // The count feeds both the middle cell and whether the cluster arrows are drawn.
        int numInCluster = numInCluster(dnaFile);
        boolean collapseClust = PdnaClientProperties.getCollapseClust();
        String name = dnaFile.getName();

        // Frames show a position label instead of their name; otherwise fixed-width mode passes
        // the name through getLabelName.
        if (dnaFile.isFrame()) {
            name = PdnaClientUtils.getFramePosLabel(name);
        } else if (PdnaClientProperties.getThumbFixedWidth()) {
            name = PdnaClientUtils.getLabelName(name);
        }

        String numStr = getLabelNumStr(dnaFile, numInCluster, collapseClust);
        String tagColor = DetailsHandler.getTagColor(dnaFile, tagName, tagColors);
        // The left cell is the open circle in the tag colour, followed by the previous arrow only
        // when clusters are collapsed and the run has more than one member. A non-breaking space
        // otherwise keeps the cell width, so thumbClick's hit zones stay in place.
        String oStr = FONT_COLOR+tagColor+CLS+OPEN_WIDGET+FONT_CLS	// Open widget
                +(collapseClust && (numInCluster > 1) ? FONT_COLOR+ARROW_COLOR+CLS+PREV_WIDGET+FONT_CLS : SPACE);
        String xStr = SPACE;
        // Frames get no delete widget, and thumbClick likewise refuses to remove a frame.
        if (!dnaFile.isFrame()) { // Delete widgets only for photos
            xStr = (collapseClust && (numInCluster > 1) ? FONT_COLOR+ARROW_COLOR+CLS+NEXT_WIDGET+FONT_CLS : SPACE)
                    +DELETE_WIDGET; // Delete widget
        }

        return TABLE_OPEN+PdnaClientUtils.LBL_WIDTH+NAME_STYLE
                +name+OPEN_WIDGET_STYLE+oStr+NUM_LABEL_STYLE+numStr+DEL_WIDGET_STYLE+xStr+TABLE_CLOSE;
    }

    /**
     * With a selected file other than this one, the middle cell shows the Hamming distance to it,
     * green when at most 16 and black otherwise. The selected file itself and all files when
     * nothing is selected show the match count in gray, followed by the cluster size or, outside
     * any cluster, the stored distance.
     */
    private String getLabelNumStr(DnaFile dnaFile, int numInCluster, boolean collapseClust) {
        int dist = dnaFile.getDistance();
        int cId = dnaFile.getClusterId();
        String numStr = "";
        if (selDnaFile != null && !selDnaFile.equals(dnaFile)) {
            // Selected file exists and is not this one, calculate distance
            if (selDnaFile.equals(dnaFile) && collapseClust && cId > 0) {
                String color = (cId % 2 == 0) ? CLUSTER_COLOR_1 : CLUSTER_COLOR_2;
                numStr = numStr+FONT_COLOR+color+CLS+numInCluster+FONT_CLS;
            } else {
                // Example: a distance of 10 prints a green 10, and a distance of 40 prints a black
                // 40.
                dist = DhashAlgorithm.getHammingHex(selDnaFile.getPdna(), 
                        dnaFile.getPdna()); // Calc distance
                if (dist > MAX_DIST_DISPLAY) {
                    dist = MAX_DIST_DISPLAY;
                }
                String color = (dist <= 16) ? MATCH_COLOR : NOMATCH_COLOR;
                numStr = FONT_COLOR+color+CLS+dist+FONT_CLS;
            }
        } else { // No selected file so just show matches if any
            // Example: 3 matches in cluster 7 with 4 members gives a gray (3), two spaces, then 4
            // in green, since odd ids use CLUSTER_COLOR_2 and even ids use CLUSTER_COLOR_1.
            if (dnaFile.getMatches() != null) {
                numStr = FONT_COLOR+REF_COLOR+CLS+"("+dnaFile.getMatches().size()
                        +")"+FONT_CLS+SPACE+SPACE;
            }
            if (cId > 0) {
                String color = (cId % 2 == 0) ? CLUSTER_COLOR_1 : CLUSTER_COLOR_2;
                numStr = numStr+FONT_COLOR+color+CLS+numInCluster+FONT_CLS;
            } else {
                String color = (dist <= 16) ? MATCH_COLOR : NOMATCH_COLOR;
                // A negative stored distance prints nothing in this cell.
                if (dist >= 0) { // Distance from curDnaFile
                    numStr = numStr+FONT_COLOR+color+CLS+dist+FONT_CLS;
                }
            }
        }
        return numStr;
    }
    
    /**
     * Label for the single video thumbnail: the shortened set name in blue, a right arrow in the
     * open-widget cell, an empty middle cell and a delete widget. In video mode thumbClick plays
     * the video from the left zone and deletes the set from the right zone.
     */
    private String getVideoLabel(String name) {
        
        String labelName = FONT_COLOR+CLUSTER_COLOR_1+CLS
                +PdnaClientUtils.getLabelName(PdnaClientUtils.getVideoLabel(name))+FONT_CLS;

        return TABLE_OPEN+PdnaClientUtils.LBL_WIDTH+NAME_STYLE
                +labelName+OPEN_WIDGET_STYLE+NEXT_WIDGET+NUM_LABEL_STYLE+SPACE+DEL_WIDGET_STYLE+DELETE_WIDGET+TABLE_CLOSE;
    }

    /**
     * Lighter label used right after arrow navigation: a black circle, no tag colour, no distance
     * and always a delete widget. The SelectTask started next replaces it with getLabel on every
     * button.
     */
    private String getSimpleLabel(DnaFile dnaFile) {
        int numInCluster = numInCluster(dnaFile);
        boolean thumbFixedWidth = PdnaClientProperties.getThumbFixedWidth();
        boolean collapseClust = PdnaClientProperties.getCollapseClust();
        String name = dnaFile.getName();
        if (thumbFixedWidth) {
            name = PdnaClientUtils.getLabelName(name);
        }
        String numStr = SPACE;
        String oStr = FONT_COLOR+NOMATCH_COLOR+CLS+OPEN_WIDGET+FONT_CLS
                +(collapseClust && (numInCluster > 1) ? FONT_COLOR+ARROW_COLOR+CLS+PREV_WIDGET+FONT_CLS : SPACE);
        String xStr = (collapseClust && (numInCluster > 1) ? FONT_COLOR+ARROW_COLOR+CLS+NEXT_WIDGET+FONT_CLS : SPACE)
                +DELETE_WIDGET;

        return TABLE_OPEN+PdnaClientUtils.LBL_WIDTH+NAME_STYLE
                +name+OPEN_WIDGET_STYLE+oStr+NUM_LABEL_STYLE+numStr+DEL_WIDGET_STYLE+xStr+TABLE_CLOSE;
    }

    /**
     * Counts the contiguous run of equal cluster ids around the file's position. Example: ids
     * [0,5,5,5,2] with the file at index 2 stop nTo at 4 and nFrom at 0, giving 4-0-1, which is 3.
     * Cluster id 0 always counts as 1.
     */
    private int numInCluster(DnaFile dnaFile) {

        int cId = dnaFile.getClusterId();
        if (cId == 0) {
            return 1;
        }

        int idx = dnaFiles.indexOf(dnaFile);
        int nTo = idx;
        while (nTo < dnaFiles.size() && dnaFiles.get(nTo).getClusterId() == cId) {
            nTo++;
        }
        int nFrom = idx;
        while (nFrom >= 0 && dnaFiles.get(nFrom).getClusterId() == cId) {
            nFrom--;
        }
        return (nTo - nFrom - 1);
    }

    /**
     * Acts only on a tag selection without a filter. While a filter is active the tag state is
     * kept so the status text still describes it.
     */
    private void resetSelectTags() {
        if (!tagFilter && numTags > 0) {
            numTags = -1;
            tagName = null;
            tagValue = null;
            tagExif = false;
            mainView.resetNumLabel();
        }
    }

    /**
     * Status-bar fragment in gray. Example: a filter matching 5 files by custom tag gives ",
     * filtered 5 with tag " then the name, " = " and the value.
     */
    public String getSelectTags() {
        if (numTags > 0) {
            String action = tagFilter ? ", filtered" : ", selected";
            return FONT_COLOR+REF_COLOR+CLS+action+" "+numTags
                    +(tagExif ? " where EXIF " : " with tag ")+tagName+(tagExif ? " contains " : " = ")+tagValue+FONT_CLS;
        }
        return "";
    }

    /**
     * Task to select images
     */
    public class SelectTask extends Task<Void, Void> {

        private JToggleButton button;

        /**
         * @param app Application.
         * @param button Clicked thumbnail button.
         */
        public SelectTask(Application app, JToggleButton button) {
            super(app);
            this.button = button;
        }

        /**
         * Runs on the task service thread and picks the branch by video mode; the final message
         * replaces the progress text in the status bar.
         */
        @Override 
        protected Void doInBackground() {
            
            if (isVideoMode()) {
                selVideo();
            } else {
                selImage();
            }

            setMessage("Finished Selecting");

            return null;
        }
        
        /**
         * Clicking the already-selected video clears the selection and every button. Any other
         * click shows the video matches for the whole list, but only if the first file has a
         * matches list.
         */
        private void selVideo() {
            setMessage("Selecting Video...");

            DnaFile prevDnaFile = selDnaFile;
            selDnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);

            mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), true);
            if (selDnaFile.equals(prevDnaFile)) {
                // Didn't select a different file - toggle selection
                selDnaFile = null;

                // Iterate over the images and unselect each one
                for (Component comp : getComponents()) {
                    if (comp instanceof JToggleButton) {
                        JToggleButton curButton = (JToggleButton) comp;
                        curButton.setSelected(false);
                    }
                }
                mainView.refreshSearchPanel();
            } else if (dnaFiles.get(0).getMatches() != null) {
                mainView.getMatchesScrollPane().setVisible(true);
                mainView.getMatchesPanel().setVideoMatches(dnaFiles);
            }
        }

        private void selImage() {
            setMessage("Selecting Image...");

            resetSelectTags(); // Reset tag selection, plus reset status bar

            // The previous selection both detects a repeat click and anchors the shift range.
            DnaFile prevDnaFile = selDnaFile;
            selDnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);

            mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), false);
            if (selDnaFile.equals(prevDnaFile)) {
                // Didn't select a different file - toggle selection
                selDnaFile = null;

                // Iterate over the images and unselect each one
                for (Component comp : getComponents()) {
                    if (comp instanceof JToggleButton) {
                        JToggleButton curButton = (JToggleButton) comp;
                        curButton.setSelected(false);
                        DnaFile curDnaFile = (DnaFile) curButton.getAction().getValue(DNA_FILE);
                        // Labels are rebuilt with no selection, so the distance numbers change
                        // back to match and cluster counts.
                        String label = getLabel(curDnaFile);
                        curButton.setText(label);
                    }
                }
                mainView.refreshSearchPanel();
            } else {	// Selected a different image

                // -1 means neither anchor has been reached yet, 0 means between the previous and
                // the clicked button, and 1 means past both. Checking 0→1 before -1→0 stops the
                // first anchor from advancing the state twice. Example: buttons A B C D with B
                // previous and D shift-clicked select B, C and D. With no previous file the state
                // reaches 0 at the clicked button and stays there, so a shift-click selects from
                // it to the end of the page.
                int shftBtn = -1;	// Shift sequence

                // Iterate over the images and adjust the distance
                for (Component comp : getComponents()) {
                    if (comp instanceof JToggleButton) {
                        JToggleButton curButton = (JToggleButton) comp;

                        DnaFile curDnaFile = (DnaFile) curButton.getAction().getValue(DNA_FILE);
                        String label = getLabel(curDnaFile);
                        curButton.setText(label);

                        // Shift sequence logic is a bit tricky - must keep in mind position of 
                        // buttons relative to clicked and previous buttons
                        boolean prevBtn = curDnaFile.equals(prevDnaFile);
                        boolean curBtn = curDnaFile.equals(selDnaFile);
                        if (shftBtn == 0 && (prevBtn||curBtn)) {
                            // Past previous button, keep going until next button
                            shftBtn = 1;
                        }
                        if (shftBtn == -1 && (prevBtn||curBtn)) {
                            // Reached previous button
                            shftBtn = 0;
                        }

                        // Keep any toggled on images toggled
                        boolean sel = (ctrl || shft) && curButton.isSelected();
                        curButton.setSelected(
                                curBtn        // This is the selected button
                                || sel // Control clicked and selected
                                || (shft && shftBtn == 0)); // Shift clicked and between
                    }
                }
                // The matches panel is shown only when the selected file has a matches list.
                if (selDnaFile.getMatches() != null) {
                    mainView.getMatchesScrollPane().setVisible(true);
                    mainView.getMatchesPanel().setMatches(selDnaFile);
                }
            }
        }
    }

    /**
     * Selection runs as an asynchronous task on the application's task service, so labels and
     * toggles change after the click handler has returned.
     */
    private void selectImage(JToggleButton button) {
        SelectTask selTask = new SelectTask(LanveDor.getInstance(), button);
        LanveDor.getInstance().getContext().getTaskService().execute(selTask);
    }

    /**
     * Shows the video matches again without changing the selection; it does nothing outside video
     * mode or when the first file has no matches.
     */
    public void selectVideo() {
        if (videoMode && dnaFiles.get(0).getMatches() != null) {
            mainView.getMatchesScrollPane().setVisible(true);
            mainView.getMatchesPanel().setVideoMatches(dnaFiles);
        }
    }

    /**
     * Same as the repeat-click branch of selImage, but run directly without a task.
     */
    public void selectClear() {
        selDnaFile = null;
        // Iterate over the images and unselect each one
        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton curButton = (JToggleButton) comp;
                curButton.setSelected(false);
                DnaFile curDnaFile = (DnaFile) curButton.getAction().getValue(DNA_FILE);
                String label = getLabel(curDnaFile);
                curButton.setText(label);
            }
        }
        mainView.refreshSearchPanel();
    }

    /**
     * Steps back when the previous neighbour shares the cluster. Otherwise it wraps forward to the
     * last member of the run. Example: ids [3,3,3] at index 0 give index 2. A sole member returns
     * itself.
     */
    private DnaFile getPrevInClust(DnaFile dnaFile) {
        int ind = dnaFiles.indexOf(dnaFile);
        if (ind > 0 && dnaFiles.get(ind - 1).getClusterId() == dnaFile.getClusterId()) {
            ind--;
        } else {
            ind++; // Continue at end
            while (ind < dnaFiles.size() && dnaFiles.get(ind).getClusterId() == dnaFile.getClusterId()) {
                ind++;
            }
            ind--;
        }
        return dnaFiles.get(ind);
    }

    /**
     * Mirror of getPrevInClust that wraps from the last member to the first. Example: ids
     * [4,7,7,7,2] with the file at index 3 scan back past indexes 2 and 1, stop at 0 and return
     * index 1.
     */
    private DnaFile getNextInClust(DnaFile dnaFile) {
        int ind = dnaFiles.indexOf(dnaFile);
        if (ind < dnaFiles.size() - 1 && 
                dnaFiles.get(ind + 1).getClusterId() == dnaFile.getClusterId()) {
            ind++;
        } else {
            ind--; // Continue at beginning
            while (ind >= 0 && dnaFiles.get(ind).getClusterId() == dnaFile.getClusterId()) {
                ind--;
            }
            ind++;
        }
        return dnaFiles.get(ind);
    }

    /**
     * Maps the click position onto the label's widget row. Example: a 156 px button gives lArrow
     * 23 and rArrow 133, so the zones are circle 23–38, previous 38–53, next 103–118 and delete
     * 118–133. Bounds are strict, so a click on a zone edge or outside the row counts as a plain
     * selection. The arrow zones respond only for clustered files when clusters are collapsed.
     */
    @Override
    public void thumbClick(MouseEvent e) {

        ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
        shft = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;

        JToggleButton button = (JToggleButton) e.getComponent();
        DnaFile dnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);

        boolean showArrows = dnaFile.getClusterId() > 0 && PdnaClientProperties.getCollapseClust();
        int thumbSize = PdnaClientProperties.getThumbSize();
        int btnWidth = button.getWidth();
        int btnHeight = button.getHeight();
        int lArrow = btnWidth/2 - PdnaClientUtils.LBL_WIDTH/2; // Left widget x position
        int rArrow = btnWidth - lArrow; // Right widget x position
        int vArrow = (btnHeight + PdnaClientUtils.LBL_OFFSET + thumbSize)/2;

        boolean remove = false;
        boolean show = false;

        if (e.getY() > vArrow - PdnaClientUtils.LBL_HEIGHT && e.getY() < vArrow) {
            if (showArrows && e.getX() > lArrow+15 && e.getX() < lArrow+30) {
                // Left click on previous in cluster arrow
                dnaFile = getPrevInClust(dnaFile);
            } else if (showArrows && e.getX() > rArrow-30 && e.getX() < rArrow-15) {
                // Left click on next in cluster arrow
                dnaFile = getNextInClust(dnaFile);
            } else if (e.getX() > lArrow && e.getX() < lArrow+15) {
                // Left click on circle
                show = true;
            } else if (e.getX() > rArrow-15 && e.getX() < rArrow) {
                // Left click on X
                remove = true;
            } else {
                dnaFile = null;
            }
        } else {
            dnaFile = null;
        }

        // In video mode this deletes the whole video set. Otherwise it removes the image from the
        // set only, not from disk, and frames are never removed.
        if (remove) {
            if (videoMode) {
                delVideo();
            } else if (dnaFile != null && !dnaFile.isFrame()) {
                delImage(button, dnaFile, false);
            }
        } else if (show) {
            // In video mode the circle plays the video through a task; otherwise it opens the
            // image dialog.
            if (videoMode) {
                Application app = mainView.getApplication();
                app.getContext().getTaskService().execute(mainView.playVideo());
            } else {
                PdnaClientUtils.showDialog(mainView, dnaFile, PdnaClientUtils.SHOW_IMAGE);
            }
        } else if (dnaFile != null) {   // Moved within cluster
            // Arrow navigation makes this button stand for another cluster member: the file, a
            // simple label and a cached or newly loaded icon are swapped in, then the selection
            // task relabels the page.
            button.getAction().putValue(DNA_FILE, dnaFile);
            button.getAction().putValue(Action.NAME, getSimpleLabel(dnaFile));
            button.getAction().putValue(Action.LARGE_ICON_KEY, updateThumbsMap(dnaFile));
            selectImage(button);
        } else {
            selectImage(button); // Plain click on thumbnail
        }
    }

    @Override
    public JPopupMenu getPopupMenu() {
        return popup;
    }

    /**
     * Loops over every listed file, but only those with a button on the current page get a new
     * label.
     */
    public void setTagColors(String tagName, Map<String, Color> tagColors) {
        this.tagName = tagName;
        this.tagColors = tagColors;
        for (DnaFile dnaFile : dnaFiles) {
            updateThumbnail(dnaFile);
        }
    }

    /**
     * Does nothing in video mode. Custom tags are looked up in the database among allDnaFiles.
     * EXIF tags require generating EXIF data first and then match an exact name with a value that
     * contains tagValue; the break adds each file at most once.
     */
    public void selectTaggedImages(boolean tagFilter, String catName, String tagName, String tagValue) {

        if (!videoMode) {
            this.tagFilter = tagFilter;
            this.tagName = tagName;
            this.tagValue = tagValue;
            List<DnaFile> tagsDnaList = new ArrayList<>();
            if (catName.equals(DetailsHandler.CAT_CUSTOM)) {
                tagsDnaList = PdnaDb.getInstance().getTagsDnaList(allDnaFiles, tagName, tagValue);
            } else if (catName.equals(DetailsHandler.CAT_EXIF)) {
                tagExif = true;
                ExifToolWrapper.generate(allDnaFiles); // Needed to generate EXIFs
                for (DnaFile dnaFile : allDnaFiles) {
                    List<ExifBean> exifs = dnaFile.getExifs();
                    if (exifs != null) {
                        for (ExifBean exif : exifs) {
                            if (exif.getName().equals(tagName) && exif.getValue().contains(tagValue)) {
                                tagsDnaList.add(dnaFile);
                                break;
                            }
                        }
                    }
                }
            }
            // Zero matches store 0, so getSelectTags returns an empty string.
            numTags = tagsDnaList.size(); // Save the size for the status bar
            // tagFilter is already true here, so setShowDnaFiles keeps allDnaFiles and its
            // resetSelectTags leaves the tag state alone.
            if (tagFilter) {    // Only show selected tags
                mainView.showResetFilterButton(true);
                setShowDnaFiles(tagsDnaList);
            } else {
                // Iterate over the images and select each one with the correct tag
                for (Component comp : getComponents()) {
                    if (comp instanceof JToggleButton) {
                        JToggleButton button = (JToggleButton) comp;
                        DnaFile dnaFile = (DnaFile) button.getAction().getValue(DNA_FILE);
                        if (tagName != null && tagValue != null) {
                            button.setSelected(tagsDnaList.contains(dnaFile));
                        }
                    }
                }
            }
            mainView.resetNumLabel(); // Update the stats
        }
    }

    /**
     * Carries the file, label and icon for one button. A toggle button built from it takes its
     * text and icon from NAME and LARGE_ICON_KEY, so later putValue calls update the button.
     * Clicks go through the mouse listener added in done, which is why actionPerformed is empty.
     */
    private class ThumbnailAction extends AbstractAction {

        public ThumbnailAction(Icon thumb, DnaFile file) {
            // The label is computed here, on the worker thread, from the current selection and tag
            // state.
            init(file, getLabel(file), thumb);
        }

        public ThumbnailAction(Icon thumb, DnaFile file, String videoParentLabel) {
            init(file, videoParentLabel, thumb);
        }
        
        private void init(DnaFile file, String label, Icon thumb) {
            this.putValue(DNA_FILE, file);
            this.putValue(Action.NAME, label);
            this.putValue(Action.LARGE_ICON_KEY, thumb);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {

        }
    }

    /**
     * Returns the cached icon, or loads the image once, records its byte size, SHA-1 from hash[1],
     * width and height, and scales it. Proportional mode keeps the aspect ratio: size 100 and a
     * 4000x3000 image give w = 4000*100/3000, which is 133. A missing or unreadable file gives a
     * blank transparent square, and size 0 caches null.
     */
    private ImageIcon updateThumbsMap(DnaFile dnaFile) {
        int thumbSize = PdnaClientProperties.getThumbSize();
        ImageIcon thumbnailIcon = null;
        if (!thumbsMap.containsKey(dnaFile)) {
            if (thumbSize > 0) { // Need to create the thumbnail  
                String name = dnaFile.getPath();
                File file = new File(name);
                if (file.exists()) {
                    String[] hash = new String[2];
                    Image source = ImageLoader.loadWithHash(name, hash);
                    dnaFile.setSize(file.length());
                    dnaFile.setSha1(hash[1]);
                    if (source != null) {
                        int w = thumbSize;
                        int h = thumbSize;
                        int width = source.getWidth(null);
                        int height = source.getHeight(null);
                        dnaFile.setWidth(width);
                        dnaFile.setHeight(height);
                        if (!PdnaClientProperties.getThumbFixedWidth()) { // Need to compute proper width
                            w = ((width * h) / height);
                        }
                        thumbnailIcon = new ImageIcon(ImageLoader.getScaledImage(source, w, h));
                        // The source is flushed once the scaled copy exists, since only the scaled
                        // image is kept.
                        source.flush();
                    }
                }
                if (thumbnailIcon == null) {
                    // The image did not load, create a buffered one (blank) in its place
                    thumbnailIcon = new ImageIcon(new BufferedImage(thumbSize, thumbSize, BufferedImage.TYPE_INT_ARGB));
                }
            }
            thumbsMap.put(dnaFile, thumbnailIcon);
        } else {
            thumbnailIcon = thumbsMap.get(dnaFile);
        }
        return thumbnailIcon;
    }

    /**
     * doInBackground runs on a worker thread, publish hands actions in batches to process on the
     * event thread, and done runs on the event thread at the end.
     */
    private class ThumbnailsWorker extends SwingWorker<Void, ThumbnailAction> {

        @Override
        protected void done() {
            super.done();
            // Every button was created new after reset, so adding the listener here does not stack
            // listeners on old buttons.
            if (dnaFiles != null && !dnaFiles.isEmpty()) {
                mainView.enablePageControls(true); // Enable page controls
                for (Component comp : getComponents()) {
                    if (comp instanceof JToggleButton) {
                        JToggleButton button = (JToggleButton) comp;
                        button.setEnabled(true);
                        button.addMouseListener(thumbListener);
                    }
                }
            }
            if (PdnaClientProperties.getThumbSize() == 0) {
                adjustSize(); // Without thumbnails adjust to state AFTER default layout
            }
            if (!tagFilter) {    // Don't regenerate stats if filtering
                mainView.getStatsChart().updateDataSet(); // Update data set
            }
        }

        @Override
        protected Void doInBackground() {

            // Clears the previous page before anything is published.
            reset(); // Clear thumbnails panel

            if (videoMode) { // Create a single thumbnail for the video
                ImageIcon thumbnailIcon = updateThumbsMap(videoDnaFile);
                String videoLabel = getVideoLabel(mainView.getCurrentSet());
                ThumbnailAction thumbAction = new ThumbnailAction(thumbnailIcon, videoDnaFile, videoLabel);
                publish(thumbAction);
                
            } else {
                boolean collapseClust = PdnaClientProperties.getCollapseClust();
                // Example: 20 per page, page index 2 and 45 thumbnails give fromThumb 40 and
                // toThumb 60, clamped to 45, so items 40 to 44 are shown.
                int numImages = getNumImagesOrClusters(); // # of total selected clusters
                int thumbsPerPage = PdnaClientProperties.getThumbPage();
                int page = mainView.getPageComboBox().getSelectedIndex();
                int fromThumb = thumbsPerPage * page;
                int toThumb = thumbsPerPage * (page + 1);
                toThumb = toThumb > numImages ? numImages : toThumb;
                // While collapsing, only the first file of each run of equal nonzero ids gets a
                // thumbnail, and t advances once per run. Example: ids [0,3,3,5,0] give thumbnails
                // for indexes 0, 1, 3 and 4.
                int prevCid = 0;
                int t = 0; // Running index
                for (DnaFile file : dnaFiles) {
                    int cId = file.getClusterId();
                    if (!collapseClust || cId == 0 || cId != prevCid) {
                        // Always add image if NOT collapsing clusters, or no cluster, or cluster ID has changed
                        if (t >= fromThumb && t < toThumb) {
                            ImageIcon thumbnailIcon = updateThumbsMap(file);
                            ThumbnailAction thumbAction = new ThumbnailAction(thumbnailIcon, file);
                            publish(thumbAction);
                        }
                        t++; // Increment running index
                    }
                    prevCid = cId;
                }
            }

            adjustSize(); // Adjust to size of thumbnails before validating
            return null;
        }

        /**
         * Builds the buttons on the event thread, in the order they were published.
         */
        @Override
        protected void process(List<ThumbnailAction> actions) {
            // Thumbnail plus the 12 px margins each side, plus 32, with a floor of 130.
            // Example: size 100 gives 156; size 50 gives 130.
            int buttonSize = PdnaClientProperties.getThumbSize()+2*PdnaClientUtils.THUMB_MARGIN+PdnaClientUtils.THUMB_PAD;
            buttonSize = buttonSize > PdnaClientUtils.MIN_SIZE ? buttonSize : PdnaClientUtils.MIN_SIZE;
            boolean thumbFixedWidth = PdnaClientProperties.getThumbFixedWidth();
            for (ThumbnailAction thumbAction : actions) {
                JToggleButton thumbButton = new JToggleButton(thumbAction);
                DnaFile curDnaFile = (DnaFile) thumbAction.getValue(DNA_FILE);
                thumbButton.setFont(PdnaClientUtils.LABEL_FONT_BOLD);
                if (thumbFixedWidth) {
                    // Fixed-width mode makes every button the same square; otherwise buttons size
                    // to their scaled icons.
                    Dimension dim = new Dimension(buttonSize, buttonSize); // W x H
                    thumbButton.setMinimumSize(dim);
                    thumbButton.setPreferredSize(dim);
                }
                thumbButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                thumbButton.setHorizontalTextPosition(SwingConstants.CENTER);
                thumbButton.setMargin(new Insets(PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN,
                        PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN));
                thumbButton.setToolTipText(curDnaFile.getPath());
                thumbButton.setEnabled(false); // Disable button until load complete
                add(thumbButton);
                
                // An active tag selection without a filter preselects tagged files. Otherwise the
                // selected file and its cluster mates are preselected, so the selection survives a
                // page change.
                if (!tagFilter && tagName != null && tagValue != null
                        && PdnaDb.getInstance().isTagInList(curDnaFile.getMd5(), tagName, tagValue)) {
                    thumbButton.setSelected(true); // Select the tagged ones
                } else if (selDnaFile != null) {
                    // Select the remaining ones
                    int clustId = selDnaFile.getClusterId();
                    if (selDnaFile.equals(curDnaFile) || 
                            (clustId > 0 && curDnaFile.getClusterId() == clustId)) {
                        // Select the selected image and those in the same cluster
                        thumbButton.setSelected(true);
                    }
                }
            }
            revalidate(); // Revalidate the whole mosaic
        }
    }

    /**
     * Only the first file's cluster id decides the mode. Example: with collapsing on and a first
     * id of 0, the whole list size is returned even if later ids are nonzero.
     */
    public int getNumImagesOrClusters() {
        int numImages = 0;
        if (dnaFiles != null && !dnaFiles.isEmpty()) {
            if (!PdnaClientProperties.getCollapseClust() || dnaFiles.get(0).getClusterId() == 0) {
                numImages = dnaFiles.size();
            } else {
                numImages = PdnaClientUtils.getNumClusters(dnaFiles);
            }
        }
        return numImages;
    }

    /**
     * Counts the unfiltered list, so filtering does not change this number.
     */
    public int getNumImages() {	// Result of search query
        if (allDnaFiles == null) {
            return 0;
        }
        return allDnaFiles.size();
    }

    public List<DnaFile> getDnaFiles() {
        return dnaFiles;
    }
    
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }
    
    /**
     * Does nothing unless a video set is loaded. Turning the mode on replaces the buttons with the
     * video controls and a single page. Turning it off redraws the current list as regular
     * thumbnails and clears the video panels.
     */
    public void toggleVideoMode() {
        if (videoDnaFile!=null) {
            videoMode = !videoMode;
            mainView.getMatchesPanel().setPopupsVisible();
            if (videoMode) {
                // Turned video mode on
                removeAll();
                enableVideoMode(null);
                JComboBox pageComboBox = mainView.getPageComboBox();
                pageComboBox.removeAllItems();
                pageComboBox.addItem(1);
                pageComboBox.setSelectedItem(1);
            } else {
                // Turned video mode off
                setShowDnaFiles(dnaFiles); // Put the regular thumbs back
                // Disable video controls
                mainView.clearPanels();
                setPopupsVisible();
            }
            mainView.resetNumLabel();
            mainView.getMatchesPanel().reset();
        }
    }

    /**
     * Builds one duration per file in list order and feeds it to the scene panel, frames panel and
     * time bar, so index i lines up across all three. The task may be null, as it is from
     * toggleVideoMode.
     */
    public void enableVideoMode(TaskMessage task) {
        // Enable the video controls
        videoMode = true;
        selDnaFile = null;
        mainView.getVideoScrollPane1().setVisible(true);
        mainView.getVideoScrollBar1().setVisible(true);
        mainView.getFramesScrollPane1().setVisible(true);
        mainView.getTickLabel1().setVisible(true);
        mainView.getMatchVideosButton().setVisible(true);

        // Create lists of durations and frames from dnaFiles
        List<Integer> durations = getDurations(dnaFiles);
        mainView.getVideoPanel1().setScenes(durations);
        mainView.getFramesPanel1().setFrames(dnaFiles, task);

        // Create timePanel from durations
        TimeBar timeBar = new TimeBar();
        timeBar.setup(mainView.getTimePanel1(), true, null, durations);
        mainView.getFramesPanel1().tagTimePanel(mainView.getTimePanel1());
        mainView.getTimePanel1().setVisible(true);

        setPopupsVisible();
    }

    /**
     * Clears the video set itself, so setPopupsVisible brings back the EXIF, map, thumbnail and
     * delete items.
     */
    public void cancelVideoMode() {
        videoMode = false;
        videoDnaFile = null;
        mainView.getMatchesPanel().setPopupsVisible();
        mainView.resetNumLabel();
        mainView.getMatchesPanel().reset();
        mainView.getVideoPanel1().reset();
        mainView.getVideoPanel2().reset();
        mainView.getFramesPanel1().reset();
        mainView.getFramesPanel2().reset();
        setPopupsVisible();
    }
    
    /**
     * Video mode shows only the frame item. Normal mode with a video set loaded adds the image and
     * tag items. Normal mode with no video set shows everything except the frame item.
     */
    public void setPopupsVisible() {
        imageMenuItem.setVisible(!videoMode);
        frameMenuItem.setVisible(videoMode);
        exifMenuItem.setVisible(!videoMode && videoDnaFile == null);
        mapMenuItem.setVisible(!videoMode && videoDnaFile == null);
        thumbMenuItem.setVisible(!videoMode && videoDnaFile == null);
        tagSeparator.setVisible(!videoMode);
        tagMenuItem.setVisible(!videoMode);
        tagClusterMenuItem.setVisible(!videoMode);
        tagSelectionMenuItem.setVisible(!videoMode);
        delSeparator.setVisible(!videoMode && videoDnaFile == null);
        delMenuItem.setVisible(!videoMode && videoDnaFile == null);
    }
    
    public boolean isVideoMode() {
        return videoMode;
    }
    
    @Override
    public JPanel getMainPanel() {
        return mainView.getMainPanel();
    }

    /**
     * Maps each source index to the target indexes of its matches. The TreeMap keeps keys
     * ascending, and the multi-value map collects several values per key. Example: source 0
     * matching targets at indexes 2 and 5 gives {0=[2,5]}. indexOf returns the first occurrence of
     * a match.
     */
    public static MultiValueMap getMatchingFrames(List<DnaFile> sourceFiles, List<DnaFile> targetFiles) {
        // match up frames to thumbs
        MultiValueMap matchingIndices = MultiValueMap.decorate(new TreeMap<>());
        int n = 0;
        for (DnaFile dnaFile : sourceFiles) {
            for (DnaFile matchFile : dnaFile.getMatches()) {
                if (targetFiles.contains(matchFile)) {	// Matches target files
                    matchingIndices.put(n, targetFiles.indexOf(matchFile));
                }
            }
            n++;
        }
        return matchingIndices;
    }

    /**
     * Returns one duration per file in the same order, so the list length equals the input length.
     */
    public static List<Integer> getDurations(List<DnaFile> dnas) {
        // Generate durations from dnaFiles
        List<Integer> durations = new ArrayList<>();
        for (DnaFile dnaFile : dnas) {
            durations.add(dnaFile.getDuration());
        }
        return durations;
    }
}
