/*
 * Provides a modal dialog that guides the user through picking images or a folder, naming and
 * configuring an image set, and choosing whether to sort and compare it, then runs that work as
 * background tasks. Each panel is registered at its PANEL_* index, and its next() and back()
 * methods pick the following panel by calling switchPanel with one of those indices, so the route
 * through the wizard depends on the user's choices. The panels write their choices into the outer
 * fields (selImages, files, folder, imageSetName, compareType, sortImages, remoteDbFile,
 * compareSetName), and process() reads them afterwards. process() does its work only after the
 * Finish action has set the process flag and hidden the dialog.
 */
package com.lanvedor.pdnaclient.wizard;

import com.lanvedor.pdna.utils.ImageFilter;
import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdna.utils.TaskMessage;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.RefPdnaBean;
import com.lanvedor.pdnaclient.dialogs.ImageSetDialog;
import com.lanvedor.pdnaclient.dialogs.PdnaClientShow;
import com.lanvedor.pdnaclient.filechooser.ImageFileChooser;
import com.lanvedor.pdnaclient.tasks.CompareTask;
import com.lanvedor.pdnaclient.tasks.SearchTask;
import com.lanvedor.pdnaclient.tasks.SortTask;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import jwizardcomponent.CancelAction;
import jwizardcomponent.DefaultJWizardComponents;
import jwizardcomponent.FinishAction;
import jwizardcomponent.JWizardComponents;
import jwizardcomponent.JWizardPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskService;

/**
 * PDNA Client Workflow wizard for images to process through steps
 *
 * <p>
 * It includes 11 panels, indexed by the {@code PANEL_*} constants,
 * from the intro panel to the final summary panel.
 * </p>
 *
 */
public class WorkflowWizard extends JDialog {
  /**
   * Indices passed to addWizardPanel and switchPanel. A run does not visit them in numeric order:
   * the folder path skips 2, and a run without comparison jumps from 6 to 10.
   */
  public static final int PANEL_FIRST_STEP = 0;
  public static final int PANEL_SELECTION_MODE = 1;
  public static final int PANEL_SEL_IMAGES = 2;
  public static final int PANEL_SEL_FOLDERS = 3;
  public static final int PANEL_SAVE_IMAGE_SET = 4;
  public static final int PANEL_CONFIG_IMAGE_SET = 5;
  public static final int PANEL_PROCESS_IMAGE_SET = 6;
  public static final int PANEL_PROC_LOCAL_SET = 7;
  public static final int PANEL_PROC_REMOTE_DB = 8;
  public static final int PANEL_PROC_REMOTE_SET = 9;
  public static final int PANEL_LAST_STEP = 10;
  
  /**
   * Values held in compareType; they are chosen in ProcessImageSetPanel and read both for back
   * navigation and by process().
   */
  public static final int COMP_NONE = 0;
  public static final int COMP_LOCAL_SET = 1;
  public static final int COMP_REMOTE_SET = 2;

  private transient PdnaClientView mainView;
  private transient Application app;
  private transient TaskMessage taskMessage;

  /**
   * Index of the chooser panel used (PANEL_SEL_IMAGES or PANEL_SEL_FOLDERS), so
   * SaveImageSetPanel.back() returns to the same chooser.
   */
  private int selPanel;
  /**
   * True for individual images and false for a folder; it decides which chooser result next()
   * stores and what SearchTask loads.
   */
  private boolean selImages;
  /**
   * Only one of files and folder is filled on a run, depending on selImages.
   */
  private List<File> files;
  private File folder;
  private String imageSetName;
  /**
   * Set to COMP_NONE when ProcessImageSetPanel is built, so a run with no radio choice does no
   * comparison.
   */
  private int compareType;
  private boolean sortImages;
  /**
   * Prefilled from the main view when SelectRemoteDbPanel is built, and replaced by the chooser
   * selection on its next().
   */
  private File remoteDbFile;
  private String compareSetName;
  // Names of local Image Sets
  private List<String> imageSetNames;
  // Names of remote Image sets
  private List<String> remoteSetNames;

  private transient JWizardComponents wizardComponents;
  private JLabel panelTitleLabel;
  /**
   * Set only by the Finish action; Cancel and window close leave it false, so process() then does
   * nothing.
   */
  private boolean process = false;

  /**
   * Create Workflow wizard for PDNA Client views
   *
   * @param app app instance
   * @param mainFrame application main frame
   * @param mainView main View
   * @param taskMessage task message display
   */
  public WorkflowWizard(Application app, JFrame mainFrame, PdnaClientView mainView,
      TaskMessage taskMessage) {
    // Modal, so setVisible(true) blocks the caller until Finish or Cancel hides the dialog.
    super(mainFrame, true);
    this.mainView = mainView;
    this.app = app;
    this.taskMessage = taskMessage;
    // init() must run first, because every panel built in initPanels() takes wizardComponents, and
    // the title label must exist before the first panel change fires the listener.
    init();
    initPanels();
  }

  //initialize wizard dialog
  private void init() {
    wizardComponents = new DefaultJWizardComponents();

    // Each panel change reports the new JWizardPanel as the event's new value, and its title is
    // copied into the title label above the panels.
    wizardComponents.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        setPanelTitleText (
            ((JWizardPanel)evt.getNewValue()).getPanelTitle());
      }
    });

    // Five stacked rows: title, separator, panel container, separator, buttons. Only the panel
    // container has a vertical weight of 1.0, so it takes all extra height, while the button row
    // keeps its natural size at the right edge.
    getContentPane().setLayout(new java.awt.GridBagLayout());
    getContentPane().add(createTitlePanel(), new java.awt.GridBagConstraints(
        0, 0, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.CENTER,
        java.awt.GridBagConstraints.BOTH,
        new java.awt.Insets(5, 5, 5, 5), 0, 0));
    getContentPane().add(new JSeparator(), new java.awt.GridBagConstraints(
        0, 1, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST,
        java.awt.GridBagConstraints.BOTH,
        new java.awt.Insets(1, 1, 1, 1), 0, 0));
    getContentPane().add(wizardComponents.getWizardPanelsContainer(),
        new java.awt.GridBagConstraints(
            0, 2, 1, 1, 1.0, 1.0, java.awt.GridBagConstraints.CENTER,
            java.awt.GridBagConstraints.BOTH,
            new java.awt.Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(new JSeparator(), new java.awt.GridBagConstraints(
        0, 3, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST,
        java.awt.GridBagConstraints.BOTH,
        new java.awt.Insets(1, 1, 1, 1), 0, 0));
    getContentPane().add(createButtonPanel(), new java.awt.GridBagConstraints(
        0, 4, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
        new java.awt.Insets(5, 5, 5, 5), 0, 0));

    // Installed after createButtonPanel() so the Finish and Cancel buttons already exist when
    // their actions are attached.
    wizardComponents.setFinishAction(createFinishAction());
    wizardComponents.setCancelAction(createCancelAction());
    handleWindowClosing();
  }

  /**
   *
   * Method setPanelTitleText.
   * @param title String
   *
   */
  protected void setPanelTitleText (String title) {
    panelTitleLabel.setText(title);
  }
  /**
   *
   * Method createTitlePanel.
   * @return JPanel
   *
   */
  protected JPanel createTitlePanel () {
    JPanel defaultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panelTitleLabel = new JLabel();
    panelTitleLabel.setHorizontalAlignment(SwingConstants.LEADING);
    defaultPanel.add(panelTitleLabel);
    return defaultPanel;
  }
  /**
   *
   * Method createButtonPanel.
   * @return JPanel
   *
   */
  protected JPanel createButtonPanel () {
    // A default GridLayout is a single row, so the four wizard buttons sit side by side with equal
    // widths.
    JPanel defaultPanel = new JPanel(new GridLayout());
    defaultPanel.add(wizardComponents.getBackButton());
    defaultPanel.add(wizardComponents.getNextButton());
    defaultPanel.add(wizardComponents.getFinishButton());
    defaultPanel.add(wizardComponents.getCancelButton());
    return defaultPanel;
  }
  /**
   *
   * Method createFinishAction.
   * @return FinishAction
   *
   */
  protected FinishAction createFinishAction () {
    return new FinishAction(wizardComponents) {
      public void performAction() {
        // The flag is set before the dialog is hidden, because hiding returns control to the
        // caller, which then relies on process().
        process = true;
        WorkflowWizard.this.setVisible(false);
      }
    };
  }

  /**
   *
   * Method createCancelAction.
   * @return CancelAction
   *
   */
  protected CancelAction createCancelAction () {
    return new CancelAction(wizardComponents) {
      @Override
      public void performAction() {
        // Only hides the dialog; the process flag stays false.
        WorkflowWizard.this.setVisible(false);
      }
    };
  }

  protected void handleWindowClosing () {
    // Closing the window does not dispose it. Instead the listener routes the close through the
    // cancel action, the same path as the Cancel button.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        wizardComponents.getCancelAction().performAction();
      }
    });
  }
  /**
   *
   * Method setVisible. Override to update components first
   * @param visible boolean
   *
   */
  @Override
  public void setVisible(boolean visible) {
    // Refreshes the wizard buttons and panels before every show or hide, so the buttons match the
    // current panel when the dialog opens.
    wizardComponents.updateComponents();
    super.setVisible(visible);
  }
  /**
   *
   * Method initPanels. add panels
   *
   */
  private void initPanels () {
    setTitle("Workflow Wizard");
    // Add LanveDor Logo 16x16
    ImageIcon image = new ImageIcon(LanveDor.class.getResource(
        "resources/lanvedorLogo16x16.gif"));
    this.setIconImage(image.getImage());
    // Local set names from the default database, with an empty entry inserted at index 0. This one
    // list is shared by the save panel, the local compare panel, the merge check in process() and
    // WizardSaveTask.
    imageSetNames = PdnaDb.getInstance().getImageSetNames();
    imageSetNames.add(0, "");

    // Each panel is added at its PANEL_* index, the value next() and back() switch by.
    wizardComponents.addWizardPanel(PANEL_FIRST_STEP, new FirstPanel(wizardComponents));
    wizardComponents.addWizardPanel(PANEL_SELECTION_MODE, new SelectionModePanel(wizardComponents));
    // The same class is registered twice; its option argument decides whether it builds the image
    // chooser or the folder chooser.
    wizardComponents.addWizardPanel(PANEL_SEL_IMAGES, new SelChooserPanel(wizardComponents, PANEL_SEL_IMAGES));
    wizardComponents.addWizardPanel(PANEL_SEL_FOLDERS, new SelChooserPanel(wizardComponents, PANEL_SEL_FOLDERS));
    wizardComponents.addWizardPanel(PANEL_SAVE_IMAGE_SET, new SaveImageSetPanel(wizardComponents));
    wizardComponents.addWizardPanel(PANEL_CONFIG_IMAGE_SET, new ConfigImageSetPanel(wizardComponents));
    wizardComponents.addWizardPanel(PANEL_PROCESS_IMAGE_SET, new ProcessImageSetPanel(wizardComponents));
    // The same compare class serves both the local index and the remote index, and its option
    // decides the title and which name list update() shows.
    wizardComponents.addWizardPanel(PANEL_PROC_LOCAL_SET, new CompareImageSetPanel(
        wizardComponents, PANEL_PROC_LOCAL_SET));
    wizardComponents.addWizardPanel(PANEL_PROC_REMOTE_DB, new SelectRemoteDbPanel(wizardComponents));
    wizardComponents.addWizardPanel(PANEL_PROC_REMOTE_SET, new CompareImageSetPanel(
        wizardComponents, PANEL_PROC_REMOTE_SET));
    wizardComponents.addWizardPanel(PANEL_LAST_STEP, new LastPanel(wizardComponents));
    // make wizard non-resizable and use this size.
    Dimension dim = new Dimension(800, 600);
    setSize(dim);
    setPreferredSize(dim);
    setResizable(false);
  }

  /**
   * Intro Panel
   *
   */
  private static class FirstPanel extends JWizardPanel {
    /**
     * Constructor for {@code FirstPanel}
     *
     * @param wizardComponents wizard Components
     */
    public FirstPanel(JWizardComponents wizardComponents) {
      // Static because it uses no outer state; it only shows the intro content.
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Click Next button to go through workflow steps"));
      setLayout(new GridLayout());
      IntroPanel introPanel = new IntroPanel();
      add(introPanel);
    }
  }
  /**
   *
   * Select image or folder panel
   *
   */
  private class SelectionModePanel extends JWizardPanel {
    /**
     * Stays -1 until one of the radio buttons is selected, and update() keeps Next disabled while
     * it is -1.
     */
    private int selOption = -1;

    public SelectionModePanel(JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Select Individual Images or Folders of Images"));
      setLayout(new GridLayout());
      init();
    }

    private void init () {
      SelectChooserPanel chooserPanel = new SelectChooserPanel();
      add(chooserPanel);
      // set option for Select individual images
      chooserPanel.getSelImagesButton().addItemListener(new ItemListener () {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // Only SELECTED events act, so the DESELECTED event from the other button changes
          // nothing.
          if(e.getStateChange() == ItemEvent.SELECTED){
            selOption = PANEL_SEL_IMAGES;
            selImages = true;
            update();
          }
        }
      });
      // set option for Select Folder of images
      chooserPanel.getSelFoldersButton().addItemListener(new ItemListener () {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if(e.getStateChange() == ItemEvent.SELECTED){
            selOption = PANEL_SEL_FOLDERS;
            selImages = false;
            update();
          }
        }
      });
    }
    @Override
    public void update () {
      setNextButtonEnabled(selOption != -1);
    }
    @Override
    public void next () {
      selPanel = selOption; // save this selected panel
      switchPanel(selOption);
    }
    @Override
    public void back() {
      switchPanel(PANEL_FIRST_STEP);
    }
  }
  /**
   *
   * Select Individual image or Folder of images
   *
   */
  private class SelChooserPanel extends JWizardPanel {
    private ImageFileChooser fileChooser;
    private JFileChooser dirChooser;
    /**
     * Constructor for {@code SelChooserPanel}
     *
     * @param wizardComponents wizard Components
     * @param option int. PANEL_SEL_IMAGES - select Image; otherwise Folder selection
     */
    public SelChooserPanel(JWizardComponents wizardComponents, int option) {
      super(wizardComponents);
      setLayout(new GridLayout());
      // Only the chooser for this option is created and the other stays null. next() reads the one
      // matching selImages, and this holds because SelectionModePanel switches to the panel that
      // matches selImages.
      if (option == PANEL_SEL_IMAGES) {
        setPanelTitle(WorkflowWizard.getFormattedTitle("Select Individual Images"));
        fileChooser = new ImageFileChooser();
        // hide OK/Cancel buttons in File Chooser panel
        findButton(fileChooser).setVisible(false);
        // findButton returns the first visible button with text, so after the first call hides one
        // button, this second call finds and hides the next one.
        findButton(fileChooser).setVisible(false);
        add(fileChooser);
      } else {
        setPanelTitle(WorkflowWizard.getFormattedTitle("Select Folder of Images"));
        dirChooser = new JFileChooser();
        // Files are also selectable here; next() maps a chosen file to its parent folder.
        dirChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        ImageFilter filter = new ImageFilter(true);
        dirChooser.addChoosableFileFilter(filter);
        // hide OK/Cancel buttons in File Chooser panel
        findButton(dirChooser).setVisible(false);
        findButton(dirChooser).setVisible(false);
        add(dirChooser);
      }
    }

    @Override
    public void next () {
      if (selImages) {
        // Copies the chooser's selection into a new list. If nothing is selected, the message is
        // shown and the wizard stays on this panel.
        files = new ArrayList<File>(fileChooser.getSelFiles());
        if (files.isEmpty()) {
          JOptionPane.showMessageDialog(mainView.getMainPanel(),
              "Please select at least one Image",
              null, JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      } else { // folders
        // Fallback order: the selected entry, then the directory being browsed, and if the result
        // is a file, its parent. For example, picking /photos/a.jpg gives /photos.
        folder = dirChooser.getSelectedFile();
        if (folder == null) {
          folder = dirChooser.getCurrentDirectory();
          if (folder == null) {
            JOptionPane.showMessageDialog(mainView.getMainPanel(),
                "Please select Folder of Images",
                null, JOptionPane.INFORMATION_MESSAGE);
            return; 
          }
        }
        if (!folder.isDirectory()) {
          folder = folder.getParentFile();
        }
      }
      switchPanel(PANEL_SAVE_IMAGE_SET);
    }

    @Override
    public void back() {
      switchPanel(PANEL_SELECTION_MODE);
    }
  }
  /**
   *
   * Save Image Set
   *
   */
  private class SaveImageSetPanel extends JWizardPanel {
    private ImageSetDialog saveDialog;
    /**
     * Constructor for {@code SaveImageSetPanel}
     *
     * @param wizardComponents wizard Components
     */
    public SaveImageSetPanel(JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Save Image Set"));
      setLayout(new GridLayout());
      JFrame mainFrame = LanveDor.getApplication().getMainFrame();
      // Only the dialog's content pane is embedded, with its own buttons hidden, so the wizard's
      // Next button drives it instead.
      saveDialog = new ImageSetDialog (mainFrame, imageSetNames, ImageSetDialog.SAVE_TYPE);
      // hide OK and Cancel buttons in Save ImageSet selection panel
      saveDialog.getCancelButton().setVisible(false);
      saveDialog.getOkButton().setVisible(false);
      add(saveDialog.getContentPane());
    }

    @Override
    public void next () {
      // The name may be new or one already in imageSetNames; an existing name makes process()
      // merge the stored images into the set.
      imageSetName = saveDialog.getSetName();
      if (imageSetName.isEmpty()) {
        JOptionPane.showMessageDialog(mainView.getMainPanel(),
            "Please enter Image Set Name",
            null, JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      switchPanel(PANEL_CONFIG_IMAGE_SET);
    }

    @Override
    public void back() {
      // go back to the selected chooser panel
      switchPanel(selPanel);
    }
  }
  /**
   *
   * Configure Image Set
   * Use PdnaClientShow type SHOW_SET_TAGS
   *
   */
  private class ConfigImageSetPanel extends JWizardPanel {
    private PdnaClientShow imageSetPropsDialog;
    /**
     * Constructor for {@code ConfigImageSetPanel}
     *
     * @param wizardComponents wizard Components
     */
    public ConfigImageSetPanel(JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Configure Image Set"));
      setLayout(new GridLayout());
      JFrame mainFrame = LanveDor.getApplication().getMainFrame();
      // A set-tags view of the chosen image set is embedded through its content pane.
      imageSetPropsDialog = new PdnaClientShow(mainFrame, mainView, true,
          PdnaClientUtils.SHOW_SET_TAGS, null, null);
      add(imageSetPropsDialog.getContentPane());
    }
    /**
     * imageSetName has already been set by the save panel, so when this panel is refreshed the
     * stats for that name are recomputed first and the details table is then reset to show them.
     */
    @Override
    public void update () {
      // update Image Set stats info
      PdnaDb.getInstance().setImageSetStats(imageSetName);
      // reset Image Set details table
      imageSetPropsDialog.getImageSetHandler().resetDetailsTableModel(imageSetName);
    }

  }
  /**
   *
   * Process Image Set
   *
   */
  private class ProcessImageSetPanel extends JWizardPanel {
    /**
     * Defaults to the summary panel, which matches compareType = COMP_NONE, so pressing Next with
     * no radio choice goes straight to the last step.
     */
    private int selOption = PANEL_LAST_STEP;
    private SelectProcessPanel processPanel;

    public ProcessImageSetPanel(JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Select Images Set Processing"));
      processPanel = new SelectProcessPanel();
      compareType = COMP_NONE;
      init();
    }

    private void init () {
      setLayout(new GridLayout());
      // set option for No Comparison
      processPanel.getNoCompButton().addItemListener(new ItemListener () {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if(e.getStateChange() == ItemEvent.SELECTED){
            compareType = COMP_NONE;
            selOption = PANEL_LAST_STEP;
            update();
          }
        }
      });
      // set option for Compare to Local Image Set
      processPanel.getLocalCompButton().addItemListener(new ItemListener () {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if(e.getStateChange() == ItemEvent.SELECTED){
            // A local comparison goes straight to the set chooser, while a remote one first asks
            // for the database file at PANEL_PROC_REMOTE_DB.
            compareType = COMP_LOCAL_SET;
            selOption = PANEL_PROC_LOCAL_SET;
            update();
          }
        }
      });
      // set option for Compare to Remote Workstation Images Set
      processPanel.getRemoteCompButton().addItemListener(new ItemListener () {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if(e.getStateChange() == ItemEvent.SELECTED){
            compareType = COMP_REMOTE_SET;
            selOption = PANEL_PROC_REMOTE_DB;
            update();
          }
        }
      });
      add(processPanel);
    }
    @Override
    public void update () {
      setNextButtonEnabled(selOption != -1);
    }
    @Override
    public void next () {
      // The sort checkbox is read only when Next is pressed here, so it is captured each time the
      // user passes through this panel.
      sortImages = processPanel.isSortChbSelected();
      switchPanel(selOption);
    }
    @Override
    public void back() {
      switchPanel(PANEL_CONFIG_IMAGE_SET);
    }
  }
  /**
   *
   * Select remote LanveDor DB file
   *
   */
  private class SelectRemoteDbPanel extends JWizardPanel {
    JFileChooser chooser;
    /**
     * Constructor for {@code SelectRemoteDbPanel}
     *
     * @param wizardComponents wizard Components
     */
    public SelectRemoteDbPanel(JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Select remote LanveDor DB File"));
      setLayout(new GridLayout());

      chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle("Select remote LanveDor DB File");
      FileFilter filter = new FileFilter() {

        @Override
        public boolean accept(File file) {
          // Directories are accepted so the user can browse into them; among plain files, only
          // those whose name equals PdnaDb.DB_FILE are shown.
          return file.isDirectory() || file.getName().equals(
              PdnaDb.DB_FILE);
        }

        @Override
        public String getDescription() {
          return "lanvedor.db4o file";
        }
      };
      chooser.addChoosableFileFilter(filter);
      // Starts with the remote file the main view already knows, if there is one.
      remoteDbFile = mainView.getRemoteDbFile();
      if (remoteDbFile != null) {
        chooser.setSelectedFile(remoteDbFile);
      }
      // hide OK/Cancel buttons in File Chooser panel
      findButton(chooser).setVisible(false);
      findButton(chooser).setVisible(false);
      add(chooser);
    }

    @Override
    public void next () {
      // With no selection, a message is shown and the wizard stays here.
      remoteDbFile = chooser.getSelectedFile();
      if (remoteDbFile == null) {
        JOptionPane.showMessageDialog(mainView.getMainPanel(),
            "Please select remote LanveDor DB File",
            null, JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // Reads the set names from the database at the chosen path and prepends the same empty entry
      // as the local list. This happens before switching, so the remote compare panel's update()
      // sees the new names.
      remoteSetNames = PdnaDb.getInstance(remoteDbFile.getPath()).getImageSetNames();
      remoteSetNames.add(0,"");
      switchPanel(PANEL_PROC_REMOTE_SET);
    }

    @Override
    public void back() {
      switchPanel(PANEL_PROCESS_IMAGE_SET);
    }
  }
  /**
   *
   * Compare to Image Sets
   *
   */
  private class CompareImageSetPanel extends JWizardPanel {
    private ImageSetDialog compareDialog;
    private int option;
    /**
     * Constructor for {@code CompareImageSetPanel}
     *
     * @param wizardComponents wizard Components
     * @param option panel index, local or remote Image Set comparison
     */
    public CompareImageSetPanel(JWizardComponents wizardComponents, int option) {
      super(wizardComponents);
      this.option = option;
      setLayout(new GridLayout());
      if (option == PANEL_PROC_LOCAL_SET) {
        setPanelTitle(WorkflowWizard.getFormattedTitle("Compare to another Image Set"));
      } else {
        setPanelTitle(WorkflowWizard.getFormattedTitle("Compare to Remote Image Set"));
      }
      JFrame mainFrame = LanveDor.getApplication().getMainFrame();
      // Built with the local names; update() swaps in the remote list when this is the remote
      // panel.
      compareDialog = new ImageSetDialog (mainFrame,
          imageSetNames, ImageSetDialog.COMPARE_TYPE);
      // hide OK and Cancel buttons in Compare ImageSet selection panel
      compareDialog.getOkButton().setVisible(false);
      compareDialog.getCancelButton().setVisible(false);
      add(compareDialog.getContentPane());
    }

    @Override
    public void update () {
      // Chooses the list for this panel's role: PANEL_PROC_LOCAL_SET shows local names, and the
      // other index shows the names read by SelectRemoteDbPanel.
      compareDialog.resetImageSetNames(option == PANEL_PROC_LOCAL_SET ? imageSetNames :
        remoteSetNames);
    }

    @Override
    public void next () {
      // An empty name keeps the wizard on this panel. Otherwise the chosen set becomes the
      // comparison target used by CompareTask.
      compareSetName = compareDialog.getSetName();
      if (compareSetName.isEmpty()) {
        JOptionPane.showMessageDialog(mainView.getMainPanel(),
            "Please enter Image Set Name",
            null, JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      switchPanel(PANEL_LAST_STEP);
    }

    @Override
    public void back() {
      // Back follows the route taken: a local comparison came from the processing panel, and a
      // remote one came through the database chooser.
      switchPanel(compareType == COMP_LOCAL_SET ? PANEL_PROCESS_IMAGE_SET : PANEL_PROC_REMOTE_DB);
    }
  }
  /**
   *
   * Final Panel
   *
   */
  private class LastPanel extends JWizardPanel {
    private FinalPanel finalPanel;
    /**
     * Constructor for {@code LastPanel}
     *
     * @param wizardComponents wizard Components
     */
    public LastPanel (JWizardComponents wizardComponents) {
      super(wizardComponents, WorkflowWizard.getFormattedTitle("Click Finish Button or revisit previous steps"));
      setLayout(new GridLayout());
      finalPanel = new FinalPanel();
      add(finalPanel);
    }
    @Override
    public void back() {
      // Returns to the last panel of the route taken. For example, COMP_REMOTE_SET gives index 9,
      // and COMP_NONE gives index 6.
      int procPanel = PANEL_PROCESS_IMAGE_SET;
      if (compareType == COMP_LOCAL_SET) {
        procPanel = PANEL_PROC_LOCAL_SET;
      } else {
        if (compareType == COMP_REMOTE_SET) {
          procPanel = PANEL_PROC_REMOTE_SET;
        }
      }
      switchPanel(procPanel);
    }
    @Override
    public void update () {
      // The summary is rebuilt from the current field values each time this panel is refreshed.
      finalPanel.setMessage(imageSetName, sortImages, compareType, compareSetName);
    }
  }
  
  /**
   * Process Wizard finishes by this method
   */
  public void process () {
    // Runs the tasks one after another on the calling thread, and only after Finish.
    if (process) {
      try {
        TaskService taskService = app.getContext().getTaskService();
        taskMessage.setTaskMessage("Loading Images...");
        // Both files and folder are passed; selImages tells the task which of them to load.
        SearchTask searchTask = new SearchTask (mainView.getApplication(),
            mainView, taskMessage, selImages, files, folder);
        taskService.execute(searchTask);
        // Each get() blocks the calling thread until its task is done, which keeps the steps in
        // order: load, merge, sort, compare, save. An exception from any step is logged, skips
        // every later step, including the save, and is reported as the last message.
        searchTask.get();
        // merge images of an existing Image Set and apply its tags
        if (imageSetNames.contains(imageSetName)) {
          // The name already names a local set, so its stored entries are appended to the
          // thumbnails' list, written back, and given their stored tags before sorting or
          // comparing.
          List<RefPdnaBean> pdnas = PdnaDb.getInstance().getImageSet(imageSetName);
          List<DnaFile> dnaFiles = mainView.getThumbnailPanel().getDnaFiles();
          for (RefPdnaBean pdna : pdnas) {
            dnaFiles.add(new DnaFile(pdna));
          }
          mainView.getThumbnailPanel().setDnaFiles(dnaFiles);
          PdnaDb.getInstance().setTagsDnaList(dnaFiles);
        }
        if (sortImages) {
          taskMessage.setTaskMessage("Sorting Images...");
          SortTask sortTask = new SortTask(app, mainView, true);
          taskService.execute(sortTask);
          sortTask.get();
        }
        if (compareType == COMP_LOCAL_SET || compareType == COMP_REMOTE_SET) {
          taskMessage.setTaskMessage("Comparing Images...");
          // The boolean tells the task whether to use remoteDbFile or the local database.
          CompareTask compareTask = new CompareTask(app, mainView, compareSetName, 
              compareType == COMP_REMOTE_SET, remoteDbFile);
          // The task is registered with the main view before it runs.
          mainView.setCompareTask(compareTask);
          taskService.execute(compareTask);
          compareTask.get();
        }
        taskMessage.setTaskMessage("Saving Image Set...");
        WizardSaveTask saveTask = new WizardSaveTask (mainView.getApplication());
        taskService.execute(saveTask);
        saveTask.get();
        // After the save, the set becomes current, every loaded file is shown, and the count label
        // is refreshed.
        mainView.setCurrentSet(imageSetName);
        mainView.getThumbnailPanel().setShowDnaFiles(
            mainView.getThumbnailPanel().getDnaFiles());
        mainView.resetNumLabel();
        taskMessage.setTaskMessage("Workflow Wizard Finished");
      } catch (InterruptedException | ExecutionException ex) {
        LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        taskMessage.setTaskMessage("Workflow Wizard Failed");
        // Restores the interrupt status that get() cleared when it threw, so callers further up
        // can still see it.
        if (ex instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   *
   * WizardSaveTask class
   *
   */
  public class WizardSaveTask extends Task<Void, Void> {

    /**
     * Saves the thumbnails' current files under imageSetName in the background.
     */
    public WizardSaveTask(Application app) {
      super(app);
    }

    @Override
    protected Void doInBackground() {
      // isNew is true when the name is blank, not among the local names, or equal to the view's
      // current set. For example, a new name "birds" gives true, so its stats are created; an
      // existing name that is not current gives false, so only the date is updated.
      String currentSet = mainView.getCurrentSet();
      boolean isNew = imageSetName == null || imageSetName.isEmpty()
          || !imageSetNames.contains(imageSetName)
          || imageSetName.equals(currentSet);
      // A blank name skips every database write.
      if (imageSetName != null && !imageSetName.isEmpty()) {
        PdnaDb.getInstance().setImageSet(imageSetName,
          mainView.getThumbnailPanel().getDnaFiles(), taskMessage);
        if (isNew) {
          PdnaDb.getInstance().setImageSetStats(imageSetName);
        }
        // Stamps the set's stats with the current time.
        PdnaDb.getInstance().updateImageSetStats(imageSetName,
            Calendar.getInstance().getTime());
      }
      return null;
    }
  }
  /**
   * Format title with custom color and bold option
   *
   * @param title title to format
   * @return {@link String} formatted title
   */
  private static String getFormattedTitle(String title) {
    // The html tag makes Swing render the title bold in the given hex colour.
    return "<html><b><font color=\"#0000A0\">" + title + "</font></b></html>";
  }

  /**
   * Find a button that has text
   *
   * @param comp component to search for buttons
   * @return {@link JButton}
   */
  private static JButton findButton(Component comp) {
    // Depth-first search that returns the first visible button with non-empty text, or null when
    // none is found; the callers use the result directly.
    if ((comp instanceof JButton) && ((JButton) comp).isVisible()
        && (((JButton) comp).getText() != null)
        && !((JButton) comp).getText().isEmpty()) {
      return (JButton) comp;
    } else if (comp instanceof Container) {
      // Children are searched in container order, so the first match in that order wins.
      for (Component child : ((Container) comp).getComponents()) {
        JButton button = findButton(child);
        if (button != null && button.isVisible() && button.getText() != null
            && !button.getText().isEmpty()) {
          return button;
        }
      }
      return null;
    } else {
      return null;
    }
  }
}
