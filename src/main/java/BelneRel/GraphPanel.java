package BelneRel;

import BelneRel.graph.GraphicContext;
import BelneRel.graph.components.Edge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Draws the graph it is given: its nodes on a circle, named, and a line for each
 * edge a filter does not hide. The save button writes the drawing to a PNG file.
 * While hidden (its window is not shown) the panel does not draw.
 */
public class GraphPanel extends JPanel implements GraphicContext
{
	private String[] nodes = new String[0];
	private Edge[] edges = new Edge[0];
	private boolean hidden = false;
	private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JButton saveButton = new JButton("Save graph...");

	/**
	 * @param nodeNames the name of each node
	 * @param graphEdges the edges, whose from and to are indices of nodeNames
	 */
	public void setGraph(String[] nodeNames, Edge[] graphEdges)
	{
		nodes = nodeNames;
		edges = graphEdges;
		repaint();
	}

	public void setHidden(boolean hide)
	{
		hidden = hide;
		if (!hidden)
			repaint();
	}

	public void jbInit()
	{
		setLayout(new BorderLayout());
		setBackground(Color.white);
		buttonPanel.setOpaque(false);
		saveButton.addActionListener(new GraphPanel_saveButton_actionAdapter(this));
		buttonPanel.add(saveButton);
		add(buttonPanel, BorderLayout.NORTH);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (!hidden)
			drawGraph((Graphics2D) g, 0, buttonPanel.getHeight(), getWidth(), getHeight() - buttonPanel.getHeight());
	}

	private void drawGraph(Graphics2D g, int x, int y, int width, int height)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics metrics = g.getFontMetrics(getFont());
		g.setFont(getFont());
		int n = nodes.length;
		int[] nx = new int[n], ny = new int[n];
		int radius = Math.max(10, Math.min(width, height) / 2 - 40);
		for (int i = 0; i < n; i++)
		{
			double angle = 2 * Math.PI * i / n;
			nx[i] = x + width / 2 + (int) (radius * Math.cos(angle));
			ny[i] = y + height / 2 + (int) (radius * Math.sin(angle));
		}
		g.setColor(Color.gray);
		for (int i = 0; i < edges.length; i++)
			if (!edges[i].filtered)
				g.drawLine(nx[edges[i].from], ny[edges[i].from], nx[edges[i].to], ny[edges[i].to]);
		for (int i = 0; i < n; i++)
		{
			g.setColor(Color.blue);
			g.fillOval(nx[i] - 4, ny[i] - 4, 8, 8);
			g.setColor(Color.black);
			g.drawString(nodes[i], nx[i] - metrics.stringWidth(nodes[i]) / 2, ny[i] - 6);
		}
	}

	void saveButton_actionPerformed(ActionEvent e)
	{
		saveGraph();
	}

	/**
	 * Asks for a file and writes the drawing to it.
	 */
	public void saveGraph()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("graph.png"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try
		{
			saveGraph(chooser.getSelectedFile());
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this, "The graph could not be saved: " + ex.getMessage(), "Save graph", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the drawing, at the panel's size, to a PNG file.
	 */
	void saveGraph(File file) throws IOException
	{
		int width = Math.max(getWidth(), 600), height = Math.max(getHeight(), 400);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);
		drawGraph(g, 0, 0, width, height);
		g.dispose();
		ImageIO.write(image, "png", file);
	}

	public void removeMouseListeners()
	{
		MouseListener[] listeners = getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
			removeMouseListener(listeners[i]);
	}

	public FontMetrics getFontMetrics()
	{
		return getFontMetrics(getFont());
	}
}
