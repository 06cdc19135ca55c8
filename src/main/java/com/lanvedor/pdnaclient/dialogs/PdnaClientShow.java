/*
 * Shows one item in a dialog whose content pane holds a single scroll pane: an image drawn fitted
 * or at full size, a file's EXIF tags as text, or a property table of DNA file details or
 * image-set tags. The constructor stores the source by mode, and initComponents builds the scroll
 * pane and layout. init must run after that, because it fills a ShowPanel and makes it the scroll
 * pane's view. ShowPanel reads show again at paint time, and fit, origWidth and origHeight are
 * shared by painting, sizing and the click handler.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.jidesoft.grid.PropertyTable;
import com.lanvedor.pdnaclient.DetailsHandler;
import com.lanvedor.pdnaclient.ImageSetHandler;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.utils.ExifToolWrapper;
import com.lanvedor.pdnaclient.utils.ImageLoader;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class PdnaClientShow extends JDialog {

	private JPanel imagePanel;
	private transient PdnaClientView mainView;
	/**
	 * Set only in the three image modes and stays null otherwise; ShowPanel never draws it in
	 * other modes because paint switches on the same show value.
	 */
	private transient Image image = null;
	private String title = null;
	private String name = null;
	private List<DnaFile> dnaFiles = null;
	/**
	 * True draws the image scaled to the panel; false draws it at full size from the top-left
	 * corner. Only SHOW_IMAGE and SHOW_FRAME can flip it, with a mouse click.
	 */
	private boolean fit = true;
	private int show = -1;
	/**
	 * Caps the starting image height in SHOW_IMAGE and SHOW_FRAME; shorter images keep their own
	 * height.
	 */
	private static final int PREF_HEIGHT = 500;
	/**
	 * Assigned only in SHOW_SET_TAGS mode, so getImageSetHandler returns null in every other mode.
	 */
	private transient ImageSetHandler imageSetHandler;
	private int origWidth = 0;
	private int origHeight = 0;
	private JScrollPane imageScrollPane;

	// show selects the content: an image (SHOW_IMAGE, SHOW_THUMB, SHOW_FRAME), a file name
	// (SHOW_EXIF, SHOW_SET_TAGS) or a list of DNA files (SHOW_TAGS)
	@SuppressWarnings("unchecked")
	public PdnaClientShow(Frame parent, PdnaClientView mainView, boolean modal, int show, Object source, String title) {
		super(parent, modal);
		this.show = show;
		this.mainView = mainView;
		switch(show) {
			case PdnaClientUtils.SHOW_IMAGE:
			case PdnaClientUtils.SHOW_THUMB:
			case PdnaClientUtils.SHOW_FRAME:
				image = (Image)source;
				// These are read with no observer, so an image that is not yet loaded reports -1.
				// For SHOW_IMAGE and SHOW_FRAME, init divides by origHeight, so a zero height
				// throws there.
				origHeight = image.getHeight(null);
				origWidth = image.getWidth(null);
				break;
			case PdnaClientUtils.SHOW_EXIF:
			case PdnaClientUtils.SHOW_SET_TAGS:
				name = (String)source;
				break;
			case PdnaClientUtils.SHOW_TAGS:
				dnaFiles = (List<DnaFile>)source;
				break;
			default:
				break;
		}
		this.title = title;
		initComponents();
		// initComponents makes the form modal; the caller's choice stands.
		setModal(modal);
		init();
	}

	private final class ShowPanel extends JPanel {
		private ShowPanel() {
			super(new BorderLayout());
			setBackground(Color.white);
		}
		@Override
		public void paint(Graphics g) {
			switch(show) {
				case PdnaClientUtils.SHOW_EXIF:
				case PdnaClientUtils.SHOW_TAGS:
				case PdnaClientUtils.SHOW_SET_TAGS:
					super.paint(g);
					break;
				case PdnaClientUtils.SHOW_IMAGE:
				case PdnaClientUtils.SHOW_THUMB:
				case PdnaClientUtils.SHOW_FRAME:
					if(fit) {
						// Scaling is redone to the current panel size on each paint, so after a
						// window resize the next repaint fits the new size.
						Image fitImage = ImageLoader.getScaledImage(image, getWidth(), getHeight());
						g.drawImage(fitImage, 0, 0, null);
					} else {
						g.drawImage(image, 0, 0, null);
					}
					break;
				default:
					break;
			}
		}
	}

	private void init() {
		imagePanel = new ShowPanel();
		switch(show) {
			case PdnaClientUtils.SHOW_IMAGE:
			case PdnaClientUtils.SHOW_FRAME:
				// Example: a 2000x1000 image gives height 500 and width 2000*500/1000 = 1000, and
				// the dialog is sized 1080x620; a 400x300 image keeps its size and gets 480x420.
				// This setSize replaces the size chosen by pack in initComponents.
				int height = origHeight > PREF_HEIGHT ? PREF_HEIGHT : origHeight;
				int width = origWidth * height / origHeight;
				setSize(new Dimension(width + 80, height + 120));
				resizeImagePanel();
				imagePanel.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						fit = !fit;
						resizeImagePanel();
						// revalidate lays the scroll pane out again for the new preferred size,
						// which shows or hides its scroll bars.
						imagePanel.revalidate();
					}
				});
				imagePanel.setToolTipText("Click on Image to toggle Zoom/Fit");
				break;
			case PdnaClientUtils.SHOW_EXIF:
				File imageFile = new File(name);
				if(imageFile.exists()) {
					// The wrapper returns a map keyed by file name, and only the entry for name is
					// taken; if the file does not exist the panel stays empty.
					Map<String, String> exifMap = ExifToolWrapper.getTagsFromFiles(Collections.singleton(name),
																													null).get(name);
					// Turns the map's toString form into one tag per line, e.g. {Make=A, Model=B}
					// becomes "Make = A" and "Model = B" on two lines.
					String exifList = exifMap.toString().replaceAll("\\{|\\}","").replaceAll("=",
																														" = ").replaceAll(", ","\n");
					imagePanel.add(new JTextArea(exifList));
				}
				break;
			case PdnaClientUtils.SHOW_TAGS:
				PropertyTable detailsTable = new PropertyTable();
				DetailsHandler detailsHandler = new DetailsHandler(mainView, detailsTable);
				detailsTable.setTreeLineColor(new Color(128,128,128));
				detailsHandler.resetDetailsTableModel(dnaFiles, false);
				imagePanel.add(detailsTable);
				break;
			case PdnaClientUtils.SHOW_SET_TAGS:
				// Uses the main view's handler and its table instead of building new ones; adding
				// that table here moves it out of any container that held it, since a Swing
				// component has only one parent.
				imageSetHandler = mainView.getImageSetHandler();
				PropertyTable imageSetTable = imageSetHandler.getDetailsTable();
				imageSetTable.setTreeLineColor(new Color(128,128,128));
				imageSetHandler.resetDetailsTableModel(name);
				imagePanel.add(imageSetTable);
				break;
			case PdnaClientUtils.SHOW_THUMB:
				// SHOW_THUMB has no click toggle, so fit stays true and the image is scaled to the
				// window with no scroll bars.
				imageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				imageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				// Sets the dialog's preferred size, not its size, from the full image size plus
				// the same 80 and 120 margins used for the other image modes.
				setPreferredSize(new Dimension(origWidth + 80, origHeight + 120));
				break;
			default:
				break;
		}
		imageScrollPane.setViewportView(imagePanel);
		setTitle(title);
	}

	public ImageSetHandler getImageSetHandler() {
		return(imageSetHandler);
	}

	/**
	 * In fit mode the panel asks for 0x0, and because ShowPanel is not Scrollable the viewport
	 * stretches it to the visible area, so no scroll bars appear. Otherwise it asks for the full
	 * image size, and the pane scrolls when that is larger than the view.
	 */
	private void resizeImagePanel() {
		Dimension dim;
		if(fit) {
			dim = new Dimension(0,0);
		} else {
			dim = new Dimension(origWidth,origHeight);
		}
		imagePanel.setPreferredSize(dim);
	}

	private void initComponents() {
		imageScrollPane = new JScrollPane();

		ResourceMap resourceMap = Application.getInstance(LanveDor.class).getContext().getResourceMap(PdnaClientShow.class);
		setTitle(resourceMap.getString("Form.title"));
		setModal(true);
		setName("Form");

		imageScrollPane.setBackground(resourceMap.getColor("imageScrollPane.background"));
		imageScrollPane.setName("imageScrollPane");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(imageScrollPane, GroupLayout.DEFAULT_SIZE, 980, Short.MAX_VALUE)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(imageScrollPane, GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
				.addContainerGap())
		);

		pack();
	}
}
