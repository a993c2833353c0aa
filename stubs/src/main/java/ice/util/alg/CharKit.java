// Stand-in for the rendering engine's character helpers.
package ice.util.alg;

public class CharKit {
    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.ENGLISH);
    }
}
