package com.sybase.persistence;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * BigBinary is corresponding to a binary field in the database that must be
 * read/write in fragments instead of being read/write in one operation. Such
 * data type usually contains a lot a data. The use of a BigBinary instead of a
 * normal byte array is that it is intended to read/write a stream of data instead
 * of reading/writing the whole field in one operation.
 * 
 * <p>
 * BigBinary object is essential an 'open-ended' byte-array. One can open a
 * BigBinary object for read or write operation by using the openForRead() or
 * openForWrite() operation before writing. Be sure to call the open() or
 * append() operation of the record before the read/write of the BigBinary.
 * Finally at the end of the use of the BigBinary field call the close()
 * operation.
 * </p>
 */
public interface BigBinary extends BigData {
	/**
	 * return a hard copy of the data. One should avoid using this method on a
	 * BigBinary object as it could easily lead to performance issue.
	 * 
	 * @return the data.
	 */
	public byte[] getValue();

	/**
	 * set the value of this BigBinary object. One should avoid using this
	 * method on a BigBinary object as it could easily lead to performance
	 * issue.
	 * 
	 * @param value
	 *      the data.
	 * @exception ObjectNotSavedException
	 *           only saved objects can be set.
	 */
	public void setValue(byte[] value) throws ObjectNotSavedException;

	/**
	 * write the provided data to the BigBinary object.
	 * 
	 * @param value
	 * 		the data to be written.
	 * @exception PersistenceException
	 *           the object must be properly initialized before this operation
	 *           can be used.
	 */
	public void write(byte[] value);

	/**
	 * write one byte to the BigBinary object.
	 * 
	 * @param value
	 * 		the byte to be written.
	 * @exception ObjectNotSavedException
	 * 		only saved objects can be set.
	 */
	public void writeByte(byte value) throws ObjectNotSavedException;

	/**
	 * read data from the BigBinary object with the provided size.
	 * 
	 * @param size --
	 *          the desired size of the object
	 * @return the data
	 * @exception PersistenceException --
	 *          the object must be properly initialized before this operation
	 *          can be used.
	 */
	public byte[] read(int size);

	/**
	 * read one byte from the BigBinary object. The returned value is a 32
	 * bits integer. It should be cast back to java byte type.
	 * 
	 * @return the byte or -1 if there is no more
	 *         byte.
	 */
	public int readByte();	

	/**
	 * return an input stream to read from this BigBinary object.
	 */
	public InputStream getInputStream();

	
	/**
	 * return an output stream to write to this BigBinary object.
	 */
	public OutputStream getOutputStream();
}
