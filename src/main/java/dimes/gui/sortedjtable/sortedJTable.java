package dimes.gui.sortedjtable;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A table that sorts its rows by the column whose header is clicked.
 * Each column gets its width (a width of 0 keeps the default), its class (so
 * numbers sort as numbers) and the horizontal alignment of its cells.
 */
public class sortedJTable extends JPanel {

	private final DefaultTableModel model;
	private final Vector columnNames = new Vector();
	private final JTable table;

	/**
	 * @param headers the column names
	 * @param rows the rows, each a Vector of cells
	 * @param widths the preferred column widths
	 * @param classes the class of each column's cells
	 * @param alignments the SwingConstants alignment of each column
	 */
	public sortedJTable(String[] headers, Vector rows, int[] widths, final Class[] classes, int[] alignments) {
		super(new BorderLayout());
		for (int i = 0; i < headers.length; i++)
			columnNames.add(headers[i]);
		model = new DefaultTableModel(rows, columnNames) {
			public Class getColumnClass(int column) {
				return classes[column];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		for (int i = 0; i < headers.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			if (widths[i] > 0)
				column.setPreferredWidth(widths[i]);
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(alignments[i]);
			column.setCellRenderer(renderer);
		}
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Replaces the rows; the sort order chosen stays.
	 * @param rows the new rows, each a Vector of cells
	 */
	public void setDataTable(Vector rows) {
		model.setDataVector(rows, columnNames);
	}//setDataTable
}//sortedJTable
