package dimes.util.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A handler that writes its records into files of one directory, all with the same
 * suffix. When the current file would grow past byteLimit, a new file is started
 * (rotation). File names are the creation time, so they sort in creation order.
 */
public class RotatingFileHandler extends StreamHandler {

	public static final long DEFAULT_BYTE_LIMIT = 1024 * 1024;

	protected File dir;
	protected String suffix;
	protected File currFile;
	protected long byteLimit = DEFAULT_BYTE_LIMIT;

	public RotatingFileHandler(String aDir, String aSuffix) throws IOException, SecurityException {
		this(aDir, aSuffix, false);
	}//RotatingFileHandler

	/**
	 * @param aDir the directory of the files, created when missing
	 * @param aSuffix the suffix of the files
	 * @param append when true, writing goes on in the newest existing file
	 */
	public RotatingFileHandler(String aDir, String aSuffix, boolean append) throws IOException, SecurityException {
		dir = new File(aDir);
		suffix = aSuffix;
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create directory " + dir);
		File[] existing = dir.listFiles((d, name) -> name.endsWith("." + suffix));
		if (append && existing != null && existing.length > 0) {
			Arrays.sort(existing);
			currFile = existing[existing.length - 1];
			setOutputStream(new FileOutputStream(currFile, true));
		} else {
			openNewFile();
		}
	}//RotatingFileHandler

	/**
	 * Closes the current file and starts a new one.
	 */
	protected synchronized void rotate() throws SecurityException, FileNotFoundException {
		openNewFile();
	}//rotate

	/** Not overridable, so constructing a subclass does not announce a rotation. */
	private void openNewFile() throws FileNotFoundException {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File next = new File(dir, stamp + "." + suffix);
		for (int i = 1; next.exists(); i++)
			next = new File(dir, stamp + "_" + i + "." + suffix);
		currFile = next;
		setOutputStream(new FileOutputStream(currFile));
	}//openNewFile

	/**
	 * Writes the record, rotating first when it would take the file past byteLimit.
	 */
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		if (currFile.length() > 0 && currFile.length() + getFormatter().format(record).getBytes().length > byteLimit) {
			try {
				rotate();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.publish(record);
		flush();
	}//publish

	public File getCurrentFile() {
		return currFile;
	}
}//RotatingFileHandler
