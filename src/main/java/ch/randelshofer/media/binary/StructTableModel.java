package ch.randelshofer.media.binary;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The decoded fields of a struct: a row with the name and the value of each field.
 */
public class StructTableModel extends AbstractTableModel {
    /**
     * names and values are parallel lists; index i of both forms row i.
     */
    private ArrayList names = new ArrayList();
    private ArrayList values = new ArrayList();

    /**
     * Fires no table event, so rows are added only before a table shows the model.
     */
    void add(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    public int getRowCount() {
        return names.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        // Column 0 is the name; any other column is the value.
        return (column == 0) ? "Field" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return (column == 0) ? names.get(row) : values.get(row);
    }
}
