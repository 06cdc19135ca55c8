/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.CellEditorFactory (JIDE Grids is not served by any
 * registry): makes a cell editor.
 */
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {

    CellEditor create();
}
