/*
 * Tests PropertiesBean: values that are set survive a reload from the file, a missing key throws,
 * and DelayedTimerTask takes its delay and period from properties.
 */
package dimes.util.properties;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.util.DelayedTimerTask;

import java.io.File;

import org.junit.jupiter.api.Test;

class PropertiesBeanTest {

	@Test
	void setPropertySurvivesReinitFromTheFile() throws Exception {
		File file = TestProperties.init();
		PropertiesBean.setProperty("init.policies.gui.showSplash", "false");
		PropertiesBean.setProperty("state.newOne", "x");
		// Reloading the file keeps the values set, including a key the file lacks, while keys that
		// were never changed still read from the file.
		PropertiesBean.init(file.getPath());
		assertEquals("false", PropertiesBean.getProperty("init.policies.gui.showSplash"));
		assertEquals("x", PropertiesBean.getProperty("state.newOne"));
		assertEquals("agent", PropertiesBean.getProperty("init.names.logger"));
	}

	@Test
	void missingPropertyThrows() throws Exception {
		TestProperties.init();
		assertThrows(PropertiesBean.NoSuchPropertyException.class, () -> PropertiesBean.getProperty("init.nothing"));
	}

	@Test
	void delayedTimerTaskKeepsTheLargerDelay() throws Exception {
		TestProperties.init();
		DelayedTimerTask task = new DelayedTimerTask() {
			public void run() {
			}
		};
		PropertiesBean.setProperty("delay", "10000");
		PropertiesBean.setProperty("period", "45000");
		// A delay set to 10000 reads back as 30000, the larger value, while a period of 45000
		// reads back unchanged.
		assertEquals(30000, task.getDelay());
		assertEquals(45000, task.getPeriod());
	}
}
