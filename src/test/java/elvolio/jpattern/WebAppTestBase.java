/*
 * Starts the web application once for all test classes and gives them helpers. startServer loads
 * the schema and starts the server, recording the port that get, post and postFile use, so it must
 * run before any HTTP helper. sql and sqlValue prepare and check data over JDBC, queryFile and
 * query write temporary query definitions, and column pulls values out of XML answers.
 */
package elvolio.jpattern;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.BeforeClass;

/**
 * Runs the real web application (src/main/webapp with its web.xml, struts-config.xml, jetty-env.xml,
 * settings and query files) once in an embedded Jetty with JSP and JNDI, against MariaDB at
 * 127.0.0.1:3306, and gives the tests plain HTTP and SQL helpers.
 */
public abstract class WebAppTestBase {

	/**
	 * The schema load and the SQL helpers connect here through DriverManager, not through the web
	 * application's JNDI data source.
	 */
	protected static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/test?user=root&password=";
	protected static final File QUERY_DIR = new File("src/main/webapp/WEB-INF/xml/query");
	protected static final String DEL = "\u007f";

	private static Server server;
	protected static int port;

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		// Each subclass runs this as its @BeforeClass; the static server check and synchronized
		// keep it to one start per JVM.
		if (server != null) {
			return;
		}
		// Splits on a semicolon followed by optional whitespace and a newline, so each statement
		// must end its line with its semicolon; empty pieces are skipped by sql.
		sql(new String(Files.readAllBytes(new File("src/main/resources/schema.sql").toPath()), StandardCharsets.UTF_8).split(";\\s*\n"));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set on the connector, so the port actually bound is read back after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Classes on the test classpath are loaded before the web application's own copies.
		ctx.setParentLoaderPriority(true);
		// The Env and Plus configurations read jetty-env.xml and bind its JNDI entries, so the
		// lookups in CDatabase.setDataSource can resolve.
		ctx.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// With no annotation configuration in the list, the Jasper initializer for JSP is
		// registered by hand, and the starter bean added below runs it when the context starts.
		ctx.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
		server.setHandler(ctx);
		server.start();
		port = connector.getLocalPort();
		// Stops the server when the JVM exits, since nothing else in this class stops it.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					server.stop();
				} catch (Exception e) {
					// stopping anyway
				}
			}
		});
	}

	/** Runs each statement on the test database. */
	protected static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL); Statement st = c.createStatement()) {
			for (String s : statements) {
				if (!s.trim().isEmpty()) {
					st.execute(s);
				}
			}
		}
	}

	/** The first column of the first row of a query on the test database. */
	protected static String sqlValue(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			// An empty result gives null rather than an exception.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Writes a query file of the given queryinfo elements; it is removed when the tests end. */
	protected static void queryFile(String name, String queryInfos) throws Exception {
		File f = new File(QUERY_DIR, "TEST_" + name + ".xml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<queries>\n" + queryInfos + "\n</queries>\n")
				.getBytes(StandardCharsets.UTF_8));
		// The file is removed only when the JVM exits, so a file written by one test class stays
		// in place for later classes in the same run.
		f.deleteOnExit();
	}

	/** One queryinfo element; args are the inner elements of query-arguments. */
	protected static String query(String id, String execType, String statement, String args, String extra) {
		// The statement goes inside CDATA, so SQL with < or & needs no escaping; a null args or
		// extra adds nothing, and extra is placed after query-arguments.
		return "<queryinfo><query-id>" + id + "</query-id><query-exec-type>" + execType + "</query-exec-type>"
				+ "<query-statement><![CDATA[" + statement + "]]></query-statement>"
				+ "<query-arguments>" + (args == null ? "" : args) + "</query-arguments>" + (extra == null ? "" : extra)
				+ "</queryinfo>\n";
	}

	/** The values of one column in the answer's records, in order. */
	protected static List<String> column(String xml, String col) {
		List<String> values = new ArrayList<String>();
		// The lazy group stops at the first CDATA end within this column's element; because . does
		// not match line breaks, a value that contains one is not found.
		Matcher m = Pattern.compile("<" + col + "><!\\[CDATA\\[(.*?)\\]\\]></" + col + ">").matcher(xml);
		while (m.find()) {
			values.add(m.group(1));
		}
		return values;
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** GET path?query, the answer's body. */
	protected static String get(String pathAndQuery) throws Exception {
		return read((HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection());
	}

	/** POSTs name/value pairs as a form, the answer's body. */
	protected static String post(String path, String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// nameValues holds names at even and values at odd positions; both are URL-encoded, and
		// every pair after the first is preceded by an ampersand.
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(enc(nameValues[i])).append('=').append(enc(nameValues[i + 1]));
		}
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(con);
	}

	/** POSTs a multipart form: fields as name/value pairs, and one file part. */
	protected static String postFile(String path, String fileField, String fileName, String contentType, byte[] data,
			String... nameValues) throws Exception {
		// The nano-time suffix makes it unlikely that the boundary appears in the file bytes,
		// where it would end the part early.
		String boundary = "----jaftest" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Field values are written as raw UTF-8, not URL-encoded, each in its own part.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n"
					+ nameValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		// The closing boundary ends with two extra dashes, which marks the last part.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toByteArray());
		}
		return read(con);
	}

	/** The body of con's answer; anything but 200 fails. */
	protected static String read(HttpURLConnection con) throws Exception {
		int status = con.getResponseCode();
		// Status 400 and above are read from the error stream, which may be null when there is no
		// body; the read loop is then skipped.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		String body = buf.toString("UTF-8");
		// Any other success status, such as 201 or 204, also fails, with the body in the message.
		if (status != 200) {
			throw new AssertionError("HTTP " + status + ": " + body);
		}
		return body;
	}
}
