package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonWriter;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.PersistenceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.ByteBuffer;

/**
 * EntityInputStream
 *
 * Streams the JSON form of an entity as UTF-8 bytes. A background thread
 * serializes the content into a shared buffer which is handed over to the
 * reader chunk by chunk.
 */
public class EntityInputStream extends InputStream
{
	private final int INITIAL_BUFF_SIZE = 8192;
	private ByteBuffer _buffer = null;
	private AbstractEntity _entity;
	private JsonObject _content = null;
	private boolean    _isEndReach = false;
	
	
	public EntityInputStream(JsonObject content)
	{
	  _content = content;
	  fillBufferThread.start();
	}
	
	public EntityInputStream(AbstractEntity entity)
	{
	  _content = new JsonObject();
	  entity.writeJson(_content);
	  fillBufferThread.start();
	}
	
	private Thread fillBufferThread = new Thread(new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
    	// Holds the stream's monitor for the whole serialization; the writer gives it up only
    	// inside wait() when the buffer fills.
    	synchronized(EntityInputStream.this)
    	{
          if (_buffer == null)
          {
            _buffer = ByteBuffer.allocate(INITIAL_BUFF_SIZE);
          }
          JsonWriter.write(new ByteBufferWriter(), _content);
          // Set before the final flip so the reader knows this partial buffer is the last one and
          // must not wait for another fill.
          _isEndReach = true;
          _buffer.flip();
          EntityInputStream.this.notify();
    	}
      }
      catch (IOException e)
      {
        throw new PersistenceException(21012, e);
      }
    }
  });	
    
	@Override
	public int read() throws IOException 
	{
		throw new RuntimeException("Not support");
	}

	@Override
	public synchronized int read(byte[] bytes, int offset, int length) throws IOException 
	{	  
	  if ( offset > bytes.length || offset < 0 )
      {
        throw new ArrayIndexOutOfBoundsException();
      }
      
      if ( length < 0 || length > bytes.length - offset )
      {
        throw new ArrayIndexOutOfBoundsException();
      }
      	  
	  // Waits at most one second for the writer thread to allocate the buffer; if it is still null
	  // afterwards the next line throws.
	  if (_buffer == null)
	  {
        try
        {
          wait(1000);
        }
        catch (InterruptedException e)
        {
          Log.d(EntityInputStream.class.getName(), "read", e);
        }
	  }
	  
	  // A limit of zero marks the end of the stream, set once the final buffer has been drained.
	  if (_buffer.limit() == 0)
	  {
	    return -1;
	  }
	  else if (_buffer.remaining() >= length)
	  {
		_buffer.get(bytes, offset, length);
		return length;
	  }
	  else
	  {
	    int remaining = _buffer.remaining();
		_buffer.get(bytes, offset, remaining);	
		//The cyclic fill and read mechanism will cause some deads lock for the end of reach problem.
		//so we need to set a flag to tell reader that we reach end already
		if (_isEndReach)
		{
		  // Zeroes the limit so the next call returns -1 instead of waiting on a writer that has
		  // already finished.
		  _buffer.limit(0);
		  return remaining;
		}
		
		//reset the read variable, to read remaining bytes.
		int totalByteRead = remaining;
		offset = offset + remaining;
		length = length - remaining;
		// Clearing reopens the whole buffer for writing; notify wakes the writer and wait lets it
		// refill before this call continues recursively.
		_buffer.clear();
		notify();
	    
		try
		{
		  wait();
		  int byteRead = read(bytes, offset, length);
		  if ( byteRead != -1 )
		  {
		    totalByteRead += byteRead;
		  }
		}
		catch (InterruptedException e)
		{
		  Log.d(EntityInputStream.class.getName(), "read", e);
	    }
		return totalByteRead;
	  }
	}

	@Override
	public synchronized int read(byte[] bytes) throws IOException 
	{
      return read(bytes, 0, bytes.length);
	}
	
	class ByteBufferWriter extends Writer
	{

		@Override
		public void close() throws IOException {
			
		}

		@Override
		public void flush() throws IOException {
			
		}

		@Override
		public void write(char[] chars, int offset, int count)
				throws IOException {
			String tmpString = new String(chars, offset, count);
			byte[] byteToWrite = tmpString.getBytes("UTF-8");
				synchronized (EntityInputStream.this)
				{
				  int written = 0;
				  while (true)
				  {
					// A chunk larger than the free space is written piece by piece, handing
					// over each filled buffer and waiting for it to be drained again.
					int n = Math.min(_buffer.remaining(), byteToWrite.length - written);
					_buffer.put(byteToWrite, written, n);
					written += n;
					if (written == byteToWrite.length)
					{
                       break;
					}
					// buffer is full: hand it to the reader and wait until it is drained
					_buffer.flip();
					try
					{
                     EntityInputStream.this.notify();
                     EntityInputStream.this.wait();
					}
					catch (InterruptedException e)
					{
					  Log.d(EntityInputStream.class.getName(), "write", e);
					  break;
					}
                  
				  }
				}
			}

	}
}
