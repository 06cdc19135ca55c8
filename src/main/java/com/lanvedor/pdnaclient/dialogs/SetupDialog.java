/*
 * Edits the settings kept in PdnaClientProperties. The constructor builds the controls and layout,
 * fills the combo boxes and tooltips, and then loads the stored values into the controls;
 * saveSetup writes every value back in one saveProperties call and hides the dialog. The order
 * matters because initData selects combo entries by index, and those indices exist only once
 * initCustComp has added the items. Both combo boxes map a zero-based index to a one-based stored
 * value. cancelSetup hides the dialog without writing anything.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.lanvedor.pdnaclient.PdnaClientProperties;
import com.lanvedor.pdnaclient.LanveDor;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SetupDialog extends JDialog {

	/**
	 * Added to the clustering combo in this order; index i is saved as mode i + 1, so index 0
	 * pairs with CLUSTERING_AVG, 1 with CLUSTERING_CLS and 2 with CLUSTERING_VAR.
	 */
	public static final String[] CLUSTERING_MODES = {"By Dist to Avg","By Dist to Closest","By Dist to Variance"};
	public static final String[] CLUSTERING_DIST = {
		"Green/Black: Distance to Avg Image (within/out Variance)",
		"Green/Black: Distance to Previous Image (within/out Variance)",
		"Green/Blue: number of Images in Variance Cluster (alternating Clusters)"
	};

	/**
	 * One-based codes as stored by PdnaClientProperties; each equals the combo index plus one, as
	 * computed in saveSetup and initData.
	 */
	public static final int CLUSTERING_AVG = 1;
	public static final int CLUSTERING_CLS = 2;
	public static final int CLUSTERING_VAR = 3;

	/**
	 * The three calls must stay in this order: initComponents creates every field, initCustComp
	 * fills the combos, and initData then selects entries in them.
	 */
	public SetupDialog(Frame parent) {
		super(parent);
		initComponents();
		initCustComp();
		initData();
	}

	/**
	 * Tooltips go on the labels, not on the inputs, so the help text shows when the pointer is
	 * over a label. pack runs after the combo items are added, so the sizes it computes include
	 * them.
	 */
	private void initCustComp() {
		thumbPageLbl.setToolTipText("<html>Specify maximum number of image thumbnails per page</html>");
		thumbSizeLbl.setToolTipText("<html>Specify the height (in pixels) of image thumbnails.<br/>Set height to 0 to disable image thumbnails and speed up images loading.<br/>Set height to -1 not to show image details.</html>");
		thumbWidthLbl.setToolTipText("<html>Check this checkbox to make width of image thumbnails fixed and same as height.<br/>Uncheck it to preserve aspect ratio of image thumbnails.</html>");
		clustLbl.setToolTipText("<html>Select dHash Sort Algorithm.</html>");
		filterLbl.setToolTipText("<html>Check this checkbox to filter images by headers (vs extensions).</html>");
		coresLbl.setToolTipText("<html>Select Number of Processor Cores used.</html>");
		padRefLbl.setToolTipText("<html>Pad Reference by specified number of random Images.</html>");
		collapseClustLbl.setToolTipText("<html>Check this checkbox to collapse clustered images together.</html>");
		sortClustLbl.setToolTipText("<html>Sort by number of Images in Cluster.</html>");
		for(String clustringMode : CLUSTERING_MODES) {
			clustringCmb.addItem(clustringMode);
		}
		// Adds one Integer item per processor the runtime reports, starting at 1; on 8 processors
		// the items are 1 to 8 at indices 0 to 7, so index i stands for i + 1 cores.
		for(int cores = 1; cores <= Runtime.getRuntime().availableProcessors(); cores++) {
			coresCmb.addItem(cores);
		}
		pack();
	}

	@Action
	public void cancelSetup() {
		setVisible(false);
	}

	@Action
	public void saveSetup() {
		PdnaClientProperties.saveProperties(Integer.parseInt(thumbPageTxt.getText()),
																				Integer.parseInt(thumbSizeTxt.getText()),
																				thumbsFixedWidthCbx.isSelected(),
																				clustringCmb.getSelectedIndex() + 1,
																				filterCbx.isSelected(),
																				coresCmb.getSelectedIndex() + 1,
																				Integer.parseInt(padRefTxt.getText()),
																				collapseClustCbx.isSelected(),
																				sortClustCbx.isSelected());
		setVisible(false);
	}

	/**
	 * Each combo index is the stored one-based value minus one. A stored value of 0 gives -1,
	 * which clears the selection, and saving then writes 0. A mode above 3, or a core count above
	 * the processor count, is out of range and makes JComboBox throw IllegalArgumentException.
	 */
	private void initData() {
		thumbPageTxt.setText(String.valueOf(PdnaClientProperties.getThumbPage()));
		thumbSizeTxt.setText(String.valueOf(PdnaClientProperties.getThumbSize()));
		thumbsFixedWidthCbx.setSelected(PdnaClientProperties.getThumbFixedWidth());
		clustringCmb.setSelectedIndex(PdnaClientProperties.getClusteringMode() - 1);
		filterCbx.setSelected(PdnaClientProperties.getFilterHeaders());
		coresCmb.setSelectedIndex(PdnaClientProperties.getNumCores() - 1);
		padRefTxt.setText(String.valueOf(PdnaClientProperties.getPadRef()));
		collapseClustCbx.setSelected(PdnaClientProperties.getCollapseClust());
		sortClustCbx.setSelected(PdnaClientProperties.getSortClust());
		// Cancel, not save, is the default button, so pressing Enter closes the dialog without
		// saving.
		getRootPane().setDefaultButton(cancelButton);
	}

	private void initComponents() {
		thumbSizeLbl = new JLabel();
		thumbsFixedWidthCbx = new JCheckBox();
		thumbWidthLbl = new JLabel();
		thumbSizeTxt = new JTextField();
		// saveButton and infoLbl are locals because no other method refers to them; cancelButton
		// is a field because initData makes it the default button.
		JButton saveButton = new JButton();
		cancelButton = new JButton();
		JLabel infoLbl = new JLabel();
		clustLbl = new JLabel();
		clustringCmb = new JComboBox<String>();
		filterLbl = new JLabel();
		filterCbx = new JCheckBox();
		coresLbl = new JLabel();
		coresCmb = new JComboBox<Integer>();
		padRefLbl = new JLabel();
		padRefTxt = new JTextField();
		thumbPageLbl = new JLabel();
		thumbPageTxt = new JTextField();
		collapseClustLbl = new JLabel();
		collapseClustCbx = new JCheckBox();
		sortClustLbl = new JLabel();
		sortClustCbx = new JCheckBox();

		//======== this ========
		ResourceMap resourceMap = Application.getInstance(LanveDor.class).getContext().getResourceMap(SetupDialog.class);
		setTitle(resourceMap.getString("Form.title"));
		// Modal, so a caller's setVisible(true) blocks until saveSetup or cancelSetup hides the
		// dialog.
		setModal(true);
		setName("Form");
		setResizable(false);

		//---- thumbSizeLbl ----
		thumbSizeLbl.setFont(resourceMap.getFont("thumbSizeLbl.font"));
		thumbSizeLbl.setIcon(resourceMap.getIcon("thumbSizeLbl.icon"));
		thumbSizeLbl.setText(resourceMap.getString("thumbSizeLbl.text"));
		thumbSizeLbl.setName("thumbSizeLbl");

		//---- thumbsFixedWidthCbx ----
		thumbsFixedWidthCbx.setText(resourceMap.getString("thumbsFixedWidthCbx.text"));
		thumbsFixedWidthCbx.setName("thumbsFixedWidthCbx");

		//---- thumbWidthLbl ----
		thumbWidthLbl.setFont(resourceMap.getFont("thumbWidthLbl.font"));
		thumbWidthLbl.setIcon(resourceMap.getIcon("thumbWidthLbl.icon"));
		thumbWidthLbl.setText(resourceMap.getString("thumbWidthLbl.text"));
		thumbWidthLbl.setName("thumbWidthLbl");

		//---- thumbSizeTxt ----
		thumbSizeTxt.setColumns(3);
		thumbSizeTxt.setName("thumbSizeTxt");

		//---- saveButton ----
		ActionMap actionMap = Application.getInstance(LanveDor.class).getContext().getActionMap(SetupDialog.class, this);
		saveButton.setAction(actionMap.get("saveSetup"));
		saveButton.setText(resourceMap.getString("saveButton.text"));
		saveButton.setName("saveButton");

		//---- cancelButton ----
		cancelButton.setAction(actionMap.get("cancelSetup"));
		cancelButton.setText(resourceMap.getString("cancelButton.text"));
		cancelButton.setName("cancelButton");

		//---- infoLbl ----
		infoLbl.setFont(resourceMap.getFont("infoLbl.font"));
		infoLbl.setForeground(resourceMap.getColor("infoLbl.foreground"));
		infoLbl.setText(resourceMap.getString("infoLbl.text"));
		infoLbl.setName("infoLbl");

		//---- clustLbl ----
		clustLbl.setFont(resourceMap.getFont("clustLbl.font"));
		clustLbl.setIcon(resourceMap.getIcon("clustLbl.icon"));
		clustLbl.setText(resourceMap.getString("clustLbl.text"));
		clustLbl.setName("clustLbl");

		//---- clustringCmb ----
		clustringCmb.setName("clustringCmb");

		//---- filterLbl ----
		filterLbl.setFont(resourceMap.getFont("filterLbl.font"));
		filterLbl.setIcon(resourceMap.getIcon("filterLbl.icon"));
		filterLbl.setText(resourceMap.getString("filterLbl.text"));
		filterLbl.setName("filterLbl");

		//---- filterCbx ----
		filterCbx.setName("filterCbx");

		//---- coresLbl ----
		coresLbl.setFont(resourceMap.getFont("coresLbl.font"));
		coresLbl.setIcon(resourceMap.getIcon("coresLbl.icon"));
		coresLbl.setText(resourceMap.getString("coresLbl.text"));
		coresLbl.setName("coresLbl");

		//---- coresCmb ----
		coresCmb.setName("coresCmb");

		//---- padRefLbl ----
		padRefLbl.setFont(resourceMap.getFont("padRefLbl.font"));
		padRefLbl.setIcon(resourceMap.getIcon("padRefLbl.icon"));
		padRefLbl.setText(resourceMap.getString("padRefLbl.text"));
		padRefLbl.setName("padRefLbl");

		//---- padRefTxt ----
		padRefTxt.setColumns(3);
		padRefTxt.setName("padRefTxt");

		//---- thumbPageLbl ----
		thumbPageLbl.setFont(resourceMap.getFont("thumbPageLbl.font"));
		thumbPageLbl.setIcon(resourceMap.getIcon("thumbPageLbl.icon"));
		thumbPageLbl.setText(resourceMap.getString("thumbPageLbl.text"));
		thumbPageLbl.setName("thumbPageLbl");

		//---- thumbPageTxt ----
		thumbPageTxt.setColumns(3);
		thumbPageTxt.setName("thumbPageTxt");

		//---- collapseClustLbl ----
		collapseClustLbl.setFont(resourceMap.getFont("collapseClustLbl.font"));
		collapseClustLbl.setIcon(resourceMap.getIcon("collapseClustLbl.icon"));
		collapseClustLbl.setText(resourceMap.getString("collapseClustLbl.text"));
		collapseClustLbl.setName("collapseClustLbl");

		//---- collapseClustCbx ----
		collapseClustCbx.setName("collapseClustCbx");

		//---- sortClustLbl ----
		sortClustLbl.setFont(resourceMap.getFont("sortClustLbl.font"));
		sortClustLbl.setIcon(resourceMap.getIcon("sortClustLbl.icon"));
		sortClustLbl.setText(resourceMap.getString("sortClustLbl.text"));
		sortClustLbl.setName("sortClustLbl");

		//---- sortClustCbx ----
		sortClustCbx.setName("sortClustCbx");

		// Horizontally, each settings row is a label fixed at 252 pixels, an 18-pixel gap and then
		// its control. The upper block ends in a fixed 369-pixel gap and the lower block in 96. In
		// the button row, cancelButton is pushed right by a gap that prefers 539 pixels and can
		// grow.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createParallelGroup()
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
								.addGap(20, 20, 20)
								.addComponent(infoLbl))
							.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup()
									.addGroup(layout.createSequentialGroup()
										.addComponent(thumbPageLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(thumbPageTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup()
											.addComponent(thumbSizeLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
											.addComponent(thumbWidthLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE))
										.addGap(18, 18, 18)
										.addGroup(layout.createParallelGroup()
											.addComponent(thumbsFixedWidthCbx)
											.addComponent(thumbSizeTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
						.addGap(369, 369, 369))
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup()
							.addGroup(layout.createSequentialGroup()
								.addComponent(clustLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(clustringCmb, GroupLayout.PREFERRED_SIZE, 303, GroupLayout.PREFERRED_SIZE))
							.addGroup(layout.createSequentialGroup()
								.addComponent(filterLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(filterCbx))
							.addGroup(layout.createSequentialGroup()
								.addComponent(collapseClustLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(collapseClustCbx))
							.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(sortClustLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
										.addComponent(coresLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE))
									.addComponent(padRefLbl, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(sortClustCbx)
									.addComponent(coresCmb, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
									.addComponent(padRefTxt, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))))
						.addGap(96, 96, 96)))
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(saveButton)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 539, Short.MAX_VALUE)
					.addComponent(cancelButton)
					.addGap(31, 31, 31))
		);
		// Vertically the rows stack with related gaps, and the filter row sits above the
		// clustering row. The sort, cores and padding controls are stacked beside their three
		// labels in a parallel group created as non-resizable.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(infoLbl)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(thumbPageLbl)
						.addComponent(thumbPageTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(thumbSizeLbl)
						.addComponent(thumbSizeTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(thumbWidthLbl)
						.addComponent(thumbsFixedWidthCbx))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(filterLbl)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(clustLbl)
								.addComponent(clustringCmb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(filterCbx))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(collapseClustLbl)
						.addComponent(collapseClustCbx))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(layout.createSequentialGroup()
							.addComponent(sortClustCbx)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(coresCmb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(padRefTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(sortClustLbl)
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(coresLbl, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(padRefLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
					.addGap(18, 18, 18)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(saveButton)
						.addComponent(cancelButton))
					.addContainerGap())
		);
		// Each pair is linked vertically, so the label and its control both take the larger of
		// their two preferred heights and line up in one row.
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {thumbPageLbl, thumbPageTxt});
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {thumbSizeLbl, thumbSizeTxt});
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {thumbWidthLbl, thumbsFixedWidthCbx});
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {collapseClustCbx, collapseClustLbl});
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {filterCbx, filterLbl});
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {clustLbl, clustringCmb});
	}

	/**
	 * The labels only carry text and tooltips; initData and saveSetup read and write only the
	 * check boxes, combos and text fields.
	 */
	private JLabel padRefLbl;
	private JLabel clustLbl;
	private JLabel collapseClustLbl;
	private JLabel coresLbl;
	private JLabel sortClustLbl;
	private JLabel thumbPageLbl;
	private JLabel thumbSizeLbl;
	private JLabel thumbWidthLbl;
	private JCheckBox collapseClustCbx;
	private JCheckBox thumbsFixedWidthCbx;
	private JCheckBox sortClustCbx;
	/**
	 * clustringCmb holds the CLUSTERING_MODES strings and coresCmb holds Integer core counts from
	 * 1; both are read and set by index, never by item value.
	 */
	private JComboBox clustringCmb;
	private JComboBox coresCmb;
	/**
	 * These are filled with String.valueOf in initData and read back with Integer.parseInt in
	 * saveSetup.
	 */
	private JTextField padRefTxt;
	private JTextField thumbPageTxt;
	private JTextField thumbSizeTxt;
	private JLabel filterLbl;
	private JCheckBox filterCbx;
	private JButton cancelButton;
}
