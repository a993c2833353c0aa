// Stand-in for the rendering engine's storage: a folder under the user's home, created on demand.
package ice.setup.storage;

import ice.util.io.DataStorage;

import java.io.File;

public class DirectoryStorage implements DataStorage {
    private final File dir;

    public DirectoryStorage(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static DirectoryStorage inHomeDir(String path) {
        return new DirectoryStorage(new File(System.getProperty("user.home"), path));
    }

    public File getFile(String name) { return new File(dir, name); }
}
