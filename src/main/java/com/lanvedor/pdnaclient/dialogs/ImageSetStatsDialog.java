/*
 * Shows a modal table with one row per stored image set or video and draws coloured bars over the
 * rows to mark where tagged frames and matching frames fall. init loads every set from PdnaDb into
 * setDnaMap, giving video frames a start time and a duration. A single click compares the clicked
 * set with every other set and fills setMatchesMap. A right click on the tag header fills
 * setTagsMap. StatsGlassPane reads those three maps on each paint, so every change to them is
 * followed by a repaint.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.lanvedor.pdnaclient.DetailsHandler;
import com.lanvedor.pdnaclient.ImageSetHandler;
import com.lanvedor.pdnaclient.PdnaClientProperties;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.TagsHandler;
import com.lanvedor.pdnaclient.ThumbnailPanel;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.ImageSetStatsBean;
import com.lanvedor.pdnaclient.beans.RefPdnaBean;
import com.lanvedor.pdnaclient.tasks.CompareTask;
import com.lanvedor.pdnaclient.tasks.DeleteTask;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;
import com.lanvedor.pdnaclient.utils.PdnaDb;
import com.lanvedor.pdnaclient.video.VideoFramesExtract;
import com.xuggle.xuggler.Global;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections.map.MultiValueMap;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Shows statistics about the image set/video DB
 */
public class ImageSetStatsDialog extends JDialog {
	/**
	 * Fill colour for bars that mark tagged frames, drawn along the top edge of a row.
	 */
	private static final Color TAG_COLOR = new Color(255, 200, 200);
	/**
	 * Fill colour for bars that mark frames matching the clicked set, drawn along the bottom edge
	 * of a row.
	 */
	private static final Color MATCH_COLOR = new Color(173, 216, 230);
	private javax.swing.JTable imageStatsTable;
	private javax.swing.JScrollPane tableScrollPane;

	/**
	 * Model column indexes. The model's own header strings are replaced from the resource map in
	 * initComponents, and the tag and property headers are rewritten at runtime, so these
	 * constants are what the code relies on.
	 */
	private static final int COL_SET_NAME = 0;
	private static final int COL_NUM_IMAGES = 1;
	private static final int COL_DURATION = 2;
	private static final int COL_NUM_MATCHES = 3;
	private static final int COL_TAG = 4;
	private static final int COL_PROP = 5;
	private static final int COL_UPDATE_DTM = 6;

	private void initComponents() {
		tableScrollPane = new javax.swing.JScrollPane();
		imageStatsTable = new javax.swing.JTable();
		JLabel infoLbl = new javax.swing.JLabel();

		setName("Form"); // NOI18N
		setResizable(false);

		tableScrollPane.setName("tableScrollPane"); // NOI18N

		// Starts with one empty row. init later resizes the model to one row per set name.
		imageStatsTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]{{null, null, null, null, null, null, null}},
				new String[]{"<html><b>Image Set / Video</b><br>&nbsp;</html>",
				"<html><b>Num Images /<br>Key Frames</b></html>", "<html><b>Date Modified</b><br>&nbsp;</html>",
				"<html><b>Duration</b><br>&nbsp;</html>", "<html><b>Num Matches</b><br>&nbsp;</html>", "Prop",
				"<html><b>Date Modified</b><br>&nbsp;</html>"}) {
					// Column classes decide the renderer: column 2 is Long because setDnaMap
					// stores the video duration in whole seconds as a long.
					@SuppressWarnings("rawtypes")
					Class[] types = new Class[]{String.class, Integer.class, Long.class, Integer.class, Integer.class, String.class,
						String.class};
					boolean[] canEdit = new boolean[]{false, false, false, false, false, false, false};

					@Override
					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		imageStatsTable.setFocusTraversalKeysEnabled(false);
		imageStatsTable.setFocusable(false);

		// Grid colour, header titles and label text come from the resource map for this class, so
		// the strings in the model constructor are not the ones shown.
		ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(LanveDor.class).getContext()
				.getResourceMap(ImageSetStatsDialog.class);
		imageStatsTable.setGridColor(resourceMap.getColor("imageStatsTable.gridColor")); // NOI18N
		imageStatsTable.setName("imageStatsTable"); // NOI18N
		imageStatsTable.setRowHeight(20);
		imageStatsTable.getTableHeader().setReorderingAllowed(false);
		tableScrollPane.setViewportView(imageStatsTable);
		if (imageStatsTable.getColumnModel().getColumnCount() > 0) {
			imageStatsTable.getColumnModel().getColumn(0)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title0")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(1).setPreferredWidth(100);
			imageStatsTable.getColumnModel().getColumn(1).setMaxWidth(100);
			imageStatsTable.getColumnModel().getColumn(1)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title1")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(2)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title2")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(3)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title3")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(4)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title4")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(5)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title5")); // NOI18N
			imageStatsTable.getColumnModel().getColumn(6).setPreferredWidth(110);
			imageStatsTable.getColumnModel().getColumn(6).setMaxWidth(110);
			imageStatsTable.getColumnModel().getColumn(6)
					.setHeaderValue(resourceMap.getString("imageStatsTable.columnModel.title6")); // NOI18N
		}

		infoLbl.setFont(resourceMap.getFont("infoLbl.font")); // NOI18N
		infoLbl.setForeground(resourceMap.getColor("infoLbl.foreground")); // NOI18N
		infoLbl.setText(resourceMap.getString("infoLbl.text")); // NOI18N
		infoLbl.setName("infoLbl"); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE)
				.addComponent(infoLbl))
				.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
				.addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addComponent(infoLbl, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));

		pack();
	}

	/**
	 * Every fragment that setTagColumn and setPropColumn write into a header. trimFormat strips
	 * exactly these strings, so any new markup added to a header must be added here too, or it
	 * will end up in the recovered tag name or value.
	 */
	private static final String[] HTML_TAGS = new String[]{"<html>", "</html>", "<b>", "</b>", "<font color=\"#FFE6E6\">",
		"</font>", "&#x2022;", "&nbsp;"};

	private transient PdnaClientView mainView;

	private transient DetailsHandler detailsHandler;
	private transient ImageSetHandler imageSetHandler;
	private StatsGlassPane statsGlassPane;
	private String imageSetName = null;
	/**
	 * Row data for each set, in the same order as the set's RefPdnaBean list. The integer keys in
	 * setTagsMap and the values in setMatchesMap are indexes into these lists.
	 */
	private transient Map<String, List<DnaFile>> setDnaMap = new HashMap<String, List<DnaFile>>(); //Value: setName --> List<DnaFile>
	/**
	 * Filled only after a tag is chosen from the tag column header. Deleting a row removes its
	 * entry.
	 */
	private transient Map<String, Map<Integer, Integer>> setTagsMap = new HashMap<String, Map<Integer, Integer>>(); //Value: setName --> tagsMap(Key: tagIndex, Value: tagCount)
	/**
	 * Holds matches for the most recently clicked source set only, because setMatchesColumn clears
	 * it first.
	 */
	private transient Map<String, MultiValueMap> setMatchesMap = new HashMap<String, MultiValueMap>(); //Values: setName -> imageSetMatches

	/**
	 * Constructor.
	 *
	 * @param parent the parent frame
	 * @param mainView pDNA Client View
	 * @param detailsHandler details handler
	 * @param imageSetHandler image set handler
	 */
	public ImageSetStatsDialog(final java.awt.Frame parent, final PdnaClientView mainView,
			final DetailsHandler detailsHandler,
			final ImageSetHandler imageSetHandler) {
		// Modal, so the caller's setVisible blocks until dispose, and then getImageSetName returns
		// the set that was double-clicked, or null.
		super(parent, true);
		this.detailsHandler = detailsHandler;
		this.imageSetHandler = imageSetHandler;
		this.mainView = mainView;
		initComponents();
		// init needs the table built by initComponents and the handlers assigned above, since it
		// reads the first image-set tag name from imageSetHandler.
		init();
	}

	public String getImageSetName() {
		return imageSetName;
	}

	//===TAGS and PROPERTIES COLUMNS===
	/**
	 * Tags columns.
	 *
	 * @param tableModel the table model
	 * @param col column for tags
	 * @param setNames image/video set names
	 * @param tagName tag name
	 * @param tagValue tag value
	 */
	private void setTagColumn(final DefaultTableModel tableModel, final int col, final List<String> setNames, final String tagName, final String tagValue) {
		// The header stores the tag name and value as HTML separated by <br>. trimFormat later
		// splits it back into the two parts, so the two sides must stay in step.
		imageStatsTable.getColumnModel().getColumn(col).setHeaderValue("<html><b>&#x2022;&nbsp;" + tagName
				+ "</b><br><b><font color=\"#FFE6E6\">&#x2022;</font></b>&nbsp;" + tagValue + "</html>");
		int row = 0;
		// ALL is turned into a null value before getPdnaTags is called.
		String tagVal = tagValue.equals(TagsSelectDialog.ALL) ? null : tagValue;
		// Rows are written in the order getImageSetNames returns, so row i is assumed to hold
		// setNames.get(i).
		for (String setName : setNames) {
			Map<Integer, Integer> tagsMap = PdnaDb.getInstance().getPdnaTags(setDnaMap.get(setName), tagName, tagVal);
			setTagsMap.put(setName, tagsMap);
			int numTags = 0;
			// The cell shows the sum of counts over all frame indexes. For example, counts {0:2,
			// 5:1} give 3.
			for (int n : tagsMap.values()) {
				numTags += n;
			}
			tableModel.setValueAt(numTags, row, col);
			row++;
		}
		// The glass pane draws tag bars from setTagsMap, so it must repaint to show the new
		// entries.
		statsGlassPane.repaint();
	}

	private void setPropColumn(final TableModel tableModel, final int col, final List<String> setNames, final String propName) {
		// The header ends in <br>&nbsp;, so trimFormat returns just the property name, and the
		// header click handler then passes a null value.
		imageStatsTable.getColumnModel().getColumn(COL_PROP).setHeaderValue("<html><b>&#x2022;&nbsp;"
				+ propName + "</b><br>&nbsp;</html>");
		int row = 0;
		for (String setName : setNames) {
			// One lookup per set for the named image-set tag. A set without that tag gets a null
			// cell.
			String propValue = PdnaDb.getInstance().getImageSetTagsMap(setName).get(propName);
			tableModel.setValueAt(propValue, row, col);
			row++;
		}
	}

	/**
	 * Init the dialog data.
	 */
	private void init() {
		setTitle("Image Set / Video Stats");
		//Fill in the table from DB
		List<String> setNames = PdnaDb.getInstance().getImageSetNames();
		final DefaultTableModel tableModel = (DefaultTableModel) imageStatsTable.getModel();
		tableModel.setNumRows(setNames.size());
		// The property column starts out showing the first tag name known to imageSetHandler.
		setPropColumn(tableModel, COL_PROP, setNames, imageSetHandler.getTagNames().get(0));
		// setDnaMap must be filled before the glass pane is installed, because its paint loop
		// walks setDnaMap.
		setDnaMap(tableModel, setNames);
		imageStatsTable.setSelectionBackground(Color.GRAY);
		setTableListeners(tableModel);
		// The glass pane covers the whole dialog, not the viewport, so it is told the vertical
		// scroll offset to line its bars up with rows that have scrolled.
		statsGlassPane = new StatsGlassPane();
		setGlassPane(statsGlassPane);
		statsGlassPane.setVisible(true);
		tableScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(final AdjustmentEvent e) {
				statsGlassPane.setScrollPos(tableScrollPane.getVerticalScrollBar().getValue());
			}
		});
	}

	private void setDnaMap(final TableModel tableModel, final List<String> setNames) {
		int row = 0;
		for (String setName : setNames) {
			// Each set fills one row: name, image count, update time, and for videos the duration.
			List<RefPdnaBean> pdnaBeans = PdnaDb.getInstance().getImageSet(setName);
			int numPdnas = pdnaBeans.size();
			tableModel.setValueAt(setName, row, COL_SET_NAME);
			tableModel.setValueAt(numPdnas, row, COL_NUM_IMAGES);
			ImageSetStatsBean statsBean = PdnaDb.getInstance().getImageSetStats(setName);
			tableModel.setValueAt(statsBean.getUpdateDtmStr(), row, COL_UPDATE_DTM);

			List<DnaFile> dnaFiles = new ArrayList<DnaFile>();
			String videoParent = statsBean.getVideoParent();
			// A set counts as a video only if it has a video parent path that exists on disk.
			// Otherwise its DnaFiles get no time or duration, and the glass pane lays them out
			// evenly.
			if (videoParent != null && new File(videoParent).exists()) {
				//Video Set
				long duration = VideoFramesExtract.getVideoDetails(videoParent).getDuration() / Global.DEFAULT_PTS_PER_SECOND;
				tableModel.setValueAt(duration, row, COL_DURATION);
				// Ten times the duration in seconds. It is the end point used for the last frame
				// below.
				int videoDuration = 10 * (int) duration;

				int n = 1;
				for (RefPdnaBean pdna : pdnaBeans) {
					DnaFile dna = new DnaFile(pdna);
					int frameTime = VideoFramesExtract.getFrameTime(pdna.getPath());
					// A frame whose time cannot be read (-1) is added with its time and duration
					// left unset.
					if (frameTime != -1) {
						// Each frame lasts until the next frame's time, and the last frame lasts
						// until videoDuration. For example, a 30 s video with frame times 0, 50
						// and 120 gives durations 50, 70 and 300 - 120 = 180.
						if (n < numPdnas) {
							int nextFrameTime = VideoFramesExtract.getFrameTime(pdnaBeans.get(n).getPath());
							dna.setDuration(nextFrameTime - frameTime);
						} else {
							dna.setDuration(videoDuration - frameTime);
						}
						dna.setTime(frameTime);
					}
					dnaFiles.add(dna);
					n++;
				}
			} else {
				for (RefPdnaBean pdna : pdnaBeans) {
					dnaFiles.add(new DnaFile(pdna));
				}
			}
			setDnaMap.put(setName, dnaFiles);
			row++;
		}
	}

	/**
	 * Removes every HTML_TAGS fragment and splits on <br>. A tag header yields [name, value]. A
	 * property header reduces to "name<br>", and split drops the trailing empty string, leaving
	 * just [name].
	 */
	private static String[] trimFormat(final String header) {
		String trimmedHeader = header;
		for (String htmlTag : HTML_TAGS) {
			trimmedHeader = trimmedHeader.replace(htmlTag, "");
		}
		return trimmedHeader.split("<br>");
	}

	private void setTableListeners(final DefaultTableModel tableModel) {
		imageStatsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// Uses the selected row, not the clicked point. The first click of a double click
				// also arrives with a count of 1 and runs setMatchesColumn before the dialog
				// closes.
				int row = imageStatsTable.getSelectedRow();
				if (row != -1) {
					String setName = (String) tableModel.getValueAt(row, COL_SET_NAME);
					if (SwingUtilities.isRightMouseButton(e)) {
						// After the set's tags dialog, the property cell is read again from
						// PdnaDb, using the property name recovered from the current header.
						PdnaClientUtils.showImageSetTagsDialog(mainView, setName);
						DefaultTableModel tableModel = (DefaultTableModel) imageStatsTable.getModel();
						String[] colHeader = trimFormat((String) imageStatsTable.getColumnModel()
								.getColumn(COL_PROP).getHeaderValue());
						String value = PdnaDb.getInstance().getImageSetTagsMap(setName).get(colHeader[0]);
						tableModel.setValueAt(value, row, COL_PROP);
					} else if (e.getClickCount() == 2) {
						// Recorded for getImageSetName before dispose releases the modal caller.
						imageSetName = setName;
						dispose();
					} else {
						setMatchesColumn(row);
					}
				}
			}
		});

		imageStatsTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(final KeyEvent e) {
				int keyChar = e.getKeyChar();
				// keyTyped reports characters, and backspace and delete have the same codes as
				// these key constants.
				if (keyChar == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_DELETE) { //Delete sel row from DB
					int row = imageStatsTable.getSelectedRow();
					// Cleared first so the selection does not refer to a row that is about to be
					// removed.
					imageStatsTable.clearSelection();
					if (row != -1) {
						String setName = (String) tableModel.getValueAt(row, COL_SET_NAME);
						boolean isVideo = setName.startsWith(VideoFramesExtract.VIDEO_PREFIX);
						Application app = mainView.getApplication();
						DeleteTask delTask = new DeleteTask(app, mainView, setName, isVideo, true);
						app.getContext().getTaskService().execute(delTask);
						// The cached maps and the row are dropped only if the task does not report
						// being cancelled at this point.
						if (!delTask.isCancelled()) {
							setDnaMap.remove(setName);
							setMatchesMap.remove(setName);
							setTagsMap.remove(setName);
							DefaultTableModel tableModel = (DefaultTableModel) imageStatsTable.getModel();
							tableModel.removeRow(row);
						}
					}
				}
			}
		});

		imageStatsTable.getTableHeader().addMouseListener(new StatsMouseListener());
	}

	/**
	 * Matches column logic.
	 *
	 * @param selRow selected row
	 */
	private void setMatchesColumn(final int selRow) {
		setMatchesMap.clear();
		TableModel tableModel = imageStatsTable.getModel();
		String sourceSetName = (String) tableModel.getValueAt(selRow, COL_SET_NAME);
		List<DnaFile> sourceDnaFiles = setDnaMap.get(sourceSetName);
		List<String> setNames = PdnaDb.getInstance().getImageSetNames();
		// Output parameter for CompareTask.compare. Element 0 is written as the match count for
		// each compared set.
		int[] numRefMatches = new int[2];
		int row = 0;
		for (String setName : setNames) {
			// The source set is not compared with itself, and its match cell is blanked.
			if (!setName.equals(sourceSetName)) {
				List<RefPdnaBean> refFiles = PdnaDb.getInstance().getImageSet(setName);
				List<DnaFile> compDnaFiles = CompareTask.compare(sourceDnaFiles, refFiles,
						PdnaClientProperties.getNumCores(), 16, numRefMatches, null);
				// Maps the compare result onto frame indexes in the target set's DnaFile list,
				// which the glass pane uses as positions.
				MultiValueMap matchingFrames = ThumbnailPanel.getMatchingFrames(compDnaFiles, setDnaMap.get(setName));
				setMatchesMap.put(setName, matchingFrames);
				tableModel.setValueAt(numRefMatches[0], row, COL_NUM_MATCHES);
			} else {
				tableModel.setValueAt("", row, COL_NUM_MATCHES);
			}
			row++;
		}
		// Repaints the whole dialog, and with it the glass pane that draws the new match bars.
		repaint();
	}

	/**
	 * Draw video stats.
	 */
	private class StatsGlassPane extends JComponent {
		private static final int GAP = 7;

		private int scrollPos = 0;

		@SuppressWarnings("unchecked")
		@Override
		public void paint(final Graphics g) {
			super.paint(g);
			TableModel tableModel = imageStatsTable.getModel();
			int headerHeight = imageStatsTable.getTableHeader().getHeight();
			int tableHeight = tableScrollPane.getViewport().getHeight();
			int barHeight = 4;

			// One pass per cached set. Row positions come from the table, and the set for each row
			// is found by name.
			for (int row = 0; row < setDnaMap.size(); row++) {
				Rectangle firstCellRect = imageStatsTable.getCellRect(row, COL_SET_NAME, false);
				Rectangle lastCellRect = imageStatsTable.getCellRect(row, COL_UPDATE_DTM, false);
				int setPos = GAP + firstCellRect.x; //first col of table
				// Bars span from the left edge of the first column, plus GAP, to the right edge of
				// the last column.
				int setWidth = lastCellRect.x + lastCellRect.width; //right edge of last col of table
				String setName = (String) tableModel.getValueAt(row, COL_SET_NAME);
				List<DnaFile> dnas = setDnaMap.get(setName);
				int numDnas = dnas.size();
				if (numDnas == 0) {
					continue; // A set without images has no bars
				}
				// A video's length is the last frame's time plus its duration. It is used to turn
				// frame times into x positions.
				int setDuration = dnas.get(numDnas - 1).getTime() + dnas.get(numDnas - 1).getDuration();

				// Moved down by the header height and up by the scroll offset, because the glass
				// pane is not inside the scrolled viewport. Rows outside the visible band are
				// skipped.
				int barPosY = GAP + headerHeight + firstCellRect.y - scrollPos;
				if (barPosY >= GAP + headerHeight && barPosY <= GAP + headerHeight + tableHeight) { //Draw only rows within the visible area
					if (setTagsMap != null && setTagsMap.containsKey(setName)) { //Draw tags
						barPosY = GAP + headerHeight + firstCellRect.y - scrollPos + 1;
						g.setColor(TAG_COLOR);
						for (Map.Entry<Integer, Integer> tagEntry : setTagsMap.get(setName).entrySet()) {
							if (tagEntry.getValue() > 0) {
								DnaFile dna = dnas.get(tagEntry.getKey());
								int barWidth;
								int barPosX;
								if (dna.getDuration() == 0) { //Image Set
									// Image sets split the width evenly. For example, setWidth 800
									// with 10 images puts index 3 at setPos + 240, 81 wide. The
									// extra pixel hides gaps from integer division.
									barWidth = 1 + setWidth / numDnas;
									barPosX = setPos + tagEntry.getKey() * setWidth / numDnas;
								} else {    //Video Set
									// For videos, width and position scale by time. For example,
									// time 120 and duration 180 in a 300-long set with setWidth
									// 800 give x = setPos + 320, width 481. Multiplying before
									// dividing keeps precision in integer arithmetic.
									barWidth = 1 + dna.getDuration() * setWidth / setDuration;
									barPosX = setPos + dna.getTime() * setWidth / setDuration;
								}
								g.fillRect(barPosX, barPosY, barWidth, barHeight);
							}
						}
					}
					if (setMatchesMap != null && setMatchesMap.containsKey(setName)) { //Draw image sets/videos matches
						g.setColor(MATCH_COLOR);
						// Match bars sit on the bottom four pixels of the row, so they do not
						// overlap the tag bars at the top.
						barPosY = GAP + headerHeight + firstCellRect.y + firstCellRect.height - scrollPos - 4;
						Collection<Integer> matchList = setMatchesMap.get(setName).values();
						// Each value is a matched frame index in this set's DnaFile list, placed
						// with the same layout rules as the tag bars.
						for (Integer pos : matchList) {
							DnaFile dna = dnas.get(pos);
							int barWidth;
							int barPosX;
							if (dna.getDuration() == 0) {
								barWidth = 1 + setWidth / numDnas;
								barPosX = setPos + pos * setWidth / numDnas;
							} else {
								barWidth = 1 + dna.getDuration() * setWidth / setDuration;
								barPosX = setPos + dna.getTime() * setWidth / setDuration;
							}
							g.fillRect(barPosX, barPosY, barWidth, barHeight);
						}
					}
				}
			}
		}

		/**
		 * Set table scroll pos.
		 *
		 * @param pos scroll pos
		 */
		public void setScrollPos(final int pos) {
			// Called with the vertical scrollbar's value on every adjustment, so the bars follow
			// the table while scrolling.
			scrollPos = pos;
			repaint();
		}
	}

	private final class StatsMouseListener extends MouseAdapter {
		@SuppressWarnings("unchecked")
		@Override
		public void mouseClicked(final MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				JTableHeader header = (JTableHeader) e.getSource();
				int col = header.columnAtPoint(e.getPoint());
				// The header text is turned back into the current name and, for the tag column,
				// the current value, so the select dialog opens with them preselected.
				String[] colHeader = trimFormat((String) header.getColumnModel().getColumn(col).getHeaderValue());
				String value = null;
				// Only the tag column and the property column can be changed from the header.
				// The property column uses image-set tags, and the tag column uses detail tags.
				if (col == COL_TAG || col == COL_PROP) {
					String name = colHeader[0];
					if (colHeader.length == 2) {
						value = colHeader[1];
					}
					JFrame mainFrame = LanveDor.getApplication().getMainFrame();
					// The property column picks from image-set tags and the tag column from detail
					// tags, which matches the comment above.
					@SuppressWarnings("rawtypes") TagsHandler tagsHandler = (col == COL_PROP ? imageSetHandler : detailsHandler);
					TagsSelectDialog selectDialog = new TagsSelectDialog(mainFrame, tagsHandler, name, value, true, col != COL_PROP);
					selectDialog.setLocationRelativeTo(mainFrame);
					selectDialog.setVisible(true);
					selectDialog.dispose();
					DefaultTableModel tableModel = (DefaultTableModel) imageStatsTable.getModel();
					List<String> setNames = PdnaDb.getInstance().getImageSetNames();
					// The choice is read after the dialog is closed. Nothing is recomputed unless
					// both a name and a value were returned.
					String tagName = selectDialog.getTagName();
					String tagValue = selectDialog.getTagValue();
					if (tagName != null && tagValue != null) {
						if (col == COL_PROP) { //Set Tags DB values
							// Only the property cells are refilled. Tag cells also refresh
							// setTagsMap and repaint the glass pane.
							setPropColumn(tableModel, col, setNames, tagName);
						} else {
							setTagColumn(tableModel, col, setNames, tagName, tagValue);
						}
					}
				}
			}
		}
	}
}
