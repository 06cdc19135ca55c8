package com.lanvedor.pdnaclient;

import com.jidesoft.grid.PropertyTable;
import com.lanvedor.pdna.utils.C;
import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.chart.StatsChartPanel;
import com.lanvedor.pdnaclient.dialogs.ImageSelectDialog;
import com.lanvedor.pdnaclient.dialogs.PdnaClientAboutBox;
import com.lanvedor.pdnaclient.dialogs.PdnaClientHelp;
import com.lanvedor.pdnaclient.dialogs.SetupDialog;
import com.lanvedor.pdnaclient.tasks.CompareTask;
import com.lanvedor.pdnaclient.tasks.DeleteTask;
import com.lanvedor.pdnaclient.tasks.ExportTask;
import com.lanvedor.pdnaclient.tasks.ImportTask;
import com.lanvedor.pdnaclient.tasks.ReferenceTask;
import com.lanvedor.pdnaclient.tasks.SaveTask;
import com.lanvedor.pdnaclient.tasks.SearchTask;
import com.lanvedor.pdnaclient.tasks.SetTagsTask;
import com.lanvedor.pdnaclient.tasks.ShowSetStasTask;
import com.lanvedor.pdnaclient.tasks.SortTask;
import com.lanvedor.pdnaclient.tasks.VideoModeTask;
import com.lanvedor.pdnaclient.tasks.WizardTask;
import com.lanvedor.pdnaclient.utils.OSXAdapter;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.PlayVideoController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.apache.commons.lang.SystemUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * LanveDor Main GUI Panel
 */
public class PdnaClientView extends FrameView implements ActionListener, PropertyChangeListener {

    /**
     * Image file stored here by tasks through setImageFile; the view itself never reads it except
     * through the getter.
     */
    private File imageFile = null;
    /**
     * Video file of the loaded set. While it is non-null, setButtonsEnabled keeps sort, save, save
     * remote and EXIF selection disabled and enables the video mode toggle, resetNumLabel words
     * its count as key frames, and playVideo has a file to open.
     */
    private File videoFile = null;
    /**
     * Last folder used for a search, kept between runs so a task can start its chooser there; the
     * view only stores and returns it.
     */
    private File searchFolder = null;
    /**
     * Last remote database file, kept for the remote open, save and compare tasks; the view only
     * stores and returns it.
     */
    private File remoteDbFile = null;
    /**
     * Files last picked for a search or compare, stored by reference exactly as passed to
     * setSearchFiles and returned as is.
     */
    private java.util.List<File> searchFiles = null;
    /**
     * Set in init from SystemUtils.IS_OS_UNIX, which commons-lang also sets on Mac OS X. It
     * selects the open -a launch commands over cmd /c start for the editor and the browser,
     * triggers the chmod of the bundled tools and hides the Exit menu item.
     */
    private boolean isUnix = false;
    /**
     * Stored by tasks through setSourceDna and handed back through getSourceDna; nothing in the
     * view parses or checks the string.
     */
    private String sourceDna = null;
    /**
     * The SortTask most recently handed to the framework. sort() looks at it to decide whether a
     * press starts a new sort or offers to stop the one still running.
     */
    private SortTask sortTask = null;
    /**
     * The SearchTask most recently created by search(), showOpenDialog or showOpenRemoteDialog;
     * search() asks to stop it while it is not done instead of starting a second one.
     */
    private SearchTask searchTask = null;
    /**
     * The CompareTask most recently created by compare(boolean) or installed through
     * setCompareTask; compare presses check it the same way search() checks searchTask.
     */
    private CompareTask compareTask = null;
    /**
     * Built in init over the visible detailsTable, and passed to both select dialogs as the source
     * of tag and EXIF names and values.
     */
    private DetailsHandler detailsHandler;
    /**
     * Name of the active set, or null when none is open. resetNumLabel compares it with
     * REFERENCE_SET, showImageSetDialog does nothing while it is null, and showDeleteDialog passes
     * it to DeleteTask as it is.
     */
    private String currentSet = null;

    /**
     * Set while videoScrollBar1's handler runs, so the change that handler makes to bar 2 is
     * recognised in bar 2's handler as an echo; bar 2's handler then only clears this flag instead
     * of syncing back to bar 1.
     */
    private boolean video1Scrolling = false;
    /**
     * Counterpart of video1Scrolling for bar 2: set while bar 2's handler runs, and cleared by bar
     * 1's handler when the echo arrives there.
     */
    private boolean video2Scrolling = false;

    /**
     * Auto-scroll timer for the time bars, firing this view's actionPerformed every 100 ms.
     * handleVideoOver starts it while the cursor rests in an edge zone of a time bar and stops it
     * anywhere else or on exit; a Swing timer repeats by default.
     */
    private Timer videoTimer = new Timer(100, this);
    /**
     * True when hover and auto-scroll target the first video (bar 1), false for the second.
     * handleVideoOver rewrites it on every hover event, so the timer always scrolls the bar last
     * hovered.
     */
    private boolean videoTimerSource = true;
    /**
     * Auto-scroll direction chosen by the edge zone the cursor is in: false in the left zone
     * (scroll back), true in the right zone (scroll forward).
     */
    private boolean videoTimerForward = true;

    /**
     * Name the view treats as the reference set; resetNumLabel checks currentSet against it first,
     * so a set with this name is always labelled as the reference set even while a video is
     * loaded.
     */
    public static final String REFERENCE_SET = "Reference Set";

    /**
     * Web client pages as paths relative to the working directory. getWebClient passes them as
     * they are when isUnix, and prefixes the canonical working directory on the other branch.
     */
    private static final String IMAGE_CLIENT = "webclient/LanveDorImage.html";
    private static final String VIDEO_CLIENT = "webclient/LanveDorVideo.html";

    /**
     * Order matters here. initComponents creates every widget init configures, and init runs
     * before messageTimer is assigned, so nothing reached from init may touch that final timer.
     * ReferenceTask is executed on the task service directly rather than returned from an action,
     * because no button starts it.
     */
    public PdnaClientView(SingleFrameApplication app) {
        super(app);
        // Full screen support is enabled on the frame on Mac OS X before any content is built.
        if (SystemUtils.IS_OS_MAC_OSX) {
            OSXAdapter.enableFullScreenMode(getFrame());
        }
        initComponents();
        init();
        // Clears the status text when messageTimer fires. Because the timer is single-shot and
        // restarted by each task message, a message stays for StatusBar.messageTimeout
        // milliseconds after the most recent update, then disappears.
        ActionListener timerListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        };
        // The timeout is read from this class's resource map; stopMessageTimer can halt it to keep
        // a message on screen.
        messageTimer = new Timer(getResourceMap().getInteger("StatusBar.messageTimeout"), timerListener);
        messageTimer.setRepeats(false);
        // The progress bar stays hidden until a task reports started or progress in
        // propertyChange, and is hidden again on done.
        progressBar.setVisible(false);
        // Escape clears the thumbnail selection. The binding sits on the root pane with
        // WHEN_IN_FOCUSED_WINDOW, so it works whichever component in the window holds focus.
        ActionListener escListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                thumbnailPanel.selectClear();
            }
        };
        this.getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The startup ReferenceTask is excluded from button toggling in propertyChange, so the
        // toolbar state set by initButtons survives its started and done events.
        ReferenceTask refTask = new ReferenceTask(getApplication(), this);
        getApplication().getContext().getTaskService().execute(refTask);
    }

    /**
     * Receives property changes forwarded by the TaskMonitor created in init. started shows an
     * indeterminate bar and disables the toolbar, done hides and resets the bar and enables it,
     * message shows text and restarts the clear timer, progress switches the bar to a determinate
     * value, and popup shows the new value in an error dialog. Any other property name is ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("started")) {
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);
            // ReferenceTask and the statistics chart's UpdateTask show progress but leave button
            // state alone; every other task disables the toolbar from start to done.
            if (!(evt.getSource() instanceof ReferenceTask) &&
                    !(evt.getSource() instanceof StatsChartPanel.UpdateTask)) {
                setButtonsEnabled(false);
            }
        } else if (propertyName.equals("done")) {
            // On done the bar is hidden and its value returned to 0, so the next task does not
            // start from the previous task's last percentage.
            progressBar.setVisible(false);
            progressBar.setValue(0);
            if (!(evt.getSource() instanceof ReferenceTask) &&
                    !(evt.getSource() instanceof StatsChartPanel.UpdateTask)) {
                setButtonsEnabled(true);
            }
        } else if (propertyName.equals("message")) {
            // A null message is shown as an empty label; the timer restart means even an empty
            // message resets the countdown.
            String text = (String) (evt.getNewValue());
            statusMessageLabel.setText((text == null) ? "" : text);
            messageTimer.restart();
        } else if (propertyName.equals("progress")) {
            // The new value is unboxed from Integer; a task reporting 35 turns the bar determinate
            // and sets it to 35, making it visible even if started was never seen.
            int value = (Integer) (evt.getNewValue());
            progressBar.setVisible(true);
            progressBar.setIndeterminate(false);
            progressBar.setValue(value);
        } else if (propertyName.equals("popup")) {
            // popup is not one of the framework's task properties; any forwarded event with that
            // name gets its new value shown as a modal error dialog over mainPanel with the
            // application logo icon.
            String text = (String) (evt.getNewValue());
            JOptionPane.showMessageDialog(this.mainPanel, text,
                    "Error", JOptionPane.ERROR_MESSAGE,
                    getResourceMap().getIcon("lanvedorLogo.icon"));
        }
    }

    /**
     * Stops Status timer
     */
    public void stopMessageTimer() {
        // Halting the timer keeps the current status text on screen, since only the timer's tick
        // clears the label.
        messageTimer.stop();
    }

    /**
     * Gets last used Search Folder
     * @return search folder
     */
    public File getSearchFolder() {
        return searchFolder;
    }

    /**
     * Sets last used Search Folder
     * @param searchFolder search folder
     */
    public void setSearchFolder(File searchFolder) {
        this.searchFolder = searchFolder;
    }

    /**
     * Gets last used Remote DB file
     * @return remote DB file
     */
    public File getRemoteDbFile() {
        return remoteDbFile;
    }

    /**
     * Sets last used Remote DB file
     * @param remoteDbFile remote DB file
     */
    public void setRemoteDbFile(File remoteDbFile) {
        this.remoteDbFile = remoteDbFile;
    }

    /**
     * Gets last used Folder for Search or Compare
     * @return search file list
     */
    public java.util.List<File> getSearchFiles() {
        return searchFiles;
    }

    /**
     * Sets last used Folder for Search or Compare
     * @param searchFiles search file list
     */
    public void setSearchFiles(java.util.List<File> searchFiles) {
        this.searchFiles = searchFiles;
    }

    /**
     * Gets last used Image File
     * @return file of image
     */
    public File getImageFile() {
        return imageFile;
    }

    /**
     * Sets last used Image File
     * @param imageFile image file
     */
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Gets last used Video File
     * @return video file
     */
    public File getVideoFile() {
        return videoFile;
    }

    /**
     * Sets last used Video File
     * @param videoFile video file
     */
    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public PdnaGlassPane getGlassPane() {
        return glassPane;
    }

    public JPanel getSearchPanel() {
        return searchPanel;
    }

    public ThumbnailPanel getThumbnailPanel() {
        return thumbnailPanel;
    }

    public MatchesPanel getMatchesPanel() {
        return matchesPanel;
    }

    public JScrollPane getMatchesScrollPane() {
        return matchesScrollPane;
    }

    public FramesPanel getFramesPanel1() {
        return framesPanel1;
    }

    public JScrollPane getFramesScrollPane1() {
        return framesScrollPane1;
    }

    public FramesPanel getFramesPanel2() {
        return framesPanel2;
    }

    public JScrollPane getFramesScrollPane2() {
        return framesScrollPane2;
    }

    public JPanel getTimePanel1() {
        return timePanel1;
    }

    public JPanel getTimePanel2() {
        return timePanel2;
    }

    public VideoPanel getVideoPanel1() {
        return videoPanel1;
    }

    public JScrollPane getVideoScrollPane1() {
        return videoScrollPane1;
    }

    public JScrollBar getVideoScrollBar1() {
        return videoScrollBar1;
    }

    public VideoPanel getVideoPanel2() {
        return videoPanel2;
    }

    public JScrollPane getVideoScrollPane2() {
        return videoScrollPane2;
    }

    public JScrollBar getVideoScrollBar2() {
        return videoScrollBar2;
    }

    public JButton getMatchVideosButton() {
        return matchVideosButton;
    }

    public JLabel getTickLabel1() {
        return tickLabel1;
    }

    public JLabel getTickLabel2() {
        return tickLabel2;
    }

    public JButton getSearchButton() {
        return searchButton;
    }

    /**
     * Moving the caret back to 0 makes the selection text area show the new text from its first
     * line instead of wherever setText left the caret.
     */
    public void setSelText(String text) {
        selTextArea.setText(text);
        selTextArea.setCaretPosition(0);
    }

    /**
     * Unlike a task message, this does not restart messageTimer, so an already running countdown
     * can still clear the text shortly after.
     */
    public void setStatusText(String text) {
        statusMessageLabel.setText(text);
    }

    /**
     * Used around a running search. With false the whole toolbar is disabled except the two image
     * search buttons, so a second press can reach search() and offer to stop the task; with true
     * the normal mode-dependent state is restored.
     */
    public void setSearchBtn(boolean on) {
        setButtonsEnabled(on);
        if (!on) {
            searchButton.setEnabled(true);
            searchFolderButton.setEnabled(true);
        }
    }

    /**
     * With false only the sort button stays usable, and only outside video mode, so a second press
     * can reach sort() and offer to stop the sort.
     */
    public void setSortBtn(boolean on) {
        setButtonsEnabled(on);
        if (!on) {
            sortButton.setEnabled(!getThumbnailPanel().isVideoMode());
        }
    }

    /**
     * With false only the two compare buttons stay usable, so a second press can reach
     * compare(boolean) and offer to stop the running compare.
     */
    public void setCompareBtn(boolean on) {
        setButtonsEnabled(on);
        if (!on) {
            compareButton.setEnabled(true);
            compareRemoteButton.setEnabled(true);
        }
    }

    /**
     * Enables or disables Menu
     * @param status true - disable Menu, false - enable Menu
     */
    public final void setMenuEnabled(boolean status) {
        for (Component menu : menuBar.getComponents()) {
            menu.setEnabled(!status);
        }
        helpMenu.setEnabled(true);
        helpMenuItem.setEnabled(true);
        aboutMenuItem.setEnabled(true);
        showHelpButton.setEnabled(true);
    }

    /**
     * Enables or disables buttons
     * @param enabled true - enable buttons (some depend on current mode), false - disable all buttons
     */
    public final void setButtonsEnabled(boolean enabled) {
        searchButton.setEnabled(enabled);
        searchFolderButton.setEnabled(enabled);
        compareButton.setEnabled(enabled);
        compareRemoteButton.setEnabled(enabled);
        // Example: after a video is opened with video mode off, enabled true leaves sort, save,
        // save remote and EXIF selection disabled because videoFile is set, while the toggle on
        // the next group is enabled.
        sortButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode() && videoFile == null);
        saveButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode() && videoFile == null);
        saveRemoteButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode() && videoFile == null);
        exportButton.setEnabled(enabled);
        exportAllButton.setEnabled(enabled);
        importButton.setEnabled(enabled);
        tagSelectionButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode());
        selectTagsButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode());
        selectExifButton.setEnabled(enabled && !getThumbnailPanel().isVideoMode() && videoFile == null);

        searchVideoButton.setEnabled(enabled);
        // The toggle is the only button that needs a video file, so with images only it stays
        // disabled even when everything else is enabled.
        toggleVideoModeButton.setEnabled(enabled && videoFile != null);

        openButton.setEnabled(enabled);
        openRemoteButton.setEnabled(enabled);
        showStatsButton.setEnabled(enabled);
        showWizardButton.setEnabled(enabled);
        showHelpButton.setEnabled(enabled);
        showSetupDialogButton.setEnabled(enabled);
    }

    public void clearNumLabel() {
        numLabel.setText("");
    }

    /**
     * Builds numLabel as one line of HTML. In video mode it is blanked. Otherwise the wording is
     * chosen in order: reference set name, then a loaded video (key frames), then a named image
     * set, else a bare count. Example: 42 thumbnails, currentSet Trip, no video and tag text T
     * give 42 Images in Image Set Trip, with Trip in red, followed by T; nobr keeps the whole text
     * on a single line.
     */
    public void resetNumLabel() {
        if (getThumbnailPanel().isVideoMode()) {
            numLabel.setText("");
        } else {
            int numImages = getThumbnailPanel().getNumImages();
            String setName;
            if (currentSet != null) {
                if (currentSet.equals(REFERENCE_SET)) {
                    setName = " Images in Reference Set";
                } else if (videoFile != null) {
                    setName = " Key Frames in <font color=\"red\">" + currentSet + "</font>";
                } else {
                    setName = " Images in Image Set <font color=\"red\">" + currentSet + "</font>";
                }
            } else {
                setName = " Images ";
            }
            String selTags = getThumbnailPanel().getSelectTags();
            numLabel.setText("<html><nobr>" + numImages + setName + " " + selTags + "</nobr></html>");
        }
    }

    public boolean isUnix() {
        return isUnix;
    }

    /**
     * Remote DB dna (Search) or Search Folder dna (Compare)
     * @return Dna string
     */
    public String getSourceDna() {
        return sourceDna;
    }

    /**
     * Remote DB dna (Search) or Search Folder dna (Compare)
     * @param sourceDna Dna string
     */
    public void setSourceDna(String sourceDna) {
        this.sourceDna = sourceDna;
    }

    public JComboBox getPageComboBox() {
        return pageComboBox;
    }

    /**
     * Revalidate and repaint Thumbnail panel
     */
    public void refreshSearchPanel() {
        // Both steps are needed after panels are shown, hidden or swapped: revalidate recomputes
        // the layout, and repaint redraws areas the old layout covered.
        searchPanel.revalidate();
        searchPanel.repaint();
    }

    /**
     * Clears all Video thumbnail panels
     */
    public void clearPanels() {
        // Returns the lower half of searchPanel to its image-only state: matches strip, match
        // navigator, both video strips and scroll bars, frame strips, tick labels and time bars
        // are hidden, and the navigator is given the no-match colour and border. Resetting a bar
        // that is not already at 0 fires its adjustment handler, which reads the video and frame
        // panels, so this runs only after init has created them.
        matchesScrollPane.setVisible(false);
        matchVideosButton.setOpaque(true);
        matchVideosButton.setBackground(VideoPanel.NO_MATCH_COLOR);
        matchVideosButton.setBorder(VideoPanel.BORDER);
        matchVideosButton.setVisible(false);
        videoScrollPane1.setVisible(false);
        videoScrollBar1.setValue(0);
        videoScrollBar1.setVisible(false);
        framesScrollPane1.setVisible(false);
        tickLabel1.setVisible(false);
        videoScrollPane2.setVisible(false);
        videoScrollBar2.setValue(0);
        videoScrollBar2.setVisible(false);
        framesScrollPane2.setVisible(false);
        tickLabel2.setVisible(false);
        timePanel1.setVisible(false);
        timePanel2.setVisible(false);
    }

    /**
     * Finishes setup after initComponents. Its order carries meaning: properties are loaded before
     * the log level is read, the first page item is added before thumbnailPanel exists,
     * clearPanels runs after every video and frame panel is built, and the TaskMonitor listener is
     * attached last.
     */
    private void init() {
        PdnaClientProperties.initProperties();
        String logLevel = PdnaClientProperties.getLogLevel();
        // A missing or empty log level keeps the logger's current level; a name such as FINE is
        // turned into a Level by Level.parse, which throws IllegalArgumentException for an unknown
        // name.
        if (logLevel != null && !logLevel.isEmpty()) {
            LanveDorLogger.setLogLevel(Level.parse(logLevel));
        }
        // Thumbnail panel
        pageComboBox.addItem(1);
        // Adding the first item to the empty combo box selects it and fires
        // pageComboBoxItemStateChanged while thumbnailPanel is still null, which is why that
        // handler checks for null. Paging stays disabled until enablePageControls(true) is called.
        pageComboBox.setSelectedItem(1);
        pageComboBox.setEnabled(false);
        leftPageButton.setEnabled(false);
        rightPageButton.setEnabled(false);

        // ThumbnailPanel, MatchesPanel and both FramesPanels receive this view, while the
        // VideoPanels receive only searchPanel. Each custom panel becomes the view of an already
        // laid out scroll pane.
        thumbnailPanel = new ThumbnailPanel(this);
        thumbsScrollPane.setViewportView(thumbnailPanel);

        matchesPanel = new MatchesPanel(this);
        matchesScrollPane.setViewportView(matchesPanel);

        videoPanel1 = new VideoPanel(searchPanel);
        videoScrollPane1.setViewportView(videoPanel1);
        // The external videoScrollBar1, placed above the strip in the layout, replaces the pane's
        // own horizontal bar, so moving it scrolls the strip and fires the sync handler. Its
        // preferred height is fixed at 12 px while its width follows the layout.
        videoScrollPane1.setHorizontalScrollBar(videoScrollBar1);
        videoScrollBar1.setPreferredSize(new Dimension(0, 12));

        framesPanel1 = new FramesPanel(this, true);
        framesScrollPane1.setViewportView(framesPanel1);
        // Blit scrolling copies the already painted part of the frame strip when the sync handlers
        // scroll it, and repaints only the newly exposed area.
        framesScrollPane1.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        videoPanel2 = new VideoPanel(searchPanel);
        videoScrollPane2.setViewportView(videoPanel2);
        // Same wiring for the second video: videoScrollBar2, below its strip in the layout,
        // becomes the strip's horizontal bar.
        videoScrollPane2.setHorizontalScrollBar(videoScrollBar2);
        videoScrollBar2.setPreferredSize(new Dimension(0, 12));

        framesPanel2 = new FramesPanel(this, false);
        framesScrollPane2.setViewportView(framesPanel2);
        framesScrollPane2.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        clearPanels();

        // SystemUtils.IS_OS_UNIX is also true on Mac OS X, so the open -a commands used later by
        // editFile and getWebClient take that branch there.
        isUnix = SystemUtils.IS_OS_UNIX;
        if (isUnix) {
            // The bundled exiftool and ffmpeg are expected in the working directory and are made
            // executable. exec is not waited on, and only a failure to start chmod is caught and
            // logged; a chmod that runs and fails goes unnoticed.
            try {
                Runtime.getRuntime().exec(new String[]{"chmod", "+x", "./exiftool"});
                Runtime.getRuntime().exec(new String[]{"chmod", "+x", "./ffmpeg"});
            } catch (IOException ex) {
                LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        refreshSearchPanel();
        // Exit and its separator are hidden when isUnix is true; on Mac OS X quitting goes through
        // the handler registered below.
        exitMenuItem.setVisible(!isUnix);
        exitSep.setVisible(!isUnix);

        // detailsHandler is bound to the visible detailsTable, while imageSetHandler gets its own
        // new PropertyTable that is not added to any container in this class.
        detailsHandler = new DetailsHandler(this, detailsTable);
        imageSetHandler = new ImageSetHandler(new PropertyTable());

        statsChartPanel = new StatsChartPanel(this);
        statsScrollPane.setViewportView(statsChartPanel);

        // status drives both calls. True leaves the toolbar disabled except the help button, which
        // setMenuEnabled turns back on, and disables every menu but help; false enables the ten
        // startup buttons and all menus.
        boolean status = C.c(PdnaClientProperties.getLicense());
        initButtons(status);
        setMenuEnabled(status);
        // Installed as the frame's glass pane and made visible at once; the scroll and hover
        // handlers later push match state and frame positions into it.
        glassPane = new PdnaGlassPane(this);
        this.getFrame().setGlassPane(glassPane);
        glassPane.setVisible(true);

        if (SystemUtils.IS_OS_MAC_OSX) {
            // Handlers are looked up by reflection on exact method name with no parameters, so
            // showAboutBox and quit must keep those names and empty parameter lists; a lookup
            // failure is logged and that handler is simply not installed.
            try {
                // Register About and Quit handlers with OSXAdapter
                OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("showAboutBox",
                        (Class[]) null));
                OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("quit",
                        (Class[]) null));
            } catch (NoSuchMethodException | SecurityException ex) {
                Logger.getLogger(PdnaClientView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // The monitor follows the application context's foreground task and forwards its property
        // changes to propertyChange, which updates the progress bar, status label and toolbar.
        taskMonitor.addPropertyChangeListener(this);
    }

    /**
     * Initializes buttons state
     */
    private void initButtons(boolean status) {
        showResetFilterButton(false);
        setButtonsEnabled(false);
        searchButton.setEnabled(!status);
        searchFolderButton.setEnabled(!status);
        importButton.setEnabled(!status);
        searchVideoButton.setEnabled(!status);
        openButton.setEnabled(!status);
        openRemoteButton.setEnabled(!status);
        showStatsButton.setEnabled(!status);
        showWizardButton.setEnabled(!status);
        showHelpButton.setEnabled(!status);
        showSetupDialogButton.setEnabled(!status);
    }

    public void showResetFilterButton(boolean show) {
        resetFilterButton.setVisible(show);
    }

    /**
     * Enables or disables page navigation controls
     * @param enable true - enable, false - disable
     */
    public void enablePageControls(boolean enable) {
        pageComboBox.setEnabled(enable);
        Object selItem = pageComboBox.getSelectedItem();
        leftPageButton.setEnabled(enable && (selItem != null) && !selItem.equals(1));
        rightPageButton.setEnabled(enable && (selItem != null) && !selItem.equals(pageComboBox.getItemCount()));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        javax.swing.JPanel buttonsBar = new javax.swing.JPanel();
        sortButton = new javax.swing.JButton();
        compareButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        exportAllButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        selectTagsButton = new javax.swing.JButton();
        showSetupDialogButton = new javax.swing.JButton();
        showHelpButton = new javax.swing.JButton();
        tagSelectionButton = new javax.swing.JButton();
        showStatsButton = new javax.swing.JButton();
        searchFolderButton = new javax.swing.JButton();
        compareRemoteButton = new javax.swing.JButton();
        saveRemoteButton = new javax.swing.JButton();
        openRemoteButton = new javax.swing.JButton();
        showWizardButton = new javax.swing.JButton();
        selectExifButton = new javax.swing.JButton();
        searchVideoButton = new javax.swing.JButton();
        toggleVideoModeButton = new javax.swing.JToggleButton();
        javax.swing.JSplitPane splitPane = new javax.swing.JSplitPane();
        searchPanel = new javax.swing.JPanel();
        leftPageButton = new javax.swing.JButton();
        rightPageButton = new javax.swing.JButton();
        pageComboBox = new javax.swing.JComboBox<Integer>();
        numLabel = new javax.swing.JLabel();
        resetFilterButton = new javax.swing.JButton();
        thumbsScrollPane = new javax.swing.JScrollPane();
        timePanel1 = new javax.swing.JPanel();
        videoScrollBar1 = new javax.swing.JScrollBar();
        videoScrollPane1 = new javax.swing.JScrollPane();
        tickLabel1 = new javax.swing.JLabel();
        framesScrollPane1 = new javax.swing.JScrollPane();
        matchVideosButton = new javax.swing.JButton();
        framesScrollPane2 = new javax.swing.JScrollPane();
        tickLabel2 = new javax.swing.JLabel();
        videoScrollPane2 = new javax.swing.JScrollPane();
        videoScrollBar2 = new javax.swing.JScrollBar();
        timePanel2 = new javax.swing.JPanel();
        matchesScrollPane = new javax.swing.JScrollPane();
        javax.swing.JPanel detailsPanel = new javax.swing.JPanel();
        javax.swing.JSplitPane detailsSplitPane = new javax.swing.JSplitPane();
        javax.swing.JTabbedPane infoTabbedPane = new javax.swing.JTabbedPane();
        javax.swing.JPanel detPanel = new javax.swing.JPanel();
        javax.swing.JScrollPane detailsScrollPane = new javax.swing.JScrollPane();
        detailsTable = new com.jidesoft.grid.PropertyTable();
        javax.swing.JPanel statsPanel = new javax.swing.JPanel();
        statsScrollPane = new javax.swing.JScrollPane();
        javax.swing.JScrollPane selScrollPane = new javax.swing.JScrollPane();
        selTextArea = new javax.swing.JTextArea();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem openMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem saveMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem deleteMenuItem = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator setSep = new javax.swing.JPopupMenu.Separator();
        javax.swing.JMenuItem exportAllMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exportMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem importMenuItem = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator setWebSep = new javax.swing.JPopupMenu.Separator();
        javax.swing.JMenuItem imageClient = new javax.swing.JMenuItem();
        javax.swing.JMenuItem videoClient = new javax.swing.JMenuItem();
        exitSep = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu setupMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem configMenuItem = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator setSep1 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JMenuItem customTagsMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem configImageSetMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exifNamesMenuItem = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator setSep2 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JMenuItem resetReferenceMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();
        helpMenuItem = new javax.swing.JMenuItem();
        javax.swing.JPanel statusPanel = new javax.swing.JPanel();
        statusMessageLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        buttonsBar.setName("buttonsBar"); // NOI18N

        // Actions are looked up by the names of this class's @Action methods; a key that no method
        // matches gives a null action, so renaming a method requires changing every key that
        // refers to it.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(com.lanvedor.pdnaclient.LanveDor.class).getContext().getActionMap(PdnaClientView.class, this);
        sortButton.setAction(actionMap.get("sort")); // NOI18N
        // Icons, texts, tool tips, fonts and colours come from this class's resource map, keyed by
        // component name and property, as in sortButton.icon.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.lanvedor.pdnaclient.LanveDor.class).getContext().getResourceMap(PdnaClientView.class);
        sortButton.setIcon(resourceMap.getIcon("sortButton.icon")); // NOI18N
        sortButton.setText(resourceMap.getString("sortButton.text")); // NOI18N
        sortButton.setToolTipText(resourceMap.getString("sortButton.toolTipText")); // NOI18N
        sortButton.setActionCommand(resourceMap.getString("sortButton.actionCommand")); // NOI18N
        // Every toolbar button gets minimum and maximum 60x23 and preferred 35x23, but the bar's
        // layout below forces each one to 36 by 36 in both directions.
        sortButton.setMaximumSize(new java.awt.Dimension(60, 23));
        sortButton.setMinimumSize(new java.awt.Dimension(60, 23));
        sortButton.setName("sortButton"); // NOI18N
        sortButton.setPreferredSize(new java.awt.Dimension(35, 23));

        compareButton.setAction(actionMap.get("compare")); // NOI18N
        compareButton.setIcon(resourceMap.getIcon("compareButton.icon")); // NOI18N
        compareButton.setToolTipText(resourceMap.getString("compareButton.toolTipText")); // NOI18N
        compareButton.setMaximumSize(new java.awt.Dimension(60, 23));
        compareButton.setMinimumSize(new java.awt.Dimension(60, 23));
        compareButton.setName("compareButton"); // NOI18N
        compareButton.setPreferredSize(new java.awt.Dimension(35, 23));

        searchButton.setAction(actionMap.get("searchImages")); // NOI18N
        searchButton.setBackground(resourceMap.getColor("searchButton.background")); // NOI18N
        searchButton.setIcon(resourceMap.getIcon("searchButton.icon")); // NOI18N
        searchButton.setText(resourceMap.getString("searchButton.text")); // NOI18N
        searchButton.setToolTipText(resourceMap.getString("searchButton.toolTipText")); // NOI18N
        searchButton.setMaximumSize(new java.awt.Dimension(60, 23));
        searchButton.setMinimumSize(new java.awt.Dimension(60, 23));
        searchButton.setName("searchButton"); // NOI18N
        searchButton.setPreferredSize(new java.awt.Dimension(35, 23));

        openButton.setAction(actionMap.get("showOpenDialog")); // NOI18N
        openButton.setIcon(resourceMap.getIcon("openButton.icon")); // NOI18N
        openButton.setText(resourceMap.getString("openButton.text")); // NOI18N
        openButton.setToolTipText(resourceMap.getString("openButton.toolTipText")); // NOI18N
        openButton.setMaximumSize(new java.awt.Dimension(60, 23));
        openButton.setMinimumSize(new java.awt.Dimension(60, 23));
        openButton.setName("openButton"); // NOI18N
        openButton.setPreferredSize(new java.awt.Dimension(35, 23));

        saveButton.setAction(actionMap.get("showSaveDialog")); // NOI18N
        saveButton.setIcon(resourceMap.getIcon("saveButton.icon")); // NOI18N
        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setToolTipText(resourceMap.getString("saveButton.toolTipText")); // NOI18N
        saveButton.setMaximumSize(new java.awt.Dimension(60, 23));
        saveButton.setMinimumSize(new java.awt.Dimension(60, 23));
        saveButton.setName("saveButton"); // NOI18N
        saveButton.setPreferredSize(new java.awt.Dimension(35, 23));

        exportAllButton.setAction(actionMap.get("showExportAllDialog")); // NOI18N
        exportAllButton.setIcon(resourceMap.getIcon("exportAllButton.icon")); // NOI18N
        exportAllButton.setText(resourceMap.getString("exportAllButton.text")); // NOI18N
        exportAllButton.setToolTipText(resourceMap.getString("exportAllButton.toolTipText")); // NOI18N
        exportAllButton.setMaximumSize(new java.awt.Dimension(60, 23));
        exportAllButton.setMinimumSize(new java.awt.Dimension(60, 23));
        exportAllButton.setName("exportAllButton"); // NOI18N
        exportAllButton.setPreferredSize(new java.awt.Dimension(35, 23));

        exportButton.setAction(actionMap.get("showExportDialog")); // NOI18N
        exportButton.setIcon(resourceMap.getIcon("exportButton.icon")); // NOI18N
        exportButton.setToolTipText(resourceMap.getString("exportButton.toolTipText")); // NOI18N
        exportButton.setMaximumSize(new java.awt.Dimension(60, 23));
        exportButton.setMinimumSize(new java.awt.Dimension(60, 23));
        exportButton.setName("exportButton"); // NOI18N
        exportButton.setPreferredSize(new java.awt.Dimension(35, 23));

        importButton.setAction(actionMap.get("showImportDialog")); // NOI18N
        importButton.setIcon(resourceMap.getIcon("importButton.icon")); // NOI18N
        importButton.setText(resourceMap.getString("importButton.text")); // NOI18N
        importButton.setToolTipText(resourceMap.getString("importButton.toolTipText")); // NOI18N
        importButton.setMaximumSize(new java.awt.Dimension(60, 23));
        importButton.setMinimumSize(new java.awt.Dimension(60, 23));
        importButton.setName("importButton"); // NOI18N
        importButton.setPreferredSize(new java.awt.Dimension(35, 23));

        selectTagsButton.setAction(actionMap.get("selectTags")); // NOI18N
        selectTagsButton.setIcon(resourceMap.getIcon("selectTagsButton.icon")); // NOI18N
        selectTagsButton.setText(resourceMap.getString("selectTagsButton.text")); // NOI18N
        selectTagsButton.setToolTipText(resourceMap.getString("selectTagsButton.toolTipText")); // NOI18N
        selectTagsButton.setMaximumSize(new java.awt.Dimension(60, 23));
        selectTagsButton.setMinimumSize(new java.awt.Dimension(60, 23));
        selectTagsButton.setName("selectTagsButton"); // NOI18N
        selectTagsButton.setPreferredSize(new java.awt.Dimension(35, 23));

        showSetupDialogButton.setAction(actionMap.get("showSetupDialog")); // NOI18N
        showSetupDialogButton.setIcon(resourceMap.getIcon("showSetupDialogButton.icon")); // NOI18N
        showSetupDialogButton.setText(resourceMap.getString("showSetupDialogButton.text")); // NOI18N
        showSetupDialogButton.setToolTipText(resourceMap.getString("showSetupDialogButton.toolTipText")); // NOI18N
        showSetupDialogButton.setMaximumSize(new java.awt.Dimension(60, 23));
        showSetupDialogButton.setMinimumSize(new java.awt.Dimension(60, 23));
        showSetupDialogButton.setName("showSetupDialogButton"); // NOI18N
        showSetupDialogButton.setPreferredSize(new java.awt.Dimension(35, 23));

        showHelpButton.setAction(actionMap.get("showHelpDialog")); // NOI18N
        showHelpButton.setIcon(resourceMap.getIcon("showHelpButton.icon")); // NOI18N
        showHelpButton.setToolTipText(resourceMap.getString("showHelpButton.toolTipText")); // NOI18N
        showHelpButton.setMaximumSize(new java.awt.Dimension(60, 23));
        showHelpButton.setMinimumSize(new java.awt.Dimension(60, 23));
        showHelpButton.setName("showHelpButton"); // NOI18N
        showHelpButton.setPreferredSize(new java.awt.Dimension(35, 23));

        tagSelectionButton.setAction(actionMap.get("tagSelection")); // NOI18N
        tagSelectionButton.setIcon(resourceMap.getIcon("tagSelectionButton.icon")); // NOI18N
        tagSelectionButton.setText(resourceMap.getString("tagSelectionButton.text")); // NOI18N
        tagSelectionButton.setToolTipText(resourceMap.getString("tagSelectionButton.toolTipText")); // NOI18N
        tagSelectionButton.setMaximumSize(new java.awt.Dimension(60, 23));
        tagSelectionButton.setMinimumSize(new java.awt.Dimension(60, 23));
        tagSelectionButton.setName("tagSelectionButton"); // NOI18N
        tagSelectionButton.setPreferredSize(new java.awt.Dimension(35, 23));

        showStatsButton.setAction(actionMap.get("showSetStatsDialog")); // NOI18N
        showStatsButton.setIcon(resourceMap.getIcon("showStatsButton.icon")); // NOI18N
        showStatsButton.setText(resourceMap.getString("showStatsButton.text")); // NOI18N
        showStatsButton.setToolTipText(resourceMap.getString("showStatsButton.toolTipText")); // NOI18N
        showStatsButton.setMaximumSize(new java.awt.Dimension(60, 23));
        showStatsButton.setMinimumSize(new java.awt.Dimension(60, 23));
        showStatsButton.setName("showStatsButton"); // NOI18N
        showStatsButton.setPreferredSize(new java.awt.Dimension(35, 23));

        searchFolderButton.setAction(actionMap.get("searchFolders")); // NOI18N
        searchFolderButton.setBackground(resourceMap.getColor("searchFolderButton.background")); // NOI18N
        searchFolderButton.setIcon(resourceMap.getIcon("searchFolderButton.icon")); // NOI18N
        searchFolderButton.setText(resourceMap.getString("searchFolderButton.text")); // NOI18N
        searchFolderButton.setToolTipText(resourceMap.getString("searchFolderButton.toolTipText")); // NOI18N
        searchFolderButton.setMaximumSize(new java.awt.Dimension(60, 23));
        searchFolderButton.setMinimumSize(new java.awt.Dimension(60, 23));
        searchFolderButton.setName("searchFolderButton"); // NOI18N
        searchFolderButton.setPreferredSize(new java.awt.Dimension(35, 23));

        compareRemoteButton.setAction(actionMap.get("compareRemote")); // NOI18N
        compareRemoteButton.setIcon(resourceMap.getIcon("compareRemoteButton.icon")); // NOI18N
        compareRemoteButton.setText(resourceMap.getString("compareRemoteButton.text")); // NOI18N
        compareRemoteButton.setToolTipText(resourceMap.getString("compareRemoteButton.toolTipText")); // NOI18N
        compareRemoteButton.setMaximumSize(new java.awt.Dimension(60, 23));
        compareRemoteButton.setMinimumSize(new java.awt.Dimension(60, 23));
        compareRemoteButton.setName("compareRemoteButton"); // NOI18N
        compareRemoteButton.setPreferredSize(new java.awt.Dimension(35, 23));

        saveRemoteButton.setAction(actionMap.get("showSaveRemoteDialog")); // NOI18N
        saveRemoteButton.setIcon(resourceMap.getIcon("saveRemoteButton.icon")); // NOI18N
        saveRemoteButton.setText(resourceMap.getString("saveRemoteButton.text")); // NOI18N
        saveRemoteButton.setToolTipText(resourceMap.getString("saveRemoteButton.toolTipText")); // NOI18N
        saveRemoteButton.setMaximumSize(new java.awt.Dimension(60, 23));
        saveRemoteButton.setMinimumSize(new java.awt.Dimension(60, 23));
        saveRemoteButton.setName("saveRemoteButton"); // NOI18N
        saveRemoteButton.setPreferredSize(new java.awt.Dimension(35, 23));

        openRemoteButton.setAction(actionMap.get("showOpenRemoteDialog")); // NOI18N
        openRemoteButton.setIcon(resourceMap.getIcon("openRemoteButton.icon")); // NOI18N
        openRemoteButton.setText(resourceMap.getString("openRemoteButton.text")); // NOI18N
        openRemoteButton.setToolTipText(resourceMap.getString("openRemoteButton.toolTipText")); // NOI18N
        openRemoteButton.setMaximumSize(new java.awt.Dimension(60, 23));
        openRemoteButton.setMinimumSize(new java.awt.Dimension(60, 23));
        openRemoteButton.setName("openRemoteButton"); // NOI18N
        openRemoteButton.setPreferredSize(new java.awt.Dimension(35, 23));

        showWizardButton.setAction(actionMap.get("showWorkflowWizardDialog")); // NOI18N
        showWizardButton.setBackground(resourceMap.getColor("showWizardButton.background")); // NOI18N
        showWizardButton.setIcon(resourceMap.getIcon("showWizardButton.icon")); // NOI18N
        showWizardButton.setText(resourceMap.getString("showWizardButton.text")); // NOI18N
        showWizardButton.setToolTipText(resourceMap.getString("showWizardButton.toolTipText")); // NOI18N
        showWizardButton.setMaximumSize(new java.awt.Dimension(60, 23));
        showWizardButton.setMinimumSize(new java.awt.Dimension(60, 23));
        showWizardButton.setName("showWizardButton"); // NOI18N
        showWizardButton.setPreferredSize(new java.awt.Dimension(35, 23));

        selectExifButton.setAction(actionMap.get("selectExifs")); // NOI18N
        selectExifButton.setFont(resourceMap.getFont("selectExifButton.font")); // NOI18N
        selectExifButton.setIcon(resourceMap.getIcon("selectExifButton.icon")); // NOI18N
        selectExifButton.setText(resourceMap.getString("selectExifButton.text")); // NOI18N
        selectExifButton.setToolTipText(resourceMap.getString("selectExifButton.toolTipText")); // NOI18N
        selectExifButton.setMaximumSize(new java.awt.Dimension(60, 23));
        selectExifButton.setMinimumSize(new java.awt.Dimension(60, 23));
        selectExifButton.setName("selectExifButton"); // NOI18N
        selectExifButton.setPreferredSize(new java.awt.Dimension(35, 23));

        searchVideoButton.setAction(actionMap.get("searchVideo")); // NOI18N
        searchVideoButton.setIcon(resourceMap.getIcon("searchVideoButton.icon")); // NOI18N
        searchVideoButton.setText(resourceMap.getString("searchVideoButton.text")); // NOI18N
        searchVideoButton.setToolTipText(resourceMap.getString("searchVideoButton.toolTipText")); // NOI18N
        searchVideoButton.setMaximumSize(new java.awt.Dimension(60, 23));
        searchVideoButton.setMinimumSize(new java.awt.Dimension(60, 23));
        searchVideoButton.setName("searchVideoButton"); // NOI18N
        searchVideoButton.setPreferredSize(new java.awt.Dimension(35, 23));

        toggleVideoModeButton.setAction(actionMap.get("toggleVideoMode")); // NOI18N
        toggleVideoModeButton.setIcon(resourceMap.getIcon("toggleVideoModeButton.icon")); // NOI18N
        toggleVideoModeButton.setText(resourceMap.getString("toggleVideoModeButton.text")); // NOI18N
        toggleVideoModeButton.setToolTipText(resourceMap.getString("toggleVideoModeButton.toolTipText")); // NOI18N
        toggleVideoModeButton.setMaximumSize(new java.awt.Dimension(60, 23));
        toggleVideoModeButton.setMinimumSize(new java.awt.Dimension(60, 23));
        toggleVideoModeButton.setName("toggleVideoModeButton"); // NOI18N
        toggleVideoModeButton.setPreferredSize(new java.awt.Dimension(35, 23));

        javax.swing.GroupLayout buttonsBarLayout = new javax.swing.GroupLayout(buttonsBar);
        buttonsBar.setLayout(buttonsBarLayout);
        // Left to right: the three search buttons, open and save, stats wizard and setup, sort and
        // compare, export and import, tagging and EXIF selection, then the video mode toggle, with
        // 18 px gaps between groups. The stretchable gap before help pushes help to the right
        // edge.
        buttonsBarLayout.setHorizontalGroup(
            buttonsBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsBarLayout.createSequentialGroup()
                .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchFolderButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchVideoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(openButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(showStatsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showWizardButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showSetupDialogButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(sortButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compareButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compareRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(exportAllButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(tagSelectionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectTagsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectExifButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(toggleVideoModeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(showHelpButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );
        // All buttons share one top-aligned row of height 36; the trailing gap takes any extra
        // height, so the bar does not grow.
        buttonsBarLayout.setVerticalGroup(
            buttonsBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsBarLayout.createSequentialGroup()
                .addGroup(buttonsBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchFolderButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchVideoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(openButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(openRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(showStatsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(showWizardButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(showSetupDialogButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sortButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(compareButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(compareRemoteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(exportAllButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(exportButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tagSelectionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectTagsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectExifButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(toggleVideoModeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(showHelpButton, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The divider starts 800 px from the left, giving thumbnails and video rows the left side
        // and details the right; the one-touch arrows collapse either side.
        splitPane.setDividerLocation(800);
        splitPane.setDividerSize(10);
        splitPane.setLastDividerLocation(800);
        splitPane.setName("splitPane"); // NOI18N
        splitPane.setOneTouchExpandable(true);

        searchPanel.setName("searchPanel"); // NOI18N

        leftPageButton.setIcon(resourceMap.getIcon("leftPageButton.icon")); // NOI18N
        leftPageButton.setText(resourceMap.getString("leftPageButton.text")); // NOI18N
        leftPageButton.setMaximumSize(new java.awt.Dimension(60, 23));
        leftPageButton.setMinimumSize(new java.awt.Dimension(60, 23));
        leftPageButton.setName("leftPageButton"); // NOI18N
        leftPageButton.setPreferredSize(new java.awt.Dimension(60, 23));
        // The page arrows only move the combo box selection; the item event that follows redraws
        // the thumbnails.
        leftPageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftPageButtonActionPerformed(evt);
            }
        });

        rightPageButton.setIcon(resourceMap.getIcon("rightPageButton.icon")); // NOI18N
        rightPageButton.setText(resourceMap.getString("rightPageButton.text")); // NOI18N
        rightPageButton.setMaximumSize(new java.awt.Dimension(60, 23));
        rightPageButton.setMinimumSize(new java.awt.Dimension(60, 23));
        rightPageButton.setName("rightPageButton"); // NOI18N
        rightPageButton.setPreferredSize(new java.awt.Dimension(60, 23));
        rightPageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rightPageButtonActionPerformed(evt);
            }
        });

        pageComboBox.setMaximumSize(new java.awt.Dimension(96, 23));
        pageComboBox.setMinimumSize(new java.awt.Dimension(96, 23));
        pageComboBox.setName("pageComboBox"); // NOI18N
        pageComboBox.setPreferredSize(new java.awt.Dimension(96, 23));
        // Page changes reach pageComboBoxItemStateChanged, which redraws the thumbnails only for
        // the newly selected page.
        pageComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                pageComboBoxItemStateChanged(evt);
            }
        });

        numLabel.setFont(resourceMap.getFont("numLabel.font")); // NOI18N
        numLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        numLabel.setText(resourceMap.getString("numLabel.text")); // NOI18N
        numLabel.setToolTipText(resourceMap.getString("numLabel.toolTipText")); // NOI18N
        numLabel.setMaximumSize(new java.awt.Dimension(700, 23));
        numLabel.setMinimumSize(new java.awt.Dimension(100, 23));
        numLabel.setName("numLabel"); // NOI18N
        numLabel.setPreferredSize(new java.awt.Dimension(600, 23));

        resetFilterButton.setFont(resourceMap.getFont("resetFilterButton.font")); // NOI18N
        resetFilterButton.setIcon(resourceMap.getIcon("resetFilterButton.icon")); // NOI18N
        resetFilterButton.setText(resourceMap.getString("resetFilterButton.text")); // NOI18N
        resetFilterButton.setToolTipText(resourceMap.getString("resetFilterButton.toolTipText")); // NOI18N
        resetFilterButton.setName("resetFilterButton"); // NOI18N
        resetFilterButton.setPreferredSize(new java.awt.Dimension(60, 23));
        resetFilterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilterButtonActionPerformed(evt);
            }
        });

        // Horizontal scrolling is off for the thumbnails; any size change of this pane reaches
        // thumbsScrollPaneComponentResized, which re-fits every panel in searchPanel.
        thumbsScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        thumbsScrollPane.setName("thumbsScrollPane"); // NOI18N
        thumbsScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                thumbsScrollPaneComponentResized(evt);
            }
        });

        timePanel1.setName("timePanel1"); // NOI18N
        // Hover, entry, exit and click on the first time bar go to handleVideoOver with the first
        // video as target, and a click jumps bar 1.
        timePanel1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                timePanel1MouseMoved(evt);
            }
        });
        timePanel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                timePanel1MouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                timePanel1MouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                timePanel1MouseEntered(evt);
            }
        });

        javax.swing.GroupLayout timePanel1Layout = new javax.swing.GroupLayout(timePanel1);
        timePanel1.setLayout(timePanel1Layout);
        timePanel1Layout.setHorizontalGroup(
            timePanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        timePanel1Layout.setVerticalGroup(
            timePanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        videoScrollBar1.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        videoScrollBar1.setName("videoScrollBar1"); // NOI18N
        // Every value change, whether made by the user, by auto-scroll or by the other bar's
        // handler, runs the sync handler; the scrolling flags stop the two bars feeding each
        // other.
        videoScrollBar1.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                videoScrollBar1AdjustmentValueChanged(evt);
            }
        });

        // Both built-in bars are off; init installs videoScrollBar1 as this pane's horizontal bar
        // instead.
        videoScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        videoScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        videoScrollPane1.setName("videoScrollPane1"); // NOI18N

        tickLabel1.setFont(resourceMap.getFont("tickLabel1.font")); // NOI18N
        tickLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        tickLabel1.setText(resourceMap.getString("tickLabel1.text")); // NOI18N
        tickLabel1.setName("tickLabel1"); // NOI18N

        framesScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        framesScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        framesScrollPane1.setName("framesScrollPane1"); // NOI18N

        matchVideosButton.setFont(resourceMap.getFont("matchVideosButton.font")); // NOI18N
        matchVideosButton.setText(resourceMap.getString("matchVideosButton.text")); // NOI18N
        matchVideosButton.setToolTipText(resourceMap.getString("matchVideosButton.toolTipText")); // NOI18N
        // The navigator takes no focus and works through a mouse listener rather than an action,
        // because the click position and the Shift key decide what it does.
        matchVideosButton.setFocusPainted(false);
        matchVideosButton.setFocusable(false);
        matchVideosButton.setName("matchVideosButton"); // NOI18N
        matchVideosButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                matchVideosButtonMouseClicked(evt);
            }
        });

        framesScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        framesScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        framesScrollPane2.setFont(resourceMap.getFont("framesScrollPane2.font")); // NOI18N
        framesScrollPane2.setName("framesScrollPane2"); // NOI18N

        tickLabel2.setFont(resourceMap.getFont("tickLabel2.font")); // NOI18N
        tickLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        tickLabel2.setText(resourceMap.getString("tickLabel2.text")); // NOI18N
        tickLabel2.setName("tickLabel2"); // NOI18N

        videoScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        videoScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        videoScrollPane2.setName("videoScrollPane2"); // NOI18N

        videoScrollBar2.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        videoScrollBar2.setName("videoScrollBar2"); // NOI18N
        // Mirror of bar 1's wiring; bar 2's handler syncs back to bar 1 with the roles swapped.
        videoScrollBar2.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                videoScrollBar2AdjustmentValueChanged(evt);
            }
        });

        timePanel2.setName("timePanel2"); // NOI18N
        // Hover, entry, exit and click on the second time bar go to handleVideoOver with the
        // second video as target, and a click jumps bar 2.
        timePanel2.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                timePanel2MouseMoved(evt);
            }
        });
        timePanel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                timePanel2MouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                timePanel2MouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                timePanel2MouseEntered(evt);
            }
        });

        javax.swing.GroupLayout timePanel2Layout = new javax.swing.GroupLayout(timePanel2);
        timePanel2.setLayout(timePanel2Layout);
        timePanel2Layout.setHorizontalGroup(
            timePanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        timePanel2Layout.setVerticalGroup(
            timePanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 11, Short.MAX_VALUE)
        );

        matchesScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        matchesScrollPane.setName("matchesScrollPane"); // NOI18N

        javax.swing.GroupLayout searchPanelLayout = new javax.swing.GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        // The navigator and both tick labels share a column of fixed 156 px width, centred by
        // stretchable gaps on both sides; the strips, bars and time bars span the full width.
        searchPanelLayout.setHorizontalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(videoScrollBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(videoScrollPane1)
            .addComponent(framesScrollPane1)
            .addComponent(framesScrollPane2)
            .addComponent(videoScrollPane2)
            .addComponent(videoScrollBar2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(matchesScrollPane)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addComponent(leftPageButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pageComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rightPageButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetFilterButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(numLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(thumbsScrollPane)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(matchVideosButton, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tickLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tickLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(timePanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(timePanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom: paging row, thumbnails (the only part that stretches), then mirrored
        // video rows: time bar 1, bar 1, strip 1, tick 1, frames 1, match navigator, frames 2,
        // tick 2, strip 2, bar 2, time bar 2 and the matches strip. GroupLayout skips invisible
        // components by default, so after clearPanels the thumbnails fill the panel.
        searchPanelLayout.setVerticalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(numLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(resetFilterButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(pageComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(rightPageButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(leftPageButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(thumbsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(timePanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(videoScrollBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(videoScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(tickLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 4, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(framesScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(matchVideosButton, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(framesScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(tickLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 4, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(videoScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(videoScrollBar2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(timePanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(matchesScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        splitPane.setLeftComponent(searchPanel);

        detailsPanel.setName("detailsPanel"); // NOI18N

        // Vertical split between the tabbed details and statistics pane and the selection text
        // area; resize weight 1.0 gives all extra height to the tabs.
        detailsSplitPane.setDividerLocation(600);
        detailsSplitPane.setDividerSize(10);
        detailsSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        detailsSplitPane.setResizeWeight(1.0);
        detailsSplitPane.setLastDividerLocation(600);
        detailsSplitPane.setName("detailsSplitPane"); // NOI18N
        detailsSplitPane.setOneTouchExpandable(true);

        infoTabbedPane.setFont(resourceMap.getFont("infoTabbedPane.font")); // NOI18N
        infoTabbedPane.setName("infoTabbedPane"); // NOI18N

        detPanel.setBackground(resourceMap.getColor("detPanel.background")); // NOI18N
        detPanel.setName("detPanel"); // NOI18N

        detailsScrollPane.setName("detailsScrollPane"); // NOI18N

        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailsTable.setName("detailsTable"); // NOI18N
        detailsScrollPane.setViewportView(detailsTable);

        javax.swing.GroupLayout detPanelLayout = new javax.swing.GroupLayout(detPanel);
        detPanel.setLayout(detPanelLayout);
        detPanelLayout.setHorizontalGroup(
            detPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 655, Short.MAX_VALUE)
            .addGroup(detPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(detailsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE))
        );
        detPanelLayout.setVerticalGroup(
            detPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 569, Short.MAX_VALUE)
            .addGroup(detPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(detailsScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE))
        );

        infoTabbedPane.addTab(resourceMap.getString("detPanel.TabConstraints.tabTitle"), detPanel); // NOI18N

        statsPanel.setName("statsPanel"); // NOI18N

        statsScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        statsScrollPane.setName("statsScrollPane"); // NOI18N

        javax.swing.GroupLayout statsPanelLayout = new javax.swing.GroupLayout(statsPanel);
        statsPanel.setLayout(statsPanelLayout);
        statsPanelLayout.setHorizontalGroup(
            statsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 655, Short.MAX_VALUE)
            .addGroup(statsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(statsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE))
        );
        statsPanelLayout.setVerticalGroup(
            statsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 569, Short.MAX_VALUE)
            .addGroup(statsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(statsScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE))
        );

        infoTabbedPane.addTab(resourceMap.getString("statsPanel.TabConstraints.tabTitle"), statsPanel); // NOI18N

        detailsSplitPane.setLeftComponent(infoTabbedPane);

        selScrollPane.setName("selScrollPane"); // NOI18N
        selScrollPane.setPreferredSize(new java.awt.Dimension(60, 100));

        selTextArea.setFont(resourceMap.getFont("selTextArea.font")); // NOI18N
        selTextArea.setName("selTextArea"); // NOI18N
        selScrollPane.setViewportView(selTextArea);

        detailsSplitPane.setBottomComponent(selScrollPane);

        javax.swing.GroupLayout detailsPanelLayout = new javax.swing.GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(detailsSplitPane)
        );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(detailsSplitPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 1041, Short.MAX_VALUE)
        );

        splitPane.setRightComponent(detailsPanel);

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(buttonsBar, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(splitPane, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(buttonsBar, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(splitPane)
                .addContainerGap())
        );

        // The three menus mostly reuse toolbar actions by name, so enabling an action affects its
        // button and its menu item together.
        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setAction(actionMap.get("showDeleteDialog")); // NOI18N
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        openMenuItem.setAction(actionMap.get("showOpenDialog")); // NOI18N
        openMenuItem.setText(resourceMap.getString("openMenuItem.text")); // NOI18N
        openMenuItem.setToolTipText(resourceMap.getString("openMenuItem.toolTipText")); // NOI18N
        openMenuItem.setName("openMenuItem"); // NOI18N
        fileMenu.add(openMenuItem);

        saveMenuItem.setAction(actionMap.get("showSaveDialog")); // NOI18N
        saveMenuItem.setText(resourceMap.getString("saveMenuItem.text")); // NOI18N
        saveMenuItem.setToolTipText(resourceMap.getString("saveMenuItem.toolTipText")); // NOI18N
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        fileMenu.add(saveMenuItem);

        deleteMenuItem.setAction(actionMap.get("showDeleteDialog")); // NOI18N
        deleteMenuItem.setText(resourceMap.getString("deleteMenuItem.text")); // NOI18N
        deleteMenuItem.setToolTipText(resourceMap.getString("deleteMenuItem.toolTipText")); // NOI18N
        deleteMenuItem.setName("deleteMenuItem"); // NOI18N
        fileMenu.add(deleteMenuItem);

        setSep.setName("setSep"); // NOI18N
        fileMenu.add(setSep);

        exportAllMenuItem.setAction(actionMap.get("showExportAllDialog")); // NOI18N
        exportAllMenuItem.setText(resourceMap.getString("exportAllMenuItem.text")); // NOI18N
        exportAllMenuItem.setToolTipText(resourceMap.getString("exportAllMenuItem.toolTipText")); // NOI18N
        exportAllMenuItem.setName("exportAllMenuItem"); // NOI18N
        fileMenu.add(exportAllMenuItem);

        exportMenuItem.setAction(actionMap.get("showExportDialog")); // NOI18N
        exportMenuItem.setText(resourceMap.getString("exportMenuItem.text")); // NOI18N
        exportMenuItem.setToolTipText(resourceMap.getString("exportMenuItem.toolTipText")); // NOI18N
        exportMenuItem.setName("exportMenuItem"); // NOI18N
        fileMenu.add(exportMenuItem);

        importMenuItem.setAction(actionMap.get("showImportDialog")); // NOI18N
        importMenuItem.setText(resourceMap.getString("importMenuItem.text")); // NOI18N
        importMenuItem.setToolTipText(resourceMap.getString("importMenuItem.toolTipText")); // NOI18N
        importMenuItem.setName("importMenuItem"); // NOI18N
        fileMenu.add(importMenuItem);

        setWebSep.setName("setWebSep"); // NOI18N
        fileMenu.add(setWebSep);

        imageClient.setAction(actionMap.get("openImageClient")); // NOI18N
        imageClient.setText(resourceMap.getString("imageClient.text")); // NOI18N
        imageClient.setToolTipText(resourceMap.getString("imageClient.toolTipText")); // NOI18N
        imageClient.setName("imageClient"); // NOI18N
        fileMenu.add(imageClient);

        videoClient.setAction(actionMap.get("openVideoClient")); // NOI18N
        videoClient.setText(resourceMap.getString("videoClient.text")); // NOI18N
        videoClient.setToolTipText(resourceMap.getString("videoClient.toolTipText")); // NOI18N
        videoClient.setName("videoClient"); // NOI18N
        fileMenu.add(videoClient);

        exitSep.setName("exitSep"); // NOI18N
        fileMenu.add(exitSep);

        // Exit runs quit, which ends the process at once; init hides this item and its separator
        // when isUnix.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setupMenu.setText(resourceMap.getString("setupMenu.text")); // NOI18N

        configMenuItem.setAction(actionMap.get("showSetupDialog")); // NOI18N
        configMenuItem.setText(resourceMap.getString("configMenuItem.text")); // NOI18N
        configMenuItem.setToolTipText(resourceMap.getString("configMenuItem.toolTipText")); // NOI18N
        configMenuItem.setName("configMenuItem"); // NOI18N
        setupMenu.add(configMenuItem);

        setSep1.setName("setSep1"); // NOI18N
        setupMenu.add(setSep1);

        customTagsMenuItem.setAction(actionMap.get("editCustomTags")); // NOI18N
        customTagsMenuItem.setText(resourceMap.getString("customTagsMenuItem.text")); // NOI18N
        customTagsMenuItem.setToolTipText(resourceMap.getString("customTagsMenuItem.toolTipText")); // NOI18N
        customTagsMenuItem.setName("customTagsMenuItem"); // NOI18N
        setupMenu.add(customTagsMenuItem);

        configImageSetMenuItem.setAction(actionMap.get("editImageSetProperties")); // NOI18N
        configImageSetMenuItem.setText(resourceMap.getString("configImageSetMenuItem.text")); // NOI18N
        configImageSetMenuItem.setName("configImageSetMenuItem"); // NOI18N
        setupMenu.add(configImageSetMenuItem);

        exifNamesMenuItem.setAction(actionMap.get("editExifNamesProperties")); // NOI18N
        exifNamesMenuItem.setText(resourceMap.getString("exifNamesMenuItem.text")); // NOI18N
        exifNamesMenuItem.setName("exifNamesMenuItem"); // NOI18N
        setupMenu.add(exifNamesMenuItem);

        setSep2.setName("setSep2"); // NOI18N
        setupMenu.add(setSep2);

        resetReferenceMenuItem.setAction(actionMap.get("resetReference")); // NOI18N
        resetReferenceMenuItem.setText(resourceMap.getString("resetReferenceMenuItem.text")); // NOI18N
        resetReferenceMenuItem.setToolTipText(resourceMap.getString("resetReferenceMenuItem.toolTipText")); // NOI18N
        resetReferenceMenuItem.setName("resetReferenceMenuItem"); // NOI18N
        setupMenu.add(resetReferenceMenuItem);

        menuBar.add(setupMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        helpMenuItem.setAction(actionMap.get("showHelpDialog")); // NOI18N
        helpMenuItem.setText(resourceMap.getString("helpMenuItem.text")); // NOI18N
        helpMenuItem.setName("helpMenuItem"); // NOI18N
        helpMenu.add(helpMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // Status text on the left at 560 px, progress bar on the right, with a stretchable gap
        // between them.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 560, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 786, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusMessageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Hands the finished panel, menu bar and status bar to FrameView, which places them in the
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs whenever the thumbnail pane changes size. All five panels re-fit, and each time panel's
     * TimeBar is adjusted only when one has been added, since both time panels start empty.
     */
    private void thumbsScrollPaneComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_thumbsScrollPaneComponentResized
        // size has changed, adjust image panel
        thumbnailPanel.adjustSize();
        framesPanel1.adjustSize();
        framesPanel2.adjustSize();
        videoPanel1.adjustSize();
        videoPanel2.adjustSize();
        if (timePanel1.getComponentCount() > 0) {
            ((TimeBar)timePanel1.getComponent(0)).adjustSize();
        }
        if (timePanel2.getComponentCount() > 0) {
            ((TimeBar)timePanel2.getComponent(0)).adjustSize();
        }
    }//GEN-LAST:event_thumbsScrollPaneComponentResized

    /**
     * The index change fires the item event, which redraws the page; enablePageControls keeps this
     * arrow disabled on page 1.
     */
    private void leftPageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_leftPageButtonActionPerformed
        pageComboBox.setSelectedIndex(pageComboBox.getSelectedIndex() - 1);
    }//GEN-LAST:event_leftPageButtonActionPerformed

    /**
     * enablePageControls keeps this arrow disabled on the last page, since setSelectedIndex throws
     * for an index at or past the item count.
     */
    private void rightPageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rightPageButtonActionPerformed
        pageComboBox.setSelectedIndex(pageComboBox.getSelectedIndex() + 1);
    }//GEN-LAST:event_rightPageButtonActionPerformed

    private void pageComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_pageComboBoxItemStateChanged
        // Only SELECTED triggers a redraw: a selection change also fires DESELECTED for the old
        // page, which would otherwise redraw twice.
        if ((thumbnailPanel != null) && (evt.getStateChange() == ItemEvent.SELECTED)) {
            thumbnailPanel.displayThumbs();
        }
    }//GEN-LAST:event_pageComboBoxItemStateChanged

    private void resetFilterButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetFilterButtonActionPerformed
        // Clears the tag filter on the thumbnails and hides the button again until a filtered
        // selection shows it.
        thumbnailPanel.resetTagFilter();
        showResetFilterButton(false);
    }//GEN-LAST:event_resetFilterButtonActionPerformed

    /**
     * Mirror of bar 1's handler with a different order: bar 2's time bar gets its focused frame
     * and a cleared match first, and bar 1's time bar changes focus only when a pairing is found.
     * The navigator turns to the match colour on a pairing and is never turned back here.
     */
    private void videoScrollBar2AdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {//GEN-FIRST:event_videoScrollBar2AdjustmentValueChanged
        if (!video1Scrolling) {
            video2Scrolling = true;
            // A position between frames gives -1, in which case neither strip, time bar nor bar 1
            // is touched.
            int frameIndex2 = videoPanel2.getIndexAtPos(evt.getValue());
            if (frameIndex2 != -1) {
                // Frame buttons are equal width, so the strip offset is index times button size:
                // with 120 px buttons, frame 7 scrolls the strip to 840 and puts that frame at its
                // left edge.
                int framesPos2 = framesPanel2.getButtonSize() * frameIndex2;
                framesScrollPane2.getHorizontalScrollBar().setValue(framesPos2);
                // The match frame is cleared first, so it is only kept when a pairing below sets
                // it.
                if (getTimePanel2().getComponentCount() > 0) {
                    ((TimeBar) getTimePanel2().getComponent(0)).setFocusedFrame(frameIndex2);
                    ((TimeBar) getTimePanel2().getComponent(0)).setMatchFrame(null);
                }
                // The matching frame in video 1 is used only if it exists and has a position on
                // strip 1; otherwise bar 1 stays where it is.
                int frameIndex1 = videoPanel2.getMatchIndex(frameIndex2);
                if ((frameIndex1 != -1) && (videoPanel1.getPosAtIndex(frameIndex1) != -1)) {
                    if (getTimePanel1().getComponentCount() > 0) {
                        ((TimeBar) getTimePanel1().getComponent(0)).setFocusedFrame(frameIndex1);
                    }
                    if (getTimePanel2().getComponentCount() > 0) {
                        ((TimeBar) getTimePanel2().getComponent(0)).setMatchFrame(frameIndex1);
                    }
                    int framesPos1 = framesPanel1.getButtonSize() * frameIndex1;
                    framesScrollPane1.getHorizontalScrollBar().setValue(framesPos1);
                    // This fires bar 1's handler, which finds video2Scrolling set and only clears
                    // it, so bar 2 is not moved again.
                    videoScrollBar1.setValue(videoPanel1.getPosAtIndex(frameIndex1));
                    matchVideosButton.setBackground(VideoPanel.MATCH_COLOR);
                    // videoModeOff resets both this flag and the navigator colour; clearPanels
                    // resets only the colour.
                    glassPane.setMatch(true);
                }
            }
            // Bar 1 may not have moved, so the flag is cleared here too.
            video2Scrolling = false;
        } else {
            // Reached when bar 1's handler moved this bar; the echo is dropped and bar 1's flag
            // cleared.
            video1Scrolling = false;
        }
    }//GEN-LAST:event_videoScrollBar2AdjustmentValueChanged

    /**
     * Keeps video 2 aligned with video 1. It finds the frame under bar 1, scrolls frame strip 1 to
     * it, and when that frame has a match with a position on strip 2, moves strip 2, bar 2 and
     * time bar 2 there and shows the match colour. Bar 1's own time bar is focused last.
     */
    private void videoScrollBar1AdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {//GEN-FIRST:event_videoScrollBar1AdjustmentValueChanged
        if (!video2Scrolling) {
            video1Scrolling = true;
            int frameIndex1 = videoPanel1.getIndexAtPos(evt.getValue());
            if (frameIndex1 != -1) {
                int framesPos1 = framesPanel1.getButtonSize() * frameIndex1;
                framesScrollPane1.getHorizontalScrollBar().setValue(framesPos1);
                // Pairing is looked up through video 1's match table; a -1 result or an unplaced
                // frame leaves the second video untouched.
                int frameIndex2 = videoPanel1.getMatchIndex(frameIndex1);
                if ((frameIndex2 != -1) && (videoPanel2.getPosAtIndex(frameIndex2) != -1)) {
                    if (getTimePanel2().getComponentCount() > 0) {
                        ((TimeBar) getTimePanel2().getComponent(0)).setFocusedFrame(frameIndex2);
                        ((TimeBar) getTimePanel2().getComponent(0)).setMatchFrame(frameIndex1);
                    }
                    int framesPos2 = framesPanel2.getButtonSize() * frameIndex2;
                    framesScrollPane2.getHorizontalScrollBar().setValue(framesPos2);
                    // This fires bar 2's handler, which finds video1Scrolling set and only clears
                    // it instead of moving bar 1 again.
                    videoScrollBar2.setValue(videoPanel2.getPosAtIndex(frameIndex2));
                    matchVideosButton.setBackground(VideoPanel.MATCH_COLOR);
                    glassPane.setMatch(true);
                }
                if (getTimePanel1().getComponentCount() > 0) {
                    ((TimeBar) getTimePanel1().getComponent(0)).setFocusedFrame(frameIndex1);
                }
            }
            // Bar 2 may not have moved, so the flag is cleared here too.
            video1Scrolling = false;
        } else {
            // Reached when bar 2's handler moved this bar; the echo is dropped and bar 2's flag
            // cleared.
            video2Scrolling = false;
        }
    }//GEN-LAST:event_videoScrollBar1AdjustmentValueChanged

    /**
     * Click position picks direction: right of the centre steps forward, left steps back, and
     * Shift looks for a non-matching frame instead of a matching one. Example: on a 156 px button
     * a Shift-click at x 100 moves to the next non-matching frame of video 1. Only bar 1 is moved;
     * its handler then brings bar 2, the frame strips and time bars along, and a -1 result leaves
     * everything unchanged.
     */
    private void matchVideosButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_matchVideosButtonMouseClicked
        int frameIndex1 = videoPanel1.getIndexAtPos(videoScrollBar1.getValue());
        if (evt.getX() > matchVideosButton.getWidth() / 2) {
            // Next
            if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                // SHIFT - Next Non-matching
                frameIndex1 = videoPanel1.getNextNonMatchIndex(frameIndex1);
            } else {
                // Next Matching
                frameIndex1 = videoPanel1.getNextMatchIndex(frameIndex1);
            }
        } else {
            // Previous
            if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                frameIndex1 = videoPanel1.getPreviousNonMatchIndex(frameIndex1);
            } else {
                frameIndex1 = videoPanel1.getPreviousMatchIndex(frameIndex1);
            }
        }
        if (frameIndex1 != -1) {
            videoScrollBar1.setValue(videoPanel1.getPosAtIndex(frameIndex1));
        }
    }//GEN-LAST:event_matchVideosButtonMouseClicked

    private void timePanel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel1MouseClicked
        // Maps a click on the time bar to the strip and centres it. Example: click at x 200, strip
        // width 4000, bar width 800 gives 200 times 4000 over 800, 1000, minus 400, so 600. A
        // click near the left edge gives a negative value, which the scroll bar model clamps to 0.
        videoScrollBar1.setValue(evt.getX() * videoPanel1.getWidth() /
            videoScrollBar1.getWidth() - videoScrollBar1.getWidth() / 2);
    }//GEN-LAST:event_timePanel1MouseClicked

    private void timePanel2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel2MouseClicked
        videoScrollBar2.setValue(evt.getX() * videoPanel2.getWidth() /
            videoScrollBar2.getWidth() - videoScrollBar2.getWidth() / 2);
    }//GEN-LAST:event_timePanel2MouseClicked

    private void timePanel1MouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel1MouseEntered
        // Entering and moving share one path, so auto-scroll can start as soon as the cursor
        // enters an edge zone.
        handleVideoOver(true, evt.getX(), evt.getPoint());
    }//GEN-LAST:event_timePanel1MouseEntered

    private void timePanel1MouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel1MouseExited
        // Exit passes -1, which stops auto-scroll and sends frame index -1 to the glass pane to
        // clear the hover marker.
        handleVideoOver(true, -1, evt.getPoint());
    }//GEN-LAST:event_timePanel1MouseExited

    private void timePanel2MouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel2MouseEntered
        handleVideoOver(false, evt.getX(), evt.getPoint());
    }//GEN-LAST:event_timePanel2MouseEntered

    private void timePanel2MouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel2MouseExited
        handleVideoOver(false, -1, evt.getPoint());
    }//GEN-LAST:event_timePanel2MouseExited

    private void timePanel1MouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel1MouseMoved
        handleVideoOver(true, evt.getX(), evt.getPoint());
    }//GEN-LAST:event_timePanel1MouseMoved

    private void timePanel2MouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_timePanel2MouseMoved
        handleVideoOver(false, evt.getX(), evt.getPoint());
    }//GEN-LAST:event_timePanel2MouseMoved

    /**
     * Splits a time bar into two edge zones and a middle. In an edge zone auto-scroll starts in
     * that direction; in the middle it stops and the scene under the cursor is looked up on the
     * target TimeBar. The glass pane is updated on every call, with index and position -1 in edge
     * zones and on exit.
     */
    private void handleVideoOver(boolean videoTimerSource, int pos, Point cursor) {
        int frameIndex = -1;
        int framePos = -1;
        boolean frameMatching = false;
        this.videoTimerSource = videoTimerSource;
        // Edge width is half the time bar's share of the strip. Example: time bar 800 px, strip
        // 3200 px gives 800 times 800 over 3200, 200, halved to 100, so x between 0 and 100
        // scrolls back and x between 700 and 800 scrolls forward. Both bars use timePanel1 and
        // videoPanel1 sizes.
        int offset = timePanel1.getWidth() * timePanel1.getWidth() / videoPanel1.getWidth() / 2;
        if (pos > 0 && pos < offset) {
            videoTimerForward = false;
            if (!videoTimer.isRunning()) videoTimer.start();
        } else if (pos > timePanel1.getWidth() - offset && pos < timePanel1.getWidth()) {
            videoTimerForward = true;
            if (!videoTimer.isRunning()) videoTimer.start();
        } else {
            videoTimer.stop();
            // In the middle zone the target TimeBar is read as component 0 of its time panel; a -1
            // scene index keeps position -1 and matching false.
            if (pos != -1) {
                TimeBar timeBar;
                if (videoTimerSource) {
                    timeBar = ((TimeBar) getTimePanel1().getComponent(0));
                } else {
                    timeBar = ((TimeBar) getTimePanel2().getComponent(0));
                }
                frameIndex = timeBar.getSceneIndex(pos);
                if (frameIndex != -1) {
                    framePos = timeBar.getScenePos(frameIndex);
                    frameMatching = timeBar.isMatching(frameIndex);
                }
            }
        }
        glassPane.setFramePos(frameIndex, framePos, frameMatching, cursor, videoTimerSource);
    }

    // implement actionPerformed on timer
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each tick moves the chosen bar by TIME_TICK (4) units, which is 40 units per second at
        // the 100 ms interval. playVideo reads videoScrollBar1 at 40 units per second of video, so
        // auto-scroll moves the timeline at playback pace.
        int direction = videoTimerForward ? 1 :  -1;
        // videoTimerSource was set by the latest hover, so the bar under the cursor is the one
        // that moves, and its handler then syncs the other video.
        if (videoTimerSource) {
            videoScrollBar1.setValue(videoScrollBar1.getValue() + direction * VideoPanel.TIME_TICK);
        } else {
            videoScrollBar2.setValue(videoScrollBar2.getValue() + direction * VideoPanel.TIME_TICK);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Application Actions">
    /*
    /********************************************************************
    /* Application Actions
    /********************************************************************
     */
    /**
     * Edit ImageSet properties
     */
    @Action
    public void editImageSetProperties() {
        // Opens the file named by ImageSetHandler.CUSTOM_TAGS_FILE through editFile; the three
        // edit actions differ only in the path they pass.
        editFile(ImageSetHandler.CUSTOM_TAGS_FILE);
    }

    /**
     * Edit Custom Tags
     */
    @Action
    public void editCustomTags() {
        editFile(DetailsHandler.CUSTOM_TAGS_FILE);
    }

    /**
     * Edit Exif Names
     */
    @Action
    public void editExifNamesProperties() {
        editFile(DetailsHandler.EXIF_NAMES_FILE);
    }

    
    /**
     * Launches an external editor and returns without waiting: TextEdit through open -a when
     * isUnix, WordPad through cmd /c start otherwise. Only a failure to start the process is
     * reported, by log and dialog; whatever the editor does afterwards is not seen here.
     */
    private void editFile(String filePath) {
        try {
            if (isUnix) {
                Runtime.getRuntime().exec(new String[]{"open", "-a", "TextEdit", filePath});
            } else {
                Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "WordPad", filePath});
            }
        } catch (IOException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(mainPanel, "Unable to open " + filePath,
                "Unable to open file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Show About Box dialog
     */
    @Action
    public void showAboutBox() {
        // The dialog is built on first use and kept in the field, so later calls reuse it.
        // Disposing after showing frees its native window, and the next setVisible makes it
        // displayable again.
        if (aboutBox == null) {
            JFrame mainFrame = LanveDor.getApplication().getMainFrame();
            aboutBox = new PdnaClientAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        aboutBox.setVisible(true);
        aboutBox.dispose();
    }

    /**
     * Show Help Dialog
     */
    @Action
    public void showHelpDialog() {
        // Same lazy build-and-reuse pattern as the about box, with the help dialog created as its
        // second argument asks.
        if (helpDialog == null) {
            JFrame mainFrame = LanveDor.getApplication().getMainFrame();
            helpDialog = new PdnaClientHelp(mainFrame, true);
            helpDialog.setLocationRelativeTo(mainFrame);
        }
        helpDialog.setVisible(true);
        helpDialog.dispose();
    }

    /**
     * Show Image Set Tags dialog
     */
    @Action
    public void showImageSetDialog() {
        // With no active set nothing happens; otherwise the tags dialog is opened for the current
        // set name.
        if (currentSet != null) {
            PdnaClientUtils.showImageSetTagsDialog(this, currentSet);
        }
    }

    /**
     * Show Setup dialog
     */
    @Action
    public void showSetupDialog() {
        // Same lazy build-and-reuse pattern; the setup dialog is created once and reshown on each
        // request.
        if (setupDialog == null) {
            JFrame mainFrame = LanveDor.getApplication().getMainFrame();
            setupDialog = new SetupDialog(mainFrame);
            setupDialog.setLocationRelativeTo(mainFrame);
        }
        setupDialog.setVisible(true);
        setupDialog.dispose();
    }

    /**
     * Reset Reference Set
     */
    @Action
    public void resetReference() {
        // Only OK proceeds; cancel or closing the dialog leaves the reference set untouched.
        int n = JOptionPane.showConfirmDialog(mainPanel,
            "Would you like to Reset Reference Set?\n" +
            "Reference Set will be deleted, all Image Set, Tags and dHash data will be deleted.\n" +
            "This operation could not be undone.\n\nPlease restart application after reset.",
            "Reset Reference Set", JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            PdnaDb.resetReference();
            // The selection text is set straight to a zero size rather than recounted after the
            // reset.
            setSelText("Reference Set size: 0");
        }
    }

    /**
     * Run VideoPlayer
     * @return Task
     */
    @Action
    public Task playVideo() {
        // Runs the player off the event thread. The start time comes from bar 1's position, for
        // example a value of 1200 starts playback at 30 seconds; with no video file the task
        // finishes without doing anything.
        return new org.jdesktop.application.Task<Void, Void>(getApplication()) {

            @Override
            protected Void doInBackground() {
                if (videoFile != null) {
                    double curSeconds = videoScrollBar1.getValue() / 40.0;
                    new PlayVideoController().playVideo(PdnaClientView.this, videoFile.getPath(), curSeconds, true, false);
                }
                return null;
            }
        };
    }

    /**
     * Toggle key frames video mode
     */
    @Action
    public Task toggleVideoMode() {
        // The mode switch runs as a VideoModeTask so the framework reports its progress like any
        // other task.
        return new VideoModeTask(getApplication(), this);
    }

    /**
     * Turn off key frames video mode
     */
    public void videoModeOff() {
        // Resets the toggle, the navigator colour and the glass pane match flag, then asks the
        // thumbnails to leave video mode. setSelected does not fire the toggle's action, so this
        // does not start another VideoModeTask.
        toggleVideoModeButton.setSelected(false);
        matchVideosButton.setBackground(VideoPanel.NO_MATCH_COLOR);
        glassPane.setMatch(false);
        getThumbnailPanel().cancelVideoMode();
    }

    /**
     * Set key frames video mode button state
     * @param selected true/false
     */
    public void setVideoModeButton(boolean selected) {
        toggleVideoModeButton.setSelected(selected);
    }

    /**
     * Select Images or Key Frames from selected folder or video
     * @return Task
     */
    @Action
    public Task searchImages() {
        // The three search buttons share search(mode); only the mode constant passed to SearchTask
        // differs.
        return search(SearchTask.SELECT_IMAGES);
    }

    @Action
    public Task searchFolders() {
        return search(SearchTask.SELECT_FOLDER);
    }

    @Action
    public Task searchVideo() {
        return search(SearchTask.SELECT_VIDEO);
    }


    /**
     * One search at a time: the toolbar is first reduced to the search buttons, then a still
     * running task leads to a stop prompt instead of a second task. On OK the task is closed and
     * the toolbar restored; on cancel it stays reduced while the task runs.
     */
    public Task search(int mode) {
        setSearchBtn(false);
        if ((searchTask != null) && (!searchTask.isDone())) {
            int n = JOptionPane.showConfirmDialog(mainPanel, "Would you like to stop current Select?",
                    "Select already in progress", JOptionPane.OK_CANCEL_OPTION);
            if (n == JOptionPane.OK_OPTION) {
                searchTask.close();
                setSearchBtn(true);
            }
            // Returning null tells the framework there is no task to run, so the prompt alone
            // answers the press.
            return null;
        } else {
            // The task is stored before it is returned, so a later press finds it and can offer to
            // stop it.
            searchTask = new SearchTask(getApplication(), this, mode);
            return searchTask;
        }
    }

    /**
     * Automatically sort selected images
     * @return Task
     */
    @Action
    public Task sort() {
        // Same one-at-a-time pattern as search, keyed on sortTask and using setSortBtn to leave
        // only the sort button usable.
        setSortBtn(false);
        if ((sortTask != null) && (!sortTask.isDone())) {
            int n = JOptionPane.showConfirmDialog(mainPanel, "Would you like to stop current Sort?",
                    "Sort already in progress", JOptionPane.OK_CANCEL_OPTION);
            if (n == JOptionPane.OK_OPTION) {
                sortTask.close();
                setSortBtn(true);
            }
            return null;
        } else {
            sortTask = new SortTask(getApplication(), this, false);
            return sortTask;
        }
    }

    /**
     * Compare selected images with Reference Set
     * @return Task
     */
    @Action
    public Task compare() {
        // The plain and remote compare buttons share compare(boolean); remote true compares
        // against the remote database, false against the reference set.
        return compare(false);
    }

    /**
     * Compare local selection with remote PDNA database
     * @return Task
     */
    @Action
    public Task compareRemote() {
        return compare(true);
    }

    /**
     * Compare selected images with Reference Set
     * @param remote true - remote DB, false - Reference Set
     * @return Task
     */
    public Task compare(boolean remote) {
        // Same one-at-a-time pattern as search, keyed on compareTask and using setCompareBtn; one
        // running compare blocks both the local and remote variants.
        setCompareBtn(false);
        if ((compareTask != null) && (!compareTask.isDone())) {
            int n = JOptionPane.showConfirmDialog(mainPanel, "Would you like to stop current Compare?",
                    "Compare already in progress", JOptionPane.OK_CANCEL_OPTION);
            if (n == JOptionPane.OK_OPTION) {
                compareTask.close();
                setCompareBtn(true);
            }
            return null;
        } else {
            compareTask = new CompareTask(getApplication(), this, remote);
            return compareTask;
        }
    }

    /**
     * Lets a task replace the tracked compare task, which changes what the next compare press
     * checks for completion.
     */
    public void setCompareTask(CompareTask compareTask) {
        this.compareTask = compareTask;
    }

    public CompareTask getCompareTask() {
        return compareTask;
    }

    /**
     * Show export dialog
     * @return Task
     */
    @Action
    public Task showExportDialog() {
        // Export and export all share ExportTask; the boolean picks the export all variant.
        return new ExportTask(getApplication(), false, this);
    }

    /**
     * Show export all dialog
     * @return Task
     */
    @Action
    public Task showExportAllDialog() {
        return new ExportTask(getApplication(), true, this);
    }

    /**
     * Show import dialog
     * @return Task
     */
    @Action
    public Task showImportDialog() {
        return new ImportTask(getApplication(), this);
    }

    /**
     * Show open dialog
     * @return Task
     */
    @Action
    public Task showOpenDialog() {
        // Stored in searchTask, so while the open is still running a search() press offers to stop
        // it.
        searchTask = new SearchTask(getApplication(), this, SearchTask.OPEN_SET);
        return searchTask;
    }

    /**
     * Show open remote dialog
     * @return Task
     */
    @Action
    public Task showOpenRemoteDialog() {
        // The remote counterpart of the open dialog. It is tracked in searchTask the same way.
        searchTask = new SearchTask(getApplication(), this, SearchTask.OPEN_REMOTE_SET);
        return searchTask;
    }

    /**
     * Open Image WebClient
     * @return Task
     */
    @Action
    public Task openImageClient() {
        return getWebClient(false);
    }

    /**
     * Open Video WebClient
     * @return Task
     */
    @Action
    public Task openVideoClient() {
        return getWebClient(true);
    }

    /**
     * The info dialog blocks the task until it is closed, then the browser is started. When isUnix
     * the page path stays relative to the working directory and goes to open -a; otherwise cmd /c
     * start chrome gets an absolute path built from the canonical working directory,
     * PdnaClientUtils.SEP and the page path. isVideo selects both the page and the dialog wording.
     */
    public Task getWebClient(boolean isVideo) {
        return new org.jdesktop.application.Task<Void, Void>(getApplication()) {

            @Override
            protected Void doInBackground() {
                JOptionPane.showMessageDialog(getMainPanel(), "LanveDor " +
                (isVideo ? "Video" : "Image") + "Client is HTML5 WebClient application " +
                "which can be launched in Google Chrome web browser.\n" +
                "You can share webclient folder (from LanveDor installation location)\n" +
                "with any computer which has Google Chrome installed.\n" +
                "Launching LanveDorImage.html or LanveDorVideo.html allows hashes Export to LanveDor App.",
                        "LanveDor WebClient", JOptionPane.INFORMATION_MESSAGE, null);
                try {
                    String webClient = isVideo ? VIDEO_CLIENT : IMAGE_CLIENT;
                    if (isUnix) {
                        Runtime.getRuntime().exec(new String[]{"open", "-a", "Google Chrome", webClient});
                    } else {
                        Runtime.getRuntime().
                                exec(new String[]{"cmd", "/c", "start", "chrome",
                                    new File(".").getCanonicalPath() + PdnaClientUtils.SEP + webClient});
                    }
                } catch (IOException ex) {
                    Logger.getLogger(PdnaClientView.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(mainPanel, "Failed to launch Google Chrome, please make sure it is installed",
                            "Unable open WebClient", JOptionPane.ERROR_MESSAGE);
                }
                return null;
            }
        };
    }

    /**
     * Run Workflow Wizard
     * @return Task
     */
    @Action
    public Task showWorkflowWizardDialog() {
        return new WizardTask(getApplication(), this);
    }

    /**
     * Show Select Statistics
     * @return Task
     */
    @Action
    public Task showSetStatsDialog() {
        return new ShowSetStasTask(getApplication(), this);
    }

    /**
     * Tag Selected Images
     * @return Task
     */
    @Action
    public Task tagSelection() {
        // Runs thumbnailPanel.tagSelection(null) in doInBackground, so tagging the selection
        // happens off the event thread.
        return new org.jdesktop.application.Task<Void, Void>(getApplication()) {

            @Override
            protected Void doInBackground() {
                thumbnailPanel.tagSelection(null);
                return null;
            }
        };
    }

    /**
     * Show Save Images To Folder Dialog
     * @return Task
     */
    @Action
    public Task showSaveDialog() {
        return showSaveDialog(false);
    }

    /**
     * Save Local Selection to Remote PDNA Database
     * @return Task
     */
    @Action
    public Task showSaveRemoteDialog() {
        return showSaveDialog(true);
    }

    
    /**
     * Save and save remote share SaveTask; remote true targets the remote database.
     */
    public Task showSaveDialog(boolean remote) {
        return new SaveTask(getApplication(), this, remote);
    }

    /**
     * Show Delete Dialog
     * @return Task
     */
    @Action
    public Task showDeleteDialog() {
        // Passes the current set name, which may be null, to DeleteTask with both flags false.
        return new DeleteTask(getApplication(), this, currentSet, false, false);
    }

    /**
     * Show Select Dialog for Tags
     */
    @Action
    public void selectTags() {
        // Values are read after the dialog is closed and disposed; disposal releases the window
        // but keeps the dialog's fields. Images are selected only when both a tag name and a value
        // were chosen, and the filter flag passes through with the custom-tag category.
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        ImageSelectDialog selectDialog = new ImageSelectDialog(mainFrame, getDetailsHandler(), DetailsHandler.CAT_CUSTOM, null, null);
        selectDialog.setLocationRelativeTo(mainFrame);
        selectDialog.setVisible(true);
        selectDialog.dispose();
        String tagName = selectDialog.getTagName();
        String tagValue = selectDialog.getTagValue();
        boolean tagFilter = selectDialog.isTagFilter();
        if ((tagName != null) && (tagValue != null)) {
            getThumbnailPanel().selectTaggedImages(tagFilter, DetailsHandler.CAT_CUSTOM, tagName, tagValue);
        }
    }

    @Action
    public void selectExifs() {
        JFrame mainFrame = LanveDor.getApplication().getMainFrame();
        // Same flow as selectTags, with the EXIF source instead of the tags.
        ImageSelectDialog selectDialog = new ImageSelectDialog(mainFrame, getDetailsHandler(), DetailsHandler.CAT_EXIF, null, null);
        selectDialog.setLocationRelativeTo(mainFrame);
        selectDialog.setVisible(true);
        selectDialog.dispose();
        String tagName = selectDialog.getTagName();
        String tagValue = selectDialog.getTagValue();
        boolean tagFilter = selectDialog.isTagFilter();
        if ((tagName != null) && (tagValue != null)) {
            getThumbnailPanel().selectTaggedImages(tagFilter, DetailsHandler.CAT_EXIF, tagName, tagValue);
        }
    }

    /**
     * Set active image set name
     * @param currentSet Active image set name
     */
    public void setCurrentSet(String currentSet) {
        // Setting the name does not refresh numLabel; resetNumLabel picks up the new name on its
        // next call.
        this.currentSet = currentSet;
    }

    /**
     * Get active image set name
     * @return Active image set name
     */
    public String getCurrentSet() {
        return currentSet;
    }

    public StatsChartPanel getStatsChart() {
        return statsChartPanel;
    }

    public DetailsHandler getDetailsHandler() {
        return detailsHandler;
    }

    public ImageSetHandler getImageSetHandler() {
        return imageSetHandler;
    }

    /**
     * Set Tag Colors
     * @param tagName Tag name
     * @param tagColors Color to Value Map
     */
    public void setTagColors(String tagName, Map<String, Color> tagColors) {
        // Executed on the task service directly rather than returned from an action, so code can
        // start it with a tag name and a colour map.
        SetTagsTask tagTask = new SetTagsTask(getApplication(), this, tagName, tagColors);
        getApplication().getContext().getTaskService().execute(tagTask);
    }

    /**
     * Quits application
     */
    public void quit() {
        // Ends the JVM at once with status 0; the Exit item uses it as an action, and init
        // registers it by name as the Mac OS X quit handler.
        System.exit(0);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variables Declaration">//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton compareButton;
    private javax.swing.JButton compareRemoteButton;
    private com.jidesoft.grid.PropertyTable detailsTable;
    private javax.swing.JMenuItem exitMenuItem;
    /**
     * Hidden with the Exit item when isUnix.
     */
    private javax.swing.JPopupMenu.Separator exitSep;
    private javax.swing.JButton exportAllButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JScrollPane framesScrollPane1;
    private javax.swing.JScrollPane framesScrollPane2;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JButton importButton;
    private javax.swing.JButton leftPageButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton matchVideosButton;
    private javax.swing.JScrollPane matchesScrollPane;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JLabel numLabel;
    private javax.swing.JButton openButton;
    private javax.swing.JButton openRemoteButton;
    /**
     * Holds the page numbers as Integer items; enablePageControls compares the selection with 1
     * and with the item count.
     */
    private javax.swing.JComboBox<Integer> pageComboBox;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JButton resetFilterButton;
    private javax.swing.JButton rightPageButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton saveRemoteButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton searchFolderButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JButton searchVideoButton;
    private javax.swing.JTextArea selTextArea;
    private javax.swing.JButton selectExifButton;
    private javax.swing.JButton selectTagsButton;
    private javax.swing.JButton showHelpButton;
    private javax.swing.JButton showSetupDialogButton;
    private javax.swing.JButton showStatsButton;
    private javax.swing.JButton showWizardButton;
    private javax.swing.JButton sortButton;
    private javax.swing.JScrollPane statsScrollPane;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JButton tagSelectionButton;
    private javax.swing.JScrollPane thumbsScrollPane;
    private javax.swing.JLabel tickLabel1;
    private javax.swing.JLabel tickLabel2;
    /**
     * Expected to hold a TimeBar as child 0; the resize, scroll and hover handlers cast component
     * 0 to TimeBar.
     */
    private javax.swing.JPanel timePanel1;
    private javax.swing.JPanel timePanel2;
    private javax.swing.JToggleButton toggleVideoModeButton;
    /**
     * Horizontal bar of video strip 1, installed by init; its value is the timeline position
     * playVideo converts to seconds, and every change runs the sync handler.
     */
    private javax.swing.JScrollBar videoScrollBar1;
    private javax.swing.JScrollBar videoScrollBar2;
    private javax.swing.JScrollPane videoScrollPane1;
    private javax.swing.JScrollPane videoScrollPane2;
    // End of variables declaration//GEN-END:variables

    private final Timer messageTimer;

    /**
     * Created in init rather than initComponents; pageComboBoxItemStateChanged is the one handler
     * that checks it for null, because it can run before the panel exists.
     */
    private ThumbnailPanel thumbnailPanel;
    private MatchesPanel matchesPanel;
    private FramesPanel framesPanel1;
    private FramesPanel framesPanel2;
    private VideoPanel videoPanel1;
    private VideoPanel videoPanel2;
    /**
     * Receives match state from the scroll handlers and videoModeOff, and hover frame positions
     * from handleVideoOver.
     */
    private PdnaGlassPane glassPane;
    private StatsChartPanel statsChartPanel;
    /**
     * Handler over a PropertyTable of its own that is never shown in this window.
     */
    private ImageSetHandler imageSetHandler;
    /**
     * Dialogs built on first request and kept for reuse; each is disposed after showing and shown
     * again on the next request.
     */
    private JDialog aboutBox;
    private JDialog helpDialog;
    private JDialog setupDialog;

}
