/*
 * Dispatches a client request by its request id: id 1 runs the ICS scripts named in the arguments
 * and records their status, id 2 stops the task running for a server, and any other id sets an
 * INTERFACE_ERROR. Each execute call loads the request's arguments into fields that the service
 * methods then read, and the Vector they leave in results is handed back to the request.
 */
import ch.infogrips.appserver.module.Request;
import ch.infogrips.io.SerialOutputStream;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ClientImpl {

	public static final int INVALID_USER_PASSWORD = 1000;
	public static final int INSUFFICIENT_PRIVILEGE = 1001;
	public static final int NO_ACTIVE_SESSION = 1002;
	public static final int INVALID_USER = 1003;
	public static final int UNKNOWN_SERVICE = 1004;
	public static final int INTERFACE_ERROR = 1005;

	private static int jobCount = 0;

	private Request r;
	private Vector arguments;
	private Vector results;
	private Hashtable env;

	public ClientImpl() {

	}

	public void execute(Request r) {
		this.r = r;
		arguments = r.getArguments();
		env = r.getEnv();

		int reqid = r.getRequestId();
		r.getSessionId();

		switch (reqid) {
			case 1:
			    executeService();
			    break;
            case 2:
                stopService();
                break;
			default:
			    // An unknown id returns before setResults, so the request carries only the error.
			    r.setError(INTERFACE_ERROR, "unknown function " + reqid);
					return;
		}

        r.setResults(results);
	}

	public void executeService() {
		// Arguments are positional: element 0 is the job name, and element 1 is the options table
		// whose temp_dir locates ics.sta.
		String name = (String) arguments.elementAt(0);

        Hashtable options = (Hashtable) arguments.elementAt(1);

        // delete ics.sta if exists
		File f = new File(options.get("temp_dir") + "\\ics.sta");
        if (f.exists() && f.isFile()) {
        	f.delete();
		}

        results = new Vector(1);

        /* execute ICS */
        Integer status = new Integer(ICS.run(name, options));
        results.addElement(status);

        // write status to ics.sta file
        SerialOutputStream.saveObject(options.get("temp_dir") + "\\ics.sta", status);

		jobCount++;
    }

    public void stopService() {
        String server = (String) arguments.elementAt(0);
        ICS.stop(server);

        results = new Vector(0);
    }

}
