/*
 * Builds and maintains a Jide property table describing the current file selection, and writes tag
 * edits back to the files. Custom tag definitions and a preferred EXIF order are read from CSV
 * files at construction. For each selection, one of three builders fills three parallel maps
 * (value by row name, row name by display index, category by row name). getDetailsTableModel turns
 * these maps into properties whose values live in the shared detailsMap. An edited tag is written
 * to every selected file, saved through PdnaDb, and the views are refreshed. A right-click on an
 * EXIF or tag row opens a dialog for selecting images that have that value.
 */
package com.lanvedor.pdnaclient;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.FormattedTextFieldCellEditor;
import com.jidesoft.grid.JideCellEditorAdapter;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.ExifBean;
import com.lanvedor.pdnaclient.beans.VideoDetailsBean;
import com.lanvedor.pdnaclient.dialogs.ImageSelectDialog;
import com.lanvedor.pdnaclient.utils.ExifToolWrapper;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;
import com.xuggle.xuggler.Global;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.CellEditor;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Acts as the table's MouseListener for right-click selection, and as the TagsHandler that
 * supplies tag names and allowed values from customTagsList.
 */
public class DetailsHandler implements MouseListener, TagsHandler {

    // Details table constants
    public static final String CAT_GENERAL = "General";
    public static final String CAT_PDNA = "Comparison";
    public static final String CAT_EXIF = "EXIF";
    public static final String CAT_CUSTOM = "Tags";
    /**
     * These strings are both the row labels and the keys in the details maps, so each row name
     * identifies a single entry.
     */
    public static final String TAG_NAME = "File Name";
    public static final String TAG_FRAME_POS = "Frame Position";
    public static final String TAG_PATH = "File Path";
    public static final String TAG_MD5 = "MD5";
    public static final String TAG_SHA1 = "SHA1";
    public static final String TAG_WH = "Size";
    public static final String TAG_BYTES = "File Bytes";
    public static final String TAG_PDNA = "dHash";
    public static final String TAG_DIST = "Distance";
    public static final String TAG_CID = "Cluster ID";
    public static final String TAG_MATCHES = "Matches";
    public static final String TAG_SETS = "Image Sets";
    public static final String TAG_VIDEO = "Video";
    public static final String TAG_NUM_KEY_FRAMES = "Num Key Frames";
    public static final String TAG_DURATION = "Duration Sec";
    public static final String TAG_KEY_FRAMES_PER_SECOND = "Key Frames per Sec";
    public static final String TAG_CODEC = "Codec";
    public static final String TAG_FORMAT = "Format";
    public static final String TAG_BLACK_BARS = "Black Bars";
    public static final String TAG_BITRATE = "Bitrate Kbps";
    public static final String TAG_FRAMERATE = "Frames per Sec";

    // Files with the custom tag definitions and the preferred EXIF name order
    public static final String CUSTOM_TAGS_FILE = "customTags.csv";
    /**
     * Both file names are relative, so they resolve against the process working directory.
     */
    public static final String EXIF_NAMES_FILE = "exifNames.csv";
    
    // Jide constants
    public static final String EDITOR_CONTEXT = "Generic";

    /**
     * Backing store for every DetailsProperty value, keyed by row name. Each model rebuild
     * replaces it with maps[0], and the tag values are merged in when one file is selected.
     */
    private Map<String, Object> detailsMap = new HashMap<String, Object>();
    /**
     * One entry per CSV line split on commas. Element 0 is the tag name and any further elements
     * are its allowed values.
     */
    private List<String[]> customTagsList = new ArrayList<String[]>();
    /**
     * Preferred EXIF names from all lines of the file, flattened in file order, so the lines
     * "Make,Model" and "ISO" give [Make, Model, ISO].
     */
    private List<String> exifNamesList = new ArrayList<String>();
    /**
     * Set by resetDetailsTableModel(List, boolean). detailsEdited writes each edit to every file
     * in this list.
     */
    private List<DnaFile> dnaFiles = null;
    private PropertyTable detailsTable;
    private PdnaClientView mainView;

    /**
     * Both CSV files are read synchronously here, before any table model exists.
     */
    public DetailsHandler(PdnaClientView mainView, PropertyTable detailsTable) {
        this.detailsTable = detailsTable;
        this.mainView = mainView;
        setDetailsTable();
    }
    
    /**
     * Tags and EXIF names are loaded before the listeners are attached, because the model builder
     * and the TagsHandler methods read these lists.
     */
    private void setDetailsTable() {
        setCustomTags();
        setExifNames();
        
        // Any cell editor that stops editing sends the event to detailsEdited, which then reads
        // the selected row.
        detailsTable.addCellEditorListener(new JideCellEditorAdapter() {
            @Override
            public void editingStopped(ChangeEvent e) {
                detailsEdited(e);
            }
        });
        detailsTable.addMouseListener(this);
        detailsTable.getTableHeader().setToolTipText("Select EXIF or Tag and Right-click to Select Images with it");
    }

    /**
     * Skips lines starting with "#" and blank lines. If the file is missing, the error is logged
     * and the list stays empty, so no tag rows appear. String.split drops trailing empty fields,
     * so "Rating,1,2," gives [Rating, 1, 2].
     */
    private void setCustomTags() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(CUSTOM_TAGS_FILE));
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                if (!inputLine.startsWith("#") && !inputLine.isEmpty()) {
                    customTagsList.add(inputLine.split(","));
                }
            }
        } catch (IOException ex) {
            // Lines read before a failure are kept.
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Returns the hex form of the colour mapped to the file's value for tagName. Returns "black"
     * when tagName or tagColors is null, the file has no value for the tag, or no colour is mapped
     * to that value. The file's tag map is dereferenced, so it must be non-null when both
     * arguments are given.
     */
    public static String getTagColor(DnaFile dnaFile, String tagName, Map<String, Color> tagColors) {
        String tagColor = "black";
        if (tagName != null && tagColors != null) {
            String tagVal = dnaFile.getTags().get(tagName);
            if (tagVal != null && tagColors.get(tagVal) != null) {
                tagColor = PdnaClientUtils.getColorHex(tagColors.get(tagVal));
            }
        }
        return tagColor;
    }

    /**
     * Unlike custom tags, all names from all lines go into one list, in file order.
     */
    private void setExifNames() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(EXIF_NAMES_FILE));
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                if (!inputLine.startsWith("#") && !inputLine.isEmpty()) {
                    exifNamesList.addAll(Arrays.asList(inputLine.split(",")));
                }
            }
        } catch (IOException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect later models.
     */
    public List<String[]> getCustomTagsList() {
        return customTagsList;
    }

    public List<String> getExifNamesList() {
        return exifNamesList;
    }

    /**
     * Names come from element 0 of each CSV line, in file order.
     */
    @Override
    public List<String> getTagNames() {
        List<String> tagNames = new ArrayList<String>();
        for (String[] customTags : getCustomTagsList()) {
            tagNames.add(customTags[0]);
        }
        return tagNames;
    }

    /**
     * Only the first line with a matching name is used. For "Rating,1,2,3" the result is [1, 2,
     * 3]. An unknown name, or a line holding only the name, gives an empty list.
     */
    @Override
    public List<String> getTagValues(String tagName) {
        List<String> tagValues = new ArrayList<String>();
        for (String[] customTags : getCustomTagsList()) {
            if (customTags[0].equals(tagName)) {
                if (customTags.length > 1) {
                    tagValues.addAll(Arrays.asList(customTags));
                    tagValues.remove(customTags[0]);
                }
                break;
            }
        }
        return tagValues;
    }

    /**
     * Changes the file's tag map in place, saves the whole map under the file's MD5, and redraws
     * its thumbnail. The tag map must be non-null.
     */
    private void updateTagsList(DnaFile dnaFile, String name, String value) {
        dnaFile.getTags().put(name, value);
        PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), dnaFile.getTags());
        mainView.getThumbnailPanel().updateThumbnail(dnaFile);
    }

    /**
     * Name and value are read from the selected row, which is taken to be the row just edited. The
     * same value goes to every selected file, so editing with several files selected tags them
     * all.
     */
    private void detailsEdited(ChangeEvent evt) {
        int row = detailsTable.getSelectedRow();
        String name = (String) detailsTable.getValueAt(row, 0);
        String value = (String) detailsTable.getValueAt(row, 1);
        for (DnaFile dnaFile : dnaFiles) {
            updateTagsList(dnaFile, name, value);

            // Each panel that can show this file is redrawn so the tag change shows everywhere.
            mainView.getThumbnailPanel().updateThumbnail(dnaFile);
            mainView.getMatchesPanel().updateThumbnail(dnaFile);
            mainView.getFramesPanel1().updateThumbnail(dnaFile);
            mainView.getFramesPanel2().updateThumbnail(dnaFile);
        }
        // The chart and the time panels are rebuilt once, after all files are updated.
        mainView.getStatsChart().updateDataSet();
        mainView.getFramesPanel1().tagTimePanel(mainView.getTimePanel1());
        mainView.getFramesPanel2().tagTimePanel(mainView.getTimePanel2());

        // After a text edit, selection moves to the next row and editing starts there, so tags can
        // be typed row after row. Combo edits keep the selection, and the last row ends the chain.
        if (!(evt.getSource() instanceof AutoCompletionComboBoxCellEditor)) {
            row++;
            if (row < detailsTable.getRowCount()) {
                detailsTable.getSelectionModel().setSelectionInterval(row, row);
                detailsTable.setEditingRow(row);
            }
        }
    }

    /**
     * Same three-map layout as the builders, all empty. Used for multiple selection, so only tag
     * rows appear, all without values. The array mixes key types, so it is created raw, and
     * maps[1] is only read through values().
     */
    @SuppressWarnings("unchecked")
    private Map<String, String>[] getEmptyMap() {
        Map<String, String> map = new HashMap<String, String>();
        Map<Integer, String> order = new TreeMap<Integer, String>();
        Map<String, String> category = new HashMap<String, String>();
        return new Map[]{map, order, category};
    }

    /**
     * The index passed along sets the display order. For a plain file, the seven general rows take
     * 1–7, dHash 8, Distance 9, Cluster ID 10, Matches 11, and EXIF rows start at 12.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String>[] readDetailsIntoMap(DnaFile dnaFile) {
        Map<String, String> map = new HashMap<String, String>();
        Map<Integer, String> order = new TreeMap<Integer, String>();
        Map<String, String> category = new HashMap<String, String>();

        int idx = 1;

        if (!dnaFile.isFrame()) {
            idx = setDetails(map, order, category, TAG_NAME, CAT_GENERAL, dnaFile.getName(), idx);
            idx = setDetails(map, order, category, TAG_PATH, CAT_GENERAL, dnaFile.getPath(), idx);
            // Blank only when both width and height are -1.
            idx = setDetails(map, order, category, TAG_WH, CAT_GENERAL,
                    (dnaFile.getWidth() == -1 && dnaFile.getHeight() == -1)
                    ? "" : dnaFile.getWidth() + " x " + dnaFile.getHeight(), idx);
            idx = setDetails(map, order, category, TAG_BYTES, CAT_GENERAL,
                    dnaFile.getSize() == -1
                    ? "" : Long.toString(dnaFile.getSize()), idx);
            idx = setDetails(map, order, category, TAG_MD5, CAT_GENERAL, dnaFile.getMd5(), idx);
            idx = setDetails(map, order, category, TAG_SHA1, CAT_GENERAL, dnaFile.getSha1(), idx);
            idx = setDetails(map, order, category, TAG_SETS, CAT_GENERAL, PdnaDb.getInstance().getImageSetNames(dnaFile), idx);
        } else {
            // For a frame, the image set name with the video prefix removed is shown as the video
            // name. replaceAll treats the prefix as a regular expression.
            idx = setDetails(map, order, category, TAG_VIDEO, CAT_GENERAL, PdnaDb.getInstance().getImageSetNames(dnaFile).replaceAll(VideoFramesExtract.VIDEO_PREFIX, ""), idx);
            idx = setDetails(map, order, category, TAG_FRAME_POS, CAT_GENERAL, PdnaClientUtils.getFramePosLabel(dnaFile.getName()), idx);
            // The stored duration is divided by ten for display, so 125 shows as 12.5.
            idx = setDetails(map, order, category, TAG_DURATION, CAT_GENERAL, Double.toString(dnaFile.getDuration() / 10.0), idx);
        }
        idx = setDetails(map, order, category, TAG_PDNA, CAT_PDNA, dnaFile.getPdna(), idx);

        if (!dnaFile.isFrame()) {
            // A distance of -1 and a cluster id of 0 are shown as blank.
            idx = setDetails(map, order, category, TAG_DIST, CAT_PDNA, dnaFile.getDistance() == -1 ? "" : Integer.toString(dnaFile.getDistance()), idx);
            idx = setDetails(map, order, category, TAG_CID, CAT_PDNA, dnaFile.getClusterId() == 0 ? "" : Integer.toString(dnaFile.getClusterId()), idx);
        }
        idx = setDetails(map, order, category, TAG_MATCHES, CAT_PDNA, dnaFile.getMatches() == null ? "" : Integer.toString(dnaFile.getMatches().size()), idx);

        if (!dnaFile.isFrame()) {
            // EXIF rows take indexes after Matches and are skipped for frames.
            readExifIntoMap(dnaFile, map, category, order, idx);
        }
        return new Map[]{map, order, category};
    }

    /**
     * Records value, category and order slot, and returns the next index. Passing the same tag
     * twice overwrites its value but takes a second order slot.
     */
    private int setDetails(Map<String, String> map, Map<Integer, String> order, Map<String, String> category, String tag, String cat, String val, int idx) {
        map.put(tag, val);
        category.put(tag, cat);
        order.put(idx, tag);
        return ++idx;
    }

    /**
     * Adds nothing if the file no longer exists on disk. Otherwise ExifToolWrapper runs on this
     * file before its EXIF list is read.
     */
    private void readExifIntoMap(DnaFile dnaFile, Map<String, String> map,
            Map<String, String> category, Map<Integer, String> order, int index) {

        int idx = index;
        
        if (new File(dnaFile.getPath()).exists()) {
            ExifToolWrapper.generate(Collections.singletonList(dnaFile));
            List<String> exifNames = new ArrayList<String>();
            for (ExifBean exif : dnaFile.getExifs()) {
                // The rows take their order slots below, preferred names first.
                map.put(exif.getName(), exif.getValue());
                category.put(exif.getName(), CAT_EXIF);
                exifNames.add(exif.getName());
            }
            // Sorting first means the names left after the preferred pass come out alphabetically.
            // For EXIF {Model, ISO, Make} with preferred [Make, Model], the order is Make, Model,
            // ISO.
            Collections.sort(exifNames);
            for (String exifName : getExifNamesList()) {
                if (exifNames.contains(exifName)) {
                    order.put(idx++, exifName);
                    // Removing the name keeps it out of the leftover loop below.
                    exifNames.remove(exifName);
                }
            }
            for (String exifName : exifNames) {
                order.put(idx++, exifName);
            }
        }
    }
    
    /**
     * The file is a frame inside a folder named after the video plus FRAMES_SUFFIX. If the parent
     * folder lacks that suffix, empty maps are returned, and a video table then has no rows.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String>[] readVideoDetailsIntoMap(DnaFile dnaFile) {

        Map<String, String> map = new HashMap<String, String>();
        Map<Integer, String> order = new TreeMap<Integer, String>();
        Map<String, String> category = new HashMap<String, String>();

        int idx = 1;

        String videoFilePath = new File(dnaFile.getPath()).getParent();
        if (videoFilePath.endsWith(VideoFramesExtract.FRAMES_SUFFIX)) {
            File videoFolder = new File(videoFilePath);
            // Cutting at the last suffix turns the frames folder "clip.mp4" + suffix into the
            // video path "clip.mp4".
            videoFilePath = videoFilePath.substring(0, videoFilePath.lastIndexOf(VideoFramesExtract.FRAMES_SUFFIX));
            File videoFile = new File(videoFilePath);
            VideoDetailsBean videoDetails = VideoFramesExtract.getVideoDetails(videoFilePath);

            idx = setDetails(map, order, category, TAG_VIDEO, CAT_GENERAL, videoFile.getName(), idx);
            idx = setDetails(map, order, category, TAG_PATH, CAT_GENERAL, videoFilePath, idx);
            idx = setDetails(map, order, category, TAG_WH, CAT_GENERAL,
                    (videoDetails.getWidth() == -1 && videoDetails.getHeight() == -1)
                    ? "" : videoDetails.getWidth() + " x " + videoDetails.getHeight(), idx);
            idx = setDetails(map, order, category, TAG_BYTES, CAT_GENERAL, String.valueOf(videoDetails.getFileSize()), idx);
            // Divided by 1000 for Kbps, so 2,500,000 shows as 2500.
            idx = setDetails(map, order, category, TAG_BITRATE, CAT_GENERAL, String.valueOf(videoDetails.getBitRate() / 1000), idx);

            // Every entry in the frames folder counts as a key frame.
            int numFrames = videoFolder.list().length;
            // Converts the container duration from time-stamp units to seconds.
            double duration = videoDetails.getDuration() / (double) Global.DEFAULT_PTS_PER_SECOND;
            idx = setDetails(map, order, category, TAG_DURATION, CAT_GENERAL, String.format("%.1f", duration), idx);
            idx = setDetails(map, order, category, TAG_FRAMERATE, CAT_GENERAL, String.format("%.1f", videoDetails.getFrameRate()), idx);
            idx = setDetails(map, order, category, TAG_NUM_KEY_FRAMES, CAT_GENERAL, String.valueOf(numFrames), idx);
            // For example, 30 frames over 12.0 s give "2.50". The division is floating point, so a
            // zero duration yields Infinity, or NaN with no frames, rather than an exception.
            idx = setDetails(map, order, category, TAG_KEY_FRAMES_PER_SECOND, CAT_GENERAL, String.format("%.2f", (float) numFrames / duration), idx);
            idx = setDetails(map, order, category, TAG_CODEC, CAT_GENERAL, videoDetails.getCodecId(), idx);
            idx = setDetails(map, order, category, TAG_FORMAT, CAT_GENERAL, videoDetails.getFormat(), idx);
            idx = setDetails(map, order, category, TAG_BLACK_BARS, CAT_GENERAL, videoDetails.getBlackBars(), idx);
        }
        return new Map[]{map, order, category};
    }

    /**
     * Empties the table only. dnaFiles and detailsMap keep their last contents.
     */
    public void resetDetailsTableModel() {
        detailsTable.setModel(null);
    }

    /**
     * The list must not be empty, since a single selection reads element 0. Several files give
     * empty maps, and with video also set the table has no rows at all.
     */
    public void resetDetailsTableModel(List<DnaFile> dnaFiles, boolean video) {
        this.dnaFiles = dnaFiles;
        Map<String, String>[] maps;

        if (dnaFiles.size() > 1) {
            maps = getEmptyMap();
        } else if (video) {
            maps = readVideoDetailsIntoMap(dnaFiles.get(0));
        } else {
            maps = readDetailsIntoMap(dnaFiles.get(0));
        }

        PropertyTableModel tblModel = getDetailsTableModel(maps, video);
        detailsTable.setModel(tblModel);
        // Opens every category group so all rows are visible.
        detailsTable.expandAll();
    }

    /**
     * The builders always create a HashMap for maps[0], which is why the cast works. Every call
     * also registers a string editor under the generic context.
     */
    @SuppressWarnings("unchecked")
    private PropertyTableModel getDetailsTableModel(Map<String, String>[] maps, boolean video) {

        detailsMap = (HashMap) maps[0];
        // Tag values are merged only for one file, so the tag rows show that file's current
        // values.
        if (dnaFiles != null && dnaFiles.size() == 1 && dnaFiles.get(0).getTags() != null) {
            detailsMap.putAll(dnaFiles.get(0).getTags());
        }

        EditorContext genericEditorContext = new EditorContext(EDITOR_CONTEXT);
        CellEditorFactory cellEditorFactory = new CellEditorFactory() {

            @Override
            public CellEditor create() {
                return new FormattedTextFieldCellEditor(String.class);
            }
        };
        CellEditorManager.registerEditor(String.class, cellEditorFactory, genericEditorContext);

        List<Property> props = new ArrayList<Property>();
        List<Property> exifs = new ArrayList<Property>();
        // TreeMap values come in ascending index order, which gives the builders' row order.
        for (String tag : maps[1].values()) {
            String cat = maps[2].get(tag);
            DetailsProperty property = new DetailsProperty(tag, " ", String.class, cat);
            property.setUseCombo(false);
            // Only custom tag rows, added below, are editable.
            property.setEditable(false);
            if (cat.equals(CAT_EXIF)) {
                exifs.add(property);
            } else {
                props.add(property);
            }
        }
        if (!video) {
            for (String[] customTag : customTagsList) {
                DetailsProperty property = new DetailsProperty(customTag[0], " ", String.class, CAT_CUSTOM);
                // A name-only line gives a free-text row. Otherwise a copy of the line, with the
                // name replaced by "", becomes the combo's choices, offering a blank first and
                // leaving customTagsList unchanged.
                if (customTag.length == 1) {
                    property.setUseCombo(false);
                } else {
                    String[] tags = Arrays.copyOf(customTag, customTag.length);
                    tags[0] = "";
                    // Each combo row gets its own context carrying its values, under the shared
                    // context name.
                    genericEditorContext = new EditorContext(EDITOR_CONTEXT, tags);
                    property.setEditorContext(genericEditorContext);
                    property.setUseCombo(true);
                }
                property.setEditable(true);
                props.add(property);
            }
        }
        // EXIF properties go after the tag rows in the model's list.
        props.addAll(exifs);
        return new PropertyTableModel(props);
    }

    /**
     * Uses the selected row rather than the clicked point. Only EXIF and tag rows open the dialog.
     * Its value and filter flag are read after setVisible returns, and a null value means no
     * selection is made.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            int row = detailsTable.getSelectedRow();
            if (row >= 0) {
                String tagName = (String) detailsTable.getValueAt(row, 0);
                String catName = detailsTable.getSelectedProperty().getCategory();
                if (catName.equals(CAT_EXIF) || catName.equals(CAT_CUSTOM)) {
                    String tagValue = (String) detailsTable.getValueAt(row, 1);
                    JFrame mainFrame = LanveDor.getApplication().getMainFrame();
                    ImageSelectDialog selectDialog = new ImageSelectDialog(mainFrame, this, catName, tagName, tagValue);
                    selectDialog.setLocationRelativeTo(mainFrame);
                    selectDialog.setVisible(true);
                    selectDialog.dispose();
                    tagValue = selectDialog.getTagValue();
                    boolean tagFilter = selectDialog.isTagFilter();
                    if (tagValue != null) {
                        mainView.getThumbnailPanel().selectTaggedImages(tagFilter, catName, tagName, tagValue);
                    }
                }
            }
        }
    }

    /**
     * Required by MouseListener and does nothing.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Values live in the outer detailsMap, so swapping that map changes what these properties
     * return. Each property has its own combo and text editor instances.
     */
    private class DetailsProperty extends Property {

        private boolean useCombo;
        private CellEditor comboBoxEditor = new AutoCompletionComboBoxCellEditor();
        private CellEditor textCellEditor = new TextCellEditor();

        public DetailsProperty(String name, String description, Class type, String category) {
            super(name, description, type, category);
        }

        public void setUseCombo(boolean useCombo) {
            this.useCombo = useCombo;
        }

        @Override
        public void setValue(Object value) {
            detailsMap.put(getFullName(), value);
        }

        @Override
        public Object getValue() {
            return detailsMap.get(getFullName());
        }

        @Override
        public boolean hasValue() {
            // False for names with no entry, such as tag rows when several files are selected.
            return detailsMap.get(getFullName()) != null;
        }

        @Override
        public CellEditor getCellEditor(int column) {
            // Column 1 holds the value. Column 0 keeps the default editor.
            if (column == 1) {
                if (useCombo) {
                    return comboBoxEditor;
                } else {
                    return textCellEditor;
                }
            }
            return super.getCellEditor(column);
        }

        @Override
        public String toString() {
            // For example "Rating=3", or "Rating=null" when no value is set.
            return getName() + "=" + getValue();
        }
    }
}
