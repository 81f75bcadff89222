/*
 * Builds a GraphPanel holding one edge between two named nodes, saves it as a PNG file and reads
 * the image back to check its size and contents.
 */
package BelneRel;

import static org.junit.jupiter.api.Assertions.*;

import BelneRel.graph.components.Edge;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class GraphPanelTest {

	@Test
	void savesTheDrawnGraphAsAnImage() throws Exception {
		GraphPanel panel = new GraphPanel();
		panel.jbInit();
		Edge edge = new Edge();
		edge.from = 0;
		edge.to = 1;
		panel.setGraph(new String[] {"agent", "10.0.0.1"}, new Edge[] {edge});
		File file = new File(Files.createTempDirectory("graph").toFile(), "graph.png");
		panel.saveGraph(file);
		BufferedImage image = ImageIO.read(file);
		assertEquals(600, image.getWidth());
		// The pixel at (460, 200) must differ from the top left corner, which shows that something
		// was drawn there over the background.
		assertNotEquals(image.getRGB(0, 0), image.getRGB(300 + 160, 200));
	}
}
