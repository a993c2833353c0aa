// Stand-in for the rendering engine's security setup: its default security manager lets the
// browser itself do everything, so that installing it never stops the browser from running.
package ice.util.security;

import ice.debug.Debug;

import java.security.Permission;

public class SecurityKit {
    public static boolean usesJava2Security() {
        return System.getSecurityManager() != null;
    }

    public static void installDefaultSecurityManager() {
        if (usesJava2Security()) return;
        try {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) { }
                public void checkPermission(Permission perm, Object context) { }
            });
        } catch (Throwable t) {
            if (Debug.trace) Debug.trace("No security manager installed: " + t);
        }
    }
}
