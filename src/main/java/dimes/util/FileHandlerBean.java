package dimes.util;

import java.io.File;
import java.io.IOException;

/**
 * Names and disposes of the files the agent exchanges: results waiting to go out,
 * and incoming messages each parsed from its own file.
 */
public class FileHandlerBean {

	public static final String OUTGOING_SUFFIX = "out";

	/**
	 * Makes sure the directory of the outgoing files exists.
	 * @param dir the directory the outgoing files are written to
	 * @return the suffix of the outgoing files
	 */
	public String getOutgoingSuffix(String dir) {
		new File(dir).mkdirs();
		return OUTGOING_SUFFIX;
	}//getOutgoingSuffix

	/**
	 * @return a new empty file for an incoming message
	 * @throws IOException when no file can be created
	 */
	public File getIncomingFileSlot() throws IOException {
		return File.createTempFile("incoming", ".xml");
	}//getIncomingFileSlot

	/**
	 * @param used a file that was read
	 * @param delete whether the file is no longer needed
	 */
	public void handleAfterUsage(File used, boolean delete) {
		if (delete)
			used.delete();
	}//handleAfterUsage
}//FileHandlerBean
