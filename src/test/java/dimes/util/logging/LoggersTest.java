/*
 * Checks that Loggers writes an XML log and a results file into the configured directories, that
 * the results writer keeps only some records, and that writers closed once open again after a
 * reset. A ResultsFileHandler is also tested on its own: it rolls over to a new file once its byte
 * limit is passed and tells its listeners. The read helper joins every file in a directory, in
 * listing order.
 */
package dimes.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoggersTest {

	@BeforeAll
	static void init() throws Exception {
		TestProperties.init();
	}

	private static String read(File dir) throws Exception {
		StringBuilder all = new StringBuilder();
		for (File f : dir.listFiles())
			all.append(new String(Files.readAllBytes(f.toPath())));
		return all.toString();
	}

	@Test
	void writesXmlLogAndResultsIntoTheConfiguredDirectories() throws Exception {
		Loggers.getLogger().info("agent started");
		Loggers.getResultWriter().info("<Ping><CommandType>PING</CommandType></Ping>");
		// Of the three records, only the Ping reaches the file: the treeroute client record and
		// the line that is not XML are both left out, as the exact text expected below shows.
		Loggers.getResultWriter().info("<Tree><CommandType>treeroute</CommandType><Role> client </Role></Tree>");
		Loggers.getResultWriter().info("not xml <");
		// Closing writes the end of each file, which ends the results with </Results>.
		Loggers.closeLog();
		Loggers.closeResults();
		String log = read(new File(TestProperties.dir, "log"));
		assertTrue(log.startsWith("<log>") && log.contains("<message>agent started</message>"), log);
		String results = read(new File(TestProperties.dir, "results"));
		assertEquals("<Results>\n<Ping><CommandType>PING</CommandType></Ping></Results>\n", results);
		// closed writers open again on a reset
		Loggers.resetLoggers();
		Loggers.getResultWriter().info("<Ping><CommandType>PING</CommandType></Ping>");
		Loggers.closeLog();
		Loggers.closeResults();
		// Two Pings in the directory after the reset show that the earlier file was kept and that
		// the reopened writer added its record.
		assertEquals(2, read(new File(TestProperties.dir, "results")).split("<Ping>").length - 1);
	}

	@Test
	void resultsRotatePastTheByteLimitAndAnnounce() throws Exception {
		File dir = new File(TestProperties.dir, "rotating");
		ResultsFileHandler handler = new ResultsFileHandler(dir.getPath(), "out");
		handler.setFormatter(new NakedFormatter());
		// Each record is 38 characters, so the first stays under the 60-byte limit and announces
		// nothing, while the second passes it and causes a rollover.
		handler.byteLimit = 60;
		List<Object> heard = new ArrayList<Object>();
		// Each listener is handed the handler itself when the file rolls over.
		handler.addListener(heard::add);
		Logger writer = Logger.getAnonymousLogger();
		// Without parent handlers, records go only to the handler under test.
		writer.setUseParentHandlers(false);
		writer.addHandler(handler);
		String record = "<R><CommandType>PING</CommandType></R>";
		writer.info(record);
		assertTrue(heard.isEmpty());
		writer.info(record);
		handler.close();
		assertEquals(List.of(handler), heard);
		// The rollover leaves two files in the directory: the one that passed the limit and the
		// new one.
		assertEquals(2, dir.listFiles().length);
	}
}
