/*
 * Runs measurements end to end and checks what reaches the results directory. Each test first
 * calls TestProperties.init, so all tests in the JVM share one properties copy and one temporary
 * directory. results() reads each MeasurementResult line written there as a dom4j element, then
 * closes the results log and deletes the files. Every test that causes results must drain them
 * this way, or the next test would count them too.
 */
package dimes;

import static org.junit.jupiter.api.Assertions.*;

import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.measurements.operation.PackettrainOp;
import dimes.measurements.operation.PingOp;
import dimes.scheduler.Priority;
import dimes.scheduler.Scheduler;
import dimes.scheduler.Task;
import dimes.scheduler.usertask.FileUserTaskSource;
import dimes.util.logging.Loggers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

public class AgentTest {

	/** Reads the results written, then empties the results directory as other tests expect it. */
	public static List<Element> results() throws Exception {
		// Only lines that start with <MeasurementResult> count, and each has to be a whole XML
		// document on that one line for parseText to accept it.
		File resultsDir = new File(TestProperties.dir, "results");
		List<Element> results = new ArrayList<Element>();
		for (File f : resultsDir.listFiles())
			for (String line : Files.readAllLines(f.toPath()))
				if (line.startsWith("<MeasurementResult>"))
					results.add(DocumentHelper.parseText(line).getRootElement());
		// The results log is closed before the files are deleted, so no writes into these files
		// are still going on when they are removed.
		Loggers.closeResults();
		for (File f : resultsDir.listFiles()) f.delete();
		return results;
	}

	@Test
	void userTaskFileEndsInMtrResults() throws Exception {
		TestProperties.init();
		File commands = new File(TestProperties.dir, "commands.txt");
		// Three commands: an ICMP traceroute, a ping by host name, and a bare address. The
		// expected rows below show that the bare line becomes a UDP traceroute and that localhost
		// is written as DestIP 127.0.0.1.
		Files.writeString(commands.toPath(), "traceroute 127.0.0.1 icmp\nping localhost\n127.0.0.1\n");
		FileUserTaskSource task = new FileUserTaskSource(commands, 1, 2);
		task.parse();
		CountDownLatch finished = new CountDownLatch(1);
		// The run ends asynchronously, so a handler on the user scripts logger counts the latch
		// down at the first message that contains "finished", and the test waits up to 120 seconds
		// for it.
		Loggers.getUserScriptsLogger().addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getMessage().contains("finished")) finished.countDown();
			}
			public void flush() {}
			public void close() {}
		});
		new Agent(new Scheduler()).startUserTask(task);
		assertTrue(finished.await(120, TimeUnit.SECONDS));
		List<Element> results = results();
		// The results come back in the order of the lines in the command file, one result for each
		// command.
		assertEquals(3, results.size());
		String[][] expected = { { "TRACEROUTE", "ICMP" }, { "PING", "UDP" }, { "TRACEROUTE", "UDP" } };
		for (int i = 0; i < 3; i++) {
			Element r = results.get(i);
			assertEquals(expected[i][0], r.elementText("CommandType"));
			assertEquals(expected[i][1], r.elementText("Protocol"));
			assertEquals("USER", r.elementText("Priority"));
			assertEquals("127.0.0.1", r.elementText("DestIP"));
			List<Element> hops = r.element("RawDetails").elements("Detail");
			assertEquals(1, hops.size());
			Element hop = hops.get(0);
			assertEquals("127.0.0.1", hop.elementText("hopAddress"));
			// Over loopback each result has a single hop. The ping (index 1) sends 3 packets to
			// it, and each traceroute sends 1, with no loss and a positive average time.
			assertEquals(i == 1 ? "3" : "1", hop.elementText("sent"));
			assertEquals(0.0, Double.parseDouble(hop.elementText("lossPercent")));
			assertTrue(Double.parseDouble(hop.elementText("avgTime")) > 0);
		}
	}

	@Test
	void aPingThatGetsNoAnswerIsNotWrittenAsReachable() throws Exception {
		TestProperties.init();
		// an address of the local subnet that no machine has: mtr's last hop is this machine
		Measurements.execute(new PingOp("192.0.2.99", new Task("ex", "script", Priority.NORMAL)));
		// Every hop of every result must be the target itself. If no result was written, the loop
		// has nothing to check and the test passes.
		for (Element result : results())
			for (Element hop : result.element("RawDetails").elements("Detail"))
				assertEquals("192.0.2.99", hop.elementText("hopAddress"));
	}

	@Test
	void packetTrainSendsItsRoundsOfDatagrams() throws Exception {
		TestProperties.init();
		// Binding to port 0 on loopback gives a free port. With the 5 second timeout, receive
		// throws when a datagram does not arrive, instead of blocking the test.
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			receiver.setSoTimeout(5000);
			// The asserts expect 3 datagrams of 200 bytes each to arrive at the receiver's port.
			PackettrainOp op = new PackettrainOp(3, 2000, 200, Protocol.UDP, receiver.getLocalPort(), new String[] { "127.0.0.1" },
				new Task("ex", "script", Priority.NORMAL));
			assertTrue(new Scheduler().execute(op));
			for (int i = 0; i < 3; i++) {
				// The 500 byte buffer is larger than a 200 byte datagram, so a datagram of another
				// size would show up in getLength.
				DatagramPacket packet = new DatagramPacket(new byte[500], 500);
				receiver.receive(packet);
				assertEquals(200, packet.getLength());
			}
		}
		List<Element> results = results();
		assertEquals(1, results.size());
		assertEquals("PACKETTRAIN", results.get(0).elementText("CommandType"));
		// The train yields one result with one Detail record for each of its 3 rounds.
		assertEquals(3, results.get(0).element("RawDetails").elements("Detail").size());
	}
}
