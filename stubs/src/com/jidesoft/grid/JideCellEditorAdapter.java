/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.JideCellEditorAdapter (JIDE Grids is not served by
 * any registry): told when a PropertyTable has written back an edited value.
 */
package com.jidesoft.grid;

import javax.swing.event.ChangeEvent;

public class JideCellEditorAdapter {

    /**
     * The value is already stored; the event's source is the cell editor.
     */
    public void editingStopped(final ChangeEvent e) {
    }
}
