// Stand-in for the rendering engine's debug switches: trace and exception output to System.err,
// switched on by the system property ice.debug (true turns on trace, ex and all).
package ice.debug;

public class Debug {
    public static boolean all = Boolean.getBoolean("ice.debug");
    public static boolean trace = all;
    public static boolean ex = all;

    public static void trace(String msg) {
        if (trace) System.err.println("[trace] " + msg);
    }

    public static void ex(Throwable t) {
        if (ex && t != null) t.printStackTrace();
    }

    public static void p(String msg) {
        if (all) System.err.println(msg);
    }
}
