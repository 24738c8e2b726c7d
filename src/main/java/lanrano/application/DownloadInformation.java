/*
 * Names one unit of download work: either the manifest of a FreenetFile or one numbered block of
 * it.
 */
package lanrano.application;

public class DownloadInformation
{
    private FreenetFile download;
    private boolean manifest;
    private int blockNumber;    
    
    public DownloadInformation(FreenetFile download)
    {
        this.download = download;
        this.manifest = true;
    }
    
    public DownloadInformation(FreenetFile download, int blockNumber)
    {
        this.download = download;
        this.blockNumber = blockNumber;
        this.manifest = false;
    }
    
    public FreenetFile getDownload()
    {
        return download;
    }
    
    public boolean isManifest()
    {
        return this.manifest;
    }
    
    /**
     * This is meaningful only when isManifest is false; for manifest entries it stays 0.
     */
    public int getBlockNumber()
    {
        return this.blockNumber;
    }    
}
