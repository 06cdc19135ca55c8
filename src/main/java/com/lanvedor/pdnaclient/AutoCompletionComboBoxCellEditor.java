package com.lanvedor.pdnaclient;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;
import com.lanvedor.pdnaclient.utils.PdnaClientUtils;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Combo-box cell editor for a tag with allowed values. The values come from the edited row's
 * editor context, and typed text is completed to the first value it begins.
 */
public class AutoCompletionComboBoxCellEditor extends DefaultCellEditor {

    private final JComboBox<String> comboBox;

    @SuppressWarnings("unchecked")
    public AutoCompletionComboBoxCellEditor() {
        super(new JComboBox<String>());
        comboBox = (JComboBox<String>) getComponent();
        comboBox.setEditable(true);
        comboBox.setFont(PdnaClientUtils.LABEL_FONT);
        final JTextField editor = (JTextField) comboBox.getEditor().getEditorComponent();
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (Character.isLetterOrDigit(e.getKeyChar())) {
                    complete(editor);
                }
            }
        });
    }

    /**
     * Fills the combo with the choices of the row's property, the blank choice first.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        comboBox.removeAllItems();
        if (table.getModel() instanceof PropertyTableModel) {
            Property property = ((PropertyTableModel) table.getModel())
                    .getPropertyAt(table.convertRowIndexToModel(row));
            if (property != null && property.getEditorContext() != null
                    && property.getEditorContext().getUserObject() instanceof String[]) {
                for (String choice : (String[]) property.getEditorContext().getUserObject()) {
                    comboBox.addItem(choice);
                }
            }
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * The typed text, or the chosen value.
     */
    @Override
    public Object getCellEditorValue() {
        Object item = comboBox.getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    /**
     * Completes the typed prefix to the first choice that begins with it, leaving the completed
     * part selected so that typing goes on over it.
     */
    private void complete(JTextField editor) {
        String typed = editor.getText().substring(0, editor.getCaretPosition());
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            String choice = comboBox.getItemAt(i);
            if (!typed.isEmpty() && choice.toLowerCase().startsWith(typed.toLowerCase())) {
                editor.setText(choice);
                editor.select(typed.length(), choice.length());
                return;
            }
        }
    }
}
