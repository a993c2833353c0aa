/*
 * Tests the browser's entry point. The help test captures standard output and checks that each
 * option starts a line. The start-up test runs Main in a child JVM on a temporary page and waits
 * for its parse tree file. It also checks that a known module was started while an unknown one did
 * not stop start-up. The temporary directory is deleted afterwards.
 */
package ice.browser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;

public class MainTest {

    @Test
    public void helpListsTheOptions() {
	// Output is redirected only around Main.main, and the finally restores it even if main throws.
	PrintStream old = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut(new PrintStream(buf, true));
	try {
	    Main.main(new String[] {"--help"});
	}
	finally {
	    System.setOut(old);
	}
	String out = buf.toString();
	// Each option must begin a line and be followed by a space, so "-p " cannot match inside
	// another option.
	for (String opt : new String[] {"--help ", "-p ", "-t:XXX ", "-nosm ", "-hNUM ", "-wNUM ", "-c:XXX "})
	    assertTrue(opt, out.contains("\n" + opt));
    }

    /** The program as it runs: Main, the AWT window and the engine write the parse tree; -m: starts a module. */
    @Test
    public void opensPageWritesParseTreeAndStartsModule() throws Exception {
	File dir = Files.createTempDirectory("browser").toFile();
	File page = new File(dir, "page.html");
	Files.writeString(page.toPath(),
	    "<html><head><title>T</title></head><body><p id=\"x\">Hello <b>world</b></p></body></html>");
	File tree = new File(dir, "ice_output.txt");
	File mod = new File(dir, "module.txt");
	// -p writes the parse tree to ice_output.txt in the working directory, which is set to the
	// temporary directory below. -m:NoSuchModule checks that a missing module does not stop
	// start-up.
	ProcessBuilder pb = new ProcessBuilder(
	    new File(System.getProperty("java.home"), "bin/java").getPath(),
	    "-cp", System.getProperty("java.class.path"),
	    "-Djava.awt.headless=false", "-Duser.home=" + dir, "-Dtest.module.out=" + mod,
	    "ice.browser.Main", "-nosm", "-m:TestModule", "-m:NoSuchModule", "-p", "-w400", "-h300", page.getPath());
	pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "log.txt"));
	Process p = pb.start();
	try {
	    String text = "";
	    // Polls every 100 ms for up to 200 rounds, about 20 seconds, until the tree holds the last
	    // text node.
	    for (int i = 0; i < 200 && !text.contains("world"); ++i) {
		Thread.sleep(100);
		if (tree.exists())
		    text = Files.readString(tree.toPath());
		// A child that died fails at once, with its log as the message.
		assertTrue(Files.readString(new File(dir, "log.txt").toPath()), p.isAlive());
	    }
	    assertTrue(text, text.contains("<p id=\"x\">"));
	    assertTrue(text, text.contains("<b>"));
	    assertTrue(text, text.contains("\"world\""));
	    // TestModule writes "init true true" when it gets both a base and a storage.
	    assertEquals("init true true", Files.readString(mod.toPath()));
	}
	finally {
	    // Sorting paths in reverse order deletes files before the directories that hold them.
	    p.destroyForcibly().waitFor();
	    Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}
    }
}
