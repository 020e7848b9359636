package ch.infogrips.appserver.module;

import ch.infogrips.appserver.util.Logger;
import ch.infogrips.util.StringUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the application server, which can't be had: made from a
 * Properties settings file, it loads the modules named in Modules and hands
 * them the HTTP POSTs to their services, on 127.0.0.1 at Port.
 * A POST body is one line: port request-id argument...; the key=value
 * arguments gather into one Hashtable. The reply is "results [...]" or
 * "error code message".
 */
public class AppServer {

	private final Properties settings;
	private final HttpServer http;
	private final AtomicInteger sessions = new AtomicInteger();

	public AppServer(Properties settings) throws Exception {
		this.settings = settings;
		http = HttpServer.create();
	}

	public String getOption(String module, String option) {
		return settings.getProperty(module + "." + option);
	}

	public String getOptionNVL(String module, String option, String nvl) {
		return settings.getProperty(module + "." + option, nvl);
	}

	public Hashtable getOptions(String module) {
		Hashtable options = new Hashtable();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(module + ".")) {
				options.put(key.substring(module.length() + 1), settings.getProperty(key));
			}
		}
		return options;
	}

	public void setOption(String module, String option, String value) {
		settings.setProperty(module + "." + option, value);
	}

	public String getTempDir() {
		return settings.getProperty("TempDir");
	}

	public String getSystemDir() {
		return settings.getProperty("SystemDir");
	}

	public String getUserDir() {
		return settings.getProperty("UserDir");
	}

	public String getRootDir() {
		return settings.getProperty("RootDir");
	}

	public String getICSCommand() {
		return settings.getProperty("ICSCommand");
	}

	public Logger getLogger(String name) {
		return new Logger(name);
	}

	public void registerHttpPOSTServer(RequestServer server, String service) {
		http.createContext("/" + service, exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String answer;
			try {
				String[] tokens = new String(exchange.getRequestBody().readAllBytes()).trim().split("\\s+");
				Vector arguments = new Vector();
				Hashtable options = new Hashtable();
				for (int i = 2; i < tokens.length; i++) {
					int eq = tokens[i].indexOf('=');
					if (eq < 0) {
						arguments.addElement(tokens[i]);
						continue;
					}
					if (options.isEmpty()) {
						arguments.addElement(options);
					}
					options.put(tokens[i].substring(0, eq), tokens[i].substring(eq + 1));
				}
				Hashtable env = new Hashtable();
				exchange.getRequestHeaders().forEach((name, values) -> env.put(name, values.get(0)));
				Request r = new Request(tokens[0], Integer.parseInt(tokens[1]), sessions.incrementAndGet(), arguments, env);
				server.execute(r);
				answer = r.getAnswer();
			}
			catch (Exception e) {
				answer = "error " + e;
			}
			byte[] body = (answer + "\n").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/**
	 * start: java ch.infogrips.appserver.module.AppServer settings.properties
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		AppServer app = new AppServer(settings);
		Logger log = app.getLogger("AppServer");
		Vector modules = new Vector();
		for (Object name : StringUtil.toVector(settings.getProperty("Modules", ""))) {
			RequestServer module = (RequestServer) Class.forName((String) name).getDeclaredConstructor().newInstance();
			log.message("loading " + module.getName() + " " + module.getVersion() + " (load order " + module.getLoadOrder() + ")");
			module.init(app);
			modules.addElement(module);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> modules.forEach(m -> ((RequestServer) m).terminate())));
		int port = Integer.parseInt(settings.getProperty("Port", "3501"));
		app.http.bind(new InetSocketAddress("127.0.0.1", port), 0);
		app.http.setExecutor(Executors.newCachedThreadPool());
		app.http.start();
		log.message("listening on http://127.0.0.1:" + port);
	}

}
