package lanrano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An <code>InputStream</code> for part of a file on disk.
 * @see lanrano.io.FilePartOutputStream
 */
public class FilePartInputStream extends FileInputStream
{
    /**
     * Bytes still allowed to be read; counts down to zero, after which reads give end of stream.
     */
    private long length;
    
    /**
     * Creates a file part input stream.
     * @param file
     * @param offset
     * @param length
     * @throws FileNotFoundException
     * @throws IOException
     * @throws IllegalArgumentException if offset + length > filesize
     */
    public FilePartInputStream(String file, long offset, long length)
    throws FileNotFoundException, IOException
    {
        this(new File(file), offset, length);
    }
    
    /**
     * Creates a file part input stream.
     * @param file
     * @param offset
     * @param length
     * @throws FileNotFoundException
     * @throws IOException
     * @throws IllegalArgumentException if offset + length > filesize
     */
    public FilePartInputStream(File file, long offset, long length)
    throws FileNotFoundException, IOException
    {
        super(file);
        // Checked after the file is opened, so a bad range closes the stream before it throws.
        if (file.length() < offset + length)
        {
            close();
            throw new IllegalArgumentException("offset + length > filesize");
        }
        // skip may move fewer bytes than asked, so it loops until offset bytes are passed.
        for (long skipped = 0; skipped < offset; skipped += skip(offset - skipped));
        this.length = length;
    }
    
    //////////////////////// InputStream overridden methods //////////////////////////
    public int available() throws IOException
    {
        // Capped by the remaining part length so callers never see bytes past the part's end.
        return (int)Math.min(Integer.MAX_VALUE, Math.min(length, super.available()));
    }
    
    public int read() throws IOException
    {
        if (length > 0)
        {
            int ret = super.read();
            if (ret != -1)
            {
                length--;
            }
            return ret;
        }
        return -1;
    }
    
    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }
    
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (this.length > 0)
        {
            // Asks for no more than remains in the part, so a read never crosses the part's end;
            // e.g. 10 left and a 4096 request reads at most 10.
            int read = super.read(buffer, offset, (int)Math.min(Integer.MAX_VALUE, Math.min(length, this.length)));
            if (read != -1)
            {
                this.length -= read;
            }
            return read;
        }
        return -1;
    }
}
