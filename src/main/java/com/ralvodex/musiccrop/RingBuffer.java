/*
 * Fixed-size byte FIFO whose read and write indexes wrap around one array. One slot is always left
 * empty so that equal indexes mean empty, which gives a capacity of size - 1 bytes. Read and write
 * each move as many bytes as fit and return that count.
 */
package com.ralvodex.musiccrop;

public class RingBuffer {	
    private int size, rp, wp;
    private byte buffer[];

    public RingBuffer(int sizeInSamples){
        size = sizeInSamples;
        buffer = new byte[size];
        rp = 0;
        wp = 0;
    }

    /*
     * Free space for writing, or bytes available for reading
     */
    private int checkSpace(boolean forWriting) {
        // With size 8, wp 6 and rp 2, there are 4 bytes to read and 8 - 4 - 1 = 3 bytes free.
        if(forWriting){
            if (wp > rp)
            	return size - (wp - rp) - 1;
            else if (wp < rp)
            	return (rp - wp) - 1;
            else
            	return size - 1;
        }else{
            // When the data wraps, as with wp 1 and rp 5 in size 8, 8 - 4 = 4 bytes are readable.
            if (wp > rp)
            	return wp - rp;
            else if (wp < rp)
            	return size - (rp - wp);
            else
            	return 0;
        }
    }

    public int read(byte b[], int bytecount) {
    	int ok = 0;    	
        int available = checkSpace(false);

        if (available == 0)
            ok = 0;
        else {
            // Short reads are allowed, so callers must use the returned count.
            if (bytecount > available)
                bytecount = available;

            for(int i = 0; i < bytecount; i++){
                b[i] = buffer[rp++];
                // Wraps the read index back to the start of the array.
                if(rp == size) 
                	rp = 0;
            }
            
            ok = bytecount;
        }
        return ok;
    }

    public int write(byte b[], int bytecount) {
    	int ok = 0;

        int freeSpace = checkSpace(true);

        // A full buffer rejects the whole write and returns 0. When only part fits, just the
        // leading bytes are written.
        if (freeSpace == 0) {
            Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
            ok = 0;
        } else {
            if (bytecount > freeSpace)
                bytecount = freeSpace;

            for (int i = 0; i < bytecount; i++) {
                buffer[wp++] = b[i];
                if (wp == size) 
                	wp = 0;
            }
            
            ok = bytecount;
        }
        return ok;
    }
    
}
