/*
 * Wraps a stream read from a ZipFile so that the archive lives as long as the stream. Reads,
 * skips, mark and reset pass straight to the wrapped stream, and closing the wrapper closes both.
 */
package miteren;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public final class ZipEntryStream extends InputStream
{

    private InputStream in;
    private ZipFile zipFile;

    public ZipEntryStream(InputStream in, ZipFile zipFile)
    {
        this.in = in;
        this.zipFile = zipFile;
    }

    public final void mark(int readlimit)
    {
        in.mark(readlimit);
    }

    public final int available()
        throws IOException
    {
        return in.available();
    }

    // Closes the entry stream and the zip file it came from
    public final void close()
        throws IOException
    {
        // finally closes the ZipFile even when closing the entry stream throws; that exception
        // still propagates.
        try
        {
            in.close();
        }
        finally
        {
            zipFile.close();
        }
    }

    public final boolean markSupported()
    {
        return in.markSupported();
    }

    public final int read(byte buffer[],
                          int offset,
                          int length)
        throws IOException
    {
        return in.read(buffer, offset, length);
    }

    public final int read()
        throws IOException
    {
        return in.read();
    }

    public final int read(byte buffer[])
        throws IOException
    {
        return in.read(buffer);
    }

    public final void reset()
        throws IOException
    {
        in.reset();
    }

    public final long skip(long count)
        throws IOException
    {
        return in.skip(count);
    }

    public final void finalize()
        throws IOException
    {
        // Closes the stream and the archive when the garbage collector finalizes a wrapper that
        // was never closed.
        close();
    }
}
