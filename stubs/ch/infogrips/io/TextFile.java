package ch.infogrips.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the application server's text file helper, which can't be had.
 */
public class TextFile {

	/**
	 * @return the next line without its "\r\n" or "\n", null at the end.
	 */
	public static String readln(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0 && c != '\n') {
			line.write(c);
			c = in.read();
		}
		String s = line.toString();
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

}
