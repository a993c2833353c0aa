package ice.pilots.html4.swing;

import ice.util.AbstractVersion;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.HashArray;

import java.awt.Color;
import java.awt.Graphics;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 * Manages access to the focusIndicatorConfig HashArray. Looks up the LaFConfig describing how
 * the focus indicator rectangle is offset in x, y, width, and height based on the current Look
 * and Feel class and JVM version.
 *
 * This class is generally not customizable except through the use of properties.
 *
 * Lookup: the full version string such as 1.4.2 combined with the Look and Feel class name is
 * used as the key in the HashArray of LaFConfig objects. If there is a miss, a shortened version
 * string such as 1.4 is tried. Finally, if that fails, the DEFAULT LaFConfig instance is returned.
 */
public class FocusIndicator
{
    /**
     * JVM version as major.minor and major.minor.micro.
     */
    private static String shortVersion, fullVersion;

    /**
     * Requires at least three version parts. Example: parts 1,4,2 give "1.4" and "1.4.2".
     */
    static
    {
        // initialize jvm determination in this style: 1.4.2
        AbstractVersion jvm = JavaVersion.getVMVersion();
        int[] partsArray = jvm.getParts();
        StringBuffer buf = new StringBuffer();
        buf.append(partsArray[0]);
        buf.append('.');
        buf.append(partsArray[1]);
        shortVersion = buf.toString();
        buf.append('.');
        buf.append(partsArray[2]);
        fullVersion = buf.toString();
    }

    /**
     * Finds the LaFConfig for the current JVM version and Look and Feel, or returns DEFAULT.
     */
    static LaFConfig findLaFConfig(HashArray focusIndicatorConfig, LaFConfig DEFAULT)
    {
        // initialize current LaFClass determination: WindowsLookAndFeel
        LaFConfig lafConfig;
        // Keys are the version string directly followed by the class name with no separator, e.g.
        // "1.4.2" plus the look-and-feel class.
        String lafClassName = UIManager.getLookAndFeel().getClass().getName();

        // XP Style known border issues?
        if ((FocusIndicator.fullVersion.equals("1.4.2") ||
             JavaVersion.isV15orGreater()) &&
             lafClassName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") &&
             Defs.sysProperty("swing.noxp") != null)
        {
            // With swing.noxp set, the Windows look and feel on 1.4.2 or 1.5 and later uses the
            // classic entries.
            lafClassName = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel";
        }

        // first attempt is finding key based on full version: 1.4.2
        Object foundConfig = focusIndicatorConfig.get(FocusIndicator.fullVersion + lafClassName);

        // Lookup order is full version, then short version, then DEFAULT. Only the last case is
        // traced.
        if (foundConfig != null)
        {
            lafConfig = (LaFConfig)foundConfig;
        }
        else
        {
            // second attempt is finding key based on short version only: 1.4
            foundConfig = focusIndicatorConfig.get(FocusIndicator.shortVersion + lafClassName);

            if (foundConfig != null)
            {
                lafConfig = (LaFConfig)foundConfig;
            }
            else
            {
                // if we cannot locate a new LaFConfig use DEFAULT
                lafConfig = DEFAULT;

                if (ice.debug.Debug.trace)
                {
                    ice.debug.Debug.trace("LaFConfig not found for jvmVersion: '" + FocusIndicator.shortVersion +
                                          "', classname: '" + lafClassName + "'.\n" +
                                          "Using DEFAULT LaFConfig.");
                }
            }
        }

        if (ice.debug.Debug.all)
        {
            ice.debug.Debug.trace("Found LaFConfig for specified jvmVersion: '" + FocusIndicator.shortVersion +
                                  "' and lafClassName: '" + lafClassName + "': \n" + lafConfig);
        }

        return lafConfig;
    }

    /**
     * Parses the specified custom focusIndicatorConfig system property String into a new
     * HashArray in order to extend the default set of hard-coded values which would otherwise
     * be used without customization. Values are comma delimited, e.g.
     * 1.4,javax.swing.plaf.basic.BasicLookAndFeel,4,1,-3,1
     */
    static HashArray parseCustomConfigs(int lafConfigType, String systemPropValue)
    {
        // A missing property yields an empty table, so only the defaults apply.
        if (systemPropValue == null) return new HashArray(0);

        // Entries are groups of three tokens (version, class, NONE) or six (version, class and
        // four integer offsets). Tokens are not trimmed, so " 4" fails to parse.
        StringTokenizer lafConfigTokens = new StringTokenizer(systemPropValue, ",");
        HashArray customConfigs = new HashArray(4);

        try
        {
            //
            // next config repeatedly located/parsed until exception dumps out
            //
            while (true)
            {
                // Running out of tokens ends the loop. A trailing incomplete group is dropped, and
                // earlier groups are kept.
                String jvmVersionKey = lafConfigTokens.nextToken();
                String lafClassName = lafConfigTokens.nextToken();

                // special handling for specifying no customization for this!
                String tok = lafConfigTokens.nextToken();

                // NONE in any case marks this version and class as having no indicator, and no
                // offsets are read.
                if (tok.equalsIgnoreCase("NONE"))
                {
                    LaFConfig lafConfig = new LaFConfig(lafConfigType, jvmVersionKey, lafClassName, false);
                    customConfigs.put(lafConfig.getKey(), lafConfig);

                    if (ice.debug.Debug.all)
                    {
                        ice.debug.Debug.trace("Custom focusIndicatorConfig created from system property:\n" + lafConfig.toString());
                    }
                }
                else
                {
                    // assume 4 sequential parts
                    int xOff = Integer.parseInt(tok);
                    int yOff = Integer.parseInt(lafConfigTokens.nextToken());
                    int widthOff = Integer.parseInt(lafConfigTokens.nextToken());
                    int heightOff = Integer.parseInt(lafConfigTokens.nextToken());

                    LaFConfig lafConfig = new LaFConfig(lafConfigType, jvmVersionKey, lafClassName, xOff, yOff, widthOff, heightOff);
                    customConfigs.put(lafConfig.getKey(), lafConfig);

                    if (ice.debug.Debug.all)
                    {
                        ice.debug.Debug.trace("Custom focusIndicatorConfig created from system property:\n" + lafConfig.toString());
                    }
                }
            }
        }
        catch (NoSuchElementException nsee)
        {
            // allow to drop out of loop
        }
        catch (NumberFormatException nfe)
        {
            // A bad number stops parsing but keeps the entries already parsed.
            if (ice.debug.Debug.trace)
            {
                String typeString = LaFConfig.getTypeAsString(lafConfigType);
                ice.debug.Debug.trace("Incorrect format error while parsing '..." + typeString +
                                      "' system property." +
                                      "\nExpected format is: " +
                                      "\n'jvmVersion(String),lookAndFeelClassname(String),enabled(String='none')" +
                                      " OR xOffset(int),yOffset(int),widthOffest(int),heightOffset(int), etc.'" +
                                      "\nParsing of '...'" + typeString + "' aborted.");
            }
        }

        return customConfigs;
    }

    //
    // UTILITY METHODS
    //
    /**
     * Draws a dotted XOR focus indicator rectangle on the specified Graphics object.
     *
     */
    static void drawFocusRect(Graphics g, int x1, int y1, int x2, int y2)
    {
        // Draws in XOR mode, so drawing the same rectangle twice erases it. Paint mode and the old
        // color are restored afterwards.
        Color c = g.getColor();

        g.setColor(Color.black);
        g.setXORMode(Color.white);

        // Every second pixel from x1+1 to before x2-1, so corners are skipped. Example: x1 0 and
        // x2 10 give dots at 1, 3, 5 and 7.
        for (int i = x1 + 1; i < x2 - 1; i += 2)
        {
            g.drawLine(i, y1, i, y1);
        }

        for (int i = x1 + 1; i < x2 - 1; i += 2)
        {
            // The bottom edge is y2-1, so y2 is exclusive, like x2 on the right.
            g.drawLine(i, y2 - 1, i, y2 - 1);
        }

        for (int i = y1 + 1; i < y2 - 1; i += 2)
        {
            g.drawLine(x1, i, x1, i);
        }

        for (int i = y1 + 1; i < y2 - 1; i += 2)
        {
            g.drawLine(x2 - 1, i, x2 - 1, i);
        }

        g.setPaintMode();
        g.setColor(c);
    }
}

// end of class
