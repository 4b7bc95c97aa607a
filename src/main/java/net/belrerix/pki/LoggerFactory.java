package net.belrerix.pki;

/**
 * <p>The <code>LoggerFactory</code> class is the utility class for logging.</p>
 * @see Logger
 */
public class LoggerFactory
{
    /**
     * Decided once at class load. On Android logging stays off unless the property is "true".
     * Elsewhere it stays on unless the property is "false", ignoring case.
     */
    static boolean isLogEnabled = true;

    static
    {
        String logEnabled = System.getProperty("net.belrerix.pki.log.enabled");

        if(isAndroid())
        {
            if("true".equalsIgnoreCase(logEnabled))
            {
                isLogEnabled = true;
            }
            else
            {
                isLogEnabled = false;
            }
        }
        else
        {
            if("false".equalsIgnoreCase(logEnabled))
            {
                isLogEnabled = false;
            }
            else
            {
                isLogEnabled = true;
            }
        }
    }

    private static boolean isAndroid()
    {
        String vendor = System.getProperty("java.vm.vendor");
        if(vendor == null) 
        {
            return false;
        }

        // Android is detected only by "android" appearing anywhere in the VM vendor name.
        return vendor.toLowerCase().indexOf("android") != -1;
    }

    private LoggerFactory()
    {

    }

    /**
     * Return a logger for the given class, or a logger that does nothing when logging is disabled.
     * @param clazz The class the logger is for.
     * @return logger 
     */
    public static Logger getLogger(Class clazz)
    {
        if(isLogEnabled)
        {
            // Every call wraps a new Slf4JLogger, so callers keep theirs in a field.
            return new Slf4JLogger(org.slf4j.LoggerFactory.getLogger(clazz));
        }

        return NullLogger.getInstance();
    }
}
