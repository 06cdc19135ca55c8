/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.FormattedTextFieldCellEditor (JIDE Grids is not
 * served by any registry): a formatted text field editor for values of one type.
 */
package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;

public class FormattedTextFieldCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public FormattedTextFieldCellEditor(final Class clazz) {
        super(new JFormattedTextField());
    }
}
