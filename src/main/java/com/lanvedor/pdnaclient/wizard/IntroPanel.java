/*
 * Builds the first wizard page: one label whose font and text come from the resource map, placed
 * in the panel's top-left corner by a GroupLayout.
 */
package com.lanvedor.pdnaclient.wizard;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First wizard step: a text that lists the workflow's steps.
 */
public class IntroPanel extends JPanel {

    public IntroPanel() {
        initComponents();
    }

    private void initComponents() {
        JLabel messageLbl = new JLabel();

        setName("Form"); // NOI18N

        // The font and text come from this class's resource map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.lanvedor.pdnaclient.LanveDor.class).getContext().getResourceMap(IntroPanel.class);
        messageLbl.setFont(resourceMap.getFont("messageLbl.font")); // NOI18N
        messageLbl.setText(resourceMap.getString("messageLbl.text")); // NOI18N
        messageLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        messageLbl.setName("messageLbl"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // In both directions a container gap comes before the label and a trailing gap that may
        // grow to Short.MAX_VALUE comes after it, so any spare room goes after the label and it
        // stays in the top-left.
        layout.setHorizontalGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(messageLbl).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(messageLbl).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }
}
