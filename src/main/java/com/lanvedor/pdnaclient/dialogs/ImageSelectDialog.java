/*
 * Modal dialog that lets the user choose a tag name and a value, and whether to filter by them,
 * when selecting images. The category name picks one of two modes. In custom mode, names and value
 * lists come from DetailsHandler. In EXIF mode, the name box is editable and the value is free
 * text. In custom mode, changing the name rebuilds the value list. After the dialog hides, the
 * caller reads the choices through the getters; Cancel and closing the window clear the value
 * selection, so getTagValue returns null.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.lanvedor.pdnaclient.DetailsHandler;
import com.lanvedor.pdnaclient.LanveDor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class ImageSelectDialog extends JDialog {
    private JComboBox cbTagNames;
    private JComboBox cbTagValues;
    private JCheckBox chbFilter;
    private JLabel lbTagName;
    private JLabel lbTagValue;
    /**
     * The source of custom tag names, their values and EXIF names; it is queried again whenever
     * the value list is rebuilt.
     */
    private transient DetailsHandler detailsHandler;

    public ImageSelectDialog(java.awt.Frame parent, DetailsHandler detailsHandler,
        String catName, String tagName, String tagValue) {
        // Modal, so the caller's setVisible(true) blocks until an action or a window close hides
        // the dialog.
        super(parent, true);
        this.detailsHandler = detailsHandler;
        // initComponents must run first, because init fills and relabels the components it
        // creates.
        initComponents();
        init(tagName, catName, tagValue);
    }

    private void init(String tagName, String catName, String tagValue) {
        setTitle("Select Images");
        // The name to preselect; if it is null it is replaced by the first name below.
        String tag = tagName;
        List<String> tagNames = new ArrayList<String>();
        List<String> tagValues = new ArrayList<String>();
        // catName must be CAT_CUSTOM or CAT_EXIF; any other name leaves both lists empty. When no
        // tag name is passed the first name is used, which requires a non-empty name list.
        if (catName.equals(DetailsHandler.CAT_CUSTOM)) {
            tagNames = detailsHandler.getTagNames();
            if (tag == null) {
                tag = tagNames.get(0);
            }
            tagValues = detailsHandler.getTagValues(tag);
            // As in resetTagValues, a tag without values gets one blank entry to type a value in.
            if (tagValues.isEmpty()) {
                tagValues.add("");
            }
        } else if (catName.equals(DetailsHandler.CAT_EXIF)) {
            // EXIF names can be typed in, and this editable flag is also what resetTagValues
            // checks to leave the value box alone.
            cbTagNames.setEditable(true);
            lbTagName.setText("EXIF Name");
            lbTagValue.setText("EXIF Value contains");
            tagNames = detailsHandler.getExifNamesList();
            if (tag == null) {
                tag = tagNames.get(0);
            }
            // The only value offered is the one passed in, which may be null; the list then has
            // size 1 and the value box becomes editable for typing the text to match.
            tagValues.add(tagValue);
        }
        DefaultComboBoxModel cbTagNamesModel
            = new DefaultComboBoxModel(tagNames.toArray(new String[tagNames.size()]));
        cbTagNames.setModel(cbTagNamesModel);
        // In custom mode a name missing from the list is ignored and the model's first name stays
        // selected; the editable EXIF box shows any name.
        cbTagNames.setSelectedItem(tag);
        // The listener is attached after the preselection above, so setting up the dialog does not
        // rebuild the value list; later name changes do.
        cbTagNames.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                resetTagValues();
            }
        });
        DefaultComboBoxModel cbTagValuesModel
            = new DefaultComboBoxModel(tagValues.toArray(new String[tagValues.size()]));
        cbTagValues.setModel(cbTagValuesModel);
        // Editable only when the list has exactly one entry: ["red", "blue"] gives a fixed choice,
        // while [""] from an empty list, or a single value, lets the user type.
        cbTagValues.setEditable(tagValues.size() == 1);
        // Without a value to preselect, the model's first entry stays selected.
        if (tagValue != null) {
            cbTagValues.setSelectedItem(tagValue);
        }
        // Closing through the window button clears both selections, so afterwards both getters
        // return null.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cbTagNames.setSelectedIndex(-1);
                cbTagValues.setSelectedIndex(-1);
            }
        });
    }

    @Action
    public void cancelAction() {
        // Clearing the value is how the caller tells Cancel from OK, since getTagValue then
        // returns null; the name selection stays.
        cbTagValues.setSelectedIndex(-1);
        setVisible(false);
    }

    /**
     * OK leaves the selections as they are for the getters.
     */
    @Action
    public void okAction() {
        setVisible(false);
    }

    /**
     * Null after Cancel or close; in an editable box it can be typed text that is not in the list.
     */
    public String getTagValue() {
        return (String) cbTagValues.getSelectedItem();
    }

    public String getTagName() {
        return (String) cbTagNames.getSelectedItem();
    }

    /**
     * Reads the checkbox directly; Cancel does not clear it.
     */
    public boolean isTagFilter() {
        return chbFilter.isSelected();
    }

    /**
     * Rebuilds the value list for the newly selected name, with the same blank-entry and editable
     * rules as init; the earlier value choice is dropped and the new model selects its first
     * value.
     */
    private void resetTagValues() {
        // EXIF names are typed freely and have no value list, so the typed value text is kept.
        if (cbTagNames.isEditable()) {
            return;
        }
        List<String> tagValues = detailsHandler.getTagValues(getTagName());
        if (tagValues.isEmpty()) {
            tagValues.add("");
        }
        DefaultComboBoxModel cbTagValuesModel
            = new DefaultComboBoxModel(tagValues.toArray(new String[tagValues.size()]));
        cbTagValues.setModel(cbTagValuesModel);
        cbTagValues.setEditable(tagValues.size() == 1);
    }

    /**
     * Creates the components; those the other methods use are kept in fields, and the title,
     * filter label and buttons stay local because only the layout needs them.
     */
    private void initComponents() {
        JLabel lbTitle = new JLabel();
        cbTagValues = new JComboBox();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        chbFilter = new JCheckBox();
        cbTagNames = new JComboBox();
        lbTagValue = new JLabel();
        lbTagName = new JLabel();
        JLabel lbFilter = new JLabel();

        setName("Form");
        setResizable(false);

        // Fonts and texts are read by key from the resources for this class, such as
        // lbTagName.text; in EXIF mode init then overwrites both tag labels.
        ResourceMap resourceMap
            = Application.getInstance(LanveDor.class).getContext().
            getResourceMap(ImageSelectDialog.class);
        lbTitle.setFont(resourceMap.getFont("lbTitle.font"));
        lbTitle.setText(resourceMap.getString("lbTitle.text"));
        lbTitle.setName("lbTitle");

        cbTagValues.setName("cbTagValues");

        // Buttons bind to the @Action methods by name, so okAction and cancelAction must keep
        // those names.
        ActionMap actionMap
            = Application.getInstance(LanveDor.class).getContext().
            getActionMap(ImageSelectDialog.class, this);
        okButton.setAction(actionMap.get("okAction"));
        okButton.setText(resourceMap.getString("okButton.text"));
        okButton.setName("okButton");
        okButton.setPreferredSize(new Dimension(65, 23));

        cancelButton.setAction(actionMap.get("cancelAction")); // NOI18N
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        chbFilter.setFont(resourceMap.getFont("chbFilter.font")); // NOI18N
        chbFilter.setText(resourceMap.getString("chbFilter.text")); // NOI18N
        chbFilter.setName("chbFilter"); // NOI18N

        cbTagNames.setName("cbTagNames");

        lbTagValue.setFont(resourceMap.getFont("lbTagValue.font")); // NOI18N
        lbTagValue.setText(resourceMap.getString("lbTagValue.text")); // NOI18N
        lbTagValue.setName("lbTagValue"); // NOI18N

        lbTagName.setFont(resourceMap.getFont("lbTagName.font")); // NOI18N
        lbTagName.setText(resourceMap.getString("lbTagName.text")); // NOI18N
        lbTagName.setName("lbTagName"); // NOI18N

        lbFilter.setFont(resourceMap.getFont("lbFilter.font")); // NOI18N
        lbFilter.setText(resourceMap.getString("lbFilter.text")); // NOI18N
        lbFilter.setName("lbFilter"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both combo boxes are fixed at 170 wide and indented 12 pixels from the checkbox, the
        // buttons are 75 wide, and fixed gaps of 41, 200 and 192 set the right margins of their
        // rows.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75,
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75,
                            GroupLayout.PREFERRED_SIZE)
                        .addGap(41, 41, 41))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lbTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)
                        .addGap(200, 200, 200))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lbTagName, GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(18, 18, 18))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(lbFilter, GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lbTagValue, GroupLayout.DEFAULT_SIZE, 71,
                                    Short.MAX_VALUE)))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(chbFilter)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(cbTagValues, GroupLayout.PREFERRED_SIZE, 170,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cbTagNames, GroupLayout.PREFERRED_SIZE, 170,
                                        GroupLayout.PREFERRED_SIZE))))
                        .addGap(192, 192, 192))))
        );
        // Rows from top to bottom: the title, the name row, the value row, the filter row and the
        // buttons at 29 high; the first gap grows, so spare height goes above the title.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lbTitle)
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbTagName)
                    .addComponent(cbTagNames, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbTagValue)
                    .addComponent(cbTagValues, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(lbFilter)
                    .addComponent(chbFilter))
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 29,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 29,
                        GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the dialog to these preferred sizes; since resizing is off, it keeps that size.
        pack();
    }
}
