/*
 * Holds one service's logging switches: named groups of event names, kept in the order added, and
 * for each event one flag for logging to the GUI and one for logging to a file. Groups and flags
 * are set independently, so an event's flags must be set before they are queried.
 */
package lanrano.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoggingOptions
{
    private String serviceName;
    private List<String> groupNames;
    private Map<String, String[]> groupEventNames;
    private Map<String, String> eventNameGroups;
    private Map<String, Boolean> logToGuiEvents;
    private Map<String, Boolean> logToFileEvents;
    
    public LoggingOptions(String serviceName)
    {
        this.serviceName = serviceName;
        groupNames = new ArrayList<String>();
        groupEventNames = new HashMap<String, String[]>();
        eventNameGroups = new HashMap<String, String>();
        logToGuiEvents = new HashMap<String, Boolean>();
        logToFileEvents = new HashMap<String, Boolean>();
    }
    
    /**
     * Adding a group name twice lists it twice and keeps the later event array; an event placed in
     * two groups maps back to the later group.
     */
    public void addLoggingGroup(String groupName, String[] eventNames)
    {
        groupNames.add(groupName);
        groupEventNames.put(groupName, eventNames);
        for (String eventName : eventNames)
        {
            eventNameGroups.put(eventName, groupName);
        }
    }
    
    public String getServiceName()
    {
        return serviceName;
    }
    
    public String[] getGroups()
    {
        return groupNames.toArray(new String[groupNames.size()]);
    }
    
    public String[] getGroupEventNames(String groupName)
    {
        // Returns the stored array itself, or null for an unknown group.
        return groupEventNames.get(groupName);
    }
    
    public void setLogging(String eventName, boolean isGuiLogging, boolean isFileLogging)
    {
        setGUILogging(eventName, isGuiLogging);
        setFileLogging(eventName, isFileLogging);
    }
    
    public void setGUILogging(String eventName, boolean isGuiLogging)
    {
        logToGuiEvents.put(eventName, isGuiLogging);
    }
    
    public void setFileLogging(String eventName, boolean isFileLogging)
    {
        logToFileEvents.put(eventName, isFileLogging);
    }
    
    /**
     * Unboxes the stored Boolean, so an event whose flag was never set throws
     * NullPointerException.
     */
    public boolean getGUILogging(String eventName)
    {
        return logToGuiEvents.get(eventName);
    }
    
    public boolean getFileLogging(String eventName)
    {
        return logToFileEvents.get(eventName);
    }
}
