/*
 * Starts the browser from the command line. It reads the options, installs a security manager and
 * a URL stream handler factory, and sets up a StormBase with optional modules, the detour,
 * visited-link tracking and a toolkit-specific callback. Each argument that does not start with
 * '-' is turned into a URL and rendered in its own viewport, icemain0, icemain1 and so on. With no
 * such argument, the home page goes into icemain0. If the callback class for the toolkit cannot be
 * created, startup stops before anything is rendered.
 */
package ice.browser;

import ice.debug.Debug;
import ice.setup.storage.DirectoryStorage;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.io.DataStorage;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.SecurityKit;

import java.io.File;
import java.net.URL;
import java.util.Vector;

public class Main {
    /**
     * Starts the browser
     *
     * @param args list of command-line arguments
     */
    public static final void main(String[] args) {

	String cmode = "ib";  // compatibility mode
	String tname = "awt"; // toolkit name
	boolean securityManager = true;
	boolean parseTree = false;
	
	for(int i = 0; i < args.length; ++i) {
	    // Options are matched by prefix in this order, so any argument starting with -p turns on
	    // parse-tree output; unrecognised options are ignored, and a bad number after -w or -h
	    // keeps the 600 default.
	    if(args[i].startsWith("-t:"))
		tname = args[i].substring(3);
	    else if(args[i].startsWith("-w"))
		try { reqWidth = Integer.parseInt(args[i].substring(2)); }
		catch(Exception ex) {}
	    else if(args[i].startsWith("-h"))
		try { reqHeight = Integer.parseInt(args[i].substring(2)); }
		catch(Exception ex) {}
	    else if(args[i].startsWith("-c:"))
		cmode = args[i].substring(3);
	    else if(args[i].equals("-nosm"))
		securityManager = false;
	    else if(args[i].startsWith("-p"))
		parseTree = true;
	    else if(args[i].equals("--help")) {
		// --help prints the usage text and returns before the security manager, base or any page
		// is set up.
		System.out.println(helpMsg);
		return;
	    }
	}
	if(securityManager && !SecurityKit.usesJava2Security())
	    SecurityKit.installDefaultSecurityManager();

	URLStreamHandlerFactory f = new URLStreamHandlerFactory();
	URLStreamHandlerFactory.removeStreamHandler("http");
	URLStreamHandlerFactory.removeStreamHandler("https");
	
	
	// URL.setURLStreamHandlerFactory may be called only once per JVM, so this must run before
	// anything else installs a factory.
	URL.setURLStreamHandlerFactory(f);

	if(cmode != null)
	    Defs.setProperty("ice.browser.emulation", cmode);

	if(Defs.sysPropertyBoolean("ice.pilots.html4.viewXmlAsTree", true)) {
	    // The effective value, default true, is copied into the system property so that it reads
	    // as explicitly set there.
	    Defs.setSystemProperty("ice.pilots.html4.viewXmlAsTree", "true");
	}

	StormBase base = new StormBase();
	DataStorage storage = DirectoryStorage.inHomeDir("ICEsoft/GenericRI");

	for(int i = 0; i < args.length; ++i) {
	    if(args[i].startsWith("-m:")) {
		String mname = args[i].substring(3);
		try {
		    // -m:Name loads class ice.browser.Name, which needs a no-argument constructor and must
		    // implement IBModule; a module that fails to load is traced and skipped.
		    Class c = Class.forName("ice.browser." + mname);
		    IBModule m = (IBModule) c.newInstance();
		    m.initModule(base, storage);
		    modules.addElement(m);
		}
		catch(Exception ex) {
		    if(Debug.trace)
			Debug.trace("Could not load module \"" + mname + "\"");
		    if(Debug.ex)
			Debug.ex(ex);
		}
	    }
	}

	//the detour is registered after the modules
	//and before the rest of the browser objects
	if(Defs.sysPropertyBoolean("ice.browser.http.detour", false)){
	    Detour.getInstance(base);
	}

	String parseFile = Defs.sysProperty("ice.browser.parseTreeOutput");
	base.addPropertyChangeListener(new VisitedLinks(), null);
	base.setComponentToolkitName(tname);

	CallbackImplBase cb;
	try {
	    // The toolkit name picks the callback class, so -t:swing loads
	    // ice.browser.MyCallback_swing; the one object serves as both the viewport callback and
	    // the scripter callback.
	    Class c = Class.forName("ice.browser.MyCallback_" + tname);
	    cb = (CallbackImplBase) c.newInstance();
	    base.setViewportCallback(cb);
	    base.setScripterCallback(cb);
	}
	catch(Exception ex) {
	    if(Debug.ex)
		Debug.ex(ex);
	    if(Debug.trace)
		Debug.trace("Could not run browser for toolkit \"" + tname + "\"");
	    return;
	}

	// With -p or the parse-tree property, one printer is added, whatever the arguments.
	if(parseTree || parseFile != null) {
	    try {
		base.addPropertyChangeListener(new ParseTreePrinter(parseFile), null);
	    }
	    catch(Exception ex) {}
	}

	int counter = 0;
	for(int i = 0; i < args.length; ++i) {
	    if(!args[i].startsWith("-")) {
		String loc = args[i];

		File file = new File(loc);
		if (file.exists()) {
		    try {
		        String path = file.getAbsolutePath();
	    	   	if(File.separatorChar == '\\')
	    	    	    loc = "file://localhost/" + path.replace('\\', '/');
	    	    	else
	    	    	    loc = "file://localhost" + path;
	        	} catch (RuntimeException ex) {
	        	}	    	
		} 
		else {
		    if(loc.indexOf(":") < 0)
			loc = "http://" + loc;
	        }	        

		base.renderContent(loc, null, "icemain"+counter);
		++counter;
	    }
	}
	if(counter == 0) {
	    base.renderContent(HOME_URL, null, "icemain0");
	}
    }



    static void exit(StormBase base) {
	// The base is disposed before the JVM exits.
	base.dispose();
	System.exit(0);
    }

    static int reqWidth = 600;
    static int reqHeight = 600;

    static final String HOME_URL = "http://www.icesoft.com/";

    static final String helpMsg = "\n"+
    	"    ICEbrowser supports several options which might be useful.\n\n"+
    	    "    This list summarises a few of those options:\n\n"+
	    "--help    prints this help\n"+
    	    "-p        prints the DOM tree to ice_output.txt in current directory\n"+
    	    "-t:XXX    names toolkit to use.  Default is awt, another option is swing\n"+
    	    "-nosm     specifies that there should be no security manager\n"+
    	    "-hNUM     specifies height of window\n"+
	    "-wNUM     specifies width of window\n"+
	    "-c:XXX    names compatibility mode.  Default is icebrowser. Other options are\n"+
    	    "          'ie' for Internet Explorer 5, and 'ns6' for Netscape 6.";

    static Vector modules = new Vector();

}
