package dimes.scheduler.usertask;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

/**
 * A user task measuring the IPs of the hosts found by crawling a web site
 * to a depth, up to a number of IPs.
 */
public class URLCrawlUserTaskSource extends UserTaskSource {
	private final String url;
	private final int depth;
	private final int ipLimit;

	public URLCrawlUserTaskSource(String url, int defaultOperation, int defaultProtocol, int depth, int ipLimit) {
		super(url, defaultOperation, defaultProtocol);
		this.url = url;
		this.depth = depth;
		this.ipLimit = ipLimit;
	}

	public void parse() throws UserTaskPerserException {
		try {
			for (Iterator i = LinkExtractor.crawl(new URL(url), depth, ipLimit).iterator(); i.hasNext();) {
				addHost((String) i.next(), defaultOperation, defaultProtocol);
			}
		} catch (IOException e) {
			throw new UserTaskPerserException("Could not crawl " + url + ": " + e);
		}
	}
}
