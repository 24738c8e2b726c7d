/*
 * Copies an exact number of bytes from one stream to another through a fixed-size buffer. The
 * static methods copy at once, while an instance stores the streams, count and buffer size for a
 * later copy(). Neither stream is closed here.
 */
package lanrano.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier
{
    private static final int BUFFER_SIZE = 8192;
    
    private InputStream inputStream;
    private OutputStream outputStream;
    private long length;
    private int bufferSize;
    
    public StreamCopier(InputStream inputStream, OutputStream outputStream, long length)
    {
        this(inputStream, outputStream, length, BUFFER_SIZE);
    }
    
    public StreamCopier(InputStream inputStream, OutputStream outputStream, long length, int bufferSize)
    {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.length = length;
        this.bufferSize = bufferSize;
    }
    
    public void copy() throws EOFException, IOException
    {
        copy(inputStream, outputStream, length, bufferSize);
    }
    
    public static void copy(InputStream inputStream, OutputStream outputStream, long length) throws IOException
    {
        copy(inputStream, outputStream, length, BUFFER_SIZE);
    }
    
    public static void copy(InputStream inputStream, OutputStream outputStream,
            long length, int bufferSize) throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        long current = length;
        // Each read asks for at most min(bufferSize, remaining) bytes, so nothing past length is
        // consumed. For length 20000 and the default 8192 buffer, full reads take 8192, 8192, then
        // 3616. A length of zero or less copies nothing.
        while (current > 0)
        {
            int read = inputStream.read(buffer, 0,
                    (int)Math.min(Integer.MAX_VALUE, Math.min(bufferSize, current)));
            if (read == -1)
            {
                throw new EOFException();
            }
            
            current -= read;
            outputStream.write(buffer, 0, read);
        }
    }
}
