package dimes.scheduler.usertask;

import dimes.util.logging.Loggers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the links of web pages and crawls web sites for the IPs of the
 * hosts they link to. A crawl can be stopped at any time with stop().
 */
public class LinkExtractor {
	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
	private static final int TIMEOUT_MSEC = 5000;

	private static volatile boolean stopped;

	/**
	 * Stops the running crawl; the IPs it collected so far are kept.
	 */
	public static void stop() {
		stopped = true;
	}

	/**
	 * @return the http and https links of the page, as absolute URLs
	 * @throws IOException if the page cannot be read
	 */
	public static Vector getLinks(URL page) throws IOException {
		URLConnection connection = page.openConnection();
		connection.setConnectTimeout(TIMEOUT_MSEC);
		connection.setReadTimeout(TIMEOUT_MSEC);
		String html;
		try (InputStream in = connection.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Vector links = new Vector();
		for (Matcher m = HREF.matcher(html); m.find();) {
			try {
				URL link = new URL(page, m.group(1));
				if (link.getProtocol().startsWith("http")) links.add(link);
			} catch (MalformedURLException e) {
				// not a link to follow
			}
		}
		return links;
	}

	/**
	 * @return the IP of the link's host, or null when it cannot be resolved
	 */
	public static String getIP(URL link) {
		try {
			return InetAddress.getByName(link.getHost()).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Collects the IPs of the hosts the start page links to, then those its
	 * linked pages link to, and so on for depth levels of pages, until
	 * ipLimit IPs are found or stop() is called. Pages that cannot be read,
	 * other than the start page, are passed over.
	 *
	 * @return the IPs, in the order found
	 * @throws IOException if the start page cannot be read
	 */
	public static Vector crawl(URL start, int depth, int ipLimit) throws IOException {
		stopped = false;
		Set ips = new LinkedHashSet();
		Set visited = new HashSet();
		Vector level = new Vector();
		level.add(start);
		for (int d = 0; d < depth; d++) {
			Vector next = new Vector();
			for (Iterator pages = level.iterator(); pages.hasNext();) {
				URL page = (URL) pages.next();
				if (stopped || ips.size() >= ipLimit) return new Vector(ips);
				if (!visited.add(page.toString())) continue;
				Loggers.getUserScriptsLogger().info("Crawling " + page + "\n");
				Vector links;
				try {
					links = getLinks(page);
				} catch (IOException e) {
					if (d == 0) throw e;
					continue;
				}
				for (Iterator i = links.iterator(); i.hasNext() && !stopped && ips.size() < ipLimit;) {
					URL link = (URL) i.next();
					String ip = getIP(link);
					if (ip != null) ips.add(ip);
					next.add(link);
				}
			}
			level = next;
		}
		return new Vector(ips);
	}
}
