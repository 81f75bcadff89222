package dimes.util.properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * PropertiesBean holds the agent's properties, read from an XML file.
 * A dotted property name is a path of nested elements under the root:
 * "init.dirs.log_dir" is the text of &lt;init&gt;&lt;dirs&gt;&lt;log_dir&gt;.
 * Every change made through setProperty is written back to the same file.
 */
public class PropertiesBean {

	private static File propertiesFile;
	private static Document properties = DocumentHelper.createDocument(DocumentHelper.createElement("properties"));

	/**
	 * Reads the properties from the given file. A file that cannot be read is reported
	 * and leaves no properties set.
	 * @param fileName the properties file
	 */
	public static synchronized void init(String fileName) {
		propertiesFile = new File(fileName);
		try {
			properties = new SAXReader().read(propertiesFile);
		} catch (Exception e) {
			System.err.println("Could not read properties file " + fileName + ": " + e.getMessage());
			properties = DocumentHelper.createDocument(DocumentHelper.createElement("properties"));
		}
	}//init

	/**
	 * @param name a dotted property name
	 * @return the trimmed value of the property
	 * @throws NoSuchPropertyException when the file has no such property
	 */
	public static synchronized String getProperty(String name) throws NoSuchPropertyException {
		Element element = find(name, false);
		if (element == null)
			throw new NoSuchPropertyException(name);
		return element.getTextTrim();
	}//getProperty

	/**
	 * Sets a property, creating its elements when missing, and writes the file back.
	 * @param name a dotted property name
	 * @param value the new value
	 * @throws IOException when the file cannot be written
	 */
	public static synchronized void setProperty(String name, String value) throws IOException {
		find(name, true).setText(value == null ? "" : value);
		if (propertiesFile == null)
			return;
		OutputStream out = new FileOutputStream(propertiesFile);
		try {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(properties);
			writer.flush();
		} finally {
			out.close();
		}
	}//setProperty

	/**
	 * @return true when a value was read and holds some text
	 */
	public static boolean isValidValue(String value) {
		return value != null && value.trim().length() > 0;
	}//isValidValue

	private static Element find(String name, boolean create) {
		Element element = properties.getRootElement();
		String[] path = name.split("\\.");
		for (int i = 0; i < path.length && element != null; i++) {
			Element child = element.element(path[i]);
			if (child == null && create)
				child = element.addElement(path[i]);
			element = child;
		}
		return element;
	}//find

	/**
	 * Thrown when a property is asked for that the properties file does not hold.
	 */
	public static class NoSuchPropertyException extends Exception {
		public NoSuchPropertyException(String name) {
			super("No such property: " + name);
		}
	}//NoSuchPropertyException
}//PropertiesBean
