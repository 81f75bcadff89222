package dimes.scheduler;

/**
 * The priorities of tasks, and their names as written in the results.
 */
public class Priority {
	public static final int NORMAL = 0;
	/** Tasks the user started from the user scripts panel */
	public static final int USER = 1;

	/**
	 * @param priority a priority code
	 * @return its name, or "UNKNOWN" for a code that names no priority
	 */
	public static String getName(int priority) {
		switch (priority) {
			case NORMAL: return "NORMAL";
			case USER: return "USER";
			default: return "UNKNOWN";
		}
	}
}
