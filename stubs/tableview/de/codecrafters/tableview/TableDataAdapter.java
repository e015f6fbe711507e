// Stand-in for the TableView library's (de.codecrafters.tableview) data adapter, from the app's calls.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A list adapter whose rows are the table's cells side by side, each as wide as its column weight.
 */
public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    TableView<T> table;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public int getColumnWeight(int columnIndex) {
        return table == null ? 1 : table.getColumnWeight(columnIndex);
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int columns = table == null ? 0 : table.getColumnCount();
        for (int i = 0; i < columns; i++) {
            View cell = getCellView(position, i, row);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, getColumnWeight(i)));
        }
        return row;
    }
}
