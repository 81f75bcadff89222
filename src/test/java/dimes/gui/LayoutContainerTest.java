/*
 * Writes a LayoutContainer's metadata as XML text and its config bytes to a file, then rebuilds it
 * with readLayout from both parts. A length tag that claims more bytes than the file holds makes
 * readLayout return null.
 */
package dimes.gui;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class LayoutContainerTest {

	@Test
	void writesAndReadsBackALayout() throws Exception {
		TestProperties.init();
		LayoutContainer layout = new LayoutContainer("star", new byte[] {1, 2, 3});
		StringWriter meta = new StringWriter();
		layout.writeMetaData(new PrintWriter(meta, true));
		File bin = new File(TestProperties.dir, "layout.bin");
		try (FileOutputStream out = new FileOutputStream(bin)) {
			assertTrue(layout.writeBinData(out));
		}
		Element element = DocumentHelper.parseText(meta.toString()).getRootElement();
		try (FileInputStream in = new FileInputStream(bin)) {
			LayoutContainer back = LayoutContainer.readLayout(element, in);
			assertEquals("star", back.name);
			assertArrayEquals(new byte[] {1, 2, 3}, back.config);
		}
		try (FileInputStream in = new FileInputStream(bin)) {
			// The file holds 3 bytes, so a length of 5 cannot be filled. The stream is opened
			// again because the first read used up the earlier one.
			element.element(LayoutContainer.LENGTH_TAG).setText("5");
			assertNull(LayoutContainer.readLayout(element, in));
		}
	}
}
