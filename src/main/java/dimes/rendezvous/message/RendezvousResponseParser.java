package dimes.rendezvous.message;

import dimes.rendezvous.message.response.MalformedResponseException;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.message.response.ResponseStatus;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.message.response.TreerouteQueryResponse;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Reads the replies of the rendezvous server and the messages peers send each other directly.
 * Both use the element names of RendezvousMessagesFactory:
 * <ul>
 * <li>an Agent element (index = the sending peer) with a metadata block: its action elements name
 * what it carries ("ack", "syn", "send"...), a timeoutExceeded or pleaseRegister element marks a
 * receive that timed out or an unknown peer, and a query element (type, result) answers a
 * registry query. A data element after the metadata holds a peer's message.</li>
 * <li>a messages element holding Agent elements and optionally a metadata block of its own: read as a
 * MultiPeerResponse.</li>
 * </ul>
 */
public class RendezvousResponseParser {

	public static PeerResponse parse(String response) throws MalformedResponseException {
		return parse(new StringReader(response));
	}

	public static PeerResponse parse(File responseFile) throws MalformedResponseException {
		try (Reader reader = new FileReader(responseFile)) {
			return parse(reader);
		} catch (IOException e) {
			throw new MalformedResponseException("Could not read " + responseFile + ": " + e.getMessage());
		}
	}

	private static PeerResponse parse(Reader reader) throws MalformedResponseException {
		Element root;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxReader.read(reader);
			root = doc.getRootElement();
		} catch (Exception e) {
			throw new MalformedResponseException("Unparseable response: " + e.getMessage());
		}
		if (root.getName().equals("messages")) {
			LinkedList children = new LinkedList();
			Iterator i = root.elementIterator(RendezvousMessagesFactory.MESSAGE_ROOT_ELEMENT_STR);
			while (i.hasNext()) {
				children.add(parseAgent((Element) i.next()));
			}
			Element metadata = root.element(RendezvousMessagesFactory.METADATA_ELEMENT_STR);
			return new MultiPeerResponse(metadata == null ? new ResponseStatus() : status(metadata, null), children);
		}
		if (root.getName().equals(RendezvousMessagesFactory.MESSAGE_ROOT_ELEMENT_STR)) {
			return parseAgent(root);
		}
		throw new MalformedResponseException("Unknown response element <" + root.getName() + ">");
	}

	private static SinglePeerResponse parseAgent(Element agent) throws MalformedResponseException {
		String source = agent.attributeValue("index");
		Element metadata = agent.element(RendezvousMessagesFactory.METADATA_ELEMENT_STR);
		if (source == null || metadata == null) {
			throw new MalformedResponseException("Agent element without index or metadata: " + agent.asXML());
		}
		Element data = agent.element(RendezvousMessagesFactory.MESSAGE_DATA_ELEMENT_STR);
		ResponseStatus flags = status(metadata, data);
		// the type is the last action named (the server puts its ack first)
		String type = null;
		Iterator i = metadata.elementIterator(RendezvousMessagesFactory.ACTION_ELEMENT_STR);
		while (i.hasNext()) {
			type = ((Element) i.next()).attributeValue(RendezvousMessagesFactory.ACTION_NAME_ID_STR);
		}
		Element query = metadata.element("query");
		if (query == null) {
			return new SinglePeerResponse(type, source, flags, data == null ? null : content(data));
		}
		String queryType = query.elementTextTrim("type");
		Element result = query.element("result");
		if ("NTP-Servers-List".equals(queryType)) {
			Vector servers = new Vector();
			i = (result == null) ? new LinkedList().iterator() : result.elementIterator("server");
			while (i.hasNext()) {
				servers.add(((Element) i.next()).getTextTrim());
			}
			return new NtpServerQeuryResponse(queryType, source, flags, servers);
		}
		if ("Treeroute".equals(queryType)) {
			return new TreerouteQueryResponse(queryType, source, flags, result == null ? null : result.elementTextTrim("IP"));
		}
		return new PeerQueryResponse(queryType, source, flags);
	}

	private static ResponseStatus status(Element metadata, Element data) {
		boolean ack = false;
		boolean syn = false;
		Iterator i = metadata.elementIterator(RendezvousMessagesFactory.ACTION_ELEMENT_STR);
		while (i.hasNext()) {
			String action = ((Element) i.next()).attributeValue(RendezvousMessagesFactory.ACTION_NAME_ID_STR);
			ack |= RendezvousMessagesFactory.ACK_ACTION.equals(action);
			syn |= RendezvousMessagesFactory.SYN_ACTION.equals(action);
		}
		return new ResponseStatus(ack, syn, data != null,
				metadata.element(RendezvousMessagesFactory.TIMEOUT_EXCEEDED_ELEMENT_STR) != null,
				metadata.element(RendezvousMessagesFactory.PLEASE_REGISTER_ELEMENT_STR) != null);
	}

	/**
	 * @return the XML text inside element, trimmed.
	 */
	private static String content(Element element) {
		StringBuffer buffer = new StringBuffer();
		Iterator i = element.content().iterator();
		while (i.hasNext()) {
			buffer.append(((Node) i.next()).asXML());
		}
		return buffer.toString().trim();
	}
}
