/*
 * Modal dialog that asks for one frame time as text and returns it as a number. The caller shows
 * it, which blocks until OK or Cancel hides it, and then calls getFrameTime, which parses the text
 * field at that moment. Button wiring, texts and fonts come from the application framework's
 * action and resource maps for this class.
 */
package com.lanvedor.pdnaclient.dialogs;

import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.LanveDor;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.logging.Level;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class FrameSelectDialog extends JDialog {
    public static final int SAVE_TYPE = 0;
    public static final int OPEN_TYPE = 1;
    public static final int DEL_TYPE = 2;
    public static final int COMPARE_TYPE = 3;

    private JTextField txtFrameTs;

    /* Creates new form FrameSelectDialog */
    public FrameSelectDialog(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so the caller's setVisible(true) returns only after
        // one of the actions hides it.
        super(parent, true);
        initComponents();
    }

    /**
     * Both actions only hide the dialog; the typed text stays in the field and getFrameTime still
     * reads it.
     */
    @Action
    public void cancelAction() {
        setVisible(false);
    }

    @Action
    public void okAction() {
        setVisible(false);
    }

    /**
     * Parses the trimmed text as a double, so " 12.5 " gives 12.5 and "1e3" gives 1000.
     */
    public double getFrameTime() {
        double time = -1;
        try{
            time = Double.valueOf(txtFrameTs.getText().trim());
        } catch(NumberFormatException ex){
            // Text that does not parse, including an empty field, is logged at SEVERE and the -1
            // set above is returned.
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        }
        return time;
    }

    private void initComponents() {
        JLabel lbTitle = new JLabel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        txtFrameTs = new JTextField();

        setName("Form"); // NOI18N
        setResizable(false);

        // Font and texts are looked up by key in the resources for this class, such as
        // lbTitle.text; the field's starting text comes from txtFrameTs.text.
        ResourceMap resourceMap = Application.getInstance(LanveDor.class).
                getContext().getResourceMap(FrameSelectDialog.class);
        lbTitle.setFont(resourceMap.getFont("lbTitle.font")); // NOI18N
        lbTitle.setText(resourceMap.getString("lbTitle.text")); // NOI18N
        lbTitle.setName("lbTitle"); // NOI18N

        // Actions are found by the names of the @Action methods, so renaming okAction or
        // cancelAction unbinds its button; the setText calls that follow replace the action's
        // text.
        ActionMap actionMap = Application.getInstance(LanveDor.class).
                getContext().getActionMap(FrameSelectDialog.class, this);
        okButton.setAction(actionMap.get("okAction")); // NOI18N
        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new Dimension(65, 23));

        cancelButton.setAction(actionMap.get("cancelAction")); // NOI18N
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        txtFrameTs.setText(resourceMap.getString("txtFrameTs.text")); // NOI18N
        txtFrameTs.setName("txtFrameTs"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The title can stretch from 219 pixels; OK and Cancel are 75 wide with a growing gap of
        // 69 between them, which keeps Cancel at the right edge; the text field is fixed at 121.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbTitle, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75,
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 69, Short.MAX_VALUE)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75,
                            GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(txtFrameTs, GroupLayout.PREFERRED_SIZE, 121,
                            GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // From top to bottom: the title at 37 high, the text field, a growing gap with a preferred
        // size of 20, and then both buttons at 29 high on one baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbTitle, GroupLayout.PREFERRED_SIZE, 37,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtFrameTs, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 29,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 29,
                        GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the window to these preferred sizes; since resizing is off, it keeps that size.
        pack();
    }
}
