/*
 * Shows a modal dialog where the user picks a tag name from one combo box and a value of that tag
 * from a second one, and either box can be hidden. The constructor builds the widgets and then
 * fills both boxes from the TagsHandler. Choosing another name rebuilds the value list for that
 * name. After the dialog is hidden, the caller reads getTagName and getTagValue, and a null value
 * means the user cancelled. Ok, Cancel and closing the window each hide the dialog but leave
 * different values for those getters.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.lanvedor.pdnaclient.LanveDor;
import com.lanvedor.pdnaclient.TagsHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Dialog for selecting Image Tag
 * Supports selection of a tag name or a tag pair (name, value)
 *
 * Uses TagsHandler methods of getTagNames() / getTagValues() as well as 
 * makes use of static string values for ALL, and TAG 
 *
 */
public class TagsSelectDialog extends JDialog {

    /**
     * Always heads the value list built in init, and heads the list in resetTagValues when the tag
     * has values; picking it makes getTagValue return this string.
     */
    public static final String ALL = "ALL";
    /**
     * A tagName equal to this string makes init select the first name from getTagNames instead of
     * a named tag.
     */
    public static final String TAG = "Tag";
    
    /**
     * Source of names and values, read in init and again by resetTagValues on each name change.
     */
    private transient TagsHandler tagsHandler;

    /** Creates new form TagsSelectDialog
     * @param parent
     * @param tagsHandler
     * @param tagName initially selected tag name, TAG selects the first tag name
     * @param tagValue initially selected tag value, if null the first value stays selected
     * @param editName
     * @param editValue
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public TagsSelectDialog(Frame parent, TagsHandler tagsHandler, String tagName, String tagValue, boolean editName, boolean editValue) {
        // The dialog is modal, so a caller's setVisible(true) blocks until okAction, cancelAction
        // or closing the window hides it.
        super(parent, true);
        this.tagsHandler = tagsHandler;
        // initComponents must run first, because init reads the combo boxes and labels it creates,
        // and the texts init sets replace the resource texts loaded there.
        initComponents();
        init(editName, editValue, tagName, tagValue);
    }

    /**
     * Initialize and populate dialog
     */
    private void init(boolean editName, boolean editValue, String tagName, String tagValue) {
        // Hidden boxes keep their models, so getTagName still returns the selected name even when
        // the name box is not shown.
        cbTagNames.setVisible(editName);
        lbTagName.setVisible(editName);

        cbTagValues.setVisible(editValue);
        lbTagValue.setVisible(editValue);

        if (!editName) {
            lbTitle.setText("Select Tag Value");
        }

        // This runs after the editName branch, so when both flags are false this title text wins.
        if (!editValue) {
            lbTitle.setText("Select Property Name");
            lbTagName.setText("Property Name");
            setTitle("Select Image Set Property");
        } else {
            setTitle("Select Image Tag");
        }
        
        // Keep track of current tag name selection
        String tag = tagName;

        // Create List, and DefaultModel for TagNames combobox
        List<String> tagNames = tagsHandler.getTagNames();
        // tagName must not be null here, and when it is TAG, getTagNames must return at least one
        // name or get(0) throws.
        if (tag.equals(TAG)) {
            tag = tagNames.get(0);
        }

        DefaultComboBoxModel cbTagNamesModel = new DefaultComboBoxModel(tagNames.toArray(new String[tagNames.size()]));
        cbTagNames.setModel(cbTagNamesModel);
        // On a non-editable combo box a name that is not in the list is ignored, leaving the first
        // name selected, so the values below follow the name actually shown.
        cbTagNames.setSelectedItem(tag);
        tag = (String) cbTagNames.getSelectedItem();

        // The listener is added only after the first selection is made, so that selection does not
        // fire resetTagValues and replace the value list built below for the same name.
        cbTagNames.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                resetTagValues();
            }
        });

        // Create List, and DefaultModel for TagValues combobox
        List<String> tagValues = tagsHandler.getTagValues(tag);
        // The list returned by getTagValues must allow add. ALL always goes first here, so the
        // value box is never empty, even for a tag with no values.
        tagValues.add(0, ALL);

        DefaultComboBoxModel cbTagValuesModel = new DefaultComboBoxModel(tagValues.toArray(new String[tagValues.size()]));
        cbTagValues.setModel(cbTagValuesModel);
        // Only ALL remains when the tag has no values, and the box then becomes editable so a
        // value can be typed. Example: values [a, b] give [ALL, a, b], size 3, so the box is not
        // editable.
        cbTagValues.setEditable(tagValues.size() == 1);
        // An editable box accepts any string as its selection; a non-editable box ignores a value
        // that is not in the list, and ALL stays selected.
        if(tagValue != null) {
            cbTagValues.setSelectedItem(tagValue);
        }

        // Handle monitoring of window closing to cancel...
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Clearing both selections makes getTagName and getTagValue return null, so
                // closing the window reads as a cancel; the dialog's default close operation then
                // hides it.
                cbTagNames.setSelectedIndex(-1);
                cbTagValues.setSelectedIndex(-1);
            }
        });
    }

    /** Clears the tag value selection and hides the dialog
     *
     */
    @Action
    public void cancelAction() {
        // Only the value is cleared, so after Cancel getTagName still returns the shown name and
        // getTagValue returns null.
        cbTagValues.setSelectedIndex(-1);
        setVisible(false);
    }

    @Action
    public void okAction() {
        setVisible(false);
    }

    /** retrieve the selected tag value
     */
    public String getTagValue() {
        // Returns null after cancelAction or closing the window; otherwise it returns ALL, a
        // listed value, or text typed into an editable box.
        return (String) cbTagValues.getSelectedItem();
    }

    public String getTagName() {
        return (String) cbTagNames.getSelectedItem();
    }

    /**
     * Reset TagValues comboBox when TagName is changed
     */
    private void resetTagValues() {
        // Uses the name selected now, since this runs from the name box's action listener after
        // the selection has changed.
        List<String> tagValues = tagsHandler.getTagValues(getTagName());
        // Unlike init, a tag with no values gets a single empty entry instead of ALL. That is the
        // only one-entry case, so only then does the box become editable. Example: no values gives
        // [""], size 1; [a] gives [ALL, a], size 2.
        if(tagValues.isEmpty()) {
            tagValues.add("");
        } else {
            tagValues.add(0, ALL);
        }
        // A new model selects its first entry, so any earlier value choice is dropped.
        DefaultComboBoxModel cbTagValuesModel = new DefaultComboBoxModel(tagValues.toArray(new String[tagValues.size()]));
        cbTagValues.setModel(cbTagValuesModel);
        cbTagValues.setEditable(tagValues.size() == 1);
    }

    private JComboBox cbTagNames;
    private JComboBox cbTagValues;
    private JLabel lbTagName;
    private JLabel lbTagValue;
    private JLabel lbTitle;

    private void initComponents() {

        lbTitle = new JLabel();
        cbTagValues = new JComboBox();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        cbTagNames = new JComboBox();
        lbTagValue = new JLabel();
        lbTagName = new JLabel();

        setName("Form"); // NOI18N
        setResizable(false);

        // Texts and fonts come from the resource map that the application framework keeps for this
        // class.
        ResourceMap resourceMap = Application.getInstance(LanveDor.class).getContext().getResourceMap(TagsSelectDialog.class);

        lbTitle.setFont(resourceMap.getFont("lbTitle.font")); // NOI18N
        lbTitle.setText(resourceMap.getString("lbTitle.text", new Object[0])); // NOI18N
        lbTitle.setName("lbTitle"); // NOI18N

        cbTagValues.setName("cbTagValues"); // NOI18N

        // The map holds this dialog's @Action methods under their method names, so renaming
        // okAction or cancelAction breaks these bindings.
        ActionMap actionMap = Application.getInstance(LanveDor.class).getContext().getActionMap(TagsSelectDialog.class, this);
        okButton.setAction(actionMap.get("okAction")); // NOI18N
        // This is set after setAction, so the resource text replaces any label the action
        // supplied.
        okButton.setText(resourceMap.getString("okButton.text", new Object[0])); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new Dimension(65, 23));

        cancelButton.setAction(actionMap.get("cancelAction")); // NOI18N
        cancelButton.setText(resourceMap.getString("cancelButton.text", new Object[0])); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        cbTagNames.setName("cbTagNames"); // NOI18N

        lbTagValue.setFont(resourceMap.getFont("lbTagValue.font")); // NOI18N
        lbTagValue.setText(resourceMap.getString("lbTagValue.text", new Object[0])); // NOI18N
        lbTagValue.setName("lbTagValue"); // NOI18N

        lbTagName.setFont(resourceMap.getFont("lbTagName.font")); // NOI18N
        lbTagName.setText(resourceMap.getString("lbTagName.text", new Object[0])); // NOI18N
        lbTagName.setName("lbTagName"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The labels share a 109-pixel column and the combo boxes a 237-pixel column, 18 pixels
        // apart. The 75-pixel Ok and Cancel buttons sit at opposite edges with at least 214 pixels
        // between them.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(lbTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(200, 200, 200)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 214, Short.MAX_VALUE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbTagName, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE).addComponent(lbTagValue, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(cbTagValues, GroupLayout.Alignment.TRAILING, 0, 237, Short.MAX_VALUE).addComponent(cbTagNames, GroupLayout.Alignment.TRAILING, 0, 237, Short.MAX_VALUE)))).addContainerGap())))
        );
        // Stacks the title, the name row, the value row and the 29-pixel-high button row from top
        // to bottom, below a stretchable top gap.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(21, Short.MAX_VALUE).addComponent(lbTitle).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cbTagNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lbTagName)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cbTagValues, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lbTagValue)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)).addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size, and setResizable(false) keeps that
        // size.
        pack();
    }
}
