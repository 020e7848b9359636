/*
 * Tests the ICSServer module by loading it through init and sending it Requests built by execute,
 * then comparing the answer strings that Request.getAnswer gives. On the Client port, function 1
 * with "import" and an options Hashtable runs the comma-separated scripts, and function 2 with a
 * server name stops a running one. The checks read back the files the module leaves in dir: the
 * serialized status in ics.sta and the CRLF lines of job.opt. Every test must call init first,
 * because init puts the executable and the settings in place.
 */
import ch.infogrips.appserver.module.AppServer;
import ch.infogrips.appserver.module.Request;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ICSServerTest {

	/**
	 * JUnit gives each test a new empty directory, so marker files such as started or next.ran
	 * never carry over from another test.
	 */
	@TempDir
	File dir;

	/**
	 * the module as the server loads it: settings in dir, the ICS stand-in at SystemDir\bin\ics.exe,
	 * and the given ICSServer options (KEY=value).
	 */
	private ICSServer init(String... options) throws Exception {
		// On a Unix file system the backslashes are ordinary characters. So this is one file named
		// system\bin\ics.exe directly in dir, the same string that SystemDir followed by
		// \bin\ics.exe spells.
		Path ics = Path.of(dir + "/system\\bin\\ics.exe");
		// REPLACE_EXISTING lets init run several times in one test, as masterRules does.
		Files.copy(Path.of("stubs/ics"), ics, StandardCopyOption.REPLACE_EXISTING);
		// A copy made without COPY_ATTRIBUTES need not keep the execute bit, and the file is
		// started as a command.
		ics.toFile().setExecutable(true);
		Properties settings = new Properties();
		settings.setProperty("TempDir", dir + "/temp");
		settings.setProperty("SystemDir", dir + "/system");
		settings.setProperty("UserDir", dir + "/user");
		settings.setProperty("RootDir", dir + "/root");
		settings.setProperty("ICSCommand", ics.toString());
		settings.setProperty("ICSServer.HOST", "testhost");
		for (String option : options) {
			// The limit of 2 keeps any later '=' inside the value.
			String[] pair = option.split("=", 2);
			settings.setProperty("ICSServer." + pair[0], pair[1]);
		}
		ICSServer server = new ICSServer();
		server.init(new AppServer(settings));
		return server;
	}

	private String execute(ICSServer server, String port, int id, Object... arguments) {
		// The session id is always 1 and the environment is empty. The first argument is the
		// function name and the second the options Hashtable.
		Request r = new Request(port, id, 1, new Vector(Arrays.asList(arguments)), new Hashtable());
		server.execute(r);
		return r.getAnswer();
	}

	private void script(String name, String body) throws Exception {
		Files.writeString(Path.of(dir.getPath(), name), body + "\n");
	}

	/**
	 * This is a mutable copy, because Map.of refuses the remove and put calls that runRules and
	 * stopEndsTheRunningScript make.
	 */
	private Hashtable options(String scripts) {
		return new Hashtable(Map.of("optfile", dir + "/job.opt", "system_dir", dir.getPath(), "user_dir", dir.getPath(),
			"data_dir", dir.getPath(), "script", scripts, "temp_dir", dir + "/temp", "job", "j1"));
	}

	private String optionsFile() throws Exception {
		return Files.readString(Path.of(dir + "/job.opt"));
	}

	@Test
	void loadCreatesTempDirAndLogsMaster() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Logger writes to standard output, so the load log is caught here. The finally block puts
		// the stream back even if init throws.
		System.setOut(new PrintStream(log, true));
		try {
			init();
		}
		finally {
			System.setOut(out);
		}
		assertTrue(new File(dir, "temp").isDirectory());
		assertTrue(log.toString().contains("master is http://testhost:3501"), log.toString());
	}

	@Test
	void runRunsEachScriptAndSavesStatus() throws Exception {
		ICSServer server = init();
		script("a.sh", "exit 0");
		script("b.sh", "exit 0");
		assertEquals("results [0]", execute(server, "Client", 1, "import", options("a.sh,b.sh")));
		// "temp\ics.sta" is a single file in dir. assertEquals boxes 0 to Integer, so a status
		// stored as another number type would fail.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "/temp\\ics.sta"))) {
			assertEquals(0, in.readObject());
		}
		String optfile = optionsFile();
		// After a.sh and b.sh the file names the last script run.
		assertTrue(optfile.contains("script b.sh\r\n"));
		assertTrue(optfile.contains("success 3501\r\n"));
	}

	@Test
	void stopEndsTheRunningScript() throws Exception {
		ICSServer server = init();
		script("slow.sh", "touch started; sleep 30");
		Hashtable options = options("slow.sh");
		options.put("server_name", "s1");
		String[] answer = new String[1];
		// The import blocks until its script ends, so it runs on its own thread. The array holds
		// the answer because a lambda can only capture effectively final variables.
		Thread run = new Thread(() -> answer[0] = execute(server, "Client", 1, "import", options));
		run.start();
		// Polls for at most 200 × 50 ms = 10 s until the script has started.
		for (int i = 0; i < 200 && !new File(dir, "started").exists(); i++) {
			Thread.sleep(50);
		}
		assertEquals("results []", execute(server, "Client", 2, "s1"));
		run.join(10000);
		assertFalse(run.isAlive());
		// A stopped script must report a nonzero status, such as [143].
		assertTrue(answer[0].matches("results \\[[1-9][0-9]*\\]"), answer[0]);
	}

	@Test
	void rejectsUnknownFunctionAndPort() throws Exception {
		ICSServer server = init();
		assertEquals("error 1005 unknown function 9", execute(server, "Client", 9));
		assertEquals("error 3 unknown port Admin", execute(server, "Admin", 1));
	}

	@Test
	void runRules() throws Exception {
		ICSServer server = init();
		script("a.sh", "exit 0");
		// Dropping any one of these five keys must give status 1.
		for (String key : List.of("optfile", "system_dir", "user_dir", "data_dir", "script")) {
			Hashtable options = options("a.sh");
			options.remove(key);
			assertEquals("results [1]", execute(server, "Client", 1, "import", options), key);
		}

		script("fail.sh", "exit 7");
		script("next.sh", "touch next.ran");
		// A nonzero status stops the list, so next.sh never runs.
		assertEquals("results [7]", execute(server, "Client", 1, "import", options("fail.sh,next.sh")));
		assertFalse(new File(dir, "next.ran").exists());

		// Writing return_abort into temp\j1\ics_return.opt (j1 is the job option) ends the list
		// with status 0.
		script("abort.sh", "echo return_abort > '" + dir + "/temp\\j1\\ics_return.opt'");
		assertEquals("results [0]", execute(server, "Client", 1, "import", options("abort.sh,next.sh")));
		assertFalse(new File(dir, "next.ran").exists());

		// Only the runtime's user directory is created. Both user_dir and system_dir in job.opt
		// are still expected under root\runtimes\v1.
		new File(dir + "/root\\runtimes\\v1\\user").mkdir();
		Hashtable options = options("a.sh");
		options.put("ics_runtime", "v1,bin");
		assertEquals("results [0]", execute(server, "Client", 1, "import", options));
		String optfile = optionsFile();
		assertTrue(optfile.contains("user_dir " + dir + "/root\\runtimes\\v1\\user\r\n"));
		assertTrue(optfile.contains("system_dir " + dir + "/root\\runtimes\\v1\\system\r\n"));
	}

	@Test
	void masterRules() throws Exception {
		// The order checked is: MASTER over HOST_URL, HOST_URL over redirect, HTTP_REDIRECT=ON
		// giving https on SSL_PORT, and PORT for plain http.
		init("MASTER=http://master:1", "HOST_URL=http://url:2");
		assertEquals("http://master:1", ConfigDB.getMaster());
		init("HOST_URL=http://url:2", "HTTP_REDIRECT=ON", "SSL_PORT=443");
		assertEquals("http://url:2", ConfigDB.getMaster());
		init("HTTP_REDIRECT=ON", "SSL_PORT=443", "HTTP_PORT=80");
		assertEquals("https://testhost:443", ConfigDB.getMaster());
		init("PORT=81");
		assertEquals("http://testhost:81", ConfigDB.getMaster());
		init("HTTP_PORT=x", "PORT=81");
		// The count is taken after init, so the one error for the bad HTTP_PORT must be logged by
		// getMaster itself. The master then falls back to 3501 even though PORT=81 is given.
		int errors = Log.getErrorCount();
		assertEquals("http://testhost:3501", ConfigDB.getMaster());
		assertEquals(errors + 1, Log.getErrorCount());
	}

}
