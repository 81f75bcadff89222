/*
 * A single thread that multiplexes registered socket channels through a selector, rebuilds
 * length-prefixed frames into incoming files, parses each file into a response and passes it to
 * the owning communicator's callback. Per channel it keeps the bytes still due for the current
 * message, a 10000-byte read buffer, and the open writer and file. It also keeps a sorted map of
 * deadlines and calls timeout on the owner when each one passes. registerTimeout and
 * setDefaultTimeout wake the selector so that a new deadline or wait length takes effect at once.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.RendezvousResponseParser;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.util.FileHandlerBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class DirectPeerCommunicatorWorker extends Thread {
	private Selector selector;
	/**
	 * Maps deadline in milliseconds to the communicator to notify. It is read and changed only
	 * under this object's monitor.
	 */
	private TreeMap timeouts = new TreeMap();
	/**
	 * Maps channel to owning communicator; run stops once this is empty.
	 */
	Hashtable contextMappings = new Hashtable();
	private long defaultTimeout = DirectPeerCommunicator.DEFAULT_TIMEOUT;
	
	private int nextMessageLength = -1;
	/**
	 * A value of -1 means the next bytes on the channel start a 4-byte length header. Any other
	 * value is the count of bytes still due for the current message.
	 */
	private Hashtable currentMessageSizes = new Hashtable();
	private Hashtable buffers = new Hashtable();
	/**
	 * Holds two kinds of entries: channel to open writer, and writer to the file it writes, so a
	 * message split over reads can be resumed.
	 */
	private Hashtable messageFiles = new Hashtable();
	
	FileHandlerBean fileHandler;
	
	private Random rand = new Random();

	public DirectPeerCommunicatorWorker() throws IOException {
		
		this.selector = Selector.open();
		fileHandler = new FileHandlerBean();
		
	}
	
	public void registerChannel(SocketChannel socketChannel, DirectPeerCommunicator callbackContext) throws IOException {
		
		socketChannel.configureBlocking(false);
		socketChannel.register(selector, SelectionKey.OP_READ);
		
		this.contextMappings.put(socketChannel, callbackContext);
		this.currentMessageSizes.put(socketChannel,new Integer(-1));
		buffers.put(socketChannel,ByteBuffer.allocate(10000));
		
	}

	
	/**
	 * A deadline equal to an existing one is moved forward a millisecond at a time. Example: two
	 * registrations for 40000 end up at 40000 and 40001, so neither replaces the other.
	 */
	public synchronized void registerTimeout(Long expirationTime, DirectPeerCommunicator callbackContext) {
	    
		// a timeout already set for the same millisecond keeps its own entry: this one goes a millisecond later
		while (timeouts.containsKey(expirationTime)) expirationTime = new Long(expirationTime.longValue() + 1);
		timeouts.put(expirationTime, callbackContext);
		
		// notify worker about update 
	    selector.wakeup();
	}

	
	/**
	 * Loops until no channel is left or the thread is interrupted. Each pass fires the due
	 * deadlines, waits in select no longer than the next one, then reads every readable channel.
	 */
	@Override
	public void run() {
				
		try {
			while (!this.contextMappings.isEmpty() && !this.isInterrupted()) {
			    						
				long nextTimeout = processTimeouts();
								
				// get next timeout and block for the selector
				selector.select(nextTimeout);
									
				Set keysSet = selector.selectedKeys();
				if (!keysSet.isEmpty()) {
					
					Iterator keyIterator = keysSet.iterator();
					while (keyIterator.hasNext()) {
					
						SelectionKey key = (SelectionKey)keyIterator.next();
					
						// remove selected keys from work list
						keyIterator.remove();					
					
						if (key.isReadable()) {
							SocketChannel socketChannel = (SocketChannel)key.channel();
							
						    try {
							    Vector messagesVector = getStringMessages(socketChannel);
							    	
							    Iterator messageIterator = messagesVector.iterator();
							    while (messageIterator.hasNext()) {
							    	File messageFile = (File)messageIterator.next();
							    	// Each complete file is parsed, handed to the file handler,
							    	// and its response passed to the owner's callback on this
							    	// thread.
							    	PeerMessageResponse response = (PeerMessageResponse)RendezvousResponseParser.parse(messageFile);
							    	fileHandler.handleAfterUsage(messageFile, true);
							    	((DirectPeerCommunicator)this.contextMappings.get(socketChannel)).callback(response);
							    }
						    }
						    catch (Exception ex) {
						    	System.err.println("Dis-connection detected on channel :" + socketChannel);
						    	System.out.println("Removing SocketChannel from Listening list :" + socketChannel);
						    	// Any failure, including a parse error or an illegal length, is
						    	// treated as a disconnect. The channel is removed from
						    	// contextMappings, and its owner is told so that blocked readers
						    	// throw.
						    	DirectPeerCommunicator removedCommunicator = (DirectPeerCommunicator)contextMappings.remove(socketChannel);
						    	removedCommunicator.notifyDisconnected(ex);
						    	ex.printStackTrace();
						    	// a message the drop cut keeps its file open: close it and drop the channel's entries
						    	FileWriter cutWriter = (FileWriter)messageFiles.remove(socketChannel);
						    	if (cutWriter != null) {
						    		cutWriter.close();
						    		messageFiles.remove(cutWriter);
						    	}
						    	buffers.remove(socketChannel);
						    	currentMessageSizes.remove(socketChannel);
						    }						    
						}
					}		
				}							
		
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The selector is closed however the loop ends, including after an IOException.
				selector.close();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * Fires every deadline already reached and returns the milliseconds until the next one, or
	 * defaultTimeout if none is left. Example: at time 1000 with deadlines 900 and 1500, 900 fires
	 * and 500 is returned. Due keys are collected first and removed afterwards because removing
	 * from the map while iterating its key set would throw ConcurrentModificationException.
	 */
	private synchronized long processTimeouts() {
		long result = this.defaultTimeout;
		if (!timeouts.isEmpty()) {
		    long currentTime = System.currentTimeMillis();
		    Iterator timeoutIterator = timeouts.keySet().iterator();
		    
		    // removed expired timeouts:
		    // notify their callbackcontext and delete them from timeout list
		    Vector timeoutsToRemove = new Vector();
		    
		    while (timeoutIterator.hasNext()) {
		    	Long nextTimeout = (Long)timeoutIterator.next();
		    	if (currentTime < nextTimeout.longValue()) {
		    		result = nextTimeout.longValue() - currentTime;
		    		break;
		    	}
		    	else {
		    		timeoutsToRemove.add(nextTimeout);		    		
		    	}
			}
		    
		    timeoutsToRemove.trimToSize();
		    timeoutIterator = timeoutsToRemove.iterator();
		    while (timeoutIterator.hasNext()) {
		    	Long nextTimeout = (Long)timeoutIterator.next();
		    	DirectPeerCommunicator timeoutContext = (DirectPeerCommunicator)timeouts.remove(nextTimeout);
		    	timeoutContext.timeout();
		    }
			
		}
		return result;	
	}
	
	/**
	 * Does one read, then walks the buffer frame by frame. Each new frame gets its length header
	 * and a fresh incoming file, and bytes are written up to the amount still due. Finished files
	 * are returned in arrival order, while a part-read message leaves its remaining count stored
	 * for the next call.
	 */
	private Vector getStringMessages(SocketChannel channel) throws Exception {

		Vector messages = new Vector();
		
		int remainingMessageLength = ((Integer)this.currentMessageSizes.get(channel)).intValue();
		ByteBuffer currentBuffer = (ByteBuffer)buffers.get(channel);
		// the read goes after the bytes of a length header the last read cut, if any
		int nbytesRead = channel.read(currentBuffer);
		if (nbytesRead == -1) {
			throw new IOException("Connection closed: reached end of stream.");
		}
		
		// The stream reads the backing array from index 0, kept in step with
		// bytesAlreadyReadFromBuffer.
		ByteArrayInputStream bis = new ByteArrayInputStream(currentBuffer.array());
		DataInputStream dis = new DataInputStream(bis);
		
		
		FileWriter fileWriter = null;
		File messageFile = null;
		
		int bufferRemainingLength;
		int bytesAlreadyReadFromBuffer = 0;
		while (true) {
						
			// check if length of next message is already known
			if (remainingMessageLength == -1) {
			
				// a new message begins: read its length
				if (currentBuffer.position() - bytesAlreadyReadFromBuffer < 4) {
					// the end of this read cuts the length header: keep its bytes for the next read
					currentBuffer.limit(currentBuffer.position()).position(bytesAlreadyReadFromBuffer);
					currentBuffer.compact();
					break;
				}
							
			    remainingMessageLength = dis.readInt();
				// A negative length ends the read with an IOException, which run handles as a
				// disconnect.
				if (remainingMessageLength < 0) {
					throw new IOException("Illegal message length : " + remainingMessageLength);
				}
    
				this.currentMessageSizes.put(channel, new Integer(remainingMessageLength));

				// Pauses a random 0 to 99 ms before each new message's file slot is taken.
				Thread.sleep(rand.nextInt(100));
			
				messageFile = fileHandler.getIncomingFileSlot();
			
				fileWriter = new FileWriter(messageFile);			
			
				this.messageFiles.put(channel, fileWriter);
				this.messageFiles.put(fileWriter, messageFile);
			
				// Example: 10 bytes in the buffer and a header of 3 give 10-4-0 = 6 bytes
				// available. Three are written, leaving 3 bytes, which is under 4, so they are
				// compacted to the front for the next read.
				bufferRemainingLength = (currentBuffer.position()- 4 - bytesAlreadyReadFromBuffer);
				bytesAlreadyReadFromBuffer += 4;
			
				
			}
			else {
				// continueing with same message - reuse buffer :
								
				fileWriter = (FileWriter)this.messageFiles.get(channel);
				remainingMessageLength = ((Integer)this.currentMessageSizes.get(channel)).intValue();			
				bufferRemainingLength = (currentBuffer.position());
				
				messageFile = (File)this.messageFiles.get(fileWriter);
								
			}
			int bufferExpectedSize;
			if (bufferRemainingLength <= remainingMessageLength) {
				bufferExpectedSize = bufferRemainingLength;
			}
			else {
				bufferExpectedSize = remainingMessageLength;
			}
							
    		byte[] messageBytes = new byte[bufferExpectedSize];
			bis.read(messageBytes);
			bytesAlreadyReadFromBuffer += bufferExpectedSize;											
			
			// Bytes are decoded with the platform default charset and written through FileWriter,
			// which also uses that charset.
			fileWriter.write(new String(messageBytes));
			
			// Example: a header of 20 with 6 bytes available writes 6, stores 14 as still due, and
			// rewinds so the next read fills the buffer from index 0.
			if (bufferRemainingLength < remainingMessageLength) {
				remainingMessageLength -= bufferRemainingLength;
				this.currentMessageSizes.put(channel, new Integer(remainingMessageLength));
				currentBuffer.rewind();
				break;
			}
			else if (bufferRemainingLength < remainingMessageLength) continue;
			else {
				// The message is complete: the file is closed, the channel's writer entries are
				// dropped, and the size is reset to -1 so the loop reads the next header.
				fileWriter.flush();
				fileWriter.close();
				this.messageFiles.remove(fileWriter);
				this.messageFiles.remove(channel);
				this.currentMessageSizes.put(channel, new Integer(-1));
				messages.add(messageFile);
				remainingMessageLength=-1;
			}
			
			
		}
		
		bis.close();
		dis.close();
		      
		return messages;
	}

	/**
	 * @param defaultTimeoutMillisecs
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		this.defaultTimeout = defaultTimeoutMillisecs;
		// Wakes select so the next pass of run computes its wait with the new default.
		this.selector.wakeup();
	}
	
	
}
