/*
 * Callbacks for download progress and for saving and loading the download list. Most events come
 * in started, failed and complete sets, for a whole download, its manifest, a single block, the
 * list file or one list entry. Each failure callback carries the exception.
 */
package lanrano.application;

import java.util.EventListener;

public interface DownloadListener extends EventListener
{
    public void downloadAdded(FreenetFile download);
    
    public void downloadRemoved(FreenetFile download);
    
    public void downloadStarted(FreenetFile download);
    
    public void downloadStopped(FreenetFile download);
    
    public void downloadCompleting(FreenetFile download);
    
    public void downloadCompletionFailed(FreenetFile download, Exception e);
    
    public void downloadComplete(FreenetFile download);
    
    public void manifestDownloadStarted(FreenetFile download);
    
    public void manifestDownloadFailed(FreenetFile download, Exception e);
    
    public void manifestDownloadComplete(FreenetFile download);
    
    /**
     * Block events carry the block number as well as the download, so one listener can follow many
     * blocks of the same file.
     */
    public void blockDownloadStarted(FreenetFile download, int blockNumber);
    
    public void blockDownloadFailed(FreenetFile download, int blockNumber, Exception e);
    
    public void blockDownloadComplete(FreenetFile download, int blockNumber);
    
    public void loadDownloadsStarted(String filename);
    
    public void loadDownloadsFailed(String filename, Exception e);
    
    public void loadDownloadsComplete(String filename);
    
    /**
     * Single-entry load events name the entry by element name; only the complete callback also
     * passes a FreenetFile.
     */
    public void loadDownloadStarted(String elementName);
    
    public void loadDownloadFailed(String elementName, Exception e);
    
    public void loadDownloadComplete(String elementName, FreenetFile download);
   
    public void saveDownloadsStarted(String filename);
    
    public void saveDownloadsFailed(String filename, Exception e);
    
    public void saveDownloadsComplete(String filename);
    
    public void saveDownloadStarted(FreenetFile download);
    
    public void saveDownloadFailed(FreenetFile download, Exception e);
    
    public void saveDownloadComplete(FreenetFile download);
    
    /**
     * Block save events mirror the block download events and name both the download and the block
     * number.
     */
    public void saveBlockStarted(FreenetFile download, int blockNumber);
    
    public void saveBlockFailed(FreenetFile download, int blockNumber, Exception e);
    
    public void saveBlockComplete(FreenetFile download, int blockNumber);
}
