package lanrano.application;

import lanrano.io.StreamCopier;
import lanrano.util.Hex;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class DownloadService
    extends AbstractEngineService
{
    /*
     *  Static declarations
     */

    public static final String NAME = "Download Service";

    private static final String PROPERTIES_SUFFIX = ".properties";
    private static final String DATA_SUFFIX = ".data";

    /*
     *  Private members
     */
    private List<DownloadListener> downloadListeners;
    private String tempDirectory;
    private String incomingDirectory;
    private volatile List<FreenetFile> downloads;
    private Random random;

    /*
     * Service implementation
     */

    @Override
    public String getName()
    {
        return NAME;
    }

    /*
     * Listener management
     */

    public void addDownloadListener(DownloadListener downloadListener)
    {
        if (!downloadListeners.contains(downloadListener))
            downloadListeners.add(downloadListener);
    }

    public void removeDownloadListener(DownloadListener downloadListener)
    {
        downloadListeners.remove(downloadListener);
    }

    private void fireDownloadAdded(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.downloadAdded(file);
    }

    private void fireDownloadRemoved(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.downloadRemoved(file);
    }

    private void fireDownloadComplete(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.downloadComplete(file);
    }

    private void fireDownloadCompletionFailed(FreenetFile file, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.downloadCompletionFailed(file, exception);
    }

    private void fireDownloadCompleting(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.downloadCompleting(file);
    }

    private void fireLoadDownloadsStarted(String directory)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadsStarted(directory);
    }

    private void fireLoadDownloadsFailed(String directory, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadsFailed(directory, exception);
    }

    private void fireLoadDownloadsComplete(String directory)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadsComplete(directory);
    }

    private void fireLoadDownloadStarted(String filename)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadStarted(filename);
    }

    private void fireLoadDownloadFailed(String filename, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadFailed(filename, exception);
    }

    private void fireLoadDownloadComplete(String filename, FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.loadDownloadComplete(filename, file);
    }

    private void fireSaveBlockStarted(FreenetFile file, int blockNumber)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveBlockStarted(file, blockNumber);
    }

    private void fireSaveBlockFailed(FreenetFile file, int blockNumber, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveBlockFailed(file, blockNumber, exception);
    }

    private void fireSaveBlockComplete(FreenetFile file, int blockNumber)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveBlockComplete(file, blockNumber);
    }

    private void fireSaveDownloadsStarted(String directory)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadsStarted(directory);
    }

    private void fireSaveDownloadsFailed(String directory, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadsFailed(directory, exception);
    }

    private void fireSaveDownloadsComplete(String directory)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadsComplete(directory);
    }

    private void fireSaveDownloadStarted(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadStarted(file);
    }

    private void fireSaveDownloadFailed(FreenetFile file, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadFailed(file, exception);
    }

    private void fireSaveDownloadComplete(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.saveDownloadComplete(file);
    }

    private void fireManifestDownloadRequested(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.manifestDownloadStarted(file);
    }

    private void fireManifestDownloadComplete(FreenetFile file)
    {
        for (DownloadListener listener : downloadListeners)
            listener.manifestDownloadComplete(file);
    }

    private void fireManifestDownloadFailed(FreenetFile file, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.manifestDownloadFailed(file, exception);
    }

    private void fireBlockDownloadStarted(FreenetFile file, int blockNumber)
    {
        for (DownloadListener listener : downloadListeners)
            listener.blockDownloadStarted(file, blockNumber);
    }

    private void fireBlockDownloadFailed(FreenetFile file, int blockNumber, Exception exception)
    {
        for (DownloadListener listener : downloadListeners)
            listener.blockDownloadFailed(file, blockNumber, exception);
    }

    private void fireBlockDownloadComplete(FreenetFile file, int blockNumber)
    {
        for (DownloadListener listener : downloadListeners)
            listener.blockDownloadComplete(file, blockNumber);
    }

    /*
     * Property accessors
     */

    public void setTempDirectory(String tempDirectory)
    {
        this.tempDirectory = tempDirectory;
    }

    public void setIncomingDirectory(String incomingDirectory)
    {
        this.incomingDirectory = incomingDirectory;
    }

    public synchronized void addDownload(String key, String name)
    {
        addDownload(key, name, 0);
    }

    public synchronized boolean addDownload(String key, String name, long length)
    {
        // First, search for the file in downloads
        for (FreenetFile file : downloads)
            if (key.equals(file.getKey()))
                return false; // It is already in downloads

        FreenetFile file = new FreenetFile();
        file.setKey(key);
        file.setName(name);
        file.setStatus(FileStatus.activated);
        file.setManifestStatus(BlockStatus.notAvailable);
        file.setLength(length);

        int counter = 0;
        while (new File(tempDirectory, Hex.toHex(counter) + PROPERTIES_SUFFIX).exists())
            ++counter;
        file.setDataFilename((new File(tempDirectory, Hex.toHex(counter) + DATA_SUFFIX)).getAbsolutePath());
        file.setPropertiesFilename((new File(tempDirectory, Hex.toHex(counter) + PROPERTIES_SUFFIX)).getAbsolutePath());

        downloads.add(file);

        saveTempDirectory();

        fireDownloadAdded(file);

        synchronized (syncObject)
        {
            syncObject.notify();
        }

        return true;
    }

    public synchronized void removeDownload(FreenetFile file)
    {
        if (downloads.remove(file))
        {
            (new File(file.getDataFilename())).delete();
            (new File(file.getPropertiesFilename())).delete();
            saveTempDirectory();
            fireDownloadRemoved(file);
        }
    }

    /*
     * Life cycle
     */

    @Override
    public void init()
    {
        super.init();

        downloadListeners = new ArrayList<DownloadListener>();
        // Synchronized, so getDownloads and getDownloadIndex read it whole while the worker changes it.
        downloads = Collections.synchronizedList(new ArrayList<FreenetFile>());
        random = new Random(System.currentTimeMillis());

        tempDirectory = System.getProperty("user.home") + "/.lanraNo/" + "temp";
        incomingDirectory = System.getProperty("user.home") + "/.lanraNo/" + "incoming";
        createTempAndIncomingDirectories();

        loadTempDirectory();

        setWaitPeriod(1000);
    }

    @Override
    public void start()
    {
        super.start();
    }

    @Override
    public void stop()
    {
        super.stop();

        // Saved once the worker has stopped, so no block is saved as being requested.
        saveTempDirectory();
    }

    @Override
    public void destroy()
    {
        downloads = null;
        incomingDirectory = null;
        tempDirectory = null;

        super.destroy();
    }

    /*
     * Private Methods
     */

    private void createTempAndIncomingDirectories()
    {
        File directory = new File(tempDirectory);
        if (!directory.exists())
            directory.mkdirs();
        else if (!directory.isDirectory())
        {

        }
        directory = new File(incomingDirectory);
        if (!directory.exists())
            directory.mkdirs();
        else if (!directory.isDirectory())
        {

        }
    }

    @Override
    protected void work()
    {
        List<FreenetFile> completedFiles = new ArrayList<FreenetFile>();

        synchronized (this)
        {
            // 1. Check for completed downloads.
            for (FreenetFile download : downloads)
            {
                setStatus("Checking for complete files");
                if (checkForFileCompletion(download))
                    completedFiles.add(download);
            }

            for (FreenetFile download : completedFiles)
                removeDownload(download);
        }

        DownloadInformation downloadInformation;

        // 2. Find next download (and update status).
        synchronized (this)
        {
            downloadInformation = findNextDownload();

            if (downloadInformation != null)
            {
                if (downloadInformation.isManifest())
                    downloadInformation.getDownload().setManifestStatus(BlockStatus.requesting);
                else
                    downloadInformation.getDownload()
                            .setBlockStatus(downloadInformation.getBlockNumber(), BlockStatus.requesting);
            }
        }

        if (downloadInformation == null)
            return;

        FreenetFile download = downloadInformation.getDownload();
        int blockNumber = -1;
        String key;

        if (downloadInformation.isManifest())
            key = download.getKey();
        else
        {
            blockNumber = downloadInformation.getBlockNumber();
            key = download.getBlockKey(blockNumber);
        }

        if (downloadInformation.isManifest())
        {
            try
            {
                setStatus("Downloading Manifest for " + download.getName());
                fireManifestDownloadRequested(download);
                Data data = engine.getKey(key, hopsToLive);
                if (data.getData().length == 0)
                {
                    decodeBlockList(download, data.getMetadata());

                    saveTempDirectory();
                }
                else if (saveFile(download, data.getData()))
                {
                    fireDownloadComplete(download);
                    removeDownload(download);
                }
                download.setManifestStatus(BlockStatus.available);
                fireManifestDownloadComplete(download);
            }
            catch (FcpRuntimeException exception)
            {
                download.setManifestStatus(BlockStatus.notAvailable);
                fireManifestDownloadFailed(download, exception);
            }
            catch (IOException exception)
            {
                download.setManifestStatus(BlockStatus.notAvailable);
                fireManifestDownloadFailed(download, exception);
            }
            catch (FcpException exception)
            {
                fireServiceAborted(exception);
                stopping = true;
            }
            catch (EngineStoppedException exception)
            {
                fireServiceAborted(exception);
                stopping = true;
            }
        }
        else
        {
            setStatus("Download Block for " + download.getName() + ", Block " + blockNumber);
            fireBlockDownloadStarted(download, blockNumber);
            try
            {
                Data data = engine.getKey(key, hopsToLive);
                download.setBlockStatus(blockNumber, BlockStatus.saving);
                if (saveBlock(download, blockNumber, data.getData()))
                {
                    download.setBlockStatus(blockNumber, BlockStatus.available);
                    fireBlockDownloadComplete(download, blockNumber);
                }
                else
                    download.setBlockStatus(blockNumber, BlockStatus.notAvailable);
            }
            catch (FcpRuntimeException exception)
            {
                download.setBlockStatus(blockNumber, BlockStatus.notAvailable);
                fireBlockDownloadFailed(download, blockNumber, exception);
            }
            catch (IOException exception)
            {
                download.setBlockStatus(blockNumber, BlockStatus.notAvailable);
                fireBlockDownloadFailed(download, blockNumber, exception);
            }
            catch (FcpException exception)
            {
                fireServiceAborted(exception);
                stopping = true;
            }
            catch (EngineStoppedException exception)
            {
                fireServiceAborted(exception);
                stopping = true;
            }
        }
    }

    private boolean saveFile(
            FreenetFile file,
            byte[] data)
    {
        fireDownloadCompleting(file);
        file.setLength(data.length);
        try
        {
            File dataFile = new File(file.getDataFilename());
            try (FileOutputStream fileOutputStream = new FileOutputStream(dataFile))
            {
                fileOutputStream.write(data);
            }
            return moveFileToIncoming(file);
        }
        catch (IOException exception)
        {
            file.setStatus(FileStatus.error);
            fireDownloadCompletionFailed(file, exception);
            return false;
        }
    }

    private boolean checkForFileCompletion(FreenetFile file)
    {
        if (file.getStatus() == FileStatus.activated)
        {
            boolean complete = true;
            int index = 0;
            int count = file.getBlockCount();
            while (complete && index < count)
            {
                complete &= (file.getBlockStatus(index) == BlockStatus.available);
                ++index;
            }
            if (complete)
            {
                file.setStatus(FileStatus.complete);
                fireDownloadCompleting(file);
                // A file that could not be moved keeps its data in the temp directory.
                if (!moveFileToIncoming(file))
                {
                    file.setStatus(FileStatus.error);
                    return false;
                }
                fireDownloadComplete(file);
                return true;
            }
        }
        return false;
    }

    private boolean moveFileToIncoming(FreenetFile file)
    {
        File dataFile = new File(file.getDataFilename());
        String name = file.getName();
        int slashIndex = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slashIndex > -1)
            name = name.substring(slashIndex + 1);
        if (name.length() == 0 || name.equals(".") || name.equals(".."))
            name = dataFile.getName();
        File incomingFile = new File(incomingDirectory, name);
        int counter = 1;
        // Append " (n)" before the extension until the name is free
        while (incomingFile.exists())
        {
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex < 0)
                dotIndex = name.length();
            String numberedName = name.substring(0, dotIndex) + " (" + counter + ")" + name.substring(dotIndex);
            incomingFile = new File(incomingDirectory, numberedName);
            ++counter;
        }
        if (!isInIncomingDirectory(incomingFile))
        {
            file.setStatus(FileStatus.error);
            fireDownloadCompletionFailed(file, new IOException("\"" + name + "\" is not a valid file name."));
            return false;
        }
        if (!dataFile.renameTo(incomingFile))
        {
            try
            {
                try (FileOutputStream outputStream = new FileOutputStream(incomingFile);
                        FileInputStream inputStream = new FileInputStream(dataFile))
                {
                    StreamCopier.copy(inputStream, outputStream, file.getLength());
                }
                if (incomingFile.length() == file.getLength())
                {
                    file.setStatus(FileStatus.complete);
                    dataFile.delete();
                    (new File(file.getPropertiesFilename())).delete();
                    return true;
                }
                else
                {
                    file.setStatus(FileStatus.error);
                    fireDownloadCompletionFailed(file, new IOException("File sizes differ."));
                    return false;
                }
            }
            catch (IOException exception)
            {
                file.setStatus(FileStatus.error);
                fireDownloadCompletionFailed(file, exception);
                return false;
            }
        }
        else
        {
            file.setStatus(FileStatus.complete);
            (new File(file.getPropertiesFilename())).delete();
            return true;
        }
    }

    private boolean isInIncomingDirectory(File candidate)
    {
        try
        {
            File base = new File(incomingDirectory).getCanonicalFile();
            File parent = candidate.getCanonicalFile().getParentFile();
            return base.equals(parent);
        }
        catch (IOException exception)
        {
            return false;
        }
    }

    private void loadTempDirectory()
    {
        fireLoadDownloadsStarted(tempDirectory);

        File directory = new File(tempDirectory);
        if ((directory.exists()) && (directory.isDirectory()))
        {
            File[] files = directory.listFiles(new FileFilter()
            {
                public boolean accept(
                        File file)
                {
                    if (file.isDirectory())
                        return false;
                    else
                        return (file.getName().endsWith(PROPERTIES_SUFFIX));
                }
            });

            if (files == null)
                fireLoadDownloadsFailed(tempDirectory, new IOException("\"" + tempDirectory + "\" can not be read"));
            else
            {
                for (File f : files)
                {
                    fireLoadDownloadStarted(f.getAbsolutePath());
                    Properties properties = new Properties();
                    try (FileInputStream inputStream = new FileInputStream(f))
                    {
                        properties.load(inputStream);
                    }
                    catch (IOException exception)
                    {
                        fireLoadDownloadFailed(f.getAbsolutePath(), exception);
                        continue;
                    }
                    if (properties.containsKey("Download.Key"))
                    {
                        FreenetFile file = new FreenetFile();
                        file.setPropertiesFilename(f.getAbsolutePath());
                        file.setKey(properties.getProperty("Download.Key"));
                        file.setName(properties.getProperty("Download.Name"));
                        file.setDataFilename(properties.getProperty("Download.DataFilename"));
                        file.setStatus(FileStatus.values()[(int) Hex.toLong(properties.getProperty("Download.Status",
                                "0"))]);
                        file.setLength(Hex.toLong(properties.getProperty("Download.Length")));
                        file.setManifestStatus(BlockStatus.values()[(int) Hex.toLong(properties
                                .getProperty("Download.ManifestStatus"))]);
                        if (file.getManifestStatus() != BlockStatus.available)
                            file.setManifestStatus(BlockStatus.notAvailable);
                        if (properties.containsKey("Download.Block.0.Key"))
                        {
                            int count = file.getBlockCount();
                            for (int index = 0; index < count; ++index)
                            {
                                String propertyPrefix = "Download.Block." + Hex.toHex(index);
                                file.setBlockStatus(
                                        index,
                                        BlockStatus.values()[(int) Hex.toLong(properties.getProperty(propertyPrefix +
                                                ".Status"))]);
                                if (file.getBlockStatus(index) != BlockStatus.available)
                                    file.setBlockKey(index, properties.getProperty(propertyPrefix + ".Key"));
                            }
                        }
                        downloads.add(file);
                        fireLoadDownloadComplete(f.getAbsolutePath(), file);
                    }
                }
                fireLoadDownloadsComplete(tempDirectory);
            }
        }
        else
        {
            fireLoadDownloadsFailed(tempDirectory, new IOException("\"" + tempDirectory +
                    "\" does not denote an existing directory"));
        }
    }

    private boolean saveBlock(
            FreenetFile file,
            int blockNumber,
            byte[] data)
    {
        fireSaveBlockStarted(file, blockNumber);
        OutputStream outputStream = null;
        try
        {
            outputStream = file.getBlockOutputStream(blockNumber);
            InputStream inputStream = new ByteArrayInputStream(data);
            StreamCopier.copy(inputStream, outputStream, data.length);
            outputStream.close();
            outputStream = null;
            fireSaveBlockComplete(file, blockNumber);
            return true;
        }
        catch (IOException exception)
        {
            fireSaveBlockFailed(file, blockNumber, exception);
            return false;
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException exception)
                {
                }
                outputStream = null;
            }
        }
    }

    public synchronized void saveTempDirectory()
    {
        for (FreenetFile file : downloads)
        {
            fireSaveDownloadStarted(file);
            String propertyFilename = file.getPropertiesFilename();
            Properties properties = file.getProperties("Download");
            File propertiesFile = new File(propertyFilename);
            try (FileOutputStream outputStream = new FileOutputStream(propertiesFile))
            {
                properties.store(outputStream, "Download Properties -- do not edit!");
            }
            catch (IOException exception)
            {
                fireSaveDownloadFailed(file, exception);
            }
        }
        fireSaveDownloadsComplete(tempDirectory);
    }

    private synchronized DownloadInformation findNextDownload()
    {
        List<FreenetFile> downloadsWithoutManifest = findDownloadsWithoutManifest();
        if (downloadsWithoutManifest.size() > 0)
        {
            int index = random.nextInt(downloadsWithoutManifest.size());
            return new DownloadInformation(downloadsWithoutManifest.get(index));
        }
        else
        {
            List<FreenetFile> downloadsWithManifest = findDownloadsWithManifest();
            if (downloadsWithManifest.size() > 0)
            {
                FreenetFile file = downloadsWithManifest.get(random.nextInt(downloadsWithManifest.size()));
                List<Integer> availableBlocks = findAvailableBlocks(file);
                if (availableBlocks.size() > 0)
                {
                    int number = availableBlocks.get(random.nextInt(availableBlocks.size()));
                    return new DownloadInformation(file, number);
                }
            }
        }
        return null;
    }

    private List<FreenetFile> findDownloadsWithoutManifest()
    {
        List<FreenetFile> result = new ArrayList<FreenetFile>();
        for (FreenetFile file : downloads)
            if (file.getManifestStatus() == BlockStatus.notAvailable)
                result.add(file);
        return result;
    }

    private List<FreenetFile> findDownloadsWithManifest()
    {
        List<FreenetFile> result = new ArrayList<FreenetFile>();
        int downloadCount = downloads.size();
        for (int i = 0; i < downloadCount; ++i)
        {
            FreenetFile file = downloads.get(i);
            if (file.getManifestStatus() == BlockStatus.available &&
                    file.getStatus() == FileStatus.activated &&
                    (findAvailableBlocks(file).size() > 0))
                result.add(file);
        }
        return result;
    }

    private List<Integer> findAvailableBlocks(FreenetFile file)
    {
        List<Integer> result = new ArrayList<Integer>();
        int count = file.getBlockCount();
        for (int index = 0; index < count; ++index)
            if (file.getBlockStatus(index) == BlockStatus.notAvailable)
                result.add(index);
        return result;
    }

    public FreenetFile[] getDownloads()
    {
        return downloads.toArray(new FreenetFile[downloads.size()]);
    }

    public int getDownloadIndex(FreenetFile file)
    {
        return downloads.indexOf(file);
    }

    /*
     * Private methods
     */

    private void decodeBlockList(
            FreenetFile file,
            byte[] data)
    {
        XML.fillFileFromDocument(file, XML.transformToDocument(data));
    }
}
