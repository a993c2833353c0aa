// Stand-in for the rendering engine's version numbers: a dotted version split into at least three parts.
package ice.util;

public class AbstractVersion {
    private final int[] parts = new int[3];

    public AbstractVersion(String version) {
        String[] s = version.split("[^0-9]+");
        int n = 0;
        for (int i = 0; i < s.length && n < 3; i++) {
            if (s[i].length() == 0) continue;
            try { parts[n++] = Integer.parseInt(s[i]); } catch (NumberFormatException e) { n++; }
        }
    }

    public int[] getParts() { return parts; }
}
