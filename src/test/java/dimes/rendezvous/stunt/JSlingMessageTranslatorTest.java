/*
 * Checks that JSlingMessageTranslator.invert undoes transform for each kind of signaling object: a
 * routed JSling message with a STUNT payload, an address array or no payload, a receive message,
 * an ack, an error, a bare socket address and null. It also checks that a plain string cannot be
 * transformed and that an unknown element cannot be inverted.
 */
package dimes.rendezvous.stunt;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;

import net.nutss.SignalingMessage;
import net.nutss.signaling.JSlingAckMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.ReceiveMessage;
import net.nutss.stunt.STUNTMessage;

import org.junit.jupiter.api.Test;

class JSlingMessageTranslatorTest {

	static Object roundTrip(Object message) throws Exception {
		// A round trip transforms the message and inverts the result, so equality shows that no
		// field was lost.
		return JSlingMessageTranslator.invert(JSlingMessageTranslator.transform(message));
	}

	@Test
	void everyMessageKindRoundTrips() throws Exception {
		InetSocketAddress a = new InetSocketAddress("127.0.0.1", 4000), b = new InetSocketAddress("127.0.0.1", 4001);
		STUNTMessage stunt = new STUNTMessage();
		stunt.stage = STUNTMessage.Stage.STUNT_ACCEPT;
		stunt.pred = a;
		// Source, destination, type, response, id and the STUNT stage and pred address must all
		// survive the round trip.
		JSlingMessage message = new JSlingMessage(new URI("1@peers.example"), new URI("2@peers.example"), stunt);
		message.type = JSlingMessage.Type.JSLING_ROUTE;
		message.response = JSlingMessage.Response.JSLING_SUCCESS;
		JSlingMessage back = (JSlingMessage) roundTrip(message);
		assertEquals(new URI("1@peers.example"), back.getSource());
		assertEquals(new URI("2@peers.example"), back.getDestination());
		assertEquals(message.id, back.id);
		// The enum values must come back as the same constants, so assertSame is used.
		assertSame(JSlingMessage.Type.JSLING_ROUTE, back.type);
		assertSame(JSlingMessage.Response.JSLING_SUCCESS, back.response);
		assertSame(STUNTMessage.Stage.STUNT_ACCEPT, ((STUNTMessage) back.getPayload()).stage);
		assertEquals(a, ((STUNTMessage) back.getPayload()).pred);

		// The same message is reused with the payload replaced, first by an address array and then
		// by null.
		message.payload = new SocketAddress[] {a, b};
		assertArrayEquals(new SocketAddress[] {a, b}, (SocketAddress[]) ((JSlingMessage) roundTrip(message)).getPayload());
		message.payload = null;
		assertFalse(((JSlingMessage) roundTrip(message)).hasPayload());

		assertEquals(new URI("1@peers.example"), ((ReceiveMessage) roundTrip(new ReceiveMessage(new URI("1@peers.example")))).localAddress);
		assertInstanceOf(JSlingAckMessage.class, roundTrip(new JSlingAckMessage()));
		assertEquals("ID in use", ((JSlingErrorMessage) roundTrip(new JSlingErrorMessage("ID in use"))).cause);
		assertEquals(b, roundTrip(b));
		// The cast picks the SignalingMessage overload; a null message must round-trip to null.
		assertNull(JSlingMessageTranslator.invert(JSlingMessageTranslator.transform((SignalingMessage) null)));
		assertThrows(MessageTranslationException.class, () -> JSlingMessageTranslator.transform("text"));
		assertThrows(MessageTranslationException.class, () -> JSlingMessageTranslator.invert("<Unknown/>"));
	}
}
