/*
 * Stand-in for JIDE Grids' com.jidesoft.grid.EditorContext (JIDE Grids is not served by any
 * registry): names which editor a property uses and carries data for it. Contexts with the same
 * name are equal.
 */
package com.jidesoft.grid;

import java.util.Objects;

public class EditorContext {

    private final String name;

    private final Object userObject;

    public EditorContext(final String name) {
        this(name, null);
    }

    public EditorContext(final String name, final Object userObject) {
        this.name = name;
        this.userObject = userObject;
    }

    public String getName() {
        return name;
    }

    public Object getUserObject() {
        return userObject;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof EditorContext && Objects.equals(name, ((EditorContext) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
