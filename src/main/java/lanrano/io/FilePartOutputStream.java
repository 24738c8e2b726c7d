package lanrano.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An <code>OutputStream</code> for part of a file on disk.
 * @see lanrano.io.FilePartInputStream
 */
public class FilePartOutputStream extends OutputStream
{
    /**
     * Random access is used so writing can start at any offset in the file.
     */
    private RandomAccessFile randomAccessFile;
    private long length;
    
    /**
     * Creates a file part output stream.
     * @param file
     * @param offset
     * @throws FileNotFoundException
     * @throws IOException
     */
    public FilePartOutputStream(String file, long offset, long length)
    throws FileNotFoundException, IOException
    {
        this(new File(file), offset, length);
    }
    
    /**
     * Creates a file part output stream.
     * @param file
     * @param offset
     * @throws FileNotFoundException
     * @throws IOException
     */
    public FilePartOutputStream(File file, long offset, long length)
    throws FileNotFoundException, IOException
    {
        // Mode "rw" creates the file if it is absent; seeking past the end is allowed.
        randomAccessFile = new RandomAccessFile(file, "rw");
        randomAccessFile.seek(offset);
        this.length = length;
    }
    
    public void close() throws IOException
    {
        if (randomAccessFile != null)
        {
            randomAccessFile.close();
        }
        // Set to null so a second close does nothing.
        randomAccessFile = null;
    }
    
    //////////////////////// OutputStream overridden methods //////////////////////////
    public void write(int value) throws IOException
    {
        // Writing beyond the part length throws rather than running into the next part.
        if (length <= 0)
        {
            throw new IOException("write limit reached");
        }
        randomAccessFile.write(value);
        length--;
    }
    
    public void write(byte[] buffer) throws IOException
    {
        write(buffer, 0, buffer.length);
    }
    
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        if (this.length <= 0)
        {
            throw new IOException("write limit reached");
        }
        // A write longer than what remains is cut short without error; e.g. 100 left and 150 given
        // writes 100 and leaves 0.
        randomAccessFile.write(buffer, offset, (int)Math.min(Integer.MAX_VALUE, Math.min(this.length, length)));
        this.length -= Math.min(this.length, length);
    }
}
