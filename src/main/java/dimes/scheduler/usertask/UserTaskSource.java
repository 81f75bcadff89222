package dimes.scheduler.usertask;

import dimes.measurements.MeasurementType;
import dimes.measurements.Protocol;
import dimes.measurements.operation.PingOp;
import dimes.measurements.operation.TracerouteOp;
import dimes.scheduler.Priority;
import dimes.scheduler.Task;

import java.util.regex.Pattern;

/**
 * A task the user gave from the user scripts panel. parse() reads its
 * source and adds a traceroute or ping operation for each host; where the
 * source does not name the operation or protocol, the defaults chosen in
 * the panel are used (operation 1 traceroute, 100 ping; protocol 1 ICMP,
 * 2 UDP, 3 TCP).
 */
public abstract class UserTaskSource extends Task {
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.:-]+");

	protected final int defaultOperation;
	protected final int defaultProtocol;

	/**
	 * @param name the file or URL the task comes from, its script ID
	 */
	public UserTaskSource(String name, int defaultOperation, int defaultProtocol) {
		super("UserScript", name, Priority.USER);
		this.defaultOperation = defaultOperation;
		this.defaultProtocol = defaultProtocol;
	}

	/**
	 * Reads the source and adds its operations.
	 *
	 * @throws UserTaskPerserException if it cannot be read or holds a bad command
	 */
	public abstract void parse() throws UserTaskPerserException;

	/**
	 * Adds the operations of one command line:
	 * [traceroute|ping] hosts... [icmp|udp|tcp]. Blank lines are skipped.
	 *
	 * @throws UserTaskPerserException if the line names no host or a token is no host name
	 */
	protected void parseCommand(String line, int lineNumber) throws UserTaskPerserException {
		String[] tokens = line.trim().split("\\s+");
		if (tokens[0].length() == 0) return;
		int first = 0;
		int last = tokens.length;
		int operation = defaultOperation;
		int protocol = defaultProtocol;
		if (operationOf(tokens[0]) != -1) {
			operation = operationOf(tokens[first++]);
		}
		if (last > first && protocolOf(tokens[last - 1]) != -1) {
			protocol = protocolOf(tokens[--last]);
		}
		if (first == last) {
			throw new UserTaskPerserException("Line " + lineNumber + ": no host in \"" + line + "\"");
		}
		for (int i = first; i < last; i++) {
			if (!HOST.matcher(tokens[i]).matches() || operationOf(tokens[i]) != -1 || protocolOf(tokens[i]) != -1) {
				throw new UserTaskPerserException("Line " + lineNumber + ": \"" + tokens[i] + "\" is not a host");
			}
		}
		for (int i = first; i < last; i++) {
			addHost(tokens[i], operation, protocol);
		}
	}

	/**
	 * Adds a ping (operation 100) or a traceroute (any other) to the host.
	 */
	protected void addHost(String host, int operation, int protocol) {
		if (operation == MeasurementType.PING) {
			addOperation(new PingOp(host, protocol, TracerouteOp.initialPort, this));
		} else {
			addOperation(new TracerouteOp(host, protocol, TracerouteOp.initialPort, this));
		}
	}

	/**
	 * @return the code of the operation the token names, or -1
	 */
	private static int operationOf(String token) {
		if (token.equalsIgnoreCase(MeasurementType.getName(MeasurementType.TRACEROUTE))) return MeasurementType.TRACEROUTE;
		if (token.equalsIgnoreCase(MeasurementType.getName(MeasurementType.PING))) return MeasurementType.PING;
		return -1;
	}

	/**
	 * @return the code of the protocol the token names, or -1
	 */
	private static int protocolOf(String token) {
		for (int p = Protocol.ICMP; p <= Protocol.TCP; p++) {
			if (token.equalsIgnoreCase(Protocol.getName(p))) return p;
		}
		return -1;
	}
}
