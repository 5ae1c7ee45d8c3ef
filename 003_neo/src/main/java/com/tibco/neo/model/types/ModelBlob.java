package com.tibco.neo.model.types;

import com.tibco.neo.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * This class implements Blob, which allows support for binary large objects storage in a database.
 *
 * The current implementation is a water down version of the interface.
 *
 * The implementation store the data in 2 ways. It's serialized as a Base64 encoded string (e.g. for database) and
 * in memory (to emulate java.sql.Blob).
 */

public class ModelBlob
    implements java.sql.Blob
{
    /**
     * Create a ModelBlob from a Base 64 encoded string
     */
    public static Blob createBlobFromString( String base64Encoded )
        throws IllegalArgumentException
    {
        // The decoded buffer is sized exactly to the data.
        return new ModelBlob( base64Encoded );
    }

    /**
     * Encodes the contents of a Blob as a Base64 string.
     * Anything that is not a Blob is rejected with an IllegalArgumentException.
     */
    public static String convertBlobToString( Object data )
        throws IllegalArgumentException
    {
        try
        {
            // Null is not a Blob and fails at getClass() with NullPointerException. The catch
            // below rewraps that, and this type check's own exception, as MODEL_BLOB_READ_ERROR.
            if ( !( data instanceof Blob ) )
            {
                throw new IllegalArgumentException( TypesMessageBundle.MODEL_BLOB_INVALID_BLOB.format( data.getClass().getName() ) );
            }
            Blob blob = ( Blob ) data;
            InputStream ins = blob.getBinaryStream();
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();

            final int BUFLEN = 64*1024;
            byte[] buf = new byte[BUFLEN];
            int num = 0;

            // The whole stream is read into memory before encoding, 64 KiB per read.
            try
            {
                while ( ( num = ins.read( buf, 0, buf.length ) ) > 0 )
                {
                    bos.write( buf, 0, num );
                }
            }
            finally
            {
                ins.close();
            }

            byte[] buf2 = bos.toByteArray();
            return Base64.encode( buf2 );
        }
        catch ( Exception e )
        {
            throw new IllegalArgumentException( TypesMessageBundle.MODEL_BLOB_READ_ERROR.format( e.getMessage() ));
        }
    }

    /**
     * @see Blob#length()
     */
    public long length()
    {
        return length;
    }

    /**
     * @see Blob#getBytes(long pos, int length)
     */
    public byte[] getBytes( long position,
                            int length )
    {
        if ( length < 0 )
        {
            throw new IndexOutOfBoundsException();
        }

        // Positions are 1-based. For example, length 10, position 8 and 5 requested bytes give
        // offset 7 and 3 bytes. A position at or past the end returns an empty array.
        int srcOffset = toIndex( position );
        int len = Math.min( this.length - srcOffset, length );
        if ( len <= 0 )
        {
            return new byte[0];
        }

        byte[] dest = new byte[len];
        System.arraycopy( this.data, srcOffset, dest, 0, len );
        return dest;
    }

    /**
     * @see Blob#getBinaryStream()
     */
    public InputStream getBinaryStream()
    {
        // Only the logical length is exposed. Buffer bytes left past it by truncate stay hidden.
        return new ByteArrayInputStream( data, 0, length );
    }

    /**
     * @see Blob#position(byte[] pattern, long start )
     */
    public long position( byte[] pattern,
                          long start )
    {
        // Returns the 1-based position of the first match at or after start, or -1. An empty
        // pattern returns start itself when start is at most length + 1.
        int startIdx = toIndex( start );
        byte[] source = data;
        int limit = length;
        if ( startIdx + pattern.length > limit )
        {
            return -1;
        }

        // The loop bound keeps every candidate within the logical length, so bytes past a truncate
        // are never matched.
        for ( int srcIdx = startIdx; srcIdx + pattern.length <= limit; srcIdx++ )
        {
            int matchLen = matchLength( pattern, source, srcIdx );
            if ( matchLen == pattern.length )
            {
                return toPosition( srcIdx );
            }
        }

        return -1;
    }

    /**
     * @see Blob#position(Blob pattern, long start )
     */
    public long position( Blob pattern,
                          long start )
    {
        throw new UnsupportedOperationException( TypesMessageBundle.MODEL_BLOB_UNSUPPORTED_OPERATION.format() );
    }

    /**
     * @see Blob#setBytes( long, byte[] )
     */
    public int setBytes( long position,
                         byte[] b )
    {
        return setBytes( position, b, 0, b.length );
    }

    /**
     * @see Blob#setBytes( long, byte[], int, int )
     */
    public int setBytes( long position,
                         byte[] b,
                         int offset,
                         int len )
    {
        // The position may be length + 1 to append but no further, so no gap can appear. The
        // Integer.MAX_VALUE check keeps targetOffset + len within int range.
        if ( position > this.length + 1 || position + len > Integer.MAX_VALUE || offset < 0 ||
             offset > b.length || len < 0 || offset + len > b.length )
        {
            throw new IndexOutOfBoundsException();
        }

        int targetOffset = toIndex( position );

        // The write fits the existing buffer, possibly in capacity left by truncate. It overwrites
        // in place and extends the logical length only if it passes it.
        if ( targetOffset + len <= data.length )
        {
            System.arraycopy( b, offset, data, targetOffset, len );
            // the buffer may be larger than the logical length after a truncate
            if ( targetOffset + len > this.length )
            {
                this.length = targetOffset + len;
            }
        }
        else
        {
            // The buffer grows to exactly the end of the write. The old bytes from targetOffset on
            // are all overwritten, so copying only the prefix loses nothing. For example, length
            // 4, position 3 and 5 bytes give a 7-byte buffer that keeps old bytes 0–1.
            byte[] newBuf = new byte[targetOffset + len];
            System.arraycopy( data, 0, newBuf, 0, targetOffset );
            System.arraycopy( b, offset, newBuf, targetOffset, len );
            data = newBuf;
            length = data.length;
        }
        return len;
    }

    /**
     * @see Blob#setBinaryStream( long )
     */
    public OutputStream setBinaryStream( long position )
    {
        // Converts to a 0-based index. A stream started at length + 1 appends.
        return new BlobOutputStream( toIndex( position ) );
    }

    /**
     * @see Blob#truncate( long )
     */
    public void truncate( long length )
    {
        // Only ever shrinks the logical length and keeps the buffer. Because setBytes cannot leave
        // gaps, the dropped bytes never become readable again.
        if ( length >= this.length )
        {
            return;
        }
        this.length = ( int ) length;
    }

     /**
      * @see Blob#free()
      */
    public void free() throws java.sql.SQLException
    {
        // After free, the blob has zero length and no buffer.
        this.data = null;
        this.length = 0;
    }

    /**
     * @see Blob#getBinaryStream( long position, long length )
     */
    public InputStream getBinaryStream( long position,
                                        long length )
        throws java.sql.SQLException
    {
        try
        {
            // A position below 1 comes out as an SQLException wrapping the
            // IndexOutOfBoundsException.
            int offset = toIndex( position );
            int len = ( int ) length;
            // The requested range must end within the logical length.
            if ( offset + len > this.length )
            {
                throw new SQLException(
                    "IndexOutOfBoundsException: " +
                     ( offset + len ) +
                        " vs " + this.length );
            }

            return new ByteArrayInputStream( data, offset, len );
        }
        catch ( IndexOutOfBoundsException e )
        {
            SQLException ex = new SQLException();
            ex.initCause( e );
            throw ex;
        }
    }

    //
    // helper class(es) and method(s)...
    //

    /**
     * Little helper class to implement setBinaryStream( position )
     * We forward everything to the ModelBlob instance that
     * created that output stream.
     */
    private class BlobOutputStream extends OutputStream
    {
        /**
         * Index is 0-based. An index equal to length starts the stream at the end, so writes
         * append.
         */
        public BlobOutputStream( int targetBufferIndex )
        {
            if ( targetBufferIndex > length )
            {
                throw new IndexOutOfBoundsException();
            }
            this.targetIdx = targetBufferIndex;
        }

        /**
         * Every write goes through setBytes, so writes past the end grow the blob by one byte per
         * call.
         */
        public void write( int b )
        {
            setBytes( ModelBlob.toPosition( targetIdx ), new byte[]{( byte ) b }, 0, 1 );
            targetIdx++;
        }

        public void write( byte[] b, int offset, int len )
        {
            if ( null == b )
            {
                throw new NullPointerException();
            }
            else if ( ( offset < 0 ) || ( offset > b.length ) || ( len < 0 ) || ( ( offset + len ) > b.length ) ||
                      ( ( offset + len ) < 0 ) )
            {
                throw new IndexOutOfBoundsException();
            }
            else if ( len == 0 )
            {
                return;
            }

            // targetIdx advances only after setBytes succeeds.
            setBytes( ModelBlob.toPosition( targetIdx ), b, offset, len );

            targetIdx += len;
        }

        private int targetIdx;
    }


    /**
     * Returns how many leading bytes of bytes match buffer starting at offsetInBuffer
     */
    private static int matchLength( byte[] bytes,
                                    byte[] buffer,
                                    int offsetInBuffer )
    {
        // Stops at the first mismatch or at the end of the physical buffer. Callers compare the
        // result with the pattern length.
        int len = 0;
        while ( len < bytes.length && offsetInBuffer + len < buffer.length &&
                bytes[len] == buffer[offsetInBuffer + len] )
        {
            len++;
        }
        return len;
    }

    /**
     * Sun's Blob API starts counting at 1, not 0... we need to transform the
     * position argument...
     */
    private static int toIndex( long position )
        throws IndexOutOfBoundsException
    {
        // Rejects positions that cannot map to an int index. For example, position 1 maps to index
        // 0.
        if ( position < 1 || position > Integer.MAX_VALUE )
        {
            throw new IndexOutOfBoundsException();
        }

        return ( int ) ( position - 1 );
    }

    /**
     * Sun's Blob API starts counting at 1, not 0... we need to transform the
     * - index into a position
     */
    private static long toPosition( int index )
    {
        return index + 1;
    }


    // decodes the Base64 string into the in-memory buffer
    private ModelBlob( String base64Encoded )
    {
        // The logical length starts equal to the decoded size.
        this.data = Base64.decode( base64Encoded );
        this.length = this.data.length;
    }

    private byte[] data;
    private int length;
}
