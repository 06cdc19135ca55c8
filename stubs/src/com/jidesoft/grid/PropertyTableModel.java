/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.PropertyTableModel (JIDE Grids is not served by any
 * registry): name and value columns of properties, each category as a heading row followed by its
 * properties, categories in order of first appearance.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel<T extends Property> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"Name", "Value"};

    /**
     * A category name for a heading row, or the Property of the row.
     */
    private final List<Object> rows = new ArrayList<>();

    public PropertyTableModel(final List<T> properties) {
        Map<String, List<T>> byCategory = new LinkedHashMap<>();
        for (T property : properties) {
            byCategory.computeIfAbsent(property.getCategory(), c -> new ArrayList<>()).add(property);
        }
        for (Map.Entry<String, List<T>> category : byCategory.entrySet()) {
            rows.add(category.getKey());
            rows.addAll(category.getValue());
        }
    }

    /**
     * The property of a row, or null for a category row.
     */
    public Property getPropertyAt(final int row) {
        Object item = row >= 0 && row < rows.size() ? rows.get(row) : null;
        return item instanceof Property ? (Property) item : null;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(final int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        Property property = getPropertyAt(row);
        if (property == null) {
            return column == 0 ? rows.get(row) : null;
        }
        return column == 0 ? property.getName() : property.getValue();
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        Property property = getPropertyAt(row);
        return column == 1 && property != null && property.isEditable();
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        getPropertyAt(row).setValue(value);
        fireTableCellUpdated(row, column);
    }
}
