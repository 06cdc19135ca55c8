/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.PropertyTable (JIDE Grids is not served by any
 * registry): a JTable of a PropertyTableModel whose value cells are edited by each row's
 * Property, with listeners told after an edited value has been stored.
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PropertyTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final List<JideCellEditorAdapter> editorListeners = new CopyOnWriteArrayList<>();

    public PropertyTable() {
        super();
    }

    /**
     * A null model empties the table.
     */
    @Override
    public void setModel(final TableModel model) {
        super.setModel(model == null ? new DefaultTableModel() : model);
    }

    /**
     * Every row is always shown, so there is nothing to expand.
     */
    public void expandAll() {
        revalidate();
    }

    public void addCellEditorListener(final JideCellEditorAdapter listener) {
        editorListeners.add(listener);
    }

    /**
     * The property of the selected row, or null.
     */
    public Property getSelectedProperty() {
        return getPropertyAt(getSelectedRow());
    }

    /**
     * The colour of the lines between cells.
     */
    public void setTreeLineColor(final Color color) {
        setGridColor(color);
    }

    @Override
    public TableCellEditor getCellEditor(final int row, final int column) {
        Property property = getPropertyAt(row);
        if (property != null) {
            CellEditor editor = property.getCellEditor(convertColumnIndexToModel(column));
            if (editor instanceof TableCellEditor) {
                return (TableCellEditor) editor;
            }
        }
        return super.getCellEditor(row, column);
    }

    /**
     * Stores the edited value, then tells the listeners.
     */
    @Override
    public void editingStopped(final ChangeEvent e) {
        super.editingStopped(e);
        for (JideCellEditorAdapter listener : editorListeners) {
            listener.editingStopped(e);
        }
    }

    /**
     * Category rows are shown in bold.
     */
    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (getModel() instanceof PropertyTableModel && getPropertyAt(row) == null) {
            c.setFont(c.getFont().deriveFont(Font.BOLD));
        }
        return c;
    }

    private Property getPropertyAt(final int row) {
        TableModel model = getModel();
        return model instanceof PropertyTableModel && row >= 0
                ? ((PropertyTableModel) model).getPropertyAt(convertRowIndexToModel(row)) : null;
    }
}
