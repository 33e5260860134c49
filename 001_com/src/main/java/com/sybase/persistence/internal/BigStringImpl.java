/*
 * Stores and streams one large text column of a saved parent entity over a database connection
 * held by the BigData base class. Reading opens a clob reader from a select bound to the parent's
 * row. Writing opens a clob writer on a prepared write statement that only runs when close() is
 * called. close() then releases the statements, streams, connection and any performance interval.
 * _in and _out form the open-stream state: whole-value operations refuse to run while either is
 * set, and opening one direction closes the other first. Writes are append-only, tracked by
 * _writeLength and _position, and the written length is saved to the database on close.
 */
package com.sybase.persistence.internal;

import android.util.Log;

import com.sybase.afx.json.LargeStringObject;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.BigString;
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
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class BigStringImpl extends BigData implements LargeStringObject, BigString {
	/**
	 * Clob reader, set by openForRead when the row exists and cleared by close.
	 */
	private Reader _in;
	/**
	 * Clob writer from the write statement, set by openForWrite or internalOpenForWrite and
	 * cleared by close.
	 */
	private Writer _out;
	/**
	 * Name of the running performance interval; an open call starts one only while none is set,
	 * and close stops and clears it.
	 */
	private String _interval=null;
	/**
	 * Remembers whether openForWrite disabled interval measurement, so close knows to re-enable
	 * it.
	 */
	private boolean _intervalMeasurementDisabled=false;
	
	public BigStringImpl(AbstractLocalEntity parent, String attributeName) {
		super(parent,attributeName);
	}
	
	@Override
	public String getValue() {
		if(_parent.isNew()) {			
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		// getValue opens and closes its own stream, so an already open one is rejected.
		if(_in!=null || _out!=null) {
			throw new StreamNotClosedException(22900);
		}
		
		// A null column returns null without opening a reader.
		if(isNull()) return null;

		boolean toClose = true;
		if(_in!=null) {
			toClose=false;
		}
		openForRead();
		
		StringBuilder sb = new StringBuilder();
		String tmp = "";
		try {
			// Reads 200-character chunks until read returns null at the end, e.g. 450 characters
			// arrive as 200, 200 and 50.
			while((tmp = read(200))!=null) {
				sb.append(tmp);
			}
		} finally {
			if (toClose)
				close();
		}
		return sb.toString();
	}
	@Override
	public void close() {
		// _conn is only set by openConnection, so calling close before any open call fails here.
		if(_conn==null) {
			throw new StreamNotOpenException(23000,
				"Either openForRead() or openForWrite() must be called before close()");
		}
		
		try {
			_position=0;
			if(_out!=null) {
				// The writer must be closed before the statement executes so the clob data is
				// complete, and the length is saved only after the statement succeeds.
				try {
					_out.close();
					_writeStatement.execute();
					saveLengthToDB();
				} catch(IOException e) {
					Log.d("close failed", "output stream could not be closed", e);
					// The write statement is closed and nulled here so the cleanup below does not
					// close it a second time.
					_writeStatement.close();
					_writeStatement = null;
					throw new PersistenceException(21012, e);
				} finally {
					// Clearing _out in finally keeps a later close from executing the write again.
					_out=null;
				}
			}
			
			if(_writeStatement!=null) {
				_writeStatement.close();
				_writeStatement = null;
			}
			
			if(_readQuery!= null){
				_readQuery.close();
				_readQuery = null;
			}
			
			if(_in!=null) {
				_in.close();
				_in=null;
			}
		} catch (IOException e) {
			throw new PersistenceException(21012, e);
		} finally {
			// Runs even when closing a stream throws, so the connection and interval are always
			// released once close gets this far.
			closeConnection();
			if (PerformanceAgentServiceImpl.isEnabled && _interval!=null) {
				// Measurement is re-enabled only if openForWrite had disabled it.
				if (_intervalMeasurementDisabled) {
					PerformanceAgentServiceImpl.getInstance().enableIntervalMeasurement();
				}
				PerformanceAgentServiceImpl.getInstance().stopInterval(_interval);
				_interval=null;
			}
		}
	}
	
	@Override
	public void flush() {
		// only checks that a stream is open; nothing is flushed here
		if(_conn==null) {			
			throw new StreamNotOpenException(23000,
				"openForWrite() must be called before flush()");
		}
	}

	@Override
	public void openForRead() {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		// Opening for read while a write is open first closes it, which executes the write and
		// saves its length.
		if(_out!=null) {
			close();
		}
		if (PerformanceAgentServiceImpl.isEnabled && _interval==null) {
			//start interval for performance
			_interval=_parent.getEntityDelegate().getName()+"."+_attributeName+".ReadBigString";
			PerformanceAgentServiceImpl.getInstance().startInterval(_interval, PerformanceAgentServiceImpl.PersistenceRead);
		}
		openConnection(false);
		// An open reader is reused, so its position is kept.
		if(_in==null) {
			EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
			AttributeMetaData amd = emd.getAttribute(_attributeName);
			StringBuffer sql = new StringBuffer("select ");
			sql.append(amd.getColumn());
			sql.append(" from ");
			sql.append(("" + getTableName() + " " + getWhereClause()));
			try {		
				_readQuery=constructReadQuery();
				ResultSetWrapper rs = _readQuery.execute();
				// With no matching row _in stays null, so later read calls throw
				// StreamNotOpenException.
				if(rs.next()) {
					_in = rs.getClobReader(1);
				}
				_position = 0;
			} catch(Exception e) {
				Log.d(BigStringImpl.class.getName(), "openForRead", e);
				throw new PersistenceException(21012,e);
			}
		}	
	}
	
	/**
	 * Selects the attribute's column from the parent's table, filtered by getWhereClause, with the
	 * where values bound through bindValueToStatement; the caller must close the returned query.
	 */
	private ManagedQuery constructReadQuery() {
		ManagedQuery readQuery ;
	    EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
		AttributeMetaData amd = emd.getAttribute(_attributeName);
		StringBuffer sql = new StringBuffer("select ");
		sql.append(amd.getColumn());
		sql.append(" from ");
		sql.append(("" + getTableName() + " " + getWhereClause()));
		readQuery = ManagedQuery.prepare(_conn,sql.toString());
		bindValueToStatement(readQuery.getStatement(), 0);
		return readQuery;
	}


	@Override
	public String read(int length) {
		if(_in==null) {
			throw new StreamNotOpenException(23000,
					"openForRead() must be called first!");
		}
		if(isNull()) return null;

		// The reader may return fewer than length characters; only the count actually read is
		// turned into a string and added to _position.
		char [] buff = new char[length];
		try {
			int i = _in.read(buff, 0, length);
			// End of the clob is reported as null, which the chunked loops use to stop.
			if(i==-1) return null;
			_position += i;
			return String.valueOf(buff, 0, i);
		} catch (IOException e) {
			throw new PersistenceException(21012,
					"Get exception when reading from database",
					e);
		}
	}

	@Override
	public int readChar() {
		if(_in==null) {
			throw new StreamNotOpenException(23000,
					"openForRead() must be called first!");
		}
		try {
			int i = _in.read();			
			// -1 marks the end and leaves _position unchanged.
			if(i!=-1) _position+=1;
			return i;
		} catch (IOException e) {
			throw new PersistenceException(21012,
					"Get exception when reading from database",
					e);
		}
	}

	@Override
	public void setValue(String value) throws ObjectNotSavedException {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		if(_out!=null || _in!=null) {
			throw new StreamNotClosedException(22900);
		}
		// A null value writes the null marker and a length of -1 without opening a stream.
		if(value==null) {
			setNull(false);
			_writeLength=-1;
			saveLengthToDB();
		} else {
			// A non-null value is written in one call, and close executes the statement and saves
			// its length.
			openForWrite(0L);
			try {
				write(value);
			} finally {
				close();
			}
		}		
	}

	public void internalSetNull() {
		setNull(true);
		
	}
	/**
	 * isInternal true skips updating and refreshing the parent row before the null statement runs.
	 */
	private void setNull(boolean isInternal) {
		openConnection(true);
		if(!isOS() && !isInternal) {
			_parent.updateCore();
			_parent.refresh();
		}
		StatementWrapper statement = getWriteNullStatement();

		try {

			try {
				statement.execute();

			} catch (Exception e) {
				throw new PersistenceException(21012, e);
			}
		} finally {
			// The connection is released before the statement is closed, and a failure closing the
			// statement is rethrown.
			closeConnection();
			try {
				if (statement != null)
					statement.close();
			} catch (Exception e) {
				throw new PersistenceException(21012, e);
			}
		}
	}

	@Override
	public void openForWrite(long length) {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		
		// An open reader is closed first so only one direction is open at a time.
		if(_in!=null) {
			close();
		}
		
		if (PerformanceAgentServiceImpl.isEnabled && _interval==null) {
			//start interval for performance
			_interval=_parent.getEntityDelegate().getName()+"."+_attributeName+".WriteBigString";
			PerformanceAgentServiceImpl.getInstance().startInterval(_interval, PerformanceAgentServiceImpl.PersistenceWrite);
			// The returned flag tells close whether to re-enable measurement afterwards.
			_intervalMeasurementDisabled = PerformanceAgentServiceImpl.getInstance().disableIntervalMeasurement();
		}
		
		openConnection(true);
		// Unless isOS() holds, the parent's row is written and reloaded before the column stream
		// is opened.
		if(!isOS()) {
			_parent.updateCore();
			_parent.refresh();
		}
		// A second call while writing keeps the current writer; a new one resets both counters to
		// start at offset 0.
		if(_out==null) {
			_writeLength=0;
			_position=0;
			prepareWriteStatement();
			
			EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
			AttributeMetaData amd = emd.getAttribute(_attributeName);
			_out = _writeStatement.getClobWriter(1, amd.getColumn());
			
		}
	}
	
	@Override
	public void write(String data) {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before write");
		}
		if(_out==null) {
			throw new StreamNotOpenException(23000,
					"openForWrite() must be called first");
		}
		
		// Writes only append: after 10 characters, seek(5) in write mode sets _position to 5, and
		// the next write throws because 5 differs from 10.
		if(_writeLength!=_position){
			throw new WriteAppendOnlyException(23600, 
					"Does not support position in write");
		}
		try {
			_out.write(data);
			_writeLength += data.length();
			_position += data.length();
		} catch (IOException e) {
			throw new PersistenceException(21012, e);
		} 
	}

	@Override
	public void writeChar(char data) throws ObjectNotSavedException {
		// A single character goes through the same append check as a string.
		write(String.valueOf(data));
	}
	
	/**
	 * Opens a writer like openForWrite, but does not close a reader, start a performance interval
	 * or update and refresh the parent.
	 */
	public void internalOpenForWrite() {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		openConnection(true);
		if(_out==null) {
			_writeLength=0;
			_position=0;
			prepareWriteStatement();		
			
			EntityMetaData emd = (EntityMetaData)_parent.getClassMetaData();
			AttributeMetaData amd = emd.getAttribute(_attributeName);
			_out = _writeStatement.getClobWriter(1, amd.getColumn());
		}
	}
	
	@Override
	public boolean isNull() {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}

		// The returned flag says whether this call opened the connection, so the connection is
		// closed here only in that case and an open stream keeps its own.
		boolean toCloseConnection = openConnection(false);

		ManagedQuery mq = null;
		try {
			mq = constructReadQuery();
			ResultSetWrapper rs = mq.execute();
			// With no row, _isNull keeps its previous value.
			if(rs.next()){
				_isNull= rs.isNull(1);
			}
		} catch (Exception e) {
			throw new PersistenceException(21012, 
					"Encounter exception when reading big string value", e );
		} finally{
			if(mq!=null){
				mq.close();
			}
			if(toCloseConnection){
				closeConnection();
			}
		}
		return _isNull;

	}



	@Override
	public void copyFromFile(String filePath) {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		if(_in!=null || _out!=null) {
			throw new StreamNotClosedException(22900);
		}
		File file = new File(filePath);

		FileReader reader = null;

		try {			
			// The writer is opened before the file, so the close in finally runs for both success
			// and failure.
			openForWrite(0);
			reader = new FileReader(file);
			// Copies the file in 256-character chunks, appended in order.
			char[] buff = new char[256];
			int char_read = 0;
			while((char_read = reader.read(buff))!=-1) {
				String s = new String(buff, 0, char_read);
				write(s);
			}									
		} catch (IOException e1) {
			throw new PersistenceException(21012,e1);
		} finally {
			close();
			if(reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new PersistenceException(21012,e);
				}
			}
		}
	}

	@Override
	public void copyToFile(String filePath) {
		if(_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		if(_in!=null || _out!=null) {
			throw new StreamNotClosedException(22900);
		}
		// A null value throws before the output file is created.
		if(isNull()) {
			throw new ObjectNotFoundException(22401, "Value is null.");
		}
		
		File file = new File(filePath);		
		Writer writer = null;
		try {			
			writer = new FileWriter(file);
			openForRead();
			String s="";
			while((s=read(256))!=null){
			    writer.write(s);
			}
			writer.flush();			
		} catch (IOException e) {
			throw new PersistenceException(21012,e);
		}finally {
			// The database stream is closed before the file writer.
			close();
			if (writer!=null) {
				try {
					writer.close();
				} catch (IOException e) {					
					throw new PersistenceException(21012,e);
				}
			}
		}		
	}

	@Override
	protected long loadLengthForMBS() {
		long count = 0;
		boolean toCloseConnection = openConnection(false);
		ManagedQuery mq = null;
		try {
			mq = constructReadQuery();
			ResultSetWrapper rs = mq.execute();
			if(rs.next()){
				Reader in = rs.getClobReader(1);
				char[] tmp = new char[512];
				int i = -1; 
				while((i=in.read(tmp))!=-1){
					count+=i;
				}
				in.close();
			}
		} catch (IOException e) {
			throw new PersistenceException(21012, 
					"Encounter exception when reading big string value", e );
		} finally{
			if(mq!=null){
				mq.close();
			}
			if(toCloseConnection){
				closeConnection();
			}
		}
		return count;
	}

	@Override
	public void seek(long newPosition) {
		// Either open call must have run, since both set _conn.
		if(_conn==null) {
			throw new StreamNotOpenException(23000,
					"openForRead() must be called first");
		}
		if(_in!=null) {
			// The reader only moves forward, so a backward seek closes and reopens it from the
			// start; close also ends the current interval and the reopen starts a new one.
			if(newPosition<_position) {
				close();
				openForRead();
			}
			// Reads and discards one character at a time; at the end of data it stops early,
			// leaving _position below newPosition.
			for(;_position<newPosition;){
				if(-1==readChar()) break;
			}
		} else {
			// In write mode only the position is recorded, and write compares it with
			// _writeLength.
			_position=newPosition;
		}
		
		
	}

	@Override
	public Reader getReader() {
		openForRead();
		return new BigStringReader(this);
	}

	@Override
	public Writer getWriter() {
		openForWrite(0);
		return new BigStringWriter(this);
	}
	
	/**
	 * Forwards reads straight to the owner's _in without changing _position; closing it closes the
	 * whole BigStringImpl.
	 */
	private static class BigStringReader extends Reader {

		BigStringImpl delegate = null;
		
		public BigStringReader(BigStringImpl delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void close() {
			delegate.close();
		}

		@Override
		public int read() throws IOException {
			return delegate._in.read();
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			return delegate._in.read(cbuf, off, len);
		}
		
	}
	
	/**
	 * Forwards writes to the owner's _out and adds their size to _writeLength, which close saves
	 * as the length; _position is not changed.
	 */
	private static class BigStringWriter extends Writer {

		BigStringImpl delegate = null;
		
		public BigStringWriter(BigStringImpl delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void close() {
			delegate.close();
		}

		@Override
		public void write(int c) throws IOException {
			delegate._out.write(c);
			delegate._writeLength++;
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			delegate._out.write(cbuf, off, len);
			delegate._writeLength += len;
		}

		@Override
		public void flush() throws IOException {
			delegate.flush();
		}
		
	}
}
