package ch.infogrips.io;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Stand-in for the application server's serialization helper, which can't be had.
 */
public class SerialOutputStream {

	/**
	 * write o to file with Java serialization; a failure is printed, not thrown.
	 */
	public static void saveObject(String file, Object o) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(o);
		}
		catch (Exception e) {
			System.out.println("unable to save " + file + " " + e);
		}
	}

}
