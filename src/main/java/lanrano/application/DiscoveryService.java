/*
 * Polls the network for client announcements stored under keyword keys built from the network
 * name, an hour-based date portion and a hex counter, and turns each one it fetches into a Client.
 * The work loop steps the counter within one hour until three fetches in a row come back empty. It
 * then moves back one hour, and after maxHoursBack such steps it returns to the current hour.
 * Registered listeners hear of each attempt, each failure and each parsed client. The loop ends
 * once stopping is set, either from outside or on an EngineStoppedException. init must run before
 * listeners are added, since it creates the listener list.
 */
package lanrano.application;

import lanrano.util.DateFormatter;
import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;

public class DiscoveryService extends AbstractEngineService
{
    public static final String NAME = "Discovery Service";
    
    private List<DiscoveryListener> discoveryListeners;
    /**
     * Announcement key dates are taken in GMT; init sets this again because destroy nulls it.
     */
    private TimeZone gmt = TimeZone.getTimeZone("GMT-00:00");
    
    /**
     * Hour being searched; null until the first pass of work fills it, which happens because init
     * sets hoursBack equal to maxHoursBack.
     */
    private Calendar currentDate = null;
    /**
     * Hex counter appended to the key; reset to 0 whenever the search moves to another hour.
     */
    private int index;
    /**
     * Consecutive empty fetches in the current hour; reaching three moves the search back an hour.
     */
    private int missing;
    
    /**
     * Counts down from maxHoursBack as older hours are searched; a value equal to maxHoursBack
     * means the current hour.
     */
    private int hoursBack;
    private int maxHoursBack = 2; // How many hours back to search before starting again at the current hour
  
    public String getName()
    {
        return NAME;
    }
    
    /**
     * Adding the same listener twice has no effect.
     */
    public void addDiscoveryListener(DiscoveryListener l)
    {
        if (!discoveryListeners.contains(l)) discoveryListeners.add(l);
    }
    
    public void removeDiscoveryListener(DiscoveryListener l)
    {
        discoveryListeners.remove(l);
    }
    
    private void fireDiscoveryStarted(String key)
    {
        for (DiscoveryListener l : discoveryListeners) l.discoveryStarted(key);
    }
    
    private void fireDiscoveryFailed(String key, Exception e)
    {
        for (DiscoveryListener l : discoveryListeners) l.discoveryFailed(key, e);
    }
    
    private void fireDiscoverySucceeded(String key, Client client)
    {
        for (DiscoveryListener l : discoveryListeners) l.discoveryComplete(key, client);
    }
    
    /**
     * init copies this value into hoursBack, and work resets hoursBack to it after the oldest hour
     * has been searched.
     */
    public void setMaxHoursBack(int h)
    {
        this.maxHoursBack = h;
    }
    
    public void init()
    {
        super.init();
        discoveryListeners = new ArrayList<DiscoveryListener>();
        gmt = TimeZone.getTimeZone("GMT-00:00");
        currentDate = null;
        index = 0;
        missing = 0;
        hoursBack = maxHoursBack;
    }
    
    public void destroy()
    {
        discoveryListeners.clear();
        discoveryListeners = null;
        gmt = null;
        currentDate = null;
        super.destroy();
    }

    protected void work()
    {        
        while (!stopping)
        {
            // The current hour is re-read on every pass while hoursBack equals maxHoursBack. With
            // maxHoursBack 2, the hours now, now-1 and now-2 are searched in turn. hoursBack then
            // wraps from -1 to 2, and this line resets the date to now.
            if (hoursBack == maxHoursBack) currentDate = Calendar.getInstance(gmt);

            // Create the key to download
            String key = "KSK@" +
                networkName + "/" +
                "announcement/" +
                DateFormatter.getKeyPortion(currentDate)+
                "/" +
                Hex.toHex(index);
            
            // The counter is incremented before the fetch, so a key that failed is not tried
            // again.
            index++;           

            Data data = null;
            
            // Attempt to download the discovery
            try
            {
                fireDiscoveryStarted(key);
                data = engine.getKey(key, hopsToLive);                 
            }
            catch (FcpRuntimeException fre)
            {
                fireDiscoveryFailed(key, fre);
            }
            catch (FcpException fe)
            {
                fireDiscoveryFailed(key, fe);
            }
            catch (IOException ie)
            {
                fireDiscoveryFailed(key, ie);
            }
            catch (EngineStoppedException ese)
            {
                fireServiceAborted(ese);
                stopping = true;
            }           
            
            // A fetch that threw also leaves data null, so errors count as misses just like empty
            // keys.
            if (data == null)
            {
                missing++;
                
                // After three misses we move back to the previous hour
                if (missing == 3)
                {
                    currentDate.add(Calendar.HOUR, -1);
                    index = 0;
                    missing = 0;
                    hoursBack--;
                    // Searched far enough back - start again at the current hour
                    if (hoursBack < 0) hoursBack = maxHoursBack;
                }
            }
            else
            {
                // Misses are reset whenever data arrives, even if it does not parse into a
                // document.
                Document document = readDiscovery(data);
                if (document != null) fireDiscoverySucceeded(key, parseClient(document));
                
                missing = 0;
            }
        }
    }
    
    private Document readDiscovery(Data data)
    {
        return XML.transformToDocument(data.getData());
    }
    
    
    private Client parseClient(Document document)
    {
        SimpleXML xml = SimpleXML.fromDocument(document);
        
        // Each field is read from a direct child of the announcement root, and getValue is called
        // on the lookup result at once.
        Client client = new Client(xml.getNode("announcement").getNode("client-id").getValue());
        client.setName(xml.getNode(new String[]{"announcement", "client-name"}).getValue());
        client.setAddress(xml.getNode(new String[]{"announcement", "client-address"}).getValue());
        client.setVersion(xml.getNode(new String[]{"announcement", "client-version"}).getValue());
        
        // Update the filelist index
        client.setFilelistIndex((int)Hex.toLong(xml.getNode(new String[]{"announcement", "client-filelist-index"}).getValue()));
        
        // Push the timestamp
        client.setTimestamp(Hex.toLong(xml.getNode(new String[]{"announcement", "client-timestamp"}).getValue()));
        
        return client;
    }    
}
