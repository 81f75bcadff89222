/*
 * Builds a user task from one web page. parse() resolves the hosts of the page's http links and
 * adds one operation per IP, using the default operation and protocol.
 */
package dimes.scheduler.usertask;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A user task measuring the IPs of the hosts the links of one web page point to.
 */
public class URLUserTaskSource extends UserTaskSource {
	private final String url;

	public URLUserTaskSource(String url, int defaultOperation, int defaultProtocol) {
		super(url, defaultOperation, defaultProtocol);
		this.url = url;
	}

	public void parse() throws UserTaskPerserException {
		// A linked set drops repeated IPs, so many links to one host give one operation, and it
		// keeps the order the IPs were first seen.
		Set ips = new LinkedHashSet();
		try {
			for (Iterator i = LinkExtractor.getLinks(new URL(url)).iterator(); i.hasNext();) {
				String ip = LinkExtractor.getIP((URL) i.next());
				if (ip != null) ips.add(ip);
			}
		} catch (IOException e) {
			throw new UserTaskPerserException("Could not read " + url + ": " + e);
		}
		for (Iterator i = ips.iterator(); i.hasNext();) {
			addHost((String) i.next(), defaultOperation, defaultProtocol);
		}
	}
}
