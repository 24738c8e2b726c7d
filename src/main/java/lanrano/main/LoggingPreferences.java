/*
 * Collects the LoggingOptions of each service, in the order they were added, together with a log
 * file path. It answers per-service, per-event flag queries by delegating to that service's
 * options.
 */
package lanrano.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoggingPreferences
{
    private String logfile;
    private List<String> services = new ArrayList<String>();
    private Map<String, LoggingOptions> serviceLoggingOptions = new HashMap<String, LoggingOptions>();
    
    public void setLogfile(String logfile)
    {
        this.logfile = logfile;
    }
    
    public String getLogfile()
    {
        return logfile;
    }
    
    public String[] getServiceNames()
    {
        return services.toArray(new String[services.size()]);
    }
    
    public LoggingOptions getServiceLoggingOptions(String name)
    {
        return serviceLoggingOptions.get(name);
    }
    
    public void addServiceLoggingOptions(LoggingOptions loggingOptions)
    {
        // The same service added twice is listed twice, while the map keeps the later options.
        services.add(loggingOptions.getServiceName());
        serviceLoggingOptions.put(loggingOptions.getServiceName(), loggingOptions);
    }
    
    public boolean getGUILogging(String serviceName, String eventName)
    {
        // An unknown service name yields null options and throws NullPointerException.
        return getServiceLoggingOptions(serviceName).getGUILogging(eventName);
    }
    
    public boolean getFileLogging(String serviceName, String eventName)
    {
        return getServiceLoggingOptions(serviceName).getFileLogging(eventName);
    }
}
