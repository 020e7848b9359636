/*
 * Plugs the ICS module into the application server. init stores the AppServer in the static app
 * field that ConfigDB and ICS read, sets up logging, registers the ICS POST service and checks the
 * environment. Requests on the Client port go to a new ClientImpl each time, and other ports get
 * error 3. The checks end the whole process with System.exit when the temp directory cannot be
 * created or written, or when the ICS command file is missing.
 */
import ch.infogrips.appserver.module.AppServer;
import ch.infogrips.appserver.module.Request;
import ch.infogrips.appserver.module.RequestServer;

import java.io.File;

public class ICSServer implements RequestServer
{
    /**
     * module name
     */
    public static final String ModuleName = "ICSServer";
    /**
     * module version
     */
    public static final String ModuleVersion = "2025.0a";

    /**
     * ICS service name
     */
    public static final String ICSService = "ICS";
    /**
     * client port
     */
    public static final String ClientPort = "Client";

    /**
     * application server.
     */
    public static AppServer app; 

	/**
	 * initialize server.
	 * 
	 * @param app application server.
	 */
	@Override
	public void init(AppServer app)
	{
		// This must come first, because every ConfigDB lookup, including those in initialize, goes
		// through this field.
		ICSServer.app = app;
		// The logger is set before registration and initialize so that their log calls have a
		// logger to write to.
		Log.setLogger(app.getLogger(ICSService));

		app.registerHttpPOSTServer(this, ICSService);

		initialize();
	}

	/**
	 * terminate server.
	 */
	@Override
	public void terminate() {
	}

    /**
     * get module name.
     *
     * @return module name.
     */
	@Override
	public String getName()
	{
		return (ModuleName);
	}

	/**
	 * get module version.
	 *
	 * @return version number.
	 */
	@Override
	public String getVersion()
	{
		return (ModuleVersion);
	}

	/**
     * get loading order.
     *
     * @return loading order.
     */
    @Override
    public int getLoadOrder() {
        return (2);
    }

    /**
     * execute request.
     *
     * @param r request.
     */
    @Override
    public void execute(Request r)
    {
        if (r.getPort().equals(ClientPort))
        {
            // A new ClientImpl per request keeps its argument and result fields from being shared
            // between requests.
            new ClientImpl().execute(r);
        }
        else
        {
            r.setError(3, "unknown port " + r.getPort());
        }
    }

    /**
     * test directory.
     *
     * @param dir directory path.
     */
    private static void testDirectory(String dir)
	{
		File f = new File(dir);

		// Either failure stops the JVM, not just this module.
		if (!f.isDirectory()) {
			Log.syserr("directory " + dir + " not found.");
			System.exit(1);
		}

		if (!f.canWrite()) {
			Log.error("directory " + dir + " is write protected");
			System.exit(1);
		}
	}

	/**
	 * test file.
	 *
	 * @param file file path.
	 */
	private static void testFile(String file)
	{
		File f = new File(file);

		if (f.isDirectory()) {
			Log.syserr("file " + file + " is a directory.");
			System.exit(1);
		}

		if (!f.exists()) {
			Log.error("file " + file + " not found");
			System.exit(1);
		}
	}

	/**
	 * test directory, create it if it is missing.
	 *
	 * @param dir directory path.
	 */
	private static void testOrCreateDirectory(String dir)
	{
		File f = new File(dir);

		// mkdir creates a single level only, so a missing parent directory makes it fail and the
		// process exits.
		if (!f.exists())
		{
			if (f.mkdir())
			{
				Log.message("directory " + dir + " created.");
			}
			else
			{
				Log.syserr("unable to create directory " + dir + ".");
				System.exit(1);
			}
		}

		if (!f.canWrite())
		{
			Log.error("directory " + dir + " is write protected");
			System.exit(1);
		}
	}

	/**
	 * check environment.
	 */
	private static void testEnvironment()
    {
		Log.incNestLevel();

		Log.message("master is " + ConfigDB.getMaster());
        if (ConfigDB.getOption("PATH_MAP") != null)
        	Log.message("path map is " + ConfigDB.getOption("PATH_MAP"));

		Log.message("testing TempDir (" + ConfigDB.getTempDir() + ")");
		testOrCreateDirectory(ConfigDB.getTempDir());
		
		// The command file is checked only when the application server reports an ICS command.
		String ics_command = app.getICSCommand();
		if (ics_command != null) {
			Log.message("testing ICS_COMMAND (" + ics_command + ")");
			testFile(ics_command);
		}

		Log.decNestLevel();
	}

	/**
	 * initialize server.
	 */
	private static void initialize(){

		// Exceptions from the checks are logged as system errors instead of failing init, but the
		// System.exit calls inside the checks still end the process.
		try
		{
			ConfigDB.initialize();
			ConfigDB.getHost();
			Log.message("testing environment ...");
			testEnvironment();
		} 
		catch (Exception e)
		{
        	Log.syserr(e.toString());
	    }
    }
}
