/*
 * Streams one BLOB column of a saved entity row to and from the database through InputStream and
 * OutputStream. openForRead runs a query for the column and keeps the blob input stream it
 * returns. openForWrite updates and refreshes the parent, prepares the write statement and keeps
 * its blob output stream. Opening either direction closes the other first. close flushes, executes
 * the pending write, saves the length and releases statements, query, streams and connection.
 * Writes must append: _position has to equal _writeLength. getValue, setValue, copyFromFile and
 * copyToFile each run a full open–transfer–close cycle and refuse to start while a stream is open.
 * When performance tracking is enabled, an interval runs from the first open until close.
 */
package com.sybase.persistence.internal;

import android.util.Log;

import com.sybase.afx.json.LargeBinaryObject;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.BigBinary;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.ObjectNotSavedException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.sup.client.persistence.StreamNotClosedException;
import com.sybase.sup.client.persistence.StreamNotOpenException;
import com.sybase.persistence.WriteAppendOnlyException;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.sup.client.persistence.BigData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Internal class for the implementation of BigData interface.
 * It is cumbersome to use SQLAnywhere BLOB data interface.
 * It requires application to manage connection, close DB cursor
 * to finish writing.
 * This class hides those details and provides InputStream/OutputStream
 * support to application.
 * 
 */
public class BigBinaryImpl extends BigData implements LargeBinaryObject, BigBinary {
    
    /**
     * Non-null only between openForWrite or internalOpenForWrite and close. It is the blob stream
     * bound to the prepared write statement.
     */
    private OutputStream _out ;
    /**
     * Non-null only between a successful openForRead and close. The backing result set belongs to
     * _readQuery, which is kept open until close.
     */
    private InputStream _in ;
    /**
     * Name of the performance interval currently running, or null. It is set by the first open and
     * cleared in close, so a reopen inside seek starts a fresh interval.
     */
    private String _interval = null ;
    /**
     * Whether openForWrite turned off interval measurement. close turns it back on before stopping
     * the interval.
     */
    private boolean _intervalMeasurementDisabled = false ;
    
    public BigBinaryImpl (AbstractLocalEntity parent, String attributeName) {
        super(parent, attributeName) ;
    }
    
    // Implements the LargeBinaryObject interface.
    // match get non-internal clob behavior
    @Override
	public byte[] getValue () {
    	
        // All public entry points first require the parent row to be saved, because every query is
        // keyed to that row.
        if (_parent.isNew()) {
            throw new ObjectNotSavedException (22600,
                                               "Instance must be saved before this method") ;
        }
        
        if (_in != null || _out != null) {
            throw new StreamNotClosedException (22900) ; 
        }
        
        if (isNull()) return null ;

        // you have to check the status of the stream
        boolean toClose = true  ;
        // close the stream if getValue is called

        if (_in != null) {
            toClose = false ;
        }
        
        // The length comes from BigData. The loop below then fills the array chunk by chunk, since
        // one read may return fewer bytes than asked.
        long length = getLength() ;
        openForRead() ;

        // The whole value is read into one array, so a length above Integer.MAX_VALUE is truncated by
        // the cast.
        byte[] result = new byte[(int)length] ;
        int total = 0 ;
        byte[] chunk ;
        // Each read asks only for the room left in the array and stops early when read returns
        // null at the end of the value.
        while (total < result.length && (chunk = read(result.length - total)) != null) {
            System.arraycopy(chunk, 0, result, total, chunk.length) ;
            total += chunk.length ;
        }
        // Shrinks the array to the bytes actually read. For example, a length of 10 with only 6
        // bytes in the stream returns a 6-byte array.
        if (total < result.length) {
            result = Arrays.copyOf(result, total) ;
        }
        if (toClose) {
            close() ;
        }
        
        return result;
    }

    // Implements the LargeBinary interface.
    
    // match non internal clob behavior
    @Override
	public void setValue (byte[] value) throws ObjectNotSavedException {
        
        if (_parent.isNew()) {
            throw new ObjectNotSavedException (22600,
                                               "Instance must be saved before this method") ;
        }
        if (_out != null || _in != null) {
            throw new StreamNotClosedException (22900) ;
        }
        
        // close runs in finally, so the write statement is executed with whatever bytes were
        // written, even if write threw part way.
        if (value != null) {
            try {
                openForWrite(0) ;
                write(value) ;
            } finally {
                close() ;
            }
        } else {
        	// A null value writes NULL into the row, then stores -1 as both the cached length and
        	// the write length and saves that length to the database.
        	setNull(false);
        	_length = -1 ;
            _writeLength = -1 ;
            saveLengthToDB();
        }
    }

    // internal operation to set null to all LOBs of all tables
    // the null value is set to the row not to the this LOB object
    public void internalSetNull () {
        setNull(true) ;
    }
    
    
    /**
     * Sets the value of this big data to NULL in the database.
     * 
     * @param isInternal true for an internal operation, false to first update and refresh the parent entity
     */
    private void setNull(boolean isInternal) {
        // Opens the connection with true, like the write paths. Unless this is an OS row or an
        // internal call, the parent is written and reloaded before the NULL update.
        openConnection(true);
        if (!isOS() && !isInternal) {
            _parent.updateCore();
            _parent.refresh() ;
        }

        StatementWrapper statement = getWriteNullStatement();

        try {
            statement.execute();
        } catch ( Exception e ){
            throw new PersistenceException( 21012, e);
        } finally {
            // The connection is released before the statement is closed. A failure in either step
            // surfaces as PersistenceException 21012.
            closeConnection();
			try {
				if (statement != null)
					statement.close();
			} catch (Exception e) {
				throw new PersistenceException(21012,
						e);
			}
		}
    }
    
    // Implements the BigBinary interface.
    @Override
	public void write (byte[] buff) {
    	
        if (_parent.isNew()) {
            throw new ObjectNotSavedException(22600,
                                              "Instance must be saved before write") ;
        }
        
        if (_out == null) {
            throw new StreamNotOpenException(23000,
                                             "openForWrite() must be called first") ;
        }
        
        // Writes are append-only. After 100 bytes, both counters are 100. seek(50) sets _position
        // to 50, so the next write throws error 23600.
        if (_writeLength != _position) {
            throw new WriteAppendOnlyException(WriteAppendOnlyException.WRITE_APPEND_ONLY,
                                               "Does not support position in write") ;
        } 
        
        try {
            _out.write(buff) ;
            // Both counters advance together, so consecutive writes keep satisfying the append
            // check.
            _writeLength += buff.length ;
            _position += buff.length ;
        } catch (IOException ioe) {
            throw new PersistenceException(21012, 
                                           ioe) ;
        }
    }

    @Override
	public void writeByte (byte data) throws ObjectNotSavedException {
        // Wraps the byte in a one-element array so it passes through the same saved, open and
        // append checks as write.
        byte[] databuff = new byte[1];
        databuff[0] = data;
        write(databuff);
    }

    @Override
	public byte[] read (int length) {
        byte[] result = null ;
        
        if (_in == null) {
            throw new StreamNotOpenException(23000,
                                             "openForRead() must be called first!") ;
        }
        // Runs a fresh query on every call. A null value reads as null, the same as end of data.
        if( isNull()) return null ;
        byte[] buff = new byte [length] ;
        int i = -1 ; 
        try {
            i = _in.read(buff, 0, length) ;
            if (i != -1) { 
                _position += i ;
            } else {
                // end of blob is reached
                return null;
            }
            // Copies into an array of exactly the returned size. For example, read(256) with 100
            // bytes left returns a 100-byte array and advances _position by 100.
            result = new byte[i] ;
            System.arraycopy(buff, 0, result, 0, i) ;
        } catch (IOException ioe) {
            throw new PersistenceException(21012, 
                                           "Get exception when reading from database", 
                                           ioe) ;
        } 
        return result ;
    }

    @Override
	public int readByte () {
        if (_in == null) {
            throw new StreamNotOpenException(23000,
                                             "openForRead() must be called first!") ;
        }
        int i ;
        try {
            // At end of data, -1 is returned and _position stays unchanged.
            i = _in.read() ;
            if (i != -1) {
                _position ++ ;
            }
        } catch (IOException ioe) 
        {
                throw new PersistenceException(21012, 
                                               "Get exception when reading from database", 
                                               ioe) ;
            } 
            return i ;
    }

    @Override
	public void seek (long newPosition) {
        if (_conn == null) { 
            throw new StreamNotOpenException(23000,
                                             "openForRead() must be called first") ;
        }
        // The blob input stream only moves forward. A backward seek closes and reopens, which
        // resets _position to 0, then reads byte by byte up to newPosition. Reaching the end first
        // stops early, leaving _position short of the target.
        if (_in != null) {
            // the only way is to re-read everything again
            if (newPosition < _position) {
                close() ;
                openForRead() ;
            }
            while (_position < newPosition) {
                if (-1 == readByte()) {
                    break ;
                } 
            }
        } else {
            // Without an input stream, only the counter moves. In write mode this makes the next
            // write fail unless newPosition equals _writeLength.
            _position = newPosition ;
        }
    }

    @Override
	public void close () {
        if (_conn == null) {
            throw new StreamNotOpenException(23000,
                    "Either openForRead() or openForWrite() must be called before close()") ;
        }
        // Position is reset before cleanup, so a reopen always starts from 0.
        _position = 0 ;
        
        try {
            flush() ;
            if (_out != null) {
                // The output stream must be closed before the statement executes so the statement
                // sees all written bytes. The length is then saved from the completed write.
                _out.close() ;
                _out = null ;
                _writeStatement.execute() ;
                saveLengthToDB();
            }
            if (_writeStatement != null) {
                _writeStatement.close() ;
                _writeStatement = null ;
            }
            if (_readQuery != null) {
                _readQuery.close() ;
                _readQuery = null ;
            }
            if (_in != null) {
                _in.close() ;
                _in = null ;
            }
        } catch (IOException ioe) {
            throw new PersistenceException(21012, 
                                           ioe) ;
        } finally {
            // Runs even when cleanup throws, so the connection and the performance interval are
            // always released. Measurement is re-enabled before the interval is stopped.
            closeConnection() ;
            if (PerformanceAgentServiceImpl.isEnabled && _interval != null) {
                if(_intervalMeasurementDisabled)
                	PerformanceAgentServiceImpl.getInstance().enableIntervalMeasurement();
                
                PerformanceAgentServiceImpl.getInstance().stopInterval(_interval);
                _interval = null ;
            }
        }
    }

    @Override
	public void flush () {
        if (_conn == null) {
            throw new StreamNotOpenException(23000,
                                             "openForWrite() must be called before flush()") ;
        }
        try {
            if (_out != null) {
                // In read mode nothing is flushed, but the connection check still applies.
                _out.flush() ;
            }
        } catch (IOException ioe) {
            throw new PersistenceException(21012, 
                                           ioe) ;
        }
    }

    // this opens the blob stream for writing
    @Override
	public void openForWrite (long length) {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException (22600,
                                               "Instance must be saved before this method") ;
        }
        
        // An open read stream is fully closed, including its connection and interval, before
        // writing starts.
        if (_in != null) {
            // close the input stream
            close() ;
        }
        
        if (PerformanceAgentServiceImpl.isEnabled && _interval == null) {
            // name the interval
            _interval = _parent.getEntityDelegate().getName() + "." + _attributeName + ".WriteBigBinary" ;
            PerformanceAgentServiceImpl.getInstance().startInterval(_interval, PerformanceAgentServiceImpl.PersistenceWrite);
            
            // temporarily disable interval measurement so no need to call stopInterval() on every write
            _intervalMeasurementDisabled = PerformanceAgentServiceImpl.getInstance().disableIntervalMeasurement() ;
        }
        
        openConnection(true) ;
        
        // Unless this is an OS row, the parent is written and reloaded first, so the row the blob
        // statement targets exists with current values.
        if (!isOS()) {
            _parent.updateCore();
            _parent.refresh();
        }
        
        // A second open while already writing keeps the existing stream and counters.
        if (_out == null) {
        	_writeLength = 0;
            _position = 0 ;
            
            prepareWriteStatement();
            
            EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
            AttributeMetaData amd = emd.getAttribute(_attributeName);
            // The blob stream is bound to parameter 1 of the write statement, for the attribute's
            // column.
            _out = _writeStatement.getBlobOutputStream(1, amd.getColumn());
        }
    }

    // this opens the blob stream for reading
    @Override
	public void openForRead () {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException (22600,
                                               "Instance must be saved before this method") ;
        }
        
        if (_out != null) {
            // close the output stream
            close() ;
        }
        
        if (PerformanceAgentServiceImpl.isEnabled && _interval == null) {
            // name the interval
            _interval = _parent.getEntityDelegate().getName() + "." + _attributeName + ".ReadBigBinary" ;
            PerformanceAgentServiceImpl.getInstance().startInterval(_interval, PerformanceAgentServiceImpl.PersistenceRead);
        }
        
        openConnection(false) ;
        
        if (_in == null) {
            try {
                // query for the blob column
                _readQuery = constructReadQuery() ;
                
                ResultSetWrapper rs = _readQuery.execute() ;
                // If no row matches, _in stays null, and later read or readByte calls throw
                // StreamNotOpenException.
                if (rs.next()) {
                    _in = rs.getBlobInputStream(1) ;
                }
                _position = 0 ;
            } catch (Exception ex) {
                Log.d("Failed to open", "Gets exception when open for read", ex);
                throw new PersistenceException(21012, ex) ;
            }
        }
    }
    
    /**
     * Builds "select <column> from <table> <where clause>" for the parent row and binds the key
     * values starting at index 0. The caller owns the returned query and must close it.
     */
    private ManagedQuery constructReadQuery() {
        EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
        AttributeMetaData amd = emd.getAttribute(_attributeName);
        
        StringBuffer sql = new StringBuffer("select ");
        sql.append(amd.getColumn());
        sql.append(" from ");
        sql.append(getTableName() + " " +getWhereClause());
        
        ManagedQuery readQuery = ManagedQuery.prepare(_conn, sql.toString());
        bindValueToStatement(readQuery.getStatement(), 0);
        return readQuery;
    }
    
    /**
     * Same stream setup as openForWrite, but without closing an input stream, without performance
     * tracking and without updating or refreshing the parent.
     */
    public void internalOpenForWrite () {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException (22600,
                                               "Instance must be saved before this method") ;
        }
        
        openConnection(true) ;
        
        if (_out == null) {
        	_writeLength = 0;
            _position = 0 ;

            prepareWriteStatement();
            
            EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
            AttributeMetaData amd = emd.getAttribute(_attributeName);
            _out = _writeStatement.getBlobOutputStream(1, amd.getColumn());            
        }
    }
    
    @Override
    public boolean isNull() {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException(22600,
                                                     "Instance must be saved before this method") ;
        }
        
        // openConnection reports whether it opened a new connection. Only that case is closed
        // here, so a check made during an open stream keeps that stream's connection.
        boolean toClose = openConnection(false)  ;
        
        ManagedQuery mq = null ;
        try {
            mq = constructReadQuery() ;
            ResultSetWrapper rs = mq.execute() ;
            // With no matching row, _isNull keeps whatever value it held before.
            if (rs.next()) {
                // should only have one row
                _isNull = rs.isNull(1) ;
            }
        } catch (Exception e) {
            throw new PersistenceException(21012,
	                        		   "Encounter exception when reading big binary value", e) ;
        } finally {
            if (mq != null) {
                mq.close() ;
            }
            
            if (toClose) {
                closeConnection() ;
            }
        }
        
        return _isNull ;
    }
    
    @Override
    public void copyFromFile(String filePath) {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException(22600,
                                              "Instance must be saved before this method") ;
        }
        // you have to check the status of the stream
        if (_in != null || _out != null) {
            throw new StreamNotClosedException(22900) ; 
        }
        
        File file = new File(filePath) ;
        
        InputStream in = null ;
        
        try {
            // open the stream for write, dont worry about what it was
            openForWrite(0) ;
    
            in = new FileInputStream(file) ;
                
            // The file is copied in 256-byte reads. Each chunk is copied into an array of exactly
            // the bytes read, because write sends the whole array.
            byte[] tmp = new byte[256] ;
                        
            int byte_read = 0 ;
                    
            while((byte_read = in.read(tmp)) != -1) {
                byte[] dataToWrite = new byte[byte_read] ;
                
                System.arraycopy(tmp, 0, dataToWrite, 0, byte_read);
                write(dataToWrite);
            }
        } catch(IOException ioe) {
            // A missing or unreadable file also lands here as PersistenceException 21012. close in
            // finally still executes the write with any bytes already sent.
            throw new PersistenceException(21012, ioe);
        } finally {            
            // close the stream from this method
            close() ;
                        
            if (in != null) {
                try {
                    in.close();
                } catch(IOException ioe) {
                    throw new PersistenceException(21012, ioe);
                }
            }
        }
    }

    
    @Override
    public void copyToFile(String filePath) {
        if (_parent.isNew()) {
            throw new ObjectNotSavedException(22600,
                                              "Instance must be saved before this method") ;
        }
        // you have to check the status of the stream
        if (_in != null || _out != null) {
            throw new StreamNotClosedException(22900) ; 
        }
        
        if (isNull()) {
            throw new ObjectNotFoundException(22401, "Value is null.") ;
        }
        
        File file = new File(filePath) ;
        
        OutputStream out = null ;
        byte[] buff = null ;
        
        try {
            // The file is created or truncated before the blob is opened. A null value is rejected
            // earlier, so a null blob never touches the file.
            out = new FileOutputStream(file) ;
            openForRead() ;
            
            // Reads 256 bytes at a time until read returns null at the end of the value.
            while((buff = read(256)) != null) {                
                out.write(buff);
            }
            
            out.flush();
        } catch(IOException ioe) {
            throw new PersistenceException(21012, ioe);
        } finally {            
            close() ;
                        
            if (out != null) {
                try {
                    out.close();
                } catch(IOException ioe) {
                    throw new PersistenceException(21012, ioe);
                }
            }
        }
    }
    
    @Override
    protected long loadLengthForMBS() {
        long count = 0 ;
        boolean toClose = openConnection(false)  ;
        
        ManagedQuery mq = null ;
        try {
            mq = constructReadQuery() ;
            ResultSetWrapper rs = mq.execute() ;
            if (rs.next()) {                
                InputStream in = rs.getBlobInputStream(1) ;
                byte[] tmp = new byte[512] ;
                int i = -1 ;
                while ((i = in.read(tmp)) != -1) {
                    count += i ;
                }
                in.close() ;
            }
        } catch (IOException ex) {
            throw new PersistenceException(21012,
                                    "Encounter exception when reading big binary value", ex) ;
        } finally {
            if (mq != null) {
                mq.close() ;
            }
            
            if (toClose) {
                closeConnection() ;
            }
        }
        
        return count ;
    }

	@Override
	public InputStream getInputStream() {
		// The stream is opened before wrapping, so the wrapper can read from _in directly.
		openForRead();
		return new BigBinaryInputStream(this);
	}


	@Override
	public OutputStream getOutputStream() {
		// Starts a write cycle. Bytes go into the row only when the returned stream, or this
		// object, is closed.
		openForWrite(0);
		return new BigBinaryOutputStream(this);
	}

    /**
     * Thin view over the owner's _in. Its close ends the whole big-binary session, including the
     * connection and any pending write.
     */
    private static class BigBinaryInputStream extends InputStream {
		BigBinaryImpl delegate = null;

		public BigBinaryInputStream(BigBinaryImpl delegate) {
			this.delegate = delegate;
		}

		@Override
		public int read() throws IOException {
			return delegate._in.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return delegate._in.read(b, off, len);
		}

		@Override
		public void close() {
			delegate.close();
		}
	}

	/**
	 * Thin view over the owner's _out. Each write adds its byte count to _writeLength, so close
	 * saves the correct length.
	 */
	private static class BigBinaryOutputStream extends OutputStream {
		BigBinaryImpl delegate = null;

		public BigBinaryOutputStream(BigBinaryImpl delegate) {
			this.delegate = delegate;
		}

		@Override
		public void write(int b) throws IOException {
			delegate._out.write(b);
			delegate._writeLength++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			delegate._out.write(b, off, len);
			delegate._writeLength += len;
		}

		@Override
		public void close() {
			delegate.close();
		}
	}

}
