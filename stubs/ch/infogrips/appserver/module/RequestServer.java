package ch.infogrips.appserver.module;

/**
 * Stand-in for the application server's module interface, which can't be had.
 */
public interface RequestServer {

	void init(AppServer app);

	void terminate();

	String getName();

	String getVersion();

	int getLoadOrder();

	void execute(Request r);

}
