/*
 * Builds a user task from a text file. parse() reads the file line by line and hands each line,
 * with its number, to the inherited command parser, which adds that line's operations.
 */
package dimes.scheduler.usertask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A user task read from a file of commands, one a line.
 */
public class FileUserTaskSource extends UserTaskSource {
	private final File file;

	public FileUserTaskSource(File file, int defaultOperation, int defaultProtocol) {
		super(file.getPath(), defaultOperation, defaultProtocol);
		this.file = file;
	}

	public void parse() throws UserTaskPerserException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			int lineNumber = 0;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				parseCommand(line, ++lineNumber);
			}
		} catch (IOException e) {
			throw new UserTaskPerserException("Could not read " + file + ": " + e.getMessage());
		}
	}
}
