// Stand-in for the rendering engine's property access: system properties, and runtime properties
// that the browser sets for itself (Defs.setProperty) and that are looked up before the system ones.
package ice.util;

import java.util.Hashtable;

public class Defs {
    private static final Hashtable props = new Hashtable();

    public static void setProperty(String name, String value) {
        if (value == null) props.remove(name); else props.put(name, value);
    }

    public static String property(String name) {
        String v = (String) props.get(name);
        return v != null ? v : sysProperty(name);
    }

    public static boolean booleanProperty(String name, boolean def) {
        String v = property(name);
        return v == null ? def : v.trim().equalsIgnoreCase("true");
    }

    public static void setSystemProperty(String name, String value) {
        try { System.setProperty(name, value); } catch (SecurityException e) { }
    }

    public static String sysProperty(String name) {
        try { return System.getProperty(name); } catch (SecurityException e) { return null; }
    }

    public static String sysProperty(String name, String def) {
        String v = sysProperty(name);
        return v == null ? def : v;
    }

    public static boolean sysPropertyBoolean(String name) {
        return sysPropertyBoolean(name, false);
    }

    public static boolean sysPropertyBoolean(String name, boolean def) {
        String v = sysProperty(name);
        return v == null ? def : v.trim().equalsIgnoreCase("true");
    }

    public static int sysPropertyInt(String name, int def) {
        String v = sysProperty(name);
        if (v == null) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    /** Loads a class by name; null when it is missing. */
    public static Class getClass(String name) {
        try { return Class.forName(name); } catch (Throwable t) { return null; }
    }
}
