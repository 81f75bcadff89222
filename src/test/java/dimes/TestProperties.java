package dimes;

import dimes.util.properties.PropertiesBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.MeasurementServerStandIn;

/**
 * Gives each test JVM its own copy of conf/properties.xml, with the log and results
 * directories in a temporary folder and a measurement server stand-in of its own.
 */
public class TestProperties {

	public static File dir;

	public static synchronized File init() throws Exception {
		if (dir != null)
			return new File(dir, "properties.xml");
		dir = Files.createTempDirectory("agent").toFile();
		File copy = new File(dir, "properties.xml");
		Files.copy(new File("conf/properties.xml").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PropertiesBean.init(copy.getPath());
		PropertiesBean.setProperty("init.dirs.log_dir", new File(dir, "log").getPath());
		PropertiesBean.setProperty("init.dirs.results_dir", new File(dir, "results").getPath());
		// a measurement server of this JVM's own, apart from the state of a stand-in server already running
		PropertiesBean.setProperty("init.urls.measurementServer", "http://localhost:" + MeasurementServerStandIn.start(0));
		return copy;
	}
}
