/*
 * Keeps up to size recent gain values. write appends them and shifts older ones left once full.
 * read copies out the first wp values. Both lock on the array, but reset does not.
 */
package com.ralvodex.musiccrop;

public class GainBuffer {

	private int size;
	private int[] buffer;
	private int rp, wp;

	public GainBuffer(int size) {
		this.size = size;
		buffer = new int[size];
		rp = 0;
		wp = 0;
	}

	public void reset(){
		rp = 0;
		wp = 0;
	}

	public int read(int[] readbuffer){
		synchronized(buffer){
			System.arraycopy(buffer, 0,readbuffer,0, wp);
			return wp;
		}
	}

	public int getsize(){
		return size;
	}

	// Keeps only the most recent `size` values, dropping the oldest ones when full.
	public int write(int[] writebuffer, int count){
		if(count <=0){
			count = 0;
		}
		else{
			synchronized(buffer){
				if(count >= size){
					System.arraycopy(writebuffer, count-size, buffer, 0,size);
					wp = size;
					count = size;
				}else{
					if(wp + count>size){
						int offset = (wp + count)-size;
						// Example: with size 10, wp 8 and count 5, offset is 3. Old slots 3..7
						// move to 0..4, and the new values fill 5..9.
						System.arraycopy(buffer, offset, buffer, 0,wp-offset);
						System.arraycopy(writebuffer, 0, buffer, wp-offset,count);
						wp = size;
					}else{
						System.arraycopy(writebuffer, 0, buffer, wp,count);
						wp = wp+count;
					}
				}
			}
		}
		return count;
	}


}
