package com.lanvedor.pdnaclient;

import com.lanvedor.pdna.utils.TaskMessage;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.RefPdnaBean;
import com.lanvedor.pdnaclient.tasks.DeleteTask;
import com.lanvedor.pdnaclient.utils.ImageLoader;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.PlayVideoController;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;
import com.xuggle.xuggler.Global;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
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
 * Horizontal strip of thumb buttons showing the matches of the selected image, or the matching
 * videos of the selected video.
 */
public class MatchesPanel extends JPanel implements ActionListener, ThumbClicker {

    // threshold is in % score at or above which a matching video is iconized in the matches panel
    private static final int VIDEO_PCT_THRESHOLD = 1;
    private DnaFile dnaFile = null; // passed in to setMatches when image is selected
    private List<DnaFile> videoDnaFiles = null; // passed in to setMatches when video is selected
    private DnaFile selDnaFile = null; // image selected in Library Viewer

    private transient PdnaClientView mainView; // passed in on construction

    private transient ThumbButtonListener popupListener;
    private JPopupMenu popup; // popup menu for library viewer icons
    private JMenuItem imageMenuItem;
    private JMenuItem frameMenuItem;
    private JMenuItem exifMenuItem;
    private JMenuItem mapMenuItem;
    private JMenuItem thumbMenuItem;
    private JMenuItem tagMenuItem;
    private JMenuItem tagMatchesMenuItem;
    private JMenuItem delMenuItem;

    // separators between popup menu items
    private JPopupMenu.Separator tagSeparator = new JPopupMenu.Separator();
    private JPopupMenu.Separator delSeparator = new JPopupMenu.Separator();

    private boolean ctrl = false;
    private boolean shft = false;
    private String tagName = null;
    private transient Map<String,Color> tagColors = null;

    public MatchesPanel(PdnaClientView mainView) {
        this.mainView = mainView;
        init();
    }

    private void init() {
        setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));

        popup = new JPopupMenu();
        popupListener = new ThumbButtonListener(this);

        imageMenuItem = new JMenuItem("Show Image");
        imageMenuItem.addActionListener(this);
        popup.add(imageMenuItem);

        frameMenuItem = new JMenuItem("Show Frame");
        frameMenuItem.addActionListener(this);
        popup.add(frameMenuItem);
        frameMenuItem.setVisible(false);

        exifMenuItem = new JMenuItem("Show EXIF");
        exifMenuItem.addActionListener(this);
        popup.add(exifMenuItem);

        thumbMenuItem = new JMenuItem("Show EXIF Thumbnail");
        thumbMenuItem.addActionListener(this);
        popup.add(thumbMenuItem);

        mapMenuItem = new JMenuItem("Show Map");
        mapMenuItem.addActionListener(this);
        popup.add(mapMenuItem);

        popup.add(tagSeparator);
        tagMenuItem = new JMenuItem("Tag selected Images");
        tagMenuItem.addActionListener(this);
        popup.add(tagMenuItem);

        tagMatchesMenuItem = new JMenuItem("Copy Tags to matching Images");
        tagMatchesMenuItem.addActionListener(this);
        popup.add(tagMatchesMenuItem);

        popup.add(delSeparator);
        delMenuItem = new JMenuItem("Delete Image from Disk");
        delMenuItem.addActionListener(this);
        popup.add(delMenuItem);
    }

    public void setPopupsVisible() {
        boolean videoMode = mainView.getThumbnailPanel().isVideoMode();
        imageMenuItem.setVisible(!videoMode);
        frameMenuItem.setVisible(videoMode);

        exifMenuItem.setVisible(!videoMode);
        mapMenuItem.setVisible(!videoMode);
        thumbMenuItem.setVisible(!videoMode);

        tagSeparator.setVisible(!videoMode);
        tagMenuItem.setVisible(!videoMode);
        tagMatchesMenuItem.setVisible(!videoMode);

        delSeparator.setVisible(!videoMode);
        delMenuItem.setVisible(!videoMode);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The popup is only shown on thumb buttons, so the invoker is always a JToggleButton here.
        JToggleButton button = (JToggleButton) popup.getInvoker();
        Object s = e.getSource();
        if ( s.equals(imageMenuItem) ) {
            PdnaClientUtils.showDialog(mainView,selDnaFile, PdnaClientUtils.SHOW_IMAGE);
        } else if ( s.equals(frameMenuItem) ) {
            PdnaClientUtils.showDialog(mainView,selDnaFile, PdnaClientUtils.SHOW_FRAME);
        } else if ( s.equals(exifMenuItem) ) {
            PdnaClientUtils.showDialog(mainView,selDnaFile, PdnaClientUtils.SHOW_EXIF);
        } else if (s.equals(mapMenuItem) ) {
            PdnaClientUtils.showDialog(mainView,selDnaFile, PdnaClientUtils.SHOW_MAP);
        } else if (s.equals(thumbMenuItem) ) {
            PdnaClientUtils.showDialog(mainView,selDnaFile, PdnaClientUtils.SHOW_THUMB);
        } else if (s.equals(delMenuItem) ) {
            delImage(button,selDnaFile, true); // yes, remove from disk
        } else if (s.equals(tagMenuItem) ) {
            tagSelection();
        } else if (s.equals(tagMatchesMenuItem) ) {
            tagMatches();
        }
    }

    private void tagMatches() {
        int n = JOptionPane.showConfirmDialog(mainView.getMainPanel(),
                "Please confirm Copy Tags from\n" + selDnaFile.getName() + "\nto\n" + dnaFile.getName(), "Copy Tags", JOptionPane.OK_CANCEL_OPTION);
        // Tags are copied from the file under the popup to the image whose matches are shown, so
        // this only applies in image mode, where dnaFile is set.
        if (n == JOptionPane.OK_OPTION) {
            // clone tags from selDnaFile to dnaFile (in memory and in database)
            // A file without tags copies as an empty map.
            Map<String, String> tags = selDnaFile.getTags() != null ? selDnaFile.getTags() : new HashMap<String, String>();
            // The cast requires the selected file's tags to be a HashMap. Cloning gives the target
            // its own map, so later tag edits on one file do not change the other.
            Map<String,String> clonedTags = (Map)((HashMap)tags).clone();
            dnaFile.setTags(clonedTags);
            PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);

            // update the thumbnail of the image the tags were copied to
            mainView.getThumbnailPanel().updateThumbnail(dnaFile);
            // refresh tags stats display
            mainView.getStatsChart().updateDataSet();
        }
    }

    public void tagSelection() {
        if (selDnaFile == null) return;
        List<DnaFile> selFiles = new ArrayList<>();
        // The clicked file always comes first in the list and is not added twice.
        selFiles.add(selDnaFile);

        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                DnaFile curDnaFile = (DnaFile) button.getAction().getValue(ThumbnailPanel.DNA_FILE);
                if ( button.isSelected() && !curDnaFile.equals(selDnaFile) ) {
                    selFiles.add(curDnaFile);
                }
            }
        }

        // pop up dialog to tag selected files
        PdnaClientUtils.showTagsDialog(mainView, selFiles);

        // set the details tab correctly
        mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), false);
    }

    public void setTagColors(String tagName, Map<String,Color> tagColors) {
        this.tagName = tagName;
        this.tagColors = tagColors;
        // Rebuilding only happens in image mode. In video mode the new colors apply on the next
        // rebuild.
        if (dnaFile != null)
            resetMatches(); // rebuild panel with new tag colors
    }

    public void reset() {
        removeAll();
        // Collapses the preferred width to zero so the empty panel takes no horizontal space.
        setPreferredSize(new Dimension(0, 1));

        revalidate();
        repaint();
    }

    private void setMatches() {
        MatchesWorker matchesWorker = new MatchesWorker();
        // The images load on the worker's own thread. Published batches reach process() on the
        // event thread before done(), so refreshSearchPanel runs once the buttons are added.
        matchesWorker.execute();
    }

    public void setMatches(DnaFile dnaFile) {
        // Clearing happens before the null check, so null leaves the panel empty, and with no
        // file kept a later setTagColors does not rebuild it.
        removeAll();
        this.dnaFile = dnaFile;
        if (dnaFile == null) {
            return;
        }
        // set videoDnaFiles to null to indicate image mode
        videoDnaFiles = null;
        setMatches();
    }

    // set to null dnaFile to indicate video mode
    public void setVideoMatches(List<DnaFile> videoDnaFiles) {
        removeAll();
        if (videoDnaFiles == null) {
            return;
        }
        this.videoDnaFiles = videoDnaFiles;
        // dnaFile and videoDnaFiles are never both set, and the worker uses this to choose the
        // mode.
        dnaFile = null;
        setMatches();
    }

    private void resetMatches() {
        removeAll();
        setMatches();
    }

    private void selectImage(JToggleButton button) {
        SelectTask selTask = new SelectTask(LanveDor.getInstance(), button);
        LanveDor.getInstance().getContext().getTaskService().execute(selTask);
    }

    /**
     * Selects a thumb off the event thread. For videos it also loads the frame list and fills the
     * second video panels.
     */
    public class SelectTask extends Task<Void,Void> implements TaskMessage {

        private JToggleButton button;

        // progress counters for task messages
        private int numLoaded;
        private int numImages = 0;

        public SelectTask(Application app, JToggleButton button) {
            super(app);
            this.button = button;
        }

        @Override
        protected Void doInBackground() {
            if (mainView.getThumbnailPanel().isVideoMode()) selVideo();
            else                                            selImage();

            setTaskMessage("Finished Selecting");
            return null;
        }

        private void selImage() {
            setTaskMessage("Selecting Image...");
            setButtons();
        }

        private void selVideo() {
            setTaskMessage("Selecting Video...");
            setButtons();
            setVideoPanels(getVideoFrames());
        }

        private void setButtons() {
            // The previous selection is needed to find the far end of a shift-click range.
            DnaFile prevDnaFile = selDnaFile;
            selDnaFile = (DnaFile) button.getAction().getValue(ThumbnailPanel.DNA_FILE);

            // set Details Tab with Image/Frame Data
            mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), mainView.getThumbnailPanel().isVideoMode());

            // set border and status for library thumbs
            // if "shift clicked" then set selState values for all mouse up/down spanning button between current and previous
            int shftBtn = -1;
            boolean prevBtn;
            boolean curBtn;
            boolean sel;
            for (Component comp : getComponents()) {
                if (comp instanceof JToggleButton) {
                    JToggleButton curButton = (JToggleButton) comp;
                    DnaFile curDnaFile = (DnaFile) curButton.getAction().getValue(ThumbnailPanel.DNA_FILE);

                    prevBtn = curDnaFile.equals(prevDnaFile);
                    curBtn  = curDnaFile.equals(selDnaFile);

                    // shftBtn is -1 before the first of the previous or current button, 0 from
                    // that button until the other one, and 1 after it. The ==0 test must come
                    // before the ==-1 test so that one button cannot move the state from -1
                    // straight to 1. For example, with buttons A B C D, previous B and current D,
                    // the states are A -1, B 0, C 0, D 1, so a shift click selects B and C through
                    // the range and D as the current button.
                    if ( (shftBtn==0) && (prevBtn || curBtn) )
                        shftBtn = 1;
                    if ( (shftBtn==-1) && (prevBtn || curBtn) )
                        shftBtn = 0;

                    // With ctrl or shift held, buttons that are already selected stay selected. A
                    // plain click clears every button except the current one.
                    sel = (ctrl || shft) && curButton.isSelected();
                    curButton.setSelected(curBtn || sel || (shft && (shftBtn==0)) );
                }
            }
        }

        private List<DnaFile> getVideoFrames() {

            // get list of reference frames for the video
            String videoParent = new File(selDnaFile.getPath()).getParent();
            // The frame folder is named after the video plus an extension. For example, with
            // parent "/v/clip.mp4.frames" the set looked up is "Video clip.mp4".
            String videoParentName = videoParent.substring(videoParent.lastIndexOf(PdnaClientUtils.SEP) + 1,
                    videoParent.lastIndexOf('.'));
            List<RefPdnaBean> pdnas = PdnaDb.getInstance().getImageSet( VideoFramesExtract.VIDEO_PREFIX + videoParentName );
            Collections.sort(pdnas); // sort frames by path string .. i.e. frame number
            List<DnaFile> dnaFiles = new ArrayList<>();

            // get duration of each frame
            numImages = pdnas.size();
            String videoFilePath = new File(pdnas.get(0).getPath()).getParent();
            // Stripping ".frames" from the first frame's folder gives the video file, for example
            // "/v/clip.mp4.frames" becomes "/v/clip.mp4". An empty image set fails at get(0).
            videoFilePath = videoFilePath.substring(0, videoFilePath.lastIndexOf(VideoFramesExtract.FRAMES_SUFFIX));
            // Multiplying by 10 before the division keeps tenths of a second without losing them
            // to integer division. For example, 12,345,678 units at 1,000,000 per second gives
            // 123. The last frame's duration is this value minus its start time, so getFrameTime
            // must return the same unit.
            int videoDuration = (int)((10L*VideoFramesExtract.getVideoDetails(videoFilePath).getDuration())/ Global.DEFAULT_PTS_PER_SECOND);
            int n = 1;  // index of the next frame
            for (RefPdnaBean pdna : pdnas) {
                DnaFile dna = new DnaFile(pdna);
                int frameTime = VideoFramesExtract.getFrameTime(pdna.getPath());
                if (frameTime != -1) {
                    // Each frame lasts until the next frame's start time, which depends on the
                    // sort above. The last frame lasts until the end of the video. Frames whose
                    // time is -1 get no time or duration.
                    if (n < numImages) {
                        int nextFrameTime = VideoFramesExtract.getFrameTime(pdnas.get(n).getPath());
                        dna.setDuration(nextFrameTime - frameTime);
                    } else {
                        dna.setDuration(videoDuration - frameTime);
                    }
                    dna.setTime(frameTime);
                }
                dnaFiles.add(dna);
                n++;
            }
            return dnaFiles;
        }

        // set up the video 2 panels with the frames of the selected video
        @SuppressWarnings("unchecked")
        private void setVideoPanels(List<DnaFile> dnaFiles) {
            mainView.getMatchVideosButton().setBackground(VideoPanel.NO_MATCH_COLOR);
            mainView.getVideoScrollBar1().setValue(0);
            mainView.getVideoScrollBar2().setValue(0);
            mainView.getVideoScrollPane2().setVisible(true);
            mainView.getVideoScrollBar2().setVisible(true);
            mainView.getFramesScrollPane2().setVisible(true);
            mainView.getTickLabel2().setVisible(true);
            mainView.getTimePanel1().setVisible(true);
            mainView.getTimePanel2().setVisible(true);

            MultiValueMap matchingFrames = ThumbnailPanel.getMatchingFrames(mainView.getThumbnailPanel().getDnaFiles(), dnaFiles);
            List<Integer> durations2 = ThumbnailPanel.getDurations(dnaFiles);
            mainView.getVideoPanel2().setScenes(durations2);
            mainView.getFramesPanel2().setFrames(dnaFiles, this); // pass in this task for progress messages

            mainView.getFramesPanel1().matchScenes(matchingFrames);
            mainView.getFramesPanel2().matchScenes(matchingFrames);
            mainView.getVideoPanel1().matchScenes(matchingFrames, true);
            mainView.getVideoPanel2().matchScenes(matchingFrames, false);
            mainView.getGlassPane().repaint(); // repaint to highlight results of matchScenes() call

            // set or reset the time bars by setting properties on existing time bar 1
            if (mainView.getTimePanel1().getComponentCount() > 0 ) {
                // Time bar 1 is reused if it exists. Time bar 2 is built anew for each selection.
                TimeBar timeBar1 = (TimeBar) mainView.getTimePanel1().getComponent(0);
                timeBar1.setMatchingFrames(matchingFrames);
                timeBar1.adjustSize();
            }

            // get a time bar for Video/Frames 2
            TimeBar timeBar2 = new TimeBar();
            timeBar2.setup(mainView.getTimePanel2(), false, matchingFrames, durations2);
            // tag frames in time panel 2
            mainView.getFramesPanel2().tagTimePanel(mainView.getTimePanel2());
        }

        public void setTaskLog(String message) {
            // nothing to log
        }

        @Override
        public void setTaskMessage(String message) {
            setMessage(message);
        }

        @Override
        public void setTaskPopup(String message) {
            firePropertyChange("popup", null, message);
        }

        @Override
        public void setTaskIncrement(long increment, long total) {
            // The counter rises by one per call whatever the arguments are. numImages is only set
            // when a video is selected.
            setTaskMessage("Loaded " + ++numLoaded + "/" + numImages + " hashes");
        }
    }

    @Override
    public void thumbClick(MouseEvent e) {
        ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
        shft = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        JToggleButton button = (JToggleButton) e.getComponent();
        DnaFile curDnaFile = (DnaFile) button.getAction().getValue(ThumbnailPanel.DNA_FILE);

        // locate the open (left) and remove (right) widgets in the button label
        int thumbSize = PdnaClientProperties.getThumbSize();
        int btnWidth = button.getWidth();
        int btnHeight = button.getHeight();
        // The label table is 110 pixels wide and centred, so width / 2 - 55 is its left edge and
        // rArrow mirrors it on the right. With a 160x200 button and thumb size 100, lArrow is 25,
        // rArrow is 135 and vArrow is 170. The open widget then covers x 26..39 and y 156..169,
        // and the remove widget covers x 121..134. The label HTML takes its width from
        // LBL_WIDTH as well.
        int lArrow = btnWidth / 2 - PdnaClientUtils.LBL_WIDTH / 2;
        int rArrow = btnWidth - lArrow;
        int vArrow = (btnHeight + PdnaClientUtils.LBL_OFFSET + thumbSize) / 2;
        boolean remove = false;
        boolean show = false;
        if (e.getY() > vArrow - PdnaClientUtils.LBL_HEIGHT && e.getY() < vArrow) {
            if (e.getX() > lArrow && e.getX() < lArrow + 15) {
                show = true;
            } else if (e.getX() > rArrow - 15 && e.getX() < rArrow) {
                remove = true;
            }
        }
        doClickAction(curDnaFile, button, show, remove);
    }

    private void doClickAction(DnaFile curDnaFile, JToggleButton button, boolean show, boolean remove) {
        String videoParent = null;
        if (mainView.getThumbnailPanel().isVideoMode()) {
            videoParent = VideoFramesExtract.getFrameParent(curDnaFile.getPath());
        }
        if (remove) {
            if (mainView.getThumbnailPanel().isVideoMode()) {
                if (videoParent != null) {
                    delVideo(videoParent, button);
                }
            } else {
                delImage(button, curDnaFile, false); // remove from image set only
            }
        } else if (show) {
            // Opening also selects the thumb. In video mode it only plays when the frame's video
            // folder is known.
            if (mainView.getThumbnailPanel().isVideoMode()) {
                if (videoParent != null) {
                    showVideo(videoParent);
                }
            } else {
                PdnaClientUtils.showDialog(mainView, curDnaFile, PdnaClientUtils.SHOW_IMAGE);
            }
            selectImage(button);
        } else {
            selectImage(button);
        }
    }

    private void showVideo(String videoParent) {
        Application app = mainView.getApplication();
        app.getContext().getTaskService().execute(new Task<Void,Void>(app) {
            @Override
            protected Void doInBackground() {
                // start playing at the current position of video scroll bar 2
                double curSeconds = mainView.getVideoScrollBar2().getValue() / 40.0;
                // The scroll bar counts 40 units per second, so a value of 400 starts playback at
                // 10.0 seconds.
                new PlayVideoController().playVideo(mainView, videoParent, curSeconds, false, false);
                return null;
            }
        });
    }

    private void delImage(JToggleButton button, DnaFile curDnaFile, boolean fromDisk) {
        int n = JOptionPane.showConfirmDialog(mainView.getMainPanel(),
                "Please confirm Deletion of " + curDnaFile.getName() + (fromDisk ? " from Disk" : " from Image Set"),
                "Delete Image", JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            File curFile = new File(curDnaFile.getPath());
            // A failed disk delete is only reported. The database entries and the button are still
            // removed below.
            if (fromDisk && !curFile.delete()) {
                JOptionPane.showMessageDialog(mainView.getMainPanel(),
                        "Failed to Delete " + curDnaFile.getName() + " from Disk", "Error", JOptionPane.ERROR_MESSAGE);
            }
            RefPdnaBean pdna = new RefPdnaBean(curDnaFile.getMd5(), curDnaFile.getPdna(), curDnaFile.getPath());
            PdnaDb.getInstance().delFileInSet(pdna);
            PdnaDb.getInstance().delFileInRef(pdna);
            remove(button);
            revalidate();
        }
    }

    private void delVideo(String videoParent, JToggleButton button) {
        String setName = VideoFramesExtract.VIDEO_PREFIX + new File(videoParent).getName();
        Application app = mainView.getApplication();
        app.getContext().getTaskService().execute(new DeleteTask(app, mainView, setName, true, true));
        // The button is removed right away, without waiting for the delete task to finish.
        remove(button);
        revalidate();
    }

    private class MatchesAction extends AbstractAction {

        public MatchesAction(Icon thumb, DnaFile file) {
            String label = getLabel(file);
            init(file, label, thumb);
        }

        // constructor for video mode
        public MatchesAction(Icon thumb, DnaFile file, String videoParentName, int numMatches) {
            String name = "<font color=\"blue\">" + PdnaClientUtils.getLabelName(PdnaClientUtils.getVideoLabel(videoParentName)) + "</font>";
            String numStr = "<font color=\"gray\">" + numMatches + "%" + "</font>";
            String oStr = getOpenLabel(file);
            String xStr = "&nbsp;&#x00d7;"; // &times;
            String label = "<html><table width='" + PdnaClientUtils.LBL_WIDTH + "'><tr><td style='text-align:center' colspan='3'>" + name + "</td></tr>" +
                    "<tr><td style='text-align:left;font-size:13'>" + oStr + "</td><td style='text-align:center'>" + numStr + "</td><td style='text-align:right;font-size:13'>" + xStr + "</td></tr></table></html>";
            init(file, label, thumb);
        }

        private void init(DnaFile file, String label, Icon thumb) {
            putValue(ThumbnailPanel.DNA_FILE, file);
            putValue(NAME, label);
            putValue(LARGE_ICON_KEY, thumb);
        }

        /**
         * The action only carries the file, label and icon. Firing it does nothing.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    // builds the thumb buttons for the matches of the selected image or video
    private class MatchesWorker extends SwingWorker<Void,MatchesAction> {

        private int thumbSize = PdnaClientProperties.getThumbSize();

        @Override
        protected void done() {
            super.done();
            mainView.refreshSearchPanel();
        }

        @Override
        protected Void doInBackground() {
            // Video mode takes precedence. It needs a non-empty frame list whose first frame has
            // matches. Otherwise image mode needs dnaFile with matches, and if neither holds the
            // panel stays empty.
            if ( (videoDnaFiles != null) && (!videoDnaFiles.isEmpty()) && (videoDnaFiles.get(0).getMatches() != null) ) {
                setVideoMatches();
            } else if ( (dnaFile != null) && (dnaFile.getMatches() != null) ) {
                setImageMatches();
            }
            return null;
        }

        private int setImageMatches() {
            List<DnaFile> matchDnaFiles = dnaFile.getMatches();
            int numMatches = matchDnaFiles.size();

            // restore the tag data and tag colors for the library icons
            PdnaDb.getInstance().setTagsDnaList(matchDnaFiles);
            Collections.sort(matchDnaFiles);
            String[] hash = new String[2];
            for (DnaFile curfile : matchDnaFiles) {
                // Each match starts without an icon, so it never shows the one before it.
                ImageIcon thumbnailIcon = null;
                String name = curfile.getPath();
                File file = new File(name);
                if ( file.exists() && (thumbSize > 0) ) {
                    // load image and hash using ImageLoader
                    Image source = ImageLoader.loadWithHash(name, hash);
                    curfile.setSize(file.length());
                    curfile.setSha1(hash[1]); // set sha1 in match dnaFile
                    if (source != null) {
                        int w = thumbSize; int h = thumbSize;
                        // adjust the height and width for the scaled image in case thumb was resized-Proportional by user
                        int width = source.getWidth(null); int height = source.getHeight(null);
                        curfile.setWidth(width);
                        curfile.setHeight(height);
                        if ( ! PdnaClientProperties.getThumbFixedWidth() ) {
                            // This is a proportional width at the fixed thumb height. For example,
                            // a 640x480 image at thumb size 100 becomes 133x100.
                            w = width * h / height;
                        }
                        thumbnailIcon = new ImageIcon(ImageLoader.getScaledImage(source, w, h));
                        source.flush();
                    }
                    if (thumbnailIcon == null) {
                        thumbnailIcon = new ImageIcon(new BufferedImage(thumbSize,thumbSize,
                                BufferedImage.TYPE_INT_ARGB));
                    }
                }
                // "MatchesAction" is just javax.swing.Action configured to be on
                // our MatchesList. It sets the labels and thumbnail icons.
                MatchesAction thumbAction = new MatchesAction(thumbnailIcon,curfile);
                publish(thumbAction);
            }
            return numMatches;
        }

        // set a MatchesAction icon for each frame set corresponding to a video
        // the name of the icon is only set to the name of the video
        // the label shows the percentage of source frames matched
        private int setVideoMatches() {
            int numSourceFrames = videoDnaFiles.size();

            // search matches map for each frame set corresponding to a video
            Map<String,Integer> matchesCountsMap = new HashMap<>();
            Map<String,Boolean> matchesFlagsMap = new HashMap<>();
            String sourceVideoSetName = VideoFramesExtract.getFrameVideoParent(videoDnaFiles.get(0).getPath());
            for (String setName : PdnaDb.getInstance().getImageSetNames()) {

                // skip the frame set of the source video itself
                if (!sourceVideoSetName.equals(setName)) {
                    matchesCountsMap.put(setName, 0);
                }
            }
            for (DnaFile curDna : videoDnaFiles) {

                // all image sets matched by current frame are set as false (i.e. not matched yet)
                for (String setName : matchesCountsMap.keySet()) {
                    matchesFlagsMap.put(setName, false);
                }

                // for each image set contained in the current dna list matches,
                // increment its corresponding matchesCountsMap value by one;
                // matchesFlagsMap keeps track of sets already incremented so each
                // set is incremented only once per current dna
                for (DnaFile dnaMatch: curDna.getMatches()) {
                    String videoSetName = VideoFramesExtract.getFrameVideoParent(dnaMatch.getPath());
                    // Every set name returned for a match must be a key of the flags map, because
                    // the flag lookup unboxes the value. The flag lets a set count at most once
                    // per source frame, however many of its frames match.
                    if ( (videoSetName != null) &&
                            !videoSetName.equals(sourceVideoSetName) &&
                            !matchesFlagsMap.get(videoSetName) ) {
                        matchesCountsMap.put(videoSetName,matchesCountsMap.get(videoSetName)+1);
                        matchesFlagsMap.put(videoSetName,true);
                    }
                }
            }
            return publishVideoMatches(matchesCountsMap, numSourceFrames);
        }

        private int publishVideoMatches(Map<String,Integer> matchesCountsMap, int numSourceFrames) {
            Map<String,Integer> sortedMatchesMap = PdnaClientUtils.sortByValuesDesc(matchesCountsMap);
            int numMatches = 0;
            for (Map.Entry<String,Integer> set : sortedMatchesMap.entrySet()) {
                String setName = set.getKey();
                // Integer division truncates. With 200 source frames, 3 matched frames give 1% and
                // are shown, while 1 matched frame gives 0% and is dropped. numSourceFrames is
                // never zero, because doInBackground checks that the list is not empty.
                int numMatchPct = (100 * set.getValue()) / numSourceFrames;

                // don't display if numMatchPct less than threshold
                if (numMatchPct >= VIDEO_PCT_THRESHOLD) {
                    // A set above the threshold is counted even if its first frame file is missing
                    // and no icon is published for it.
                    numMatches++;

                    // get first set file
                    List<RefPdnaBean> refDnaFiles = PdnaDb.getInstance().getImageSet(setName);
                    Collections.sort(refDnaFiles);
                    // The set is represented by its first frame after sorting.
                    RefPdnaBean refFrame = refDnaFiles.get(0);
                    String refFrameName = refFrame.getPath();

                    // set an entry for the matches list for the first frame
                    if ( new File(refFrameName).exists() ) {
                        String[] hash = new String[2];
                        Image refImage = ImageLoader.loadWithHash(refFrameName, hash);
                        DnaFile refDna = new DnaFile(refFrame);
                        ImageIcon thumbnailIcon = null;
                        if (refImage != null) {
                            int w = thumbSize; int h = thumbSize;
                            // adjust the height and width for the scaled image in case thumb was resized-Proportional by user
                            int width = refImage.getWidth(null); int height = refImage.getHeight(null);
                            refDna.setWidth(width);
                            refDna.setHeight(height);
                            if ( ! PdnaClientProperties.getThumbFixedWidth() ) {
                                // Same proportional width as for image matches, for example
                                // 1280x720 at 100 becomes 177x100.
                                w = width * h / height;
                            }
                            thumbnailIcon = new ImageIcon(ImageLoader.getScaledImage(refImage, w, h));
                            refImage.flush();
                        }
                        if (thumbnailIcon == null) {
                            thumbnailIcon = new ImageIcon(new BufferedImage(thumbSize,thumbSize,
                                    BufferedImage.TYPE_INT_ARGB));
                        }
                        MatchesAction thumbAction = new MatchesAction(thumbnailIcon, refDna, setName, numMatchPct);
                        publish(thumbAction);
                    }
                }
            }
            return numMatches;
        }

        @Override
        protected void process(List<MatchesAction> actions) {
            // buttons are at least 130 pixels wide
            int buttonSize = thumbSize + 2 * PdnaClientUtils.THUMB_MARGIN + PdnaClientUtils.THUMB_PAD;
            // For example, thumb size 100 gives 156, while thumb size 60 gives 116, which is
            // raised to 130. The square size is applied only in fixed-width mode.
            buttonSize = (buttonSize > PdnaClientUtils.MIN_SIZE) ? buttonSize : PdnaClientUtils.MIN_SIZE;
            boolean thumbFixedWidth = PdnaClientProperties.getThumbFixedWidth();
            for (MatchesAction thumbAction : actions) {
                JToggleButton thumbButton = new JToggleButton(thumbAction);
                DnaFile curDnaFile = (DnaFile) thumbAction.getValue(ThumbnailPanel.DNA_FILE);
                thumbButton.setFont(PdnaClientUtils.LABEL_FONT_BOLD);

                // set all the buttons to a fixed size
                if (thumbFixedWidth) {
                    Dimension dim = new Dimension(buttonSize, buttonSize);
                    thumbButton.setMinimumSize(dim);
                    thumbButton.setMaximumSize(dim);
                    thumbButton.setPreferredSize(dim);
                }
                thumbButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                thumbButton.setHorizontalTextPosition(SwingConstants.CENTER);
                thumbButton.setMargin(new Insets(PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN,
                        PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN));
                thumbButton.setToolTipText(curDnaFile.getPath());

                thumbButton.addMouseListener(popupListener);

                MatchesPanel.this.add(thumbButton);
            }
            revalidate();
        }
    }

    @Override
    public JPopupMenu getPopupMenu() {
        return popup;
    }

    @Override
    public JPanel getMainPanel() {
        return mainView.getMainPanel();
    }

    // label with name, open widget on the left, distance in green and remove (x) widget on the right
    private String getLabel(DnaFile file) {
        String name = PdnaClientUtils.getLabelName(file.getName());
        if (file.isFrame()) name = PdnaClientUtils.getFramePosLabel(file.getName());

        int dist = file.getDistance();
        String numStr = "<font color=\"green\">" + dist + "</font>";
        String oStr = getOpenLabel(file);
        String xStr = "&nbsp;&#x00d7;"; // &times;
        return "<html><table width='" + PdnaClientUtils.LBL_WIDTH + "'><tr><td style='text-align:center' colspan='3'>" + name + "</td></tr>" +
                "<tr><td style='text-align:left;font-size:13'>" + oStr + "</td><td style='text-align:center'>" + numStr + "</td><td style='text-align:right;font-size:13'>" + xStr + "</td></tr></table></html>";
    }

    // open widget: bullet for images, triangle for videos, colored by tag if the file is tagged
    private String getOpenLabel(DnaFile file) {
        String oStr = "&#x2022;"; // &bull;
        if (mainView.getThumbnailPanel().isVideoMode()) {
            oStr = "&#x25ba;"; // &#x25ba; &#x25b8; (small) &#8227;
        }
        // Tagged files get a widget coloured by tag, and untagged files keep the plain bullet or
        // triangle.
        if (file.getTags() != null) {
            String tagColor = DetailsHandler.getTagColor(file, tagName, tagColors);
            return "<font color=\"" + tagColor + "\">" + oStr + "</font>" + "&nbsp;";
        } else {
            return oStr + "&nbsp;";
        }
    }

    // resets label to include latest tags data
    public void updateThumbnail (DnaFile dnaFile) {
        for (Component comp : getComponents()) {
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                // update the label of the button for this file
                if (dnaFile.equals(button.getAction().getValue(ThumbnailPanel.DNA_FILE))) {
                    button.getAction().putValue(Action.NAME, getLabel(dnaFile));
                    // Only the first button for the file is relabelled, and it gets the
                    // image-style label.
                    break;
                }
            }
        }
    }
}
