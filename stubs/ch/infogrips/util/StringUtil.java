package ch.infogrips.util;

import java.util.Vector;

/**
 * Stand-in for the application server's string helper, which can't be had.
 */
public class StringUtil {

	/**
	 * @return the comma-separated pieces of s, trimmed, empty ones dropped.
	 */
	public static Vector toVector(String s) {
		Vector v = new Vector();
		for (String piece : s.split(",")) {
			if (!piece.trim().isEmpty()) {
				v.addElement(piece.trim());
			}
		}
		return v;
	}

}
