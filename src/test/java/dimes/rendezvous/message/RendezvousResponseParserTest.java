/*
 * Each input must fail with MalformedResponseException: an unclosed element, an unknown root, a
 * messages wrapper holding a bare Agent, and a file that does not exist.
 */
package dimes.rendezvous.message;

import static org.junit.jupiter.api.Assertions.*;

import dimes.rendezvous.message.response.MalformedResponseException;

import java.io.File;

import org.junit.jupiter.api.Test;

class RendezvousResponseParserTest {

	@Test
	void unreadableRepliesAreMalformed() {
		assertThrows(MalformedResponseException.class, () -> RendezvousResponseParser.parse("<Agent index='1' >"));
		assertThrows(MalformedResponseException.class, () -> RendezvousResponseParser.parse("<reply/>"));
		assertThrows(MalformedResponseException.class, () -> RendezvousResponseParser.parse("<messages><Agent index='1' /></messages>"));
		// A missing file is reported as a malformed response rather than as an I/O error.
		assertThrows(MalformedResponseException.class, () -> RendezvousResponseParser.parse(new File("no/such/message.xml")));
	}
}
