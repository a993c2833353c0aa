package ice.browser;

import ice.storm.StormBase;
import ice.util.io.DataStorage;

/**
 * Common interface for ICEbrowser modules
 */
public interface IBModule
{
    /**
     * Initializes a module
     *
     * @param base base module to work with
     * @param storage data storage for information between runs
     */
    void initModule(StormBase base, DataStorage storage);
}
