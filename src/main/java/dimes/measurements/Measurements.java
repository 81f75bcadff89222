package dimes.measurements;

import dimes.comm2server.StandardCommunicator;
import dimes.measurements.operation.MeasurementOp;
import dimes.measurements.operation.PackettrainOp;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.operation.PingOp;
import dimes.measurements.operation.TracerouteOp;
import dimes.measurements.operation.TreerouteOp;
import dimes.measurements.packettrain.PacketTrainClient;
import dimes.measurements.packettrain.PacketTrainServer;
import dimes.measurements.results.PacketTrainResults;
import dimes.measurements.results.PingTracerouteResults;
import dimes.measurements.results.Results;
import dimes.measurements.treeroute.TreerouteAgent;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.net.PeerCommunicatorException;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Priority;
import dimes.scheduler.Task;
import dimes.util.CommUtils;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;
import dimes.util.time.TimeUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Executes the measurements and writes their results through the result
 * writer. Ping, traceroute and MTR hand the probing to the system's mtr
 * program (Debian package mtr-tiny) and read its JSON report.
 */
public class Measurements {
	/** probes sent to the destination by a ping */
	private static final int PING_COUNT = 3;
	/** probes sent to each hop by a traceroute */
	private static final int TRACEROUTE_COUNT = 1;
	/** one hop of mtr's JSON report */
	private static final Pattern HUB = Pattern.compile("\\{[^{}]*\"host\"[^{}]*\\}");

	private static int agentIndex = -1;
	private static TreerouteAgent treerouteAgent;

	public static boolean agentIndexSet() {
		return agentIndex != -1;
	}

	public static int getAgentIndex() {
		return agentIndex;
	}

	/**
	 * @param index the index the server gave this agent
	 */
	public static void setAgentIndex(int index) {
		agentIndex = index;
	}

	public static boolean execute(PingOp op) {
		return write(op, executeMTR(op.getHostIP(), MeasurementType.PING, PING_COUNT, op.getProtocol(), op.getInitialPort()));
	}

	public static boolean execute(TracerouteOp op) {
		return write(op, executeMTR(op.getHostIP(), MeasurementType.TRACEROUTE, TRACEROUTE_COUNT, op.getProtocol(), op.getInitialPort()));
	}

	/**
	 * Sends numberOfRobins rounds of UDP datagrams of the operation's size to
	 * each address of its list, delay_usec apart, and writes what was sent to
	 * each address.
	 */
	public static boolean execute(PackettrainOp op) {
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress[] addresses = new InetAddress[op.ipList.length];
			PacketTrainResults[] results = new PacketTrainResults[op.ipList.length];
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = InetAddress.getByName(op.ipList[i]);
				String source = sourceOf(addresses[i]);
				results[i] = new PacketTrainResults(MeasurementType.PACKETTRAIN, source, source, op.ipList[i],
					addresses[i].getHostAddress(), CommUtils.ipToLong(addresses[i].getHostAddress()), op.numberOfRobins,
					Protocol.getName(Protocol.UDP), TimeUtils.getTimeStamp(), TimeUtils.getLocalTime(), op.port,
					op.packetsize, op.delay_usec);
			}
			byte[] data = new byte[op.packetsize];
			for (int round = 0; round < op.numberOfRobins; round++) {
				for (int i = 0; i < addresses.length; i++) {
					results[i].addPacket(round, System.nanoTime());
					socket.send(new DatagramPacket(data, data.length, addresses[i], op.port));
					Thread.sleep(op.delay_usec / 1000, (op.delay_usec % 1000) * 1000);
				}
			}
			for (int i = 0; i < results.length; i++) {
				write(op, results[i]);
			}
			return true;
		} catch (IOException e) {
			Loggers.getLogger().warning("Packet train failed: " + e);
		} catch (InterruptedException e) {
			Loggers.getLogger().warning("Packet train interrupted.");
		}
		return false;
	}

	/**
	 * Runs the operation's role of a treeroute with its peer agent, through the treeroute agent
	 * of this machine (made, with the native treeroute library loaded, by the first treeroute
	 * operation), and writes the results.
	 */
	public static boolean execute(TreerouteOp op) {
		synchronized (Measurements.class) {
			if (treerouteAgent == null) {
				System.loadLibrary("treeroute");
				try {
					treerouteAgent = new TreerouteAgent();
				} catch (MalformedURLException e) {
					Loggers.getLogger().warning("Treeroute failed: " + e);
					return false;
				}
			}
		}
		return write(op, treerouteAgent.execute(op));
	}

	/**
	 * Registers this agent with the rendezvous server, runs the operation's role of a packet train
	 * with its peer agent (the client sends the train, the server receives it) and writes what that
	 * role measured.
	 *
	 * @return false when the run gave no results
	 */
	public static boolean execute(PeerPacketTrainOp op) {
		try {
			AgentIndexedPeer self = new AgentIndexedPeer(getAgentIndex());
			HttpProxiedPeerCommincator registry = new HttpProxiedPeerCommincator(self,
				new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, StandardCommunicator.DIRECT_CONNECTION));
			registry.register(self);
			return write(op, op.getRole() == PeerPacketTrainOp.CLIENT ? new PacketTrainClient(registry, self).execute(op)
				: new PacketTrainServer(registry, self).execute(op));
		} catch (MalformedURLException | PeerCommunicatorException e) {
			Loggers.getLogger().warning("Packet train failed: " + e);
			return false;
		}
	}

	/**
	 * Runs mtr to the destination.
	 *
	 * @param dest the destination's name or IP
	 * @param type MeasurementType.PING (keeps the destination's hop only) or TRACEROUTE
	 * @param count the probes sent to each hop
	 * @param protocol a {@link Protocol} code
	 * @param port the port probed by UDP and TCP
	 * @return the results, or null when the destination is unknown or mtr fails
	 */
	public static PingTracerouteResults executeMTR(String dest, int type, int count, int protocol, int port) {
		try {
			InetAddress destAddress = InetAddress.getByName(dest);
			String source = sourceOf(destAddress);
			List<String> command = new ArrayList<String>(List.of("mtr", "-n", "--json", "-c", String.valueOf(count),
				"-P", String.valueOf(port)));
			if (protocol == Protocol.UDP) command.add("-u");
			if (protocol == Protocol.TCP) command.add("-T");
			String device = getNetworkInterface();
			if (device.length() > 0 && !device.equals(MeasureableNetworkInterface.getDefultNetworkInterface().getDeviceName())) {
				command.add("-I");
				command.add(device);
			}
			command.add(destAddress.getHostAddress());
			Process mtr = new ProcessBuilder(command).redirectErrorStream(true).start();
			String report = new String(mtr.getInputStream().readAllBytes());
			if (mtr.waitFor() != 0 || !report.contains("\"hubs\"")) {
				Loggers.getLogger().warning("mtr to " + dest + " failed: " + report);
				return null;
			}
			PingTracerouteResults results = new PingTracerouteResults(type, source, source,
				dest, destAddress.getHostAddress(), CommUtils.ipToLong(destAddress.getHostAddress()), count,
				Protocol.getName(protocol), TimeUtils.getTimeStamp(), TimeUtils.getLocalTime(), port);
			Matcher hub = HUB.matcher(report);
			while (hub.find()) {
				String h = hub.group();
				if (type == MeasurementType.PING) {
					// the last hop mtr reports need not be the destination (it may be this machine
					// telling the destination is unreachable)
					if (!value(h, "host").equals(destAddress.getHostAddress())) continue;
					results.getRawVector().clear();
				}
				results.getRawVector().add(new PingTracerouteResults.Hop(Integer.parseInt(value(h, "count")),
					value(h, "host"), Integer.parseInt(value(h, "Snt")), Double.parseDouble(value(h, "Loss%")),
					Double.parseDouble(value(h, "Best")), Double.parseDouble(value(h, "Avg")),
					Double.parseDouble(value(h, "Wrst")), Double.parseDouble(value(h, "Last"))));
			}
			return results;
		} catch (IOException e) {
			Loggers.getLogger().warning("Could not measure " + dest + ": " + e);
		} catch (InterruptedException e) {
			Loggers.getLogger().warning("Measurement to " + dest + " interrupted.");
		}
		return null;
	}

	/**
	 * @return the IP this machine sends from to the destination
	 */
	private static String sourceOf(InetAddress dest) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.connect(dest, 9);
			return socket.getLocalAddress().getHostAddress();
		}
	}

	/**
	 * @return the value of the key in one object of mtr's JSON report
	 */
	private static String value(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\":\\s*\"?([^\",}\\s]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * @return the device measurements are sent through (init.networkInterface); "default" or
	 * empty when none was chosen
	 */
	private static String getNetworkInterface() {
		try {
			return PropertiesBean.getProperty("init.networkInterface");
		} catch (NoSuchPropertyException e) {
			return MeasureableNetworkInterface.getDefultNetworkInterface().getDeviceName();
		}
	}

	/**
	 * Writes the results of the operation through the result writer.
	 *
	 * @return false when there are no results
	 */
	private static boolean write(MeasurementOp op, Results results) {
		if (results == null) return false;
		Task task = op.getContainingTask();
		Loggers.getResultWriter().info(toXML(task.getExID(), task.getID(), Priority.getName(task.getPriority()), results));
		return true;
	}

	/**
	 * @return a MeasurementResult element holding the task's IDs and priority,
	 * the CommandType and the results
	 */
	public static String toXML(String exID, String scriptId, String priority, Results results) {
		Element root = DocumentHelper.createElement("MeasurementResult");
		root.addElement("ExID").addText(String.valueOf(exID));
		root.addElement("ScriptID").addText(String.valueOf(scriptId));
		root.addElement("Priority").addText(String.valueOf(priority));
		results.addTo(root);
		return root.asXML() + "\n";
	}
}
