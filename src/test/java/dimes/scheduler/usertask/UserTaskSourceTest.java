/*
 * Parses user task sources into operations: command lines from a text file, the hosts of a page's
 * links, and a crawl across linked pages. A JDK HttpServer on loopback, at a port picked at start,
 * serves fixed pages. A request for /stop calls LinkExtractor.stop() before its page is sent, so a
 * crawl can be halted partway. Operations are compared by their toString text.
 */
package dimes.scheduler.usertask;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import dimes.TestProperties;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserTaskSourceTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void serve() throws Exception {
		TestProperties.init();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		int port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + port;
		Map<String, String> pages = Map.of(
			"/links", "<a href=\"http://127.0.0.2/a\">a</a> <A HREF='https://127.0.0.3:8443/b'>b</A> <a href=/c>c</a> <a href=\"mailto:x@y\">m</a>",
			"/start", "<a href=\"/child\"></a><a href=\"http://127.0.0.2:" + port + "/\"></a><a href=\"http://127.0.0.3/\"></a>",
			"/child", "<a href=\"http://127.0.0.4/\"></a><a href=\"http://127.0.0.5/\"></a><a href=\"/grandchild\"></a>",
			"/grandchild", "<a href=\"http://127.0.0.6/\"></a>",
			"/s", "<a href=\"/stop\"></a><a href=\"http://127.0.0.8/\"></a>",
			"/stop", "<a href=\"http://127.0.0.7/\"></a>");
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Stop is called before the page is written, so the crawl is halted while this request
			// is still being served.
			if (path.equals("/stop")) LinkExtractor.stop();
			byte[] page = pages.getOrDefault(path, "").getBytes();
			// Unknown paths get a 404 with an empty body.
			exchange.sendResponseHeaders(pages.containsKey(path) ? 200 : 404, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static List<String> operations(UserTaskSource task) throws Exception {
		task.parse();
		List<String> ops = new ArrayList<String>();
		for (Object op : task.getOperations()) ops.add(op.toString());
		return ops;
	}

	static List<String> commands(String text) throws Exception {
		// Writes the text to cmds.txt in the test directory and parses it with a
		// FileUserTaskSource built with 100 and 3.
		File file = new File(TestProperties.dir, "cmds.txt");
		Files.writeString(file.toPath(), text);
		return operations(new FileUserTaskSource(file, 100, 3));
	}

	@Test
	void commandLinesTakeOperationHostsAndProtocol() throws Exception {
		// Blank lines and leading spaces are skipped, an operation word carries over to later
		// lines without one, a protocol applies only to its own line, and ping with no protocol
		// gives TCP, as "localhost" shows after "icmp".
		assertEquals(List.of("TRACEROUTE a.example UDP", "TRACEROUTE 10.0.0.1 UDP", "PING 10.0.0.2 TCP",
				"PING 10.0.0.3 ICMP", "PING localhost TCP"),
			commands("Traceroute a.example 10.0.0.1 Udp\n\n  ping 10.0.0.2\n10.0.0.3 icmp\nlocalhost\n"));
	}

	@Test
	void badCommandLinesAndMissingSourcesAreReported() throws Exception {
		// Each is rejected: an operation with no host, an operation and protocol with no host, an
		// operation between hosts, and a host with a path.
		for (String bad : new String[] { "ping\n", "10.0.0.1\ntraceroute udp\n", "10.0.0.1 ping 10.0.0.2\n", "ping www.x.com/path\n" }) {
			assertThrows(UserTaskPerserException.class, () -> commands(bad), bad);
		}
		// A missing file and an unreachable URL surface as the same parser exception.
		assertThrows(UserTaskPerserException.class,
			() -> operations(new FileUserTaskSource(new File(TestProperties.dir, "none"), 1, 1)));
		assertThrows(UserTaskPerserException.class,
			() -> operations(new URLUserTaskSource("http://127.0.0.1:1/", 1, 1)));
	}

	@Test
	void pageLinksGiveTheirHosts() throws Exception {
		assertEquals(List.of("TRACEROUTE 127.0.0.2 UDP", "TRACEROUTE 127.0.0.3 UDP", "TRACEROUTE 127.0.0.1 UDP"),
			operations(new URLUserTaskSource(base + "/links", 1, 2)));
	}

	@Test
	void crawlFollowsLinksToItsDepthUntilTheLimitOrStop() throws Exception {
		assertEquals(List.of("PING 127.0.0.1 ICMP", "PING 127.0.0.2 ICMP", "PING 127.0.0.3 ICMP", "PING 127.0.0.4 ICMP",
				"PING 127.0.0.5 ICMP"),
			operations(new URLCrawlUserTaskSource(base + "/start", 100, 1, 2, 50)));
		// With 3 and 4 in place of 2 and 50, the crawl stops at four operations.
		assertEquals(4, operations(new URLCrawlUserTaskSource(base + "/start", 100, 1, 3, 4)).size());
		assertEquals(List.of("PING 127.0.0.1 ICMP", "PING 127.0.0.8 ICMP"),
			operations(new URLCrawlUserTaskSource(base + "/s", 100, 1, 2, 50)));
	}
}
