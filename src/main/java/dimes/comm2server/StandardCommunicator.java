package dimes.comm2server;

import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Exchanges files with a server over HTTP: the request is posted, and the
 * server's reply is copied to the caller's stream.
 */
public class StandardCommunicator {

	/** Connects straight to the server; any other connection type uses the system's proxy settings. */
	public static final int DIRECT_CONNECTION = 0;

	private final URL url;
	private final int connectionType;

	/**
	 * @param urlString the server's URL
	 * @param connectionType DIRECT_CONNECTION, or another value for the system proxy
	 * @throws MalformedURLException when urlString is not a URL
	 */
	public StandardCommunicator(String urlString, int connectionType) throws MalformedURLException {
		this.url = new URL(urlString);
		this.connectionType = connectionType;
	}//StandardCommunicator

	/**
	 * Posts the request and copies the reply.
	 * @param request the text of the request
	 * @param reply receives the body of the server's reply
	 * @throws ConnectionException when the server cannot be reached or answers with an error
	 * @throws IOException when reading the request or writing the reply fails
	 */
	public void exchangeFiles(Reader request, OutputStream reply) throws ConnectionException, IOException {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) (connectionType == DIRECT_CONNECTION ?
					url.openConnection(Proxy.NO_PROXY) : url.openConnection());
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			char[] buffer = new char[4096];
			for (int n; (n = request.read(buffer)) != -1; )
				writer.write(buffer, 0, n);
			writer.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new ConnectionException("Server " + url + " answered " + status);
		} catch (IOException e) {
			throw new ConnectionException("Cannot reach " + url + ": " + e.getMessage(), e);
		}
		InputStream in = connection.getInputStream();
		try {
			in.transferTo(reply);
		} finally {
			in.close();
		}
	}//exchangeFiles

	/**
	 * Posts a request to the measurement server (property init.urls.measurementServer).
	 * @param path the path of the request under the server's URL
	 * @param request the text of the request
	 * @return the root element of the server's XML reply
	 */
	public static Element exchangeWithMeasurementServer(String path, String request)
			throws PropertiesBean.NoSuchPropertyException, IOException, DocumentException {
		StandardCommunicator communicator = new StandardCommunicator(
				PropertiesBean.getProperty("init.urls.measurementServer") + path, DIRECT_CONNECTION);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		communicator.exchangeFiles(new StringReader(request), reply);
		return new SAXReader().read(new ByteArrayInputStream(reply.toByteArray())).getRootElement();
	}//exchangeWithMeasurementServer
}//StandardCommunicator
