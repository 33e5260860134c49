package com.sybase.persistence;

import java.io.Reader;
import java.io.Writer;

/**
 * BigString is corresponding to a String field in the database that must be
 * read/write in fragments instead of being read/write in one operation. Such
 * data type usually contains a lot a data. The use of a BigString instead of a
 * normal string is that it is intended to read/write a stream of data instead
 * of reading/writing the whole field in one operation.
 * 
 * <p>
 * BigString object is essential an 'open-ended' big string. One can open a
 * BigString object for read or write operation by using the openForRead() or
 * openForWrite() operation before writing. Be sure to call the open() or
 * append() operation of the record before the read/write of the BigString.
 * Finally at the end of the use of the BigString field call the close()
 * operation.
 * </p>
 */
public interface BigString extends BigData {
	/**
	 * return a hard copy of the data. One should avoid using this method on a
	 * BigString object as it could easily lead to performance issue.
	 * 
	 * @return the data.
	 */
	public String getValue();

	/**
	 * set the value of this BigString object. One should avoid using this
	 * method on a BigString object as it could easily lead to performance
	 * issue.
	 * 
	 * @param value
	 * 		the data.
	 * @exception ObjectNotSavedException
	 * 		only saved objects can be set.
	 */
	public void setValue(String value) throws ObjectNotSavedException;

	/**
	 * write the provided data to the BigString object.
	 * 
	 * @param value
	 * 		the data to be written.
	 * @exception PersistenceException
	 * 		the object must be properly initialized before this operation can be
	 * 		used.
	 */
	public void write(String value);

	/**
	 * write one character to the BigString object.
	 * 
	 * @param value
	 * 		the character to be written.
	 * @exception ObjectNotSavedException
	 * 		only saved objects can be set.
	 */
	public void writeChar(char value) throws ObjectNotSavedException;

	/**
	 * read data from the BigString object with the provided size.
	 * 
	 * @param size
	 * 		the desired size of the object
	 * @return the data
	 * @exception PersistenceException
	 *           the object must be properly initialized before this operation
	 *          can be used.
	 */
	public String read(int size);

	/**
	 * read one character from the BigString object. The returned value is a
	 * 32 bits integer. It should be cast back to java char type.
	 * 
	 * @return the character or -1 if there is no more
	 *         character.
	 */
	public int readChar();

	
	/**
	 * return an Reader object to read the BigString object
	 */
	public Reader getReader();

	/**
	 * return an Writer object to write to the BigString object
	 */
	public Writer getWriter();
}
