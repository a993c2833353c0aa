// Stand-in for the rendering engine's storage of data kept between runs.
package ice.util.io;

import java.io.File;

public interface DataStorage {
    /** The file that holds the named entry. */
    File getFile(String name);
}
