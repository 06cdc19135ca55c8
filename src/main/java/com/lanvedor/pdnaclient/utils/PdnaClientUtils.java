/*
 * Static helpers for a Swing client. Two file choosers store the chosen search folder or video
 * file on the main view, and label helpers shorten file and frame names. A set of modal dialogs
 * show an image, EXIF data, an EXIF thumbnail, a video frame, tags or a map for files. Small list
 * and map utilities group files by cluster id and sort maps by value. showDialog chooses a dialog
 * by a SHOW_ constant, shows it centred on the main frame and disposes it, or shows a "No Data
 * available" message when no dialog could be built.
 */
package com.lanvedor.pdnaclient.utils;

import com.lanvedor.pdna.utils.ImageFilter;
import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.PdnaClientProperties;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.dialogs.FrameSelectDialog;
import com.lanvedor.pdnaclient.dialogs.MapDialog;
import com.lanvedor.pdnaclient.dialogs.PdnaClientShow;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class PdnaClientUtils {

    public static final String SEP = System.getProperty("file.separator");
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    public static final Font LABEL_FONT_WIDGET = new Font("Arial", Font.PLAIN, 10);
    public static final Font LABEL_FONT = new Font("Verdana", Font.PLAIN, 9);
    public static final Font LABEL_FONT_BOLD = new Font("Verdana", Font.BOLD, 9);
    public static final int THUMB_PAD = 32;
    public static final int THUMB_MARGIN = 12;
    public static final int PAD_SIZE = 80;
    public static final int MIN_SIZE = 130;
    public static final int LBL_WIDTH = 110;
    public static final int LBL_HEIGHT = 15;
    /**
     * Maximum length, in characters, of a label returned by getLabelName.
     */
    public static final int LBL_SPAN = 15;
    public static final int LBL_OFFSET = 40;
    // Show constants
    public static final int SHOW_IMAGE = 0;
    public static final int SHOW_EXIF = 1;
    public static final int SHOW_TAGS = 2;
    public static final int SHOW_MAP = 3;
    public static final int SHOW_SET_TAGS = 4;
    public static final int SHOW_THUMB = 5;
    public static final int SHOW_FRAME = 6;

    private PdnaClientUtils() {
    }

    /**
     * Returns true when the user cancels and false when a folder was stored, so callers treat true
     * as "stop". Files may be picked as well as folders; a picked file stands for its parent
     * folder.
     */
    public static boolean selectSearchFolder(PdnaClientView mainView, String title, String button) {
        boolean filterHeaders = PdnaClientProperties.getFilterHeaders();
        // Choose directory

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.addChoosableFileFilter(new ImageFilter(filterHeaders));
        File folder = mainView.getSearchFolder();
        if (folder != null) {
            // On Unix open the parent folder, otherwise preselect the folder itself
            if (mainView.isUnix()) {
                chooser.setCurrentDirectory(folder.getParentFile());
            } else {
                chooser.setSelectedFile(folder);
                chooser.setCurrentDirectory(folder);
            }
        }

        int res = chooser.showDialog(mainView.getMainPanel(), button);
        if (res != JFileChooser.APPROVE_OPTION) {
            // A cancelled or failed chooser leaves the view's search folder unchanged.
            return true;
        }
        // Return selected folder
        folder = chooser.getSelectedFile();
        if (folder.isDirectory()) {
            mainView.setSearchFolder(folder);
        } else {
            mainView.setSearchFolder(folder.getParentFile());
        }
        return false;
    }

    /**
     * Same return convention as selectSearchFolder: true means cancelled. No filter is added, so
     * any file can be chosen and is stored as is.
     */
    public static boolean selectSearchVideo(PdnaClientView mainView, String title, String button) {
        // Choose a video file
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (mainView.getVideoFile() != null) {
            // Starts the chooser in the folder of the previously chosen video, when there is one.
            chooser.setCurrentDirectory(mainView.getVideoFile().getParentFile());
        }
        int res = chooser.showDialog(mainView.getMainPanel(), button);
        if (res != JFileChooser.APPROVE_OPTION) {
            return true;
        }
        // Store selected video file
        File file = chooser.getSelectedFile();
        mainView.setVideoFile(file);
        return false;
    }

    /**
     * Shortens names longer than LBL_SPAN to exactly 15 characters and keeps the extension where
     * it fits. For example, "mountain_sunset_view.jpeg" (25 chars) has its dot at 20 and a 5-char
     * extension, so it keeps 15-5-2 = 8 chars and gives "mountain...jpeg". Names of 15 characters
     * or fewer are returned unchanged.
     */
    public static String getLabelName(String name) {
        String labelName = name;
        if (name.length() > LBL_SPAN) {
            int indExt = name.lastIndexOf('.');
            // A dot at index 0, as in a hidden file name, is treated as no extension and takes the
            // plain truncation branch, as does an extension too long to leave room for "..".
            if (indExt > 0 && name.length() - indExt <= LBL_SPAN - 2) {
                String extension = name.substring(name.lastIndexOf('.'));
                labelName = name.substring(0, LBL_SPAN - extension.length() - 2) + ".." + extension;
            } else {
                // LBL_SPAN - 2 characters plus ".." also gives 15, matching the extension branch.
                labelName = name.substring(0, LBL_SPAN - 2) + "..";
            }
        }
        return labelName;
    }

    /**
     * Drops everything from the last dot onward. The name must contain a dot: with none,
     * lastIndexOf gives -1 and substring throws.
     */
    public static String getFramePosLabel(String name) {
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * Returns the text that follows the first occurrence of VideoFramesExtract.VIDEO_PREFIX in the
     * name.
     */
    public static String getVideoLabel(String name) {
        return name.substring(name.indexOf(VideoFramesExtract.VIDEO_PREFIX) + VideoFramesExtract.VIDEO_PREFIX.length());
    }

    /**
     * Builds the dialog for the requested mode. Any mode that yields no dialog, including a failed
     * image load, a missing thumbnail or an unhandled mode value, ends in the information message.
     */
    public static void showDialog(PdnaClientView mainView,
            DnaFile dnaFile, int show) {
        Image image;
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        JDialog showDialog = null;
        String name = dnaFile.getName();
        if (dnaFile.isFrame()) {
            // Trim the image filename when this is indeed an extracted frame
            name = getFramePosLabel(name);
        }
        if (show == PdnaClientUtils.SHOW_IMAGE) {
            // The fresh two-element array is passed only to satisfy the loader's signature; its
            // contents are not read here.
            image = ImageLoader.loadWithHash(dnaFile.getPath(), new String[2]);
            if (image != null) {
                showDialog = new PdnaClientShow(mainFrame, mainView, true, show, image,
                        name);
            }
        } else if (show == PdnaClientUtils.SHOW_FRAME) {
            showDialog = showFrame(mainView, dnaFile, show);
            if (showDialog != null) {
                name = showDialog.getName();
            }
        } else if (show == PdnaClientUtils.SHOW_EXIF) {
            showDialog = new PdnaClientShow(mainFrame, mainView, true, show, dnaFile.getPath(),
                    name);
        } else if (show == PdnaClientUtils.SHOW_THUMB) {
            showDialog = showThumb(dnaFile, mainView, show, name);
        } else if (show == PdnaClientUtils.SHOW_MAP) {
            // The map dialog receives every file currently selected in the thumbnail panel, plus
            // the file the action was invoked on.
            List<DnaFile> dnaFiles = mainView.getThumbnailPanel().getSelectedFiles();
            showDialog = new MapDialog(mainFrame, mainView, dnaFiles, dnaFile);
        }

        if (showDialog != null) {
            // The dialog is disposed right after setVisible returns, releasing its window
            // resources.
            showDialog.setLocationRelativeTo(mainFrame);
            showDialog.setVisible(true);
            showDialog.dispose();
        } else {
            JOptionPane.showMessageDialog(mainView.getMainPanel(), "No Data available",
                    name, JOptionPane.INFORMATION_MESSAGE, null);
        }
    }

    /**
     * Returns null when the file has no embedded thumbnail or when reading it fails. An
     * IOException is logged, not rethrown, so the caller falls back to its message box.
     */
    private static JDialog showThumb(DnaFile dnaFile,
            PdnaClientView mainView, int show, String name) {
        BufferedImage image;

        try {
            image = ExifToolWrapper.getThumbnail(dnaFile.getPath());
            if (image == null) {
                return null;
            }
            JFrame mainFrame = LanveDor.getApplication().getMainFrame();
            return new PdnaClientShow(mainFrame, mainView, true, show, image,
                    "Exif Thumbnail for " + name);

        } catch (IOException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Asks the user for a time in seconds, then extracts that frame from the video the given frame
     * file came from. A negative time shows an error and returns null, so showDialog then also
     * shows its "No Data available" message.
     */
    private static JDialog showFrame(PdnaClientView mainView, DnaFile dnaFile, int show) {
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        FrameSelectDialog frameSelectDialog = new FrameSelectDialog(mainFrame);
        String name;
        VideoFramesExtract videoFramesExtract;
        frameSelectDialog.setLocationRelativeTo(mainFrame);
        frameSelectDialog.setVisible(true);
        frameSelectDialog.dispose();
        // Read after dispose: the entered time stays available on the dialog object.
        double seconds = frameSelectDialog.getFrameTime();
        if (seconds < 0) {
            JOptionPane.showMessageDialog(mainView.getMainPanel(), "Invalid time entered",
                    "Error", JOptionPane.INFORMATION_MESSAGE, null);
            return null;
        }
        // Frame naming is built as : <VideoName> : XX
        String videoFilePath = VideoFramesExtract.getFrameParent(dnaFile.getPath());
        name = new File(videoFilePath).getName() + " : " + VideoFramesExtract.DEC_FORMAT.format(seconds);
        videoFramesExtract = new VideoFramesExtract();
        // getFrame performs the extraction and getFrameImage returns its result, which is null
        // when no frame was produced.
        videoFramesExtract.getFrame(videoFilePath, seconds);
        Image image = videoFramesExtract.getFrameImage();
        if (image != null) {
            return new PdnaClientShow(mainFrame, mainView, true, show, image, name);
        }
        return null;
    }

    /**
     * Opens one modal tagging dialog for all the given files at once.
     */
    public static void showTagsDialog(PdnaClientView mainView, List<DnaFile> dnaFiles) {
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        PdnaClientShow showDialog = new PdnaClientShow(mainFrame, mainView, true, SHOW_TAGS, dnaFiles,
                "Tag selected Images");
        showDialog.setLocationRelativeTo(mainFrame);
        showDialog.setVisible(true);
        showDialog.dispose();
    }

    /**
     * Opens the property dialog for a named image set, titled with that name.
     */
    public static void showImageSetTagsDialog(PdnaClientView mainView, String setName) {
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        String title = "Configure Properties for " + setName;
        PdnaClientShow showDialog = new PdnaClientShow(mainFrame, mainView, true, SHOW_SET_TAGS, setName,
                title);
        showDialog.setLocationRelativeTo(mainFrame);
        showDialog.setVisible(true);
        showDialog.dispose();
    }

    /**
     * Relies on dnas being sorted by ascending cluster id and stops at the first larger id. For
     * ids [1,1,2,3] and clusterId 2, it returns the third file and breaks on the 3. In an unsorted
     * list, matches after a larger id are missed.
     */
    public static List<DnaFile> getDnaCluster(List<DnaFile> dnas, int clusterId) {
        List<DnaFile> dnaCluster = new ArrayList<>();
        for (DnaFile dna : dnas) {
            if (dna.getClusterId() == clusterId) {
                dnaCluster.add(dna);
            } else if (dna.getClusterId() > clusterId) {
                break;
            }
        }
        return dnaCluster;
    }

    /**
     * Returns the largest cluster id rather than a count of distinct ids. This equals the count
     * only when ids run 1..n. For ids [1,3,2] it returns 3; an empty list, or one whose ids are
     * all zero or below, gives 0.
     */
    public static int getNumClusters(List<DnaFile> dnas) {
        int numClusters = 0;
        for (DnaFile dna : dnas) {
            if (dna.getClusterId() > numClusters) {
                numClusters = dna.getClusterId();
            }
        }
        return numClusters;
    }

    /**
     * Collections.sort is stable, so entries with equal values keep the map's original iteration
     * order. For example, {a=2, b=5, c=2} becomes b, a, c. Values must be non-null, since
     * compareTo is called on them.
     */
    public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValuesDesc(
            Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new LinkedList<>(map
                .entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        // LinkedHashMap will keep the keys in the order they are inserted
        // which is sorted by descending value
        Map<K, V> sortedMap = new LinkedHashMap<>();

        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Formats only red, green and blue as two lowercase hex digits each, ignoring alpha. For
     * example, Color(255,128,0) gives "#ff8000".
     */
    public static String getColorHex(Color tagClr) {
        return String.format("#%02x%02x%02x", tagClr.getRed(), tagClr.getGreen(), tagClr.getBlue());
    }
}
