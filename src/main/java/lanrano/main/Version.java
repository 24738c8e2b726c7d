/*
 * Supplies the program's version string through a static getter.
 */
package lanrano.main;

public class Version
{
    public static final String getVersion()
    {
        return VERSION;
    }
    
    private static final String VERSION = "0.1";
}
