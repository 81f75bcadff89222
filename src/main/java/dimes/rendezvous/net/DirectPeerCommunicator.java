/*
 * Wraps one socket channel to a peer, opened through a signaling-assisted endpoint, and exchanges
 * XML rendezvous messages over it. Outgoing messages are written on the caller's thread as a
 * 4-byte length followed by the message bytes. A DirectPeerCommunicatorWorker thread reads and
 * parses incoming frames, then calls callback, which queues each response in ResponseManager and
 * releases the shared lock. receive and receiveSyn poll that queue and wait on the lock until a
 * response arrives, a deadline registered with the worker passes, or notifyDisconnected marks the
 * channel broken.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.rendezvous.stunt.DimesStuntEndPoint;
import dimes.rendezvous.stunt.HttpJSlingProvider;
import dimes.util.Lock;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Logger;

import net.nutss.Control;

public class DirectPeerCommunicator implements PeerCommunicator {
	private final SocketChannel socketChannel;
	/**
	 * Holds parsed incoming responses until a reader takes them or they outlive defaultTimeout.
	 */
	private ResponseManager responseManager = new ResponseManager();
	/**
	 * Shared by reader threads waiting in receive or receiveSyn and by the worker thread, which
	 * releases it from callback, timeout and notifyDisconnected.
	 */
	Lock lock = new Lock();
	private DIMESRendezvousMessagesFactory messageFactory;
	/**
	 * Used both as how long a reader waits for a response and as how long a queued response is
	 * kept before it is discarded.
	 */
	public int defaultTimeout = DEFAULT_TIMEOUT;
	public static int DEFAULT_TIMEOUT = 30000;
	/**
	 * Set false only by notifyDisconnected, together with communicationException, which
	 * checkConnected then rethrows to every later reader.
	 */
	private boolean isConnected = true;
	private PeerCommunicatorException communicationException = null;
	
	private DirectPeerCommunicatorWorker worker;
	private Logger logger = getLogger();
	
	public DirectPeerCommunicator(SocketChannel socketChannel, Peer sourcePeer, PeerGroup destPeerGroup) throws IOException {		
		this.socketChannel = socketChannel;
		this.messageFactory  = new DIMESRendezvousMessagesFactory(sourcePeer, destPeerGroup);
		worker = new DirectPeerCommunicatorWorker();
		// Registering switches the channel to non-blocking mode, and the worker starts at once, so
		// callback can run on the worker thread as soon as bytes arrive.
		this.worker.registerChannel(socketChannel, this);
		this.worker.start();		
	}

	/**
	 * Blocks in endpoint.listen until a peer connects, identifying this side by the source peer
	 * name plus a fixed domain suffix.
	 */
	public static DirectPeerCommunicator listen(Peer sourcePeer, PeerGroup destPeerGroup) throws Exception {		
		URI id = new URI(sourcePeer.getPeerName() + "@peers.example");
		HttpJSlingProvider signalingProvider = HttpJSlingProvider.getInstance();
		DimesStuntEndPoint endpoint = new DimesStuntEndPoint(id,signalingProvider);		
		SocketChannel socketChannel = endpoint.listen();		
		DirectPeerCommunicator result = new DirectPeerCommunicator(socketChannel, sourcePeer, destPeerGroup);
		return result;
	}
	
	public static DirectPeerCommunicator connect(Peer sourcePeer, PeerGroup destPeerGroup) throws Exception {
		URI id = new URI(sourcePeer.getPeerName() + "@peers.example");
		HttpJSlingProvider signalingProvider = HttpJSlingProvider.getInstance();
		// The destination group must be a Peer, or this cast throws ClassCastException before any
		// connection is tried.
		URI peerGroupid = new URI(((Peer)destPeerGroup).getPeerName() + "@peers.example");		
		DimesStuntEndPoint endpoint = new DimesStuntEndPoint(id,signalingProvider);
		SocketChannel socketChannel = endpoint.connect(peerGroupid);
		DirectPeerCommunicator result = new DirectPeerCommunicator(socketChannel, sourcePeer, destPeerGroup);
		return result;
	}
	
	private void writeMessage(PeerMessage peerMessage) throws IOException {
		
		logger.fine("Sending [" + peerMessage.getRequestType() + "] Message to " + peerMessage.getDestPeerGroup());
		
		writeStringMessage(peerMessage.getRequestXML());
		
	}
	
	/**
	 * Frames the string as a 4-byte big-endian length and then the bytes. For "<a/>" that is 00 00
	 * 00 04 followed by the 4 bytes. The length counts bytes in the platform default charset, not
	 * characters, which matches what the worker reads back.
	 */
	private void writeStringMessage(String string) throws IOException {
		
		ByteArrayOutputStream messageLengthByteOutput = new ByteArrayOutputStream();
		DataOutputStream messageLengthOutputStream = new DataOutputStream(messageLengthByteOutput);
		
		byte[] byteArray = string.getBytes();
		messageLengthOutputStream.writeInt(byteArray.length);
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		
		ByteBuffer messageLengthBuffer = ByteBuffer.wrap(messageLengthByteOutput.toByteArray());
		socketChannel.write(messageLengthBuffer);
		socketChannel.write(buffer);
		messageLengthByteOutput.close();
		messageLengthOutputStream.close();
	}	

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#syn(dimes.rendezvous.peer.PeerGroup)
	 */
	@Override
	public PeerMessageResponse syn(PeerGroup peerGroup) throws PeerCommunicatorException {
		// The SYN is written before waiting, so the reply can only be matched to this call through
		// the SYN queue, not by any request id.
		sendSyn();
		return receiveSyn();
	}

	protected void sendSyn() throws PeerCommunicatorException {
		try {
			writeMessage(messageFactory.synMessage());
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}		
	}

	protected PeerMessageResponse receiveSyn() throws PeerCommunicatorException {
		// Registering the deadline with the worker makes it release the lock at that time, so the
		// wait loop wakes and sees that the clock has passed.
		long timeoutExpired = System.currentTimeMillis() + defaultTimeout;
		this.worker.registerTimeout(new Long(timeoutExpired), this);
		PeerMessageResponse response = null;
		// The deadline is checked before the queue, so a call that runs out of time returns null.
		// While waiting, checkConnected throws the stored exception once the worker has reported a
		// disconnect.
		while (System.currentTimeMillis() < timeoutExpired && (response = this.responseManager.getNextSyn()) == null) {
			checkConnected();
			this.lock.waitFor();
		}
		return response;
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#send(dimes.rendezvous.message.request.PeerMessage)
	 */
	@Override
	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException {
		try {
			writeMessage(message);
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}
		// Returns an acknowledgement as soon as the bytes are written; any reply must be collected
		// separately with receive.
		return SinglePeerResponse.ACK_RESPONSE;
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#receive(dimes.rendezvous.peer.PeerGroup)
	 */
	@Override
	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException {
		
		logger.fine("Waiting for messages from " + sourceGroup + "...");
		
		long timeoutExpired = System.currentTimeMillis() + defaultTimeout;
		this.worker.registerTimeout(new Long(timeoutExpired), this);
		PeerMessageResponse response = null;
		// Same wait as receiveSyn, but on the queue of ordinary messages; returns null when
		// defaultTimeout passes with nothing queued.
		while (System.currentTimeMillis() < timeoutExpired && (response = this.responseManager.getNextRecv()) == null) {
			checkConnected();
			this.lock.waitFor();
		}
		return response;
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#sendReceive(dimes.rendezvous.message.request.PeerMessage, dimes.rendezvous.peer.PeerGroup)
	 */
	@Override
	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup) throws PeerCommunicatorException {
		// Any reply already queued from earlier traffic is returned first, because receive takes
		// the oldest queued message.
		send(message);
		return receive(destGroup);
	}
	
	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#fin(dimes.rendezvous.peer.PeerGroup)
	 */
	@Override
	public PeerMessageResponse fin(PeerGroup finGroup) throws PeerCommunicatorException {
		try {
			writeMessage(messageFactory.finMessage());
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}
		return SinglePeerResponse.ACK_RESPONSE;
	}
	
	/**
	 * Keys are expiration times that rise with each arrival, so firstKey is always the oldest
	 * message still kept. Both maps draw keys from the same lastExpiration counter.
	 */
	private class ResponseManager {
		private TreeMap synMessages = new TreeMap();
		private TreeMap receivedMessages = new TreeMap();
		private TreeMap fynMessages = new TreeMap();
		private long lastExpiration = 0;
		
		
		public synchronized void addSynMessage(PeerResponse message) {
			Long expirationTime = this.getExpiration();
			this.synMessages.put(expirationTime, message);
		}
		
		public synchronized PeerMessageResponse getNextSyn() {
			// Expired entries are dropped first, so a SYN that outlived defaultTimeout is never
			// returned.
			removeExpired(this.synMessages);
			Object firstKey = null;
			if (!this.synMessages.isEmpty()) {
			    firstKey = this.synMessages.firstKey();
				return (PeerMessageResponse)this.synMessages.remove(firstKey);
			}
			return null;
		}

		public synchronized void addReceiveMessage(PeerResponse message) {
			Long expirationTime = this.getExpiration();
			this.receivedMessages.put(expirationTime, message);
		}
		
		public synchronized PeerMessageResponse getNextRecv() {
			removeExpired(receivedMessages);
			Object firstKey = null;
			if (!this.receivedMessages.isEmpty()) {
			    firstKey = this.receivedMessages.firstKey();
				return (PeerMessageResponse)this.receivedMessages.remove(firstKey);
			}
			return null;			
		}
		
		/**
		 * Because keys ascend, the scan stops at the first unexpired key. Example: with a 30000 ms
		 * timeout, a message queued at t=1000 gets key 31000 and is dropped by a read at t=31001.
		 */
		private synchronized void removeExpired(TreeMap messagesMapping) {
			long currentTime = System.currentTimeMillis();			
			Iterator expirationIterator = messagesMapping.keySet().iterator();
			while (expirationIterator.hasNext()) {
				Long timeoutMapping = (Long)expirationIterator.next();
				if (currentTime <= timeoutMapping.longValue()) {
					break;
				}
				else {
					expirationIterator.remove();
				}
			}
		}
		
		private Long getExpiration() {
			long currentExpiration = System.currentTimeMillis() + defaultTimeout;
			// each message gets its own key, later than the one before, even when several come
			// in one millisecond
			if (currentExpiration <= this.lastExpiration) {
				// Example: two messages queued in the same millisecond 5000 with a 30000 ms
				// timeout get keys 35000 and 35001.
				currentExpiration = this.lastExpiration + 1;
			}
			this.lastExpiration = currentExpiration;
			return new Long(currentExpiration);
		}
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#setTrialsNumber(int)
	 */
	@Override
	public void setTrialsNumber(int numberOfTrials) {		
	}
	
	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#setDefaultTimeout(int)
	 */
	@Override
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		this.defaultTimeout=defaultTimeoutMillisecs;
		// The worker also uses this value as its longest wait in select when no deadline is
		// pending.
		this.worker.setDefaultTimeout(defaultTimeoutMillisecs);
	}

	/**
	 * Runs on the worker thread. A response that is both a SYN and a message is queued in both
	 * maps, and releasing the lock wakes one waiting reader to recheck its queue.
	 */
	public void callback(PeerMessageResponse response) {
				
		logger.fine("Accepted [" + response.getResponseType() + "] from " + response.getResponseSource());
		
		if (response.isSyn()) {
			this.responseManager.addSynMessage(response);
		}
		if (response.isMessage()) {
			this.responseManager.addReceiveMessage(response);
		}
		this.lock.release();
		
	}
	
	/**
	 * Synchronized with checkConnected, so a reader sees the flag and the exception set together.
	 */
	public synchronized void notifyDisconnected(Exception ex) {
		
		logger.info("Connection closed.");
		
		this.isConnected = false;
		this.communicationException = new PeerCommunicatorException(ex);
		this.lock.release();
	}
	
	public synchronized void checkConnected() throws PeerCommunicatorException {
		if (this.isConnected == false) {
			throw this.communicationException;
		}
	}

	/**
	 * Called by the worker once a deadline registered through registerTimeout has passed.
	 */
	public void timeout() {
		this.lock.release();
	}
	
	DIMESRendezvousMessagesFactory getMessageFactory() {
		return this.messageFactory;
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#start()
	 */
	@Override
	public void start() {		
	}

	/* (non-Javadoc)
	 * @see dimes.rendezvous.net.PeerCommunicator#stop()
	 */
	@Override
	public void stop() {
				
		logger.fine("Stopping DirectPeerCommunicator...");		
		
		// Interrupting the worker wakes it from select, and its loop then exits on isInterrupted.
		this.worker.interrupt();
		try {
			this.socketChannel.socket().shutdownOutput();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// closed also when the shutdown failed on a broken connection
			this.socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}
	
	@Override
	public Logger getLogger() {		
		return Loggers.getMeasurementConsoleLogger();
	}
	
	/*
	 * Lightweight testing . . .
	 */
	public static void main(String[] args) throws Exception {
		
		// start console logger
		Control.logToConsole();
		
		PropertiesBean.init("C:\\work\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
		System.out.println("C:\\work\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
		// The two peers are indexed 100 and 101; this peer listens as 100 for a connection aimed
		// at group 101.
		final AgentIndexedPeer sourcePeer = new AgentIndexedPeer(100);
		final AgentIndexedPeer destPeer = new AgentIndexedPeer(101);
		
		// Waits for the connection, then for one SYN or the default timeout, and closes the
		// channel.
		Thread listener = new Thread() {
			@Override
			public void run() {

					try {
						
						DirectPeerCommunicator channel = DirectPeerCommunicator.listen(sourcePeer,destPeer);
						channel.syn(null);
						
						channel.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
																		
			}
		};
		listener.start();
	}
	
    
}
