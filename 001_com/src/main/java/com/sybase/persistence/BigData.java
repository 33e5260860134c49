package com.sybase.persistence;

/**
 * BigData is corresponding to a large field in the database that must be
 * read/write in fragments instead of being read/write in one operation. Such
 * data type usually contains a lot a data. The use of a BigData is that it is
 * intended to read/write a stream of data instead of reading/writing the whole
 * field in one operation.
 * 
 * <p>
 * One can open a BigData object for read or write operation by using the
 * openForRead() or openForWrite() operation before writing. Be sure to call the
 * open() or append() operation of the record before the read/write of the
 * BigData. Finally at the end of the use of the BigData field call the close()
 * operation.
 * </p>
 */
public interface BigData {
	/**
	 * return the length of the BigData.
	 * 
	 * @return the length of the BigData object.
	 */
	public long getLength();

	/**
	 * return the current position in the read/write operation.
	 * 
	 * @return the position of the BigData object.
	 */
	public long getPosition();

	/**
	 * move to the requested position of the BigData object.
	 * 
	 * @param pos
	 * 		the requested position
	 */
	public void seek(long pos);

	/**
	 * indicate whether the BigData is null or not
	 */
	public boolean isNull();

	/**
	 * reload the BigData from the master record.
	 */
	public void refresh();

	/**
	 * write to the data stored.
	 */
	public void flush();

	/**
	 * open this BigData object for write operation and optionally set the
	 * write position for the next write operation
	 * 
	 * @param writePos
	 * 		the next write position
	 */
	public void openForWrite(long writePos);

	/**
	 * open the BigData object for read operation only
	 */
	public void openForRead();

	/**
	 * close the BigData object. The BigData object should not be used after
	 * this operation.
	 */
	public void close();
	
	/**
	 * copy the contents from the specified file to the BigData object.
	 * @param filename -
	 * 			file name 
	 */
	public void copyFromFile(String filename);
	
	/**
	 * copy the contents from the BigData object to the specified file.
	 * @param filename -
	 * 			file name 
	 */
	public void copyToFile(String filename);
}
