/*
 * Reads and writes this module's configuration through the application server held in
 * ICSServer.app, so every method here works only after ICSServer.init has set that field. The
 * higher-level getters layer fallbacks over the raw options. The ICS executable path falls back
 * from a configured command to a user runtime to the system bin directory, and the master URL
 * falls back from MASTER to HOST_URL to a URL built from protocol, HOST and port.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * configuration database.
 */
public class ConfigDB {

	/**
	 * initialize configuration.
	 */
	public static void initialize() {
	}

	/**
	 * get option.
	 *
	 * @param option parameter name.
	 *
	 * @return parameter value.
	 */
	public static String getOption(String option) {
		return ICSServer.app.getOption(ICSServer.ModuleName, option);
	}

	/**
	 * get option and return NVL if parameter is not set.
	 *
	 * @param option parameter name.
	 * @param nvl return value if parameter is not set.
	 *
	 * @return configuration value.
	 */
	public static String getOptionNVL(String option, String nvl) {
		return ICSServer.app.getOptionNVL(ICSServer.ModuleName, option, nvl);
	}

	/**
	 * get all options.
	 *
	 * @return option table.
	 */
	public static Hashtable getOptions() {
		return ICSServer.app.getOptions(ICSServer.ModuleName);
	}

	/**
	 * set option.
	 *
	 * @param option parameter name.
	 * @param value parameter value.
	 */
	public static void setOption(String option, String value) {
		ICSServer.app.setOption(ICSServer.ModuleName, option, value);
	}

	/**
	 * get temp directory.
	 *
	 * @return temp directory.
	 */
	public static String getTempDir() {
		return ICSServer.app.getTempDir();
	}

	/**
	 * get system directory.
	 *
	 * @return system directory.
	 */
	public static String getSystemDir() {
		return ICSServer.app.getSystemDir();
	}

	/**
	 * get user directory.
	 *
	 * @return user directory.
	 */
	public static String getUserDir() {
		return ICSServer.app.getUserDir();
	}

	/**
	 * get ICS command.
	 *
	 * @return ICS command.
	 */
	public static String getICSCommand(String system_dir, String ics_runtime) {
		// With ICS_COMMAND set, the command is always placed under the user directory's runtime
		// folder and is not checked for existence; the system_dir argument is not used. Example:
		// user dir U, runtime bin, no ICS_COMMAND and no U\bin\ics.exe gives the system dir's
		// bin\ics.exe.
		String ics_command = getOption("ICS_COMMAND");
		if (ics_command != null) {
			ics_command = getUserDir() + "\\" + ics_runtime + "\\" + ics_command;
		}
		else {
			/* check if user runtime exists */
			ics_command = getUserDir() + "\\" + ics_runtime + "\\ics.exe";
			if (!FileUtil.fileExists(ics_command)) {
				ics_command = getSystemDir() + "\\bin\\ics.exe";
			}
		}
		return ics_command;
	}

	/**
	 * get server name.
	 *
	 * @return server name.
	 */
	public static String getServerName() {
		String server = getOption("SERVER_NAME");
		if (server != null) {
			return server;
		}

		// Without SERVER_NAME, the host name serves as the server name.
		return getHost();
	}

	/**
	 * get host name.
	 *
	 * @return host name.
	 */
	public static String getHost() {
		String host = getOption("HOST");

		// If the local host lookup fails, the exception is swallowed and null is returned.
		try {
			if (host == null) {
				host = InetAddress.getLocalHost().getHostName();
			}
		}
		catch (UnknownHostException e) {
		}

		return host;
	}

	/**
	 * get host URL.
	 *
	 * This method uses getHost() to compose the host URL from
	 * protocol (the value of the HTTP_REDIRECT option), host, and port.
	 *
	 * @return host URL.
	 */
	private static String getHostURL() {
		String url = getOption("HOST_URL");
		if (url != null) {
			return url;
		}
		// Only the text ON, in any case, switches to https; an unset SSL_PORT then puts port -1
		// into the URL.
		if (getOptionNVL("HTTP_REDIRECT", "OFF").equalsIgnoreCase("ON")) {
			return "https://" + getHost() + ":" + getSslPort();
		}
		return "http://" + getHost() + ":" + getHTTPPort();
    }

	/**
	 * get master.
	 *
	 * @return master.
	 */
	public static String getMaster() {
		String master = getOption("MASTER");
		if (master == null) {
			master = getHostURL();
		}

		return master;
	}

	/**
	 * get HTTP port.
	 *
	 * This method returns the value of the HTTP_PORT option,
	 * or of the PORT option if HTTP_PORT is not set.
	 *
	 * @return port.
	 */
	private static int getHTTPPort() {
		String ports = getOption("HTTP_PORT");
		// Lookup order is HTTP_PORT, then PORT, then 3501; a non-numeric value is logged and also
		// gives 3501.
		if (ports == null) {
        	ports = getOption("PORT");
		}
        if (ports == null) {
	        return (3501);
        }

        try {
	        return (Integer.parseInt(ports));
		}
		catch (NumberFormatException e) {
			Log.syserr("invalid port " + ports);
			return (3501);
		}
    }

	/**
	 * get SSL port.
	 *
	 * @return port.
	 */
	public static int getSslPort() {
		String ports = getOption("SSL_PORT");
        if (ports == null) {
	        return (-1);
        }

        try {
	        return (Integer.parseInt(ports));
		}
		catch (NumberFormatException e) {
			Log.syserr("invalid port " + ports);
			return (-1);
		}
    }

	/**
	 * debugging option.
	 *
	 * @return DEBUG setting
	 */
	public static boolean getDebug() {
		// Unlike HTTP_REDIRECT, this comparison is case-sensitive, so the value on leaves
		// debugging off.
		String debug = getOptionNVL("DEBUG", "OFF");
        if (debug.equals("ON")) {
			return true;
		}
		else {
			return false;
		}
	}

}
