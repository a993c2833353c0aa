// Stand-in for the rendering engine's Java version checks, read from java.version.
package ice.util;

public class JavaVersion {
    private static final AbstractVersion vm =
        new AbstractVersion(System.getProperty("java.version", "1.0"));

    public static AbstractVersion getVMVersion() { return vm; }

    private static boolean atLeast(int minor) {
        int[] p = vm.getParts();
        return p[0] > 1 || (p[0] == 1 && p[1] >= minor);
    }

    public static boolean isV14orGreater() { return atLeast(4); }
    public static boolean isV15orGreater() { return atLeast(5); }
}
