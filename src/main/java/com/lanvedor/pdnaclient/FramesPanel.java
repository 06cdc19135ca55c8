/*
 * Shows a video's frames as a horizontal strip of toggle buttons, one per DnaFile, each with a
 * thumbnail, a label and a tag dot, and paints match bars behind them. setFrames clears the panel,
 * stores the list and runs FramesWorker.doInBackground on the calling thread. That adds a leading
 * filler, loads the thumbnails and publishes one action per frame, and process then builds the
 * buttons and adds a trailing filler after the last one. Clicks arrive through thumbClick, which
 * updates the selection or starts playback. Popup items write tags to each DnaFile and to PdnaDb,
 * then relabel the buttons. The leading filler is component 0, so the button for frame pos sits at
 * index pos + 1.
 */
package com.lanvedor.pdnaclient;

import com.lanvedor.pdna.algorithm.DhashAlgorithm;
import com.lanvedor.pdna.utils.TaskMessage;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.utils.ImageLoader;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.PlayVideoController;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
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
 * Receives popup menu actions as ActionListener and thumbnail clicks through ThumbClicker, which
 * the shared ThumbButtonListener calls.
 */
public class FramesPanel extends JPanel implements ActionListener, ThumbClicker {

	// Instance data
	private List<DnaFile> dnaFiles = null;
	/**
	 * Frame-position pairs from matchScenes: keys are painted on the source panel and values on
	 * the other. Null means no bars are drawn.
	 */
	@SuppressWarnings("rawtypes")
	private transient MultiValueMap matchingFrames = null;
	/**
	 * Chooses keys or values of matchingFrames when painting, and is passed to the player.
	 */
	private boolean isSource;
	/**
	 * The last frame clicked, set only by selectFrame. It stays null until the first click, and
	 * "Show Frame" opens this frame, not the popup's invoker.
	 */
	private DnaFile selDnaFile = null;
	private transient PdnaClientView mainView;
	private transient ThumbButtonListener popupListener;
	private JPopupMenu popup;
	private JMenuItem imageMenuItem;
	private JMenuItem tagMenuItem;
	private JMenuItem tagMatchesMenuItem;
	private JMenuItem tagSelectionMenuItem;
	/**
	 * Modifier state of the latest thumbClick, read by selectFrame.
	 */
	private boolean ctrl = false;
	private boolean shft = false;

	/**
	 * Passed with tagColors to DetailsHandler.getTagColor to colour tag dots and time-bar ticks.
	 */
	private String tagName = null;
	private transient Map<String, Color> tagColors = null;

	/**
	 * The horizontal step per frame, used for bar positions and filler widths.
	 */
	private int buttonSize;
	/**
	 * Leading and trailing spacers, null until FramesWorker creates them.
	 */
	private Box.Filler filler1 = null;
	private Box.Filler filler2 = null;

	// Constructor
	public FramesPanel(PdnaClientView mainView, boolean isSource) {
		this.mainView = mainView;
		this.isSource = isSource;
		// The margins count on both sides, as process() sets them. With a 100-pixel thumbnail,
		// every button is 156 by 156.
		this.buttonSize = PdnaClientProperties.getThumbSize() + 2 * PdnaClientUtils.THUMB_MARGIN + PdnaClientUtils.THUMB_PAD;
		init();
	}

	/**
	 * Draw match bars
	 */
	@SuppressWarnings("unchecked")
	public void paintComponent(Graphics g) {
		// The background is painted first and the child buttons are painted after this method, so
		// the bars appear behind the thumbnails.
		super.paintComponent(g);
		if (matchingFrames != null) {
			g.setColor(VideoPanel.MATCH_COLOR);
			Collection<Integer> matchSet = isSource ?
					matchingFrames.keySet() :
					matchingFrames.values();
			// Same offset as the leading filler, so the bar for frame pos lines up with its
			// button. With a 1000-wide search panel and buttonSize 156, insert is 500 - 78 - 2 =
			// 420, and frame 3's bar starts at 420 + 468 = 888.
			int insert = (mainView.getSearchPanel().getWidth() / 2) - (buttonSize / 2) - 2;
			int height = getHeight();
			for (Integer pos : matchSet) {
				// Each bar is one button wide and covers the full panel height.
				g.fillRect(insert + (pos * buttonSize), 0, buttonSize, height);
			}
		}
	}

	/**
	 * Initialize
	 */
	private void init() {

		// Setup layout
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		// Setup Popup menu
		popup = new JPopupMenu();
		// One listener instance, attached to every thumbnail button in process().
		popupListener = new ThumbButtonListener(this);
		imageMenuItem = new JMenuItem("Show Frame");
		imageMenuItem.addActionListener(this);
		popup.add(imageMenuItem);
		tagMenuItem = new JMenuItem("Tag selected Frames");
		tagMenuItem.addActionListener(this);
		popup.add(tagMenuItem);
		tagSelectionMenuItem = new JMenuItem("Copy Tags to selected Frames");
		tagSelectionMenuItem.addActionListener(this);
		popup.add(tagSelectionMenuItem);
		tagMatchesMenuItem = new JMenuItem("Copy Tags to matching Frames");
		tagMatchesMenuItem.addActionListener(this);
		popup.add(tagMatchesMenuItem);
	}

	/**
	 * Thumbnail buttons size
	 */
	public int getButtonSize() {
		return buttonSize;
	}

	/**
	 * Handle popup menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The invoker is the thumbnail button the popup was shown on, and its action carries that
		// frame.
		JToggleButton button = (JToggleButton)popup.getInvoker();
		DnaFile curDnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);

		Object source = e.getSource();
		if (source.equals(imageMenuItem)) {
			// Uses selDnaFile, the last left-clicked frame, rather than curDnaFile.
			PdnaClientUtils.showDialog(mainView, selDnaFile, PdnaClientUtils.SHOW_IMAGE);
		} else if (source.equals(tagMenuItem)) {
			tagSelection();
		} else if (source.equals(tagMatchesMenuItem)) {
			tagMatches(curDnaFile);
		} else if (source.equals(tagSelectionMenuItem)) {
			copyTagsSelection(curDnaFile);
		}
	}

	/**
	 * Copy tags from current frame to selection of same
	 * @param curDnaFile
	 */
	private void copyTagsSelection(DnaFile curDnaFile) {
		// Cancel or closing the dialog leaves every frame unchanged.
		int choice = JOptionPane.showConfirmDialog(mainView.getMainPanel(), "Please confirm Copy Tags from\n" + curDnaFile.getName() + "\nto selected Frames", "Copy Tags", JOptionPane.OK_CANCEL_OPTION);
		if (choice == JOptionPane.OK_OPTION) {
			// A frame without tags copies as an empty map.
			Map<String, String> tags = curDnaFile.getTags() != null ? curDnaFile.getTags() : new HashMap<String, String>();
			// Fillers are skipped. The source frame is overwritten too if its button is selected.
			for (Component comp : this.getComponents()) {
				if (comp instanceof JToggleButton) {
					JToggleButton button = (JToggleButton)comp;
					if (button.isSelected()) {
						@SuppressWarnings("unchecked")
						Map<String, String> clonedTags = (Map<String, String>)((HashMap<String,String>) tags).clone();
						DnaFile dnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);
						dnaFile.setTags(clonedTags);
						// The copy is stored in the database under the frame's md5.
						PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);
						// Relabels the button so its dot colour reflects the new tags.
						updateThumbnail(dnaFile);
					}
				}
			}
			// The chart is refreshed once, after all frames are written.
			mainView.getStatsChart().updateDataSet();
		}
	}

	/**
	 * Copy current tags to the matching frames of the other panel (Hamming <= 16)
	 * @param curDnaFile
	 */
	private void tagMatches(DnaFile curDnaFile) {
		int choice = JOptionPane.showConfirmDialog(mainView.getMainPanel(), "Please confirm Copy Tags from\n" + curDnaFile.getName() + "\nto matching Frames", "Copy Tags", JOptionPane.OK_CANCEL_OPTION);
		if (choice == JOptionPane.OK_OPTION) {
			// A frame without tags copies as an empty map.
			Map<String, String> tags = curDnaFile.getTags() != null ? curDnaFile.getTags() : new HashMap<String, String>();
			// Picks whichever of the two panels is not this one.
			FramesPanel matchPanel = mainView.getFramesPanel2();
			if (matchPanel.equals(this)) {
				matchPanel = mainView.getFramesPanel1();
			}
			for (DnaFile dnaFile : matchPanel.getDnaFiles()) {
				@SuppressWarnings("unchecked")
				Map<String, String> clonedTags = (Map<String, String>)((HashMap<String,String>) tags).clone();
				// Distance between the two hex pdna values. 16 still counts as a match and 17 does
				// not.
				int distance = DhashAlgorithm.getHammingHex(curDnaFile.getPdna(), dnaFile.getPdna());
				if (distance <= 16) {
					dnaFile.setTags(clonedTags);
					PdnaDb.getInstance().setTagsList(dnaFile.getMd5(), clonedTags);
				}
				// Every frame of the other panel is relabelled, matched or not.
				matchPanel.updateThumbnail(dnaFile);
			}
			mainView.getStatsChart().updateDataSet();
		}
	}

	/**
	 * Change tags on selected DnaFiles
	 */
	public void tagSelection() {
		// Nothing is selected before the first click.
		if (selDnaFile == null) {return;}
		List<DnaFile> selFiles = new ArrayList<DnaFile>();
		// selDnaFile comes first, then the other selected buttons in panel order, without
		// repeating selDnaFile.
		selFiles.add(selDnaFile);
		for (Component comp : this.getComponents()) {
			if (comp instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)comp;
				DnaFile curDnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);
				if (button.isSelected() && !curDnaFile.equals(selDnaFile)) {
					selFiles.add(curDnaFile);
				}
			}
		}
		PdnaClientUtils.showTagsDialog(mainView, selFiles);
		// Refreshes the details table for the main frame after the dialog has edited the tags.
		mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), false);
	}

	/**
	 * Getter
	 * @return list of dna file
	 */
	public List<DnaFile> getDnaFiles() {
		return dnaFiles;
	}

	/**
	 * Assign a color for tag and update frames
	 * @param tagName
	 * @param tagColors Map of (tag,color) values
	 */
	public void setTagColors(String tagName, Map<String, Color> tagColors) {
		this.tagName = tagName;
		this.tagColors = tagColors;
		// Relabels every button so the dots use the new colours.
		updateThumbnails();
	}

	/**
	 * Reset video pane
	 */
	public void reset() {
		// Clears only the bars; the buttons stay.
		matchingFrames = null;
		revalidate();
		repaint();
	}

	/**
	 * Load video frames
	 * @param task
	 */
	private void setFrames(TaskMessage task) {
		FramesWorker framesWorker = new FramesWorker(task);
		// Called directly rather than through execute(), so setFrames returns only after every
		// thumbnail is loaded and every action is published.
		framesWorker.doInBackground();
	}

	/**
	 * Set frames for video
	 * @param task
	 * @param dnaFiles
	 */
	public void setFrames(List<DnaFile> dnaFiles, TaskMessage task) {
		// Old buttons and fillers are removed even for a null list; dnaFiles then keeps its
		// previous value.
		removeAll();
		if (dnaFiles != null) {
			this.dnaFiles = dnaFiles;
			setFrames(task);
		}
	}

	/**
	 * Draw matches in panel
	 * @param matches
	 */
	@SuppressWarnings("rawtypes")
	public void matchScenes(MultiValueMap matches) {
		// The next repaint draws bars for the new map.
		this.matchingFrames = matches;
		revalidate();
		repaint();
	}

	/**
	 * Select frame and sync file details
	 * @param button
	 */
	private void selectFrame(JToggleButton button) {
		DnaFile prevDnaFile = selDnaFile;
		selDnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);
		// The details table follows the clicked frame before the buttons are reselected.
		mainView.getDetailsHandler().resetDetailsTableModel(Collections.singletonList(selDnaFile), false);
		// -1 before the previous or current frame's button is reached, 0 from the first of them up
		// to the second, and 1 after. Checking 0 before -1 keeps the first endpoint from closing
		// the range at once.
		int shftBtn = -1;
		for (Component comp : this.getComponents()) {
			if (comp instanceof JToggleButton) {
				JToggleButton curButton = (JToggleButton)comp;
				DnaFile curDnaFile = (DnaFile)curButton.getAction().getValue(ThumbnailPanel.DNA_FILE);
				boolean prevBtn = curDnaFile.equals(prevDnaFile);
				boolean curBtn = curDnaFile.equals(selDnaFile);
				// Trace: previous frame at button 2, shift-click at 5. Button 2 opens the range,
				// buttons 2 to 4 are selected by the range, and button 5 closes it but is selected
				// as current. If both are the same frame, the range stays open to the end.
				if (shftBtn == 0 && (prevBtn || curBtn)) {shftBtn = 1;}
				if (shftBtn == -1 && (prevBtn || curBtn)) {shftBtn = 0;}
				// With ctrl or shift, existing selections are kept; a plain click leaves only the
				// current button selected.
				boolean sel = (ctrl || shft) && curButton.isSelected();
				curButton.setSelected(curBtn || sel || (shft && shftBtn == 0));
			}
		}
	}

	/**
	 * Manage selections with ctrl, shift or left click
	 * Also play frame video if click on the play area of the frame
	 */
	@Override
	public void thumbClick(MouseEvent e) {
		// Stored before selectFrame reads them.
		ctrl = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
		shft = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0);

		JToggleButton button = (JToggleButton)e.getComponent();
		int thumbSize = PdnaClientProperties.getThumbSize();
		int btnWidth = button.getWidth();
		int btnHeight = button.getHeight();

		// The play hot spot starts at the left edge of the centred label table and is 15 px wide.
		// Vertically it is a band LBL_HEIGHT tall ending at vArrow. All bounds are exclusive.
		int lArrow = (btnWidth / 2) - PdnaClientUtils.LBL_WIDTH / 2;
		int vArrow = (btnHeight + PdnaClientUtils.LBL_OFFSET + thumbSize) / 2;
		if (e.getY() > vArrow - PdnaClientUtils.LBL_HEIGHT && e.getY() < vArrow) {
			if (e.getX() > lArrow && e.getX() < lArrow + 15) {
				Application app = mainView.getApplication();
				DnaFile curDnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);
				// Playback runs as an application Task off the event thread.
				app.getContext().getTaskService().execute(new Task<Void, Void>(app) {

					@Override
					protected Void doInBackground() {
						String videoPath = VideoFramesExtract.getFrameParent(curDnaFile.getPath());
						// The frame time is divided by 10.0, so 125 gives 12.5.
						new PlayVideoController().playVideo(mainView, videoPath, curDnaFile.getTime() / 10.0, isSource, true);
						return null;
					}
				});
				// A play click still selects the frame.
				selectFrame(button);
				return;
			}
		}
		selectFrame(button);
	}

	/**
	 * Getter
	 * @return JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		return popup;
	}

	/**
	 * Adjust padding to insert frames in match position
	 */
	public void adjustSize() {
		// Uses the same formula as the bar offset, so buttons and bars stay aligned after a
		// resize. It does nothing until both fillers exist.
		Dimension dim = new Dimension((mainView.getSearchPanel().getWidth() / 2) - (buttonSize / 2) - 2, 0);
		if (filler1 != null && filler2 != null) {
			filler1.changeShape(dim, dim, dim);
			filler2.changeShape(dim, dim, dim);
		}
	}

	/**
	 * Action for buttons
	 */
	@SuppressWarnings("serial")
	private class FramesAction extends AbstractAction {

		// Constructor
		public FramesAction(Icon thumb, DnaFile dnaFile) {
			// NAME and LARGE_ICON_KEY become the button's text and icon. DNA_FILE lets every
			// handler recover the frame from its button.
			init(dnaFile, thumb);
		}

		// Initialization
		private void init(DnaFile dnaFile, Icon thumb) {

			// Set name as frame position, frame time and tag dot
			String label = getLabel(dnaFile);

			// Store frame itself
			putValue(ThumbnailPanel.DNA_FILE, dnaFile);
			// Later putValue(NAME) calls from updateThumbnail change the button text through this
			// action.
			putValue(Action.NAME, label);
			putValue(Action.LARGE_ICON_KEY, thumb);
		}

		// Required but not used
		@Override
		public void actionPerformed(ActionEvent e) {}
	}

	/**
	 * Take a list of DnaFiles and launch the panel building
	 */
	final private class FramesWorker extends SwingWorker<Void, FramesAction> {

		// Instance data
		private int thumbSize = PdnaClientProperties.getThumbSize();
		/**
		 * Null when no progress reporting is wanted.
		 */
		private TaskMessage task;
		
		// Constructor
		private FramesWorker(TaskMessage task) {
			this.task = task;
		}

		// Doing the background job
		@Override
		protected Void doInBackground() {
			// Tags are loaded first because getLabel reads getTags for the dot.
			PdnaDb.getInstance().setTagsDnaList(dnaFiles);
			// Added before any button, so it is component 0.
			Dimension dim = new Dimension((mainView.getSearchPanel().getWidth() / 2) - (buttonSize / 2) - 2, 0);
			filler1 = new Box.Filler(dim, dim, dim);
			add(filler1);
			Image blankImage = new BufferedImage(thumbSize, thumbSize, BufferedImage.TYPE_INT_ARGB);
			// The list is indexed in the same order as dnaFiles, so one index walks both.
			List<Image> thumbImages = ImageLoader.loadFramesParallel(dnaFiles, PdnaClientProperties.getNumCores(), thumbSize, true, task);
			// task is null when toggled from ThumbnailPanel.toggleVideoMode.
			if (task != null) {
				task.setTaskMessage("Loading frames...");
			}
			int index = 0;
			for (DnaFile dnaFile : dnaFiles) {
				Image thumbImage = thumbImages.get(index++);
				ImageIcon thumbnailIcon;
				if (thumbImage != null) {
					thumbnailIcon = new ImageIcon(thumbImage);
				} else {
					thumbnailIcon = new ImageIcon(blankImage);
				}
				FramesAction thumbAction = new FramesAction(thumbnailIcon, dnaFile);
				// Hands the action to process(), possibly in batches.
				publish(thumbAction);
			}

			return null;
		}

		// Add a thumbnail as it is loaded
		@Override
		protected void process(List<FramesAction> actions) {

			// Preserve buttons size, with label within
			for (FramesAction thumbAction : actions) {
				JToggleButton thumbButton = new JToggleButton(thumbAction);
				DnaFile dnaFile = (DnaFile)thumbAction.getValue(ThumbnailPanel.DNA_FILE);
				thumbButton.setFont(PdnaClientUtils.LABEL_FONT_BOLD);
				// Fixing minimum, maximum and preferred size stops BoxLayout from stretching or
				// shrinking the buttons.
				Dimension dim = new Dimension(buttonSize, buttonSize);
				thumbButton.setMinimumSize(dim);
				thumbButton.setMaximumSize(dim);
				thumbButton.setPreferredSize(dim);
				thumbButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				thumbButton.setHorizontalTextPosition(SwingConstants.CENTER);
				thumbButton.setMargin(new Insets(PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN,
						PdnaClientUtils.THUMB_MARGIN, PdnaClientUtils.THUMB_MARGIN));
				thumbButton.setToolTipText(dnaFile.getPath());
				// The shared listener is what feeds clicks to thumbClick and the popup.
				thumbButton.addMouseListener(popupListener);
				add(thumbButton);
			}
			revalidate();
			
			// Padding to locate frames in correct position
			if (getComponentCount() == dnaFiles.size() + 1) {
				// True once the panel holds the leading filler plus one button per frame, so 10
				// frames give 11 components. With no frames, process is never called and no
				// trailing filler is added.
				Dimension dim = new Dimension((mainView.getSearchPanel().getWidth() / 2) - (buttonSize / 2) - 2, 0);
				filler2 = new Box.Filler(dim, dim, dim);
				add(filler2);
			}
		}
	}

	/**
	 * Retrieve a dot colored by tag, or an uncolored dot if no tag
	 * @param dnaFile
	 * @return String
	 */
	private String getOpenLabel(DnaFile dnaFile) {
		if (dnaFile.getTags() != null) {
			// A non-null tag map, even an empty one, gets a coloured bullet; otherwise the bullet
			// uses the default colour.
			return "<font color=\"" + DetailsHandler.getTagColor(dnaFile, tagName, tagColors) + "\">" + "&#x2022;" + "</font>" + "&nbsp;";
		} else {
			return "&#x2022;" + "&nbsp;";
		}
	}

	/**
	 * Update time bar ticks
	 * @param timePanel
	 */
	public void tagTimePanel(JPanel timePanel) {
		// Expects component 0 to be a TimeBar, and does nothing on an empty time panel.
		if (timePanel.getComponentCount() > 0) {
			TimeBar timeBar = (TimeBar)timePanel.getComponent(0);
			SortedMap<Integer, String> taggedFrames = new TreeMap<Integer, String>();
			int n = 0;
			// n is the frame's index in dnaFiles, which becomes the tick position.
			for (DnaFile dnaFile : dnaFiles) {
				if (dnaFile.getTags() != null) {
					String tagColor = DetailsHandler.getTagColor(dnaFile, tagName, tagColors);
					// A "black" result gets no tick. Frames 0 and 3 tagged red give {0: red, 3:
					// red}.
					if (!tagColor.equals("black")) {
						taggedFrames.put(n, tagColor);
					}
				}
				n++;
			}
			timeBar.setTaggedFrames(taggedFrames);
		}
	}

	/**
	 * Return a frame label string with position, time and tag dot
	 * @param dnaFile
	 * @return String
	 */
	private String getLabel(DnaFile dnaFile) {

		// Frame position
		String fileName = dnaFile.getName();
		String name = PdnaClientUtils.getFramePosLabel(fileName);

		// Frame time
		String numStr = "<font color=\"gray\">" + dnaFile.getDuration() / 10.0 + "</font>";

		// Open dot
		String oStr = getOpenLabel(dnaFile);

		// Right padding
		String xStr = "&nbsp;&nbsp;";

		// A table of width LBL_WIDTH: the position spans the first row, and the second row holds
		// the dot, the time and the padding.
		return "<html><table width='" + PdnaClientUtils.LBL_WIDTH + "'><tr><td style='text-align:center' colspan='3'>" + name + "</td></tr><tr><td style='text-align:left;font-size:13'>" + oStr + "</td><td style='text-align:center'>" + numStr + "</td><td style='text-align:right;font-size:13'>" + xStr + "</td></tr></table></html>";
	}

	/**
	 * Update one thumbnail
	 * @param dnaFile
	 */
	public void updateThumbnail(DnaFile dnaFile) {
		for (Component comp : this.getComponents()) {
			if (comp instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)comp;
				// Stops at the first match, and does nothing if this panel has no button for the
				// frame.
				if (dnaFile.equals(button.getAction().getValue(ThumbnailPanel.DNA_FILE))) {
					button.getAction().putValue(Action.NAME, getLabel(dnaFile));
					return;
				}
			}
		}
	}

	/**
	 * Update Name property for all buttons
	 */
	public void updateThumbnails() {
		for (Component comp : this.getComponents()) {
			if (comp instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)comp;
				DnaFile dnaFile = (DnaFile)button.getAction().getValue(ThumbnailPanel.DNA_FILE);
				button.getAction().putValue(Action.NAME, getLabel(dnaFile));
			}
		}
	}

	/**
	 * Get main panel
	 */
	@Override
	public JPanel getMainPanel() {
		// Lets the click handler place dialogs over the main window.
		return mainView.getMainPanel();
	}

	/**
	 * Get Image in position
	 * @param pos
	 * @return Image
	 */
	public Image getThumbnailImage(int pos) {
		// The + 1 skips the leading filler. Every icon is an ImageIcon because FramesWorker builds
		// them that way.
		JToggleButton button = (JToggleButton)getComponent(pos + 1);
		return ((ImageIcon)button.getIcon()).getImage();
	}
}
