package dimes.gui.util;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out by a SpringLayout.
 */
public class SpringUtilities {

    /**
     * Lays the first rows*cols components of parent (which must use a SpringLayout) out in a
     * grid, row by row. Each column is as wide as its widest component and each row as tall as
     * its tallest; the grid starts at (initialX, initialY) with xPad/yPad between cells, and the
     * parent is sized to fit it.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.EAST, placeLines(layout, parent, cols, rows, 1, cols, initialX, xPad, true));
        parentConstraints.setConstraint(SpringLayout.SOUTH, placeLines(layout, parent, rows, cols, cols, 1, initialY, yPad, false));
    }

    /**
     * Places the columns (horizontal) or rows one after the other from initial, each as wide or
     * tall as its largest cell; cell c of line l is component l * lineStep + c * cellStep.
     * Returns where the last line ends.
     */
    private static Spring placeLines(SpringLayout layout, Container parent, int lines, int cells, int lineStep,
                                     int cellStep, int initial, int pad, boolean horizontal) {
        Spring position = Spring.constant(initial);
        for (int l = 0; l < lines; l++) {
            Spring size = Spring.constant(0);
            for (int c = 0; c < cells; c++) {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(l * lineStep + c * cellStep));
                size = Spring.max(size, horizontal ? cell.getWidth() : cell.getHeight());
            }
            for (int c = 0; c < cells; c++) {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(l * lineStep + c * cellStep));
                if (horizontal) {
                    cell.setX(position);
                    cell.setWidth(size);
                } else {
                    cell.setY(position);
                    cell.setHeight(size);
                }
            }
            position = Spring.sum(position, Spring.sum(size, Spring.constant(pad)));
        }
        return position;
    }
}
