/*
 * Produces a fixed count of zero bytes as an InputStream. Every read or skip takes from the one
 * remaining count; once it reaches zero, reads return -1 and skip returns 0.
 */
package lanrano.io;

import java.io.InputStream;
import java.util.Arrays;

/**
 * An <code>InputStream</code> that always reads zeroes up to a limit.
 */
public class ZeroInputStream extends InputStream
{
    private long length;
    
    public ZeroInputStream(long length)
    {
        this.length = length;
    }
    
    //////////////////////// InputStream overridden methods //////////////////////////
    public int available()
    {
        // Reports the whole remainder, capped to fit an int.
        return (int)Math.min(Integer.MAX_VALUE, length);
    }
    
    public long skip(long n)
    {
        if (length <= 0)
        {
            return 0;
        }
        long ret = Math.min(n, length);
        length -= Math.min(n, length);
        return ret;
    }
    
    public int read()
    {
        if (length <= 0)
        {
            return -1;
        }
        length--;
        return 0;
    }
    
    public int read(byte[] buffer)
    {
        return read(buffer, 0, buffer.length);
    }
    
    public int read(byte[] buffer, int offset, int length)
    {
        if (this.length <= 0)
        {
            return -1;
        }
        // Clamps the request to what remains: with 10 left, a request for 4 fills four zeros,
        // returns 4 and leaves 6.
        length = (int)Math.min(Integer.MAX_VALUE, Math.min(length, this.length));
        this.length -= length;
        Arrays.fill(buffer, offset, offset + length, (byte)0);
        return length;
    }
}
