package dimes.util.time;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for measurement results.
 */
public class TimeUtils {

	/**
	 * @return the current time, corrected by the offset found in the last synchronization
	 */
	public static Timestamp getTimeStamp() {
		return new Timestamp(System.currentTimeMillis() + TimeSynchronizationManager.getClockOffsetMSec());
	}//getTimeStamp

	/**
	 * @return the machine's own local time, with its time zone
	 */
	public static String getLocalTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date());
	}//getLocalTime
}//TimeUtils
