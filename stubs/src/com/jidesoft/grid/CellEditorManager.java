/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.CellEditorManager (JIDE Grids is not served by any
 * registry): the cell editor factories by value type and editor context.
 */
package com.jidesoft.grid;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.CellEditor;

public final class CellEditorManager {

    private static final Map<List<Object>, CellEditorFactory> FACTORIES = new ConcurrentHashMap<>();

    private CellEditorManager() {
    }

    public static void registerEditor(final Class clazz, final CellEditorFactory factory, final EditorContext context) {
        FACTORIES.put(Arrays.asList(clazz, context), factory);
    }

    /**
     * A new editor from the factory registered for the type and context, or null when none is.
     */
    public static CellEditor getEditor(final Class clazz, final EditorContext context) {
        CellEditorFactory factory = FACTORIES.get(Arrays.asList(clazz, context));
        return factory == null ? null : factory.create();
    }
}
