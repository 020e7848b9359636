package ch.infogrips.appserver.module;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the application server's request, which can't be had:
 * what the server hands in, and the answer the module sets.
 */
public class Request {

	private final String port;
	private final int requestId;
	private final int sessionId;
	private final Vector arguments;
	private final Hashtable env;
	private Vector results;
	private String error;

	public Request(String port, int requestId, int sessionId, Vector arguments, Hashtable env) {
		this.port = port;
		this.requestId = requestId;
		this.sessionId = sessionId;
		this.arguments = arguments;
		this.env = env;
	}

	public String getPort() {
		return port;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public Vector getArguments() {
		return arguments;
	}

	public Hashtable getEnv() {
		return env;
	}

	public void setResults(Vector results) {
		this.results = results;
	}

	public void setError(int code, String message) {
		error = code + " " + message;
	}

	/**
	 * @return "results [...]" or "error <code> <message>".
	 */
	public String getAnswer() {
		return error != null ? "error " + error : "results " + results;
	}

}
