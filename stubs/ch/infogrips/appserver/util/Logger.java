package ch.infogrips.appserver.util;

/**
 * Stand-in for the application server's logger, which can't be had:
 * each message is one line on standard output.
 */
public class Logger {

	private final String name;
	private int nestLevel = 0;

	public Logger(String name) {
		this.name = name;
	}

	public void setNestLevel(int level) {
		nestLevel = level;
	}

	public int getNestLevel() {
		return nestLevel;
	}

	public void incNestLevel() {
		nestLevel++;
	}

	public void decNestLevel() {
		nestLevel--;
	}

	private void log(String kind, String message, Exception e) {
		System.out.println(name + " " + kind + " " + "  ".repeat(Math.max(0, nestLevel)) + message
			+ (e == null ? "" : " " + e));
	}

	public void message(String message) {
		log("message", message, null);
	}

	public void warning(String message) {
		log("warning", message, null);
	}

	public void error(String message) {
		log("error", message, null);
	}

	public void error(String message, Exception e) {
		log("error", message, e);
	}

	public void syserr(String message) {
		log("syserr", message, null);
	}

	public void syserr(String message, Exception e) {
		log("syserr", message, e);
	}

	public void security(String message) {
		log("security", message, null);
	}

}
