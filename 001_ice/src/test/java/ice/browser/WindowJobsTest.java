/*
 * Tests what each browser window does with a base built as in newBase: an AWT callback that logs
 * messages instead of showing them, plus VisitedLinks. The first test checks the inline error page
 * for a missing file, one hint for two unknown files of the same host and type, and that locations
 * are marked visited. The second checks that the first HTTP request shows the detour page and
 * sends nothing, while a second load reaches the server. The last runs Main through Host in its
 * own class loader and checks that the detour page still loads.
 */
package ice.browser;

import static org.junit.Assert.*;

import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;

import org.junit.Test;

/** The window's jobs as Main joins them: inline load errors, hints, visited links and the detour. */
public class WindowJobsTest {

    /**
     * Filled by the overridden showMessage, which the hint display uses in these tests.
     */
    final Vector messages = new Vector();

    StormBase newBase() {
	StormBase base = new StormBase();
	MyCallback_awt cb = new MyCallback_awt() {
	    void showMessage(Viewport vp, String title, String message) { messages.addElement(message); }
	};
	base.addPropertyChangeListener(new VisitedLinks(), null);
	base.setViewportCallback(cb);
	base.setScripterCallback(cb);
	return base;
    }

    static String text(Viewport vp, String part) throws Exception {
	// Polls every 50 ms for up to 100 rounds, about 5 seconds, until the HTML document's text
	// contains part.
	for (int i = 0; i < 100; ++i) {
	    if (vp.getPilot() instanceof ThePilot && ((ThePilot) vp.getPilot()).getDDocument() != null) {
		String t = ((ThePilot) vp.getPilot()).getDDocument().getDocumentDElement().getTextContent();
		if (t.contains(part)) return t;
	    }
	    Thread.sleep(50);
	}
	fail("no document with \"" + part + "\" in " + vp);
	return null;
    }

    @Test
    public void missingFileShowsItsErrorAndUnknownContentGivesOneHintPerHostAndType() throws Exception {
	File dir = Files.createTempDirectory("window").toFile();
	File bin = new File(dir, "a.bin"), bin2 = new File(dir, "b.bin");
	// Two files whose bytes differ but whose host and content type are the same.
	Files.write(bin.toPath(), new byte[] {0, 1, 2, (byte) 0xff});
	Files.write(bin2.toPath(), new byte[] {0, 1, 2, (byte) 0xfe});
	StormBase base = newBase(); // not disposed: closing the last window ends the program
	Viewport vp = base.renderContent(new File(dir, "missing.html").toURI().toString(), null, "w0");
	// A missing file loads an error page whose text holds the location and the exception name.
	assertTrue(text(vp, "missing.html").contains("ICEException"));

	base.renderContent(bin.toURI().toString(), null, "w1");
	base.renderContent(bin2.toURI().toString(), null, "w2");
	// Waits up to 3 seconds for the first message, then another 500 ms so a second message would
	// have time to arrive.
	for (int i = 0; i < 60 && messages.isEmpty(); ++i) Thread.sleep(50);
	Thread.sleep(500);
	// Only one hint for both binary files, since they share host and type.
	assertEquals(messages.toString(), 1, messages.size());
	assertTrue((String) messages.elementAt(0), ((String) messages.elementAt(0)).contains("Content type: application/octet-stream"));
	assertTrue(base.getUrlMaster().isVisited(bin2.toURI().toString()));
    }

    @Test
    public void firstHttpRequestTakesTheDetourAndLaterOnesGoThrough() throws Exception {
	// Port 0 lets the system pick a free port, which is read back below.
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	final int[] requests = new int[1];
	server.createContext("/", ex -> {
	    requests[0]++;
	    byte[] b = "<html><body>The real page</body></html>".getBytes();
	    ex.getResponseHeaders().add("Content-Type", "text/html");
	    ex.sendResponseHeaders(200, b.length);
	    ex.getResponseBody().write(b);
	    ex.close();
	});
	server.start();
	StormBase base = newBase();
	try {
	    Detour.getInstance(base);
	    // the detour is taken once per run, so its one destination also holds the template's marker
	    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html?q=" + Detour.PLACEHOLDER;
	    Viewport vp = base.renderContent(url, null, "w0");
	    // The first load shows the detour page, which contains the requested URL.
	    assertTrue(text(vp, "detour").contains(url));
	    Thread.sleep(300);
	    // After a pause the page is still the detour page, and the server has had no request.
	    assertFalse(text(vp, "detour").contains("The real page"));
	    assertEquals(0, requests[0]);
	    // Loading the same URL again reaches the server.
	    base.renderContent(url, null, "w0");
	    text(vp, "The real page");
	}
	finally {
	    server.stop(0);
	}
    }

    /** Starts Main from a class loader of its own, as a host does: the class path given is not the system one. */
    public static class Host {
	/**
	 * a[0] is the class path to load Main from; the remaining arguments go to Main.
	 */
	public static void main(String[] a) throws Exception {
	    String[] path = a[0].split(File.pathSeparator);
	    URL[] urls = new URL[path.length];
	    for (int i = 0; i < path.length; ++i) urls[i] = new File(path[i]).toURI().toURL();
	    // Parenting on the platform loader keeps the application class path out, so Main and its
	    // resources come only from the given URLs.
	    ClassLoader l = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
	    l.loadClass("ice.browser.Main").getMethod("main", String[].class)
		.invoke(null, (Object) java.util.Arrays.copyOfRange(a, 1, a.length));
	}
    }

    @Test
    public void detourPageComesFromTheBrowsersOwnClassLoader() throws Exception {
	File dir = Files.createTempDirectory("host").toFile(), tree = new File(dir, "tree.txt");
	// The child's own class path holds only the test classes; the full class path is passed as
	// Host's first argument.
	ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
	    "-cp", new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
	    "-Dice.browser.http.detour=true", "-Dice.browser.parseTreeOutput=" + tree, "-Duser.home=" + dir,
	    Host.class.getName(), System.getProperty("java.class.path"), "-nosm",
	    "http://127.0.0.1:9/page.html"); // the detour page stands in for it: no request is sent
	Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir, "log.txt")).start();
	try {
	    String text = "";
	    // Polls every 100 ms for up to 200 rounds until the tree file contains "Detour".
	    for (int i = 0; i < 200 && !text.contains("Detour"); ++i) {
		Thread.sleep(100);
		if (tree.exists()) text = Files.readString(tree.toPath());
	    }
	    assertTrue(Files.readString(new File(dir, "log.txt").toPath()), text.contains("\"Detour\""));
	}
	finally {
	    p.destroyForcibly().waitFor();
	    Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}
    }
}
