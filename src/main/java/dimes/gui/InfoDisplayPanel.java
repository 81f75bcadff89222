package dimes.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel showing a read-only text in a scrolled area of the given width in
 * columns and height in rows.
 */
public class InfoDisplayPanel extends JPanel {

	public InfoDisplayPanel(String text, int columns, int rows) {
		super(new BorderLayout());
		JTextArea area = new JTextArea(text, rows, columns);
		area.setEditable(false);
		area.setCaretPosition(0);
		add(new JScrollPane(area), BorderLayout.CENTER);
	}
}
