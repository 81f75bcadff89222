/*
 * Declares the drawing-surface operations graph code calls: size, font, metrics, background,
 * off-screen images, repaint, tooltips, mouse-listener removal, setup and saving.
 */
package BelneRel.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

public interface GraphicContext
{

	public abstract void removeMouseListeners();

	public abstract Dimension getSize();

	public abstract void repaint();

	public abstract Image createImage(int width, int height);

	public abstract Font getFont();

	public abstract Color getBackground();

	public abstract FontMetrics getFontMetrics();

	public abstract void setToolTipText(String string);

	public abstract void jbInit();

	public abstract void saveGraph();

}
