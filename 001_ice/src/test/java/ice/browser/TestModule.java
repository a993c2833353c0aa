/*
 * A module started by -m:TestModule. It writes whether it got a base and a storage to the file
 * named by the test.module.out property, so a test in another JVM can check that the module ran.
 */
package ice.browser;

import ice.storm.StormBase;
import ice.util.io.DataStorage;

import java.io.FileWriter;
import java.io.IOException;

/** A module for -m:TestModule: records in the file named by test.module.out that it was started. */
public class TestModule implements IBModule {
    public void initModule(StormBase base, DataStorage storage) {
	try (FileWriter w = new FileWriter(System.getProperty("test.module.out"))) {
	    // Writes "init true true" when both arguments are present.
	    w.write("init " + (base != null) + " " + (storage != null));
	}
	catch (IOException ex) {
	    // An unwritable file fails the module with an unchecked exception.
	    throw new RuntimeException(ex);
	}
    }
}
