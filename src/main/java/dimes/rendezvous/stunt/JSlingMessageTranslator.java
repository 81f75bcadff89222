/*
 * Converts JSling signalling objects (a JSlingMessage with its STUNT or address-pair payload,
 * receive, ack and error messages, and socket addresses) to a small hand-built XML text and parses
 * that text back into objects. The transform overloads write each field through toXML/toXml
 * helpers, which turn the library's numbered enumerations into fixed names and write any null as
 * the text null. invert parses with dom4j, picks a reader from the root element's name, and the
 * fromXML helpers reverse the same name tables, turning the text null back into null. All members
 * are static and share no state, and every parse failure leaves invert as a
 * MessageTranslationException.
 */
package dimes.rendezvous.stunt;

import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

import net.nutss.SignalingMessage;
import net.nutss.signaling.JSlingAckMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.ReceiveMessage;
import net.nutss.stunt.STUNTMessage;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A translator for converting JSlingMessages to XML and back.
 */
public class JSlingMessageTranslator {

	/**
	 * Convert a JSlingMessage to XML.
	 * @param jslingMessage
	 * @return The above message as an XML file.
	 * @throws MessageTranslationException If it can't parse the message's payload.
	 */
	public static String transform(SignalingMessage jslingMessage) throws MessageTranslationException {
		if (jslingMessage == null) {
			return ("<null/>");
		}
		// Precondition: a non-null argument must be a JSlingMessage, or the cast throws
		// ClassCastException rather than MessageTranslationException.
		JSlingMessage message=(JSlingMessage)jslingMessage;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingMessage>\n");
		buffer.append("\t<Type>");
		buffer.append(toXML(message.type));
		buffer.append("</Type>\n");
		buffer.append("\t<Response>");
		buffer.append(toXML(message.response));
		buffer.append("</Response>\n");
		buffer.append("\t<Source>");
		// Only the URI's path is written, so source and destination come back from invert as
		// path-only URIs.
		buffer.append(toXML(message.source));
		buffer.append("</Source>\n");
		buffer.append("\t<Dest>");
		buffer.append(toXML(message.destination));
		buffer.append("</Dest>\n");
		buffer.append("\t<id>");
		// jslingMessagefromXML reads this back with Integer.parseInt, so the value must fit an
		// int.
		buffer.append(message.id);
		buffer.append("</id>\n");
		buffer.append("\t<Payload>\n");
		// The payload writer accepts only null, a SocketAddress array or a STUNTMessage.
		buffer.append(toXML(message.payload));
		buffer.append("\t</Payload>\n");
		buffer.append("</JSlingMessage>\n");

		return (buffer.toString());
	}

	/**
	 * Only the local address's path is written; invert rebuilds the message from that one uri
	 * element.
	 */
	public static String transform (ReceiveMessage message) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<ReceiveMessage>\n");
		buffer.append("\t<uri>" + toXML(message.localAddress) + "</uri>\n");
		buffer.append("</ReceiveMessage>\n");
		return(buffer.toString());
	}
	/**
	 * The ack carries no fields, so its tag alone lets invert recreate it.
	 */
	public static String transform (JSlingAckMessage message) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingAckMessage>\n");
		buffer.append("</JSlingAckMessage>\n");
		return(buffer.toString());
	}
	public static String transform (JSlingErrorMessage message) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingErrorMessage>\n");
		buffer.append("\t<cause>");
		// Ampersand is escaped first so the ampersands produced by the later replacements are not
		// escaped twice: a<b&c becomes a&lt;b&amp;c. A null cause is written as the text null and
		// is read back as that four-letter string, not as null.
		buffer.append(String.valueOf(message.cause).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		buffer.append("</cause>\n");
		buffer.append("</JSlingErrorMessage>\n");
		return(buffer.toString());
	}
	public static String transform (InetSocketAddress message) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<InetSocketAddress>\n");
		// For a null address the body is the bare text null, so on reading there is no
		// SocketAddress child and the result is null.
		buffer.append(toXml(message));
		buffer.append("</InetSocketAddress>\n");
		return(buffer.toString());
	}

	/**
	 * Branches are tried in this order and the first matching type wins; a null argument matches
	 * none and gets the unknown-type exception.
	 */
	public static String transform(Object obj) throws MessageTranslationException {
		if(obj instanceof ReceiveMessage)
			return(transform((ReceiveMessage)obj));
		else if (obj instanceof SignalingMessage)
			return(transform((SignalingMessage)obj));
		else if (obj instanceof JSlingAckMessage)
			return(transform((JSlingAckMessage)obj));
		else if (obj instanceof JSlingErrorMessage)
			return(transform((JSlingErrorMessage)obj));
		else if (obj instanceof InetSocketAddress)
			return(transform((InetSocketAddress)obj));
		else
			throw new MessageTranslationException("Unknown object type.");
	}

	/**
	 * Convert an InetSocketAddress to XML
	 * @param pred
	 * @return an XML representation of the InetSocketAddress
	 */
	private static String toXml(InetSocketAddress pred) {
		if (pred == null) {
			return ("null");
		}
		return 
		(
	     "\t\t\t\t<SocketAddress>\n" +
	     "\t\t\t\t<ip>" + pred.getAddress().getHostAddress() + "</ip>\n"+
	     "\t\t\t\t<port>" + pred.getPort() + "</port>\n" +
	     "\t\t\t\t</SocketAddress>\n");
	}

	/**
	 * Convert a STUNT message stage to XML
	 * @param stage
	 * @return Message stage converted to an XML file.
	 */
	private static String toXml(STUNTMessage.Stage stage) {
		if (stage == null) {
			return ("null");
		}
		// Numbers map to names, e.g. an enumeration of 3 gives STUNT_ESTABLISHED; a number outside
		// 1 to 6 gives null, which stageFromXML reads back as null.
		switch(stage.getEnumeration()) {
		case 1:
			return("STUNT_INVITE");
		case 2:
			return ("STUNT_ACCEPT");
		case 3:
			return ("STUNT_ESTABLISHED");
		case 4:
			return ("STUNT_CALLBACK");
		case 5:
			return ("STUNT_ABORT");
		case 6:
			return ("STUNT_SWAP");
		}
		return("null");
	}

	/**
	 * Convert a URI to its XML text, which is the URI's path.
	 * @param uri
	 * @return The path of the URI, or "null".
	 */
	private static String toXML(URI uri) {
		if (uri == null) {
			return ("null");
		}
		return (uri.getPath());
	}

	/**
	 * Convert a JSlingResponse to XML.
	 * @param response
	 * @return A JSlingResponse converted to an XML file.
	 */
	private static String toXML(JSlingMessage.Response response) {
		if (response == null) {
			return ("null");
		}
		// Any enumeration other than 1 or 2 is written as null and so reads back as a null
		// response.
		switch (response.getEnumeration()) {
		case 1:
			return ("JSLING_ERROR");
		case 2:
			return ("JSLING_SUCCESS");
		}
		return ("null");
	}

	/**
	 * Convert a JSlingType to XML.
	 * @param type
	 * @return A JSlingType converted to an XML file.
	 */
	private static String toXML(JSlingMessage.Type type) {
		if (type == null) {
			return ("null");
		}
		// Any enumeration other than 1 to 3 is written as null and so reads back as a null type.
		switch (type.getEnumeration()) {
		case 1:
			return ("JSLING_REGISTER");
		case 2:
			return ("JSLING_ROUTE");
		case 3:
			return ("JSLING_FORWARD");
		}
		return ("null");
	}
	
	
	public static Object invert (String xmlJSlingMessage) throws MessageTranslationException {
		StringReader sr = new StringReader (xmlJSlingMessage);
		return invert(sr);
	}
	
	/**
	 * Convert an XML file into a message object.
	 * @param reader
	 * @return The message object converted from an XML file.
	 */	
	public static Object invert(Reader reader) throws MessageTranslationException {
		Document doc = null;
		try {
			SAXReader saxReader = new SAXReader();
			// external entities are never needed for these messages
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Parse errors such as DocumentException are caught below, printed and rethrown with
			// only their message.
			doc = saxReader.read(reader);
			// The root name picks the reader: each name matches the outer tag that one transform
			// overload writes, and an unknown name falls through to the exception after the try.
			Element rootElement  = doc.getRootElement();
			if(rootElement.getName() == "null") // null test
				return null;
			else if (rootElement.getName() == "JSlingMessage") {
				return jslingMessagefromXML(rootElement);
			} 
			else if (rootElement.getName() == "ReceiveMessage") {				
				return receiveMessagefromXML(rootElement);
				
			}
			else if (rootElement.getName() == "JSlingAckMessage") {
				return new JSlingAckMessage();
			}
			else if (rootElement.getName() == "JSlingErrorMessage") {
				return receiveJSlingErrorMessagefromXML(rootElement);
			}
			else if (rootElement.getName() == "InetSocketAddress") {
				return receiveInetSocketAddressFromXML(rootElement);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new MessageTranslationException(e.getMessage());
		}
		
		// Reached only when the root name matched no branch; the parsed document is included in
		// the message.
		throw new MessageTranslationException("Couldn't parse Message String :\n "+(doc == null ? "" : doc.asXML()));
	}
	private static Object receiveInetSocketAddressFromXML(Element rootElement) {
		// transform(InetSocketAddress) nests the address one level down in a SocketAddress
		// element.
		return InetSocketAddressFromXML(rootElement.element("SocketAddress"));
	}

	private static JSlingErrorMessage receiveJSlingErrorMessagefromXML (Element rootElement) {
		String cause = rootElement.elementText("cause");
		JSlingErrorMessage jems = new JSlingErrorMessage(cause);
		return (jems);
	}
	
	private static ReceiveMessage receiveMessagefromXML(Element rootElement) 
		throws URISyntaxException {
		// The uri text is the path transform wrote, so the rebuilt URI holds only that path.
		URI uri = uriFromXML(rootElement.elementText("uri"));
		ReceiveMessage result = new ReceiveMessage(uri);
		return result;
	}
	
	private static SignalingMessage jslingMessagefromXML(Element rootElement) throws URISyntaxException {
		// Returns null only when the root's own text is exactly null.
		if("null".equals(rootElement.getText())) {
			return null;
		}
		URI sourceURI = uriFromXML(rootElement.elementText("Source"));
		URI destinationURI = uriFromXML(rootElement.elementText("Dest"));
		// Source, destination and payload go through the constructor, then type, response and id
		// are set on the result.
		Object payload = payloadFromXML(rootElement.element("Payload"));
		JSlingMessage result = new JSlingMessage(sourceURI,destinationURI,payload);
		result.type = typeFromXML(rootElement.elementText("Type"));
		result.response = responseFromXML(rootElement.elementText("Response"));
		// A missing id gives a null text, and parseInt then throws NumberFormatException, which
		// invert wraps.
		result.id = Integer.parseInt(rootElement.elementText("id"));
		return result;
	}	
	
	/**
	 * "null" is how toXML writes a null URI.
	 */
	private static URI uriFromXML(String string) throws URISyntaxException {
		// Any other text becomes a URI as written, so /alice becomes a relative URI; malformed
		// text throws URISyntaxException, which invert wraps.
		return "null".equals(string) ? null : new URI(string);
	}

	/**
	 * The inverse of toXML(Response); an unrecognised name gives null, as the text null does.
	 */
	private static JSlingMessage.Response responseFromXML(String string) {
		if("null".equals(string)) {
			return null;
		}
		else if("JSLING_ERROR".equals(string)) {
			return JSlingMessage.Response.JSLING_ERROR;
		}
		else if("JSLING_SUCCESS".equals(string)) {
			return JSlingMessage.Response.JSLING_SUCCESS;
		}
		else {
			return null;
		}
	}

	/**
	 * The inverse of toXML(Type); an unrecognised name gives null, as the text null does.
	 */
	private static JSlingMessage.Type typeFromXML(String string) {
		if("null".equals(string)) {
			return null;
		}
		else if("JSLING_FORWARD".equals(string)) {
			return JSlingMessage.Type.JSLING_FORWARD;
		}
		else if("JSLING_REGISTER".equals(string)) {
			return JSlingMessage.Type.JSLING_REGISTER;
		}
		else if("JSLING_ROUTE".equals(string)) {
			return JSlingMessage.Type.JSLING_ROUTE;
		}
		else {
			return null;
		}
	}
	
	/**
	 * The inverse of toXml(Stage); every name toXml writes has a branch here, and unrecognised
	 * text gives null.
	 */
	private static STUNTMessage.Stage stageFromXML(String string) {
		if("null".equals(string)) {
			return null;
		}
		if("STUNT_ABORT".equals(string)) {
			return STUNTMessage.Stage.STUNT_ABORT;
		}
		if("STUNT_ACCEPT".equals(string)) {
			return STUNTMessage.Stage.STUNT_ACCEPT;
		}
		if("STUNT_CALLBACK".equals(string)) {
			return STUNTMessage.Stage.STUNT_CALLBACK;
		}
		if("STUNT_ESTABLISHED".equals(string)) {
			return STUNTMessage.Stage.STUNT_ESTABLISHED;
		}
		if("STUNT_INVITE".equals(string)) {
			return STUNTMessage.Stage.STUNT_INVITE;
		}
		if("STUNT_SWAP".equals(string)) {
			return STUNTMessage.Stage.STUNT_SWAP;
		}
		else {
			return null;
		}
	}	
	private static String toXML(Object payload) throws MessageTranslationException {
		if (payload == null) {
			return("null");
		}
		else if (payload instanceof SocketAddress[]) {
			// Only indices 0 and 1 are written, each cast to InetSocketAddress, as SocketAddress1
			// and SocketAddress2; payloadFromXML rebuilds exactly this pair.
			SocketAddress[] responders = (SocketAddress[]) payload;
			String xmlPayload = "";
			xmlPayload += "\t\t<SocketAddressArray>\n";
			xmlPayload += "\t\t\t<SocketAddress1>\n";
			xmlPayload += "\t\t\t\t<ip>"+((InetSocketAddress) responders[0]).getAddress().getHostAddress()+"</ip>\n";
			xmlPayload += "\t\t\t\t<port>"+((InetSocketAddress) responders[0]).getPort()+"</port>\n";
			xmlPayload += "\t\t\t</SocketAddress1>\n";
			xmlPayload += "\t\t\t<SocketAddress2>\n";
			xmlPayload += "\t\t\t\t<ip>"+((InetSocketAddress) responders[1]).getAddress().getHostAddress()+"</ip>\n";
			xmlPayload += "\t\t\t\t<port>"+((InetSocketAddress) responders[1]).getPort()+"</port>\n";
			xmlPayload += "\t\t\t</SocketAddress2>\n";
			xmlPayload += "\t\t</SocketAddressArray>\n";
			return xmlPayload;
		}
		else if (payload instanceof STUNTMessage) {
			STUNTMessage stuntMessage = (STUNTMessage) payload;
			String xmlPayload = "";
			xmlPayload += "\t\t<STUNTMessage>\n";
			xmlPayload += "\t\t\t<Stage>"+ toXml(stuntMessage.stage) +"</Stage>\n";
			// pred is written as a SocketAddress element, or the bare text null, which
			// payloadFromXML reads back as a null pred.
			xmlPayload += toXml((InetSocketAddress)stuntMessage.pred);
			xmlPayload += "\t\t</STUNTMessage>\n";
			return xmlPayload;
		}
		else {
			// Any other payload type stops translation, with the payload's toString in the
			// message.
			throw new MessageTranslationException("Couldn't parse payload :"+payload);
		}
	}
	
	/**
	 * Parse the payload of a JSlingMessage and return the message's payload.
	 * @param payloadElement
	 * @return A JSlingMessage's payload as an InetSocketAddress array or a STUNTMessage.
	 */
	private static Object payloadFromXML(Element payloadElement) {
		if("null".equals(payloadElement.getText())) {
			return null;
		} else if (payloadElement.element("SocketAddressArray") != null) {
			Element socket1 = payloadElement.element("SocketAddressArray").element("SocketAddress1");
			InetSocketAddress address1 = InetSocketAddressFromXML(socket1);
			Element socket2 = payloadElement.element("SocketAddressArray").element("SocketAddress2");
			InetSocketAddress address2 = InetSocketAddressFromXML(socket2);
			
			// The result is always a two-element InetSocketAddress array, whatever array type was
			// written.
			InetSocketAddress[] responders = new InetSocketAddress[2];
			responders[0] = address1;
			responders[1] = address2;
			return responders;
		} else if (payloadElement.element("STUNTMessage") != null) {
			// Only stage and pred are restored on the new STUNTMessage; its other fields keep what
			// the no-argument constructor sets.
			STUNTMessage result = new STUNTMessage();
			result.stage = stageFromXML(payloadElement.element("STUNTMessage").elementText("Stage"));
			result.pred = InetSocketAddressFromXML(payloadElement.element("STUNTMessage").element("SocketAddress"));
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Convert an XML Element to an InetSocketAddress.
	 * @param socketElement
	 * @return A converted InetSocketAddress from the given XML document.
	 */
	private static InetSocketAddress InetSocketAddressFromXML(Element socketElement){
		if(socketElement == null || socketElement.getText() == "null"){
			return null;
		}

		// A missing port makes parseInt throw NumberFormatException, and a port outside 0 to 65535
		// makes the constructor throw IllegalArgumentException; invert wraps both.
		return new InetSocketAddress(socketElement.elementText("ip"), Integer.parseInt(socketElement.elementText("port")));
	}

}
