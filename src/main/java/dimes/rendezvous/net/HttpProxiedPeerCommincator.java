/*
 * Sends rendezvous requests and registry calls for one source peer over HTTP, through a
 * StandardCommunicator that posts the request and writes the reply into a buffer. Every public
 * operation builds or takes a request, then calls trialedExchangeString, which repeats
 * exchangeFiles up to trialsNumber times until a reply is acked or reports its timeout exceeded.
 * exchangeFiles parses the buffered reply text with RendezvousResponseParser, and each caller
 * casts the result to the response type it expects. The trial count is kept per instance, while
 * the timeout setter also passes the value to the static message factory.
 */
package dimes.rendezvous.net;

import dimes.comm2server.ConnectionException;
import dimes.comm2server.StandardCommunicator;
import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.message.QueryFactory;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.RendezvousResponseParser;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.message.request.PeerRequest;
import dimes.rendezvous.message.response.MalformedResponseException;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * 
 * A peer communicator object implementing the peer communicator interfaces, using the 
 * dimes.comm2server.StandardCommunicator object (which communicates files over HTTP)
 *
 *
 */
public class HttpProxiedPeerCommincator implements PeerCommunicator, PeerRegistryCommunicator {

	/**
	 * Carries every request of this instance; supplied by the caller in the constructor.
	 */
	StandardCommunicator communicator;
	public static final String RENDEZVOUS_URL="http://rendezvous-host.example:8080/DevelopmentDIMES/rendezvous";
	
	
	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int DEFAULT_NUMBER_OF_TRIALS = 3;
	
	
	/**
	 * Starts at 1, so until setTrialsNumber is called each request is sent exactly once before
	 * failure is reported.
	 */
	private int trialsNumber = 1;		// number of times each request is tried
	/**
	 * Used as the sender when syn, receive and fin build their messages; register and logout use
	 * the peer passed to them instead.
	 */
	private final Peer sourcePeer;
	private DIMESRendezvousMessagesFactory messageFactory;
	private int defaultTimeout;

	private Logger logger;
	

	/**
	 * Constructs a new peer communicator which sends requests to the Rendezous server using {@code proxyCommunicator}.
	 * @param sourcePeer the peer on whose behalf messages are sent
	 * @param proxyCommunicator
	 */
	public HttpProxiedPeerCommincator(Peer sourcePeer, StandardCommunicator proxyCommunicator) {
		// Resolved once at construction; all later logging goes through this field.
		this.logger = getLogger();
		this.sourcePeer = sourcePeer;
		this.communicator = proxyCommunicator;
		
	}

	/** 
	 * Sends the message represented by {@code message} via HTTP to the rendezvous server 
	 * and waits for reply. 
	 *
	 * 	Receives back a PeerResponse object, which contains the status of the request transaction.
	 * This routine also checks if the response was acked or reported an exceeded timeout.
	 * 
	 * @param maxNumberOfTrials maximum number of times the message is sent (in case of network failure or unacked response)
	 * @param message
	 * @return the response of the rendezvous server
	 * @throws PeerCommunicatorException is thrown if the message cannot be sent (or replied) within {@code maxNumberOfTrials} or if the
	 * message response was declared as a "non-ACK" message. <BR />
	 * {@code PeerCommunicatorException} can wrap one of the following: <BR />
	 * 		<DIR>
	 * 		
	 * 		<DD>{@code ConnectionException} thrown from the underlying {@code StandardCommunicator}</DD>
	 * 		<DD>{@code IOException} thrown from the underlying {@code StandardCommunicator}</DD>
	 * 		<DD>{@code MalformedResponseExceptions} thrown from the {@code RendezvousResponseParser} which parses the response.</DD>
	 * 
	 * 		</DIR> 
	 */
	public PeerResponse trialedExchangeString (int maxNumberOfTrials,
                                               PeerRequest message)
            throws PeerCommunicatorException {

        boolean rendezvousSuccess = false;
		int trialNumber = 0;
		// Default cause, kept when every attempt returned a reply that was neither acked nor
		// timeout-exceeded; any exception overwrites it, so the thrown wrapper reports the most
		// recent exception.
		Exception cause = new Exception("Rendezvous Reply returned non-acked on time exceeded.");
		// The attempt count is tested before each attempt: with 3 the body runs for trialNumber 0,
		// 1 and 2, and with 0 or a negative count it never runs, so the method throws the default
		// cause without contacting the server.
		while (!rendezvousSuccess && (trialNumber++ < maxNumberOfTrials)) {
			try {	
				PeerResponse rendezvousReply = null;
				rendezvousReply = this.exchangeFiles(message);
				// A timeout-exceeded reply counts as final too and is returned rather than
				// retried; any other reply falls through to the next attempt without changing
				// cause.
				if (rendezvousReply.isAck() || rendezvousReply.isTimeoutExceeded() )
					return rendezvousReply;
			} catch (Exception e) {
				// Any exception, runtime ones included, is logged and the request retried; only
				// the last one is kept.
				cause = e;
				logger.warning("Error registered while communication peer via HTTP:"+e.getMessage());
				e.printStackTrace();
				rendezvousSuccess = false;
			}
		}
		// Reached only when the attempts run out; the wrapper's message and stack trace come from
		// the last cause.
		throw new PeerCommunicatorException(cause);
	}
	

	public PeerResponse exchangeFiles(PeerRequest message) throws ConnectionException, IOException,
			MalformedResponseException {
		// The whole reply is buffered in memory before parsing, and toString decodes it with the
		// platform default charset.
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		
			logger.fine("Sending ["+message.getRequestType()+"] Over HTTP.");
			
			// Streams the request's reader to the server and writes the reply into byteArray;
			// connection and I/O failures propagate to trialedExchangeString, which retries them.
			communicator.exchangeFiles(message.getReader(),byteArray);
			// Rendezvous reply becomes parsed here
			PeerResponse response = RendezvousResponseParser.parse(byteArray.toString());

			logger.fine("Received ["+response.getResponseType()+"] Over HTTP.");
			return response;
	}

	public PeerMessageResponse syn(PeerGroup destGroup) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.synMessage(sourcePeer,destGroup);
		// The cast assumes the parsed reply is a PeerMessageResponse; another type raises
		// ClassCastException outside the retry loop, so it reaches the caller unwrapped.
		return (PeerMessageResponse) this.trialedExchangeString(this.trialsNumber, message);
	}

	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException {
		return (PeerMessageResponse) this.trialedExchangeString(this.trialsNumber, message);
	}

	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.receiveMessage(sourcePeer,sourceGroup);
		return (PeerMessageResponse) this.trialedExchangeString(this.trialsNumber, message);
	}

	/**
	 * The message already names its destination, so destGroup takes no part in building the
	 * request here.
	 */
	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup) throws PeerCommunicatorException {
		return (PeerMessageResponse) this.trialedExchangeString(this.trialsNumber, message);
	}

	public PeerMessageResponse fin(PeerGroup finGroup) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.finMessage(sourcePeer, finGroup);
		return  (PeerMessageResponse) this.trialedExchangeString(this.trialsNumber, message);
	}

	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		this.defaultTimeout = defaultTimeoutMillisecs;	
		// The factory setter is a static call, so the timeout goes to the factory rather than
		// being kept only on this instance.
		RendezvousMessagesFactory.setDefaultTimeout(defaultTimeoutMillisecs);
	}

	/**
	 * Takes effect on the next request; a value below 1 makes every request fail at once without
	 * being sent.
	 */
	public void setTrialsNumber (int numberOfTrials) {
		this.trialsNumber = numberOfTrials;
	}

	/**
	 * Nothing to open: each request is its own exchange through communicator, so start and stop do
	 * no work.
	 */
	public void start() {

	}
	
	public void stop() {
		
	}
	/**
	 * Registers WITH the rendezvous server
	 * @param peerDetails
	 */
	public void register(Peer peerDetails) throws PeerCommunicatorException {
		PeerRegistryQuery message = RendezvousMessagesFactory.registerMessage(peerDetails);
		// The reply is discarded; success means only that an acked or timeout-exceeded reply
		// arrived within the allowed trials.
		this.trialedExchangeString(this.trialsNumber, message);
	}

	public PeerQueryResponse query(PeerRegistryQuery query) throws PeerCommunicatorException {
		// Same retry path as the message calls, with the parsed reply cast to PeerQueryResponse.
		return (PeerQueryResponse) this.trialedExchangeString(this.trialsNumber, query);
	}

	public void logout(Peer peerDetails) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.logoutMessage(peerDetails);
		// As with register, only an exception signals failure; the reply itself is not examined.
		this.trialedExchangeString(this.trialsNumber, message);
	}

	public Logger getLogger() {
		return Loggers.getMeasurementConsoleLogger();
	}
	
	public static void main(String[] args) throws Exception {
		// Properties are loaded before any communicator is created.
		PropertiesBean.init("C:\\dimes\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
		System.out.println("C:\\dimes\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
		{
			// A background thread acts as a second peer, registering agent 100 and running two
			// registry queries alongside the main thread.
			Thread t = new Thread() {
				public void run() {
					try {
						// Each peer gets its own StandardCommunicator aimed at RENDEZVOUS_URL.
						StandardCommunicator communicator = new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, StandardCommunicator.DIRECT_CONNECTION);
						Peer agentPeer = new AgentIndexedPeer(100);
						HttpProxiedPeerCommincator peer1 = new HttpProxiedPeerCommincator(agentPeer,communicator);
						peer1.register(agentPeer);
						peer1.query(QueryFactory.getNtpServersQuery(agentPeer));
						peer1.query(QueryFactory.getTreerouteQuery(agentPeer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		}
		Peer agentPeer = new AgentIndexedPeer(101);
		StandardCommunicator communicator = new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, StandardCommunicator.DIRECT_CONNECTION);
		HttpProxiedPeerCommincator peer2 = new HttpProxiedPeerCommincator(agentPeer,communicator);
		// The ten-second pause puts peer 101's registration after the thread's peer 100 has
		// started.
		Thread.sleep(10000);
		peer2.register(agentPeer);
		peer2.query(QueryFactory.getTreerouteQuery(agentPeer));
		
		
		
	}

}
