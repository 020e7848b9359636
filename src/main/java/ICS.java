/*
 * Runs ICS scripts as external processes and tracks the running one per server so that it can be
 * stopped. run checks the required options, splits the script option into a list and runs each
 * entry, stopping at the first nonzero status or when the job's return options ask for an abort.
 * Each single run updates the shared options table, saves it to optfile, then launches and waits
 * for the command while the Task is registered under server_name.
 */
import ch.infogrips.appserver.util.Task;
import ch.infogrips.util.StringUtil;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * runs ICS scripts.
 */
public class ICS {

	/**
	 * Maps a server name to the last Task started for it; a later run replaces the entry, and only
	 * stop removes it.
	 */
	private static Hashtable tasks = new Hashtable(10);

	/**
	 * save HashTable.
	 *
	 * @param optfile options file.
	 * @param options options.
	 *
	 * @return true if the options file was written.
	 */
	private static boolean saveOptions(String optfile, Hashtable options) {
		// Writes one line per option as the name, a space, the value and CRLF, in the table's
		// enumeration order; any failure is logged and reported as false.
		try (FileOutputStream out = new FileOutputStream(optfile)) {
			Enumeration e = options.keys();

			while (e.hasMoreElements()) {
	        	String name = (String) e.nextElement();
	        	Object value = options.get(name);
	        	out.write((name + " " + value + "\r\n").getBytes());
	        }
		}
		catch (Exception e) {
			Log.error("error in saveOptions() ", e);
			return false;
		}
		return true;
	}

	/**
	 * execute single script.
	 *
	 * @param name job name.
	 * @param script single script.
	 * @param options options.
	 *
	 * @return status.
	 */
	private static int executeSingleScript(String name, String script, Hashtable options) {
		if (options == null) {
	        return 1;
        }

		// The table is changed in place, so the script, success and runtime directories set here
		// stay visible to later scripts of the same run and go into the saved options file.
		String optfile = (String) options.get("optfile");

		/* put single script into options */
		options.put("script", script);

		String system_dir = (String) options.get("system_dir");
		String user_dir = (String) options.get("user_dir");
		String data_dir = (String) options.get("data_dir");
		String cgi = (String) options.get("cgi");
		String job = (String) options.get("job");
		String server = (String) options.get("server_name");
		String appserver_log = (String) options.get("appserver_log");

		// success is the exit code that counts as a successful run; it defaults to 3501 and is
		// stored back so that every later script uses the same value.
		int success = 3501;
		if (options.get("success") != null) {
			/* may be a String from the client or an Integer stored by a previous script */
			success = Integer.parseInt(String.valueOf(options.get("success")));
		}
		else {
			options.put("success", success);
		}

		String ics_runtime = (String) options.get("ics_runtime");
		if (ics_runtime == null) {
			ics_runtime = "bin";
		}
		// An ics_runtime of two items selects a versioned runtime: version V and runtime R give
		// system dir root\runtimes\V\system, with the user, jre and gs directories taken only if
		// they exist.
		Vector v = StringUtil.toVector(ics_runtime);
		if (v.size() == 2) {
			String ics_version = (String) v.elementAt(0);
			ics_runtime = (String) v.elementAt(1);
			String runtime_dir = ICSServer.app.getRootDir() + "\\runtimes";
			system_dir = runtime_dir + "\\" + ics_version + "\\system";
			options.put("system_dir", system_dir);
			String u_dir = runtime_dir + "\\" + ics_version + "\\user";
			/* if user dir does exist, use it */
			if (FileUtil.directoryExists(u_dir)) {
				user_dir = u_dir;
				options.put("user_dir", user_dir);
			}
			/* set jre_dir */
			String jre_dir = runtime_dir + "\\" + ics_version + "\\jre";
			if (FileUtil.directoryExists(jre_dir)) {
				options.put("jre_dir", jre_dir);
			}
			/* set gs_dir */
			String gs_dir = runtime_dir + "\\" + ics_version + "\\gs";
			if (FileUtil.directoryExists(gs_dir)) {
				options.put("gs_dir", gs_dir);
			}
		}

    	if (!saveOptions(optfile, options)) {
    		return 1;
    	}

	    String command = ConfigDB.getICSCommand(system_dir, ics_runtime) + " -system_dir " + system_dir +
	                     " -user_dir " + user_dir + " -data_dir " + data_dir + " -opt " + optfile;

		Log.debug("command is " + command);
	    Task t = new Task(command);
	    // A negative pid means no process was created, and success plus one is returned as the
	    // failure status.
	    if (t.getPid() < 0) {
	    	Log.error("unable to create task for command <"+command+">");
			return success + 1;
		}
		
		if (appserver_log != null || cgi != null) {
		}
		else {
			if (job == null) {
				Log.message("executing " + name + " script " + script + " (pid=" + t.getPid() + ")");
			}
			else {
				Log.message("executing " + name + " script " + script + " for job " + job + " (pid=" + t.getPid() + ")");
			}
		}

		synchronized (tasks) {
			if (server != null) {
	    		tasks.put(server, t);
    		}
		}

		int status = t.waitFor();

		// Exit codes are translated: the success code becomes 0, an exit of 0 becomes 1, and any
		// other code is returned unchanged.
		if (status == success) {
			if (appserver_log != null || cgi != null) {
			}
			else {
				if (job == null) {
					Log.message(name + " script done.");
				}
				else {
					Log.message(name + " script done for job " + job + ".");
				}
			}

			return 0;
		}
		else {
			if (appserver_log != null) {
			}
			else {
				if (job == null) {
					Log.message(name + " script aborted with status=" + status + ".");
				}
				else {
					Log.message(name + " script for job " + job + " aborted with status=" + status + ".");
				}
			}

			if (status == 0) {
				return 1;
			}
			else {
				return status;
			}
		}
	}

	/**
	 * run scripts.
	 */
	public static int run(String name, Hashtable options) {

		if (options == null) {
	        return 1;
    	}

		String optfile = (String) options.get("optfile");
		if (optfile == null) {
			Log.error("optfile option is missing.");
			return 1;
		}

		String system_dir = (String) options.get("system_dir");
		if (system_dir == null) {
			Log.error("system_dir option is missing.");
			return 1;
		}

		String user_dir = (String) options.get("user_dir");
		if (user_dir == null) {
			Log.error("user_dir option is missing.");
			return 1;
		}

		String data_dir = (String) options.get("data_dir");
		if (data_dir == null) {
			Log.error("data_dir option is missing.");
			return 1;
		}

		String script = (String) options.get("script");
		if (script == null) {
			Log.error("script option is missing.");
			return 1;
		}

		/* check if script is a single script or a list of scripts */
		Vector scripts = StringUtil.toVector(script);

		int status = 0;

		for (int i=0; i < scripts.size(); i++) {

			String s = (String) scripts.elementAt(i);

			status = executeSingleScript(name, s, options);
			if (status != 0) {
				break;
			}

			/* check for abort */
			String job = (String) options.get("job");
			// Reading the return options after each successful script lets a script end the list
			// early; such an abort counts as success with status 0.
			Map return_options = Util.getReturnOptions(job);
			if (return_options.get("return_abort") != null) {
				Log.message("processing aborted by script " + s + ".");
				status = 0;
				break;
			}

		}

		return status;
	}

	/**
	 * stop the task running for a server.
	 */
	public static void stop(String server) {
		// An unknown server is ignored; the terminated task is removed, so a second stop for the
		// same server does nothing.
		Task t = (Task) tasks.get(server);
		if (t == null) {
			return;
		}

        t.terminate();

		synchronized (tasks) {
        	tasks.remove(server);
    	}
	}

}
