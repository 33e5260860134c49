package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class DataTypeList extends GenericList<DataType> {

	public DataTypeList finishInit() {return this;}
	public DataTypeList() {}
	public DataTypeList(int capacity) {super(capacity);}

   public DataType item(int index) {
      return super.get(index);
   }

   public DataTypeList addThis(DataType item) {
      this.add(item);
      return this;
   }

   /**
    * finish must be at least start, or the negative capacity fails before any copy. The result
    * holds the items from start up to finish.
    */
   public DataTypeList slice(int start, int finish) {
      DataTypeList items = new DataTypeList(finish - start);
      items.addSlice(this, start, finish);
      return items;
   }

   /**
    * Returns the new size, so the first push returns 1.
    */
   public int push(DataType item) {
      this.add(item);
      return this.size();
   }

   /**
    * This removes and returns the last item, so the size goes down by one. An empty list fails on
    * index -1.
    */
   public DataType pop() {
      return this.remove(this.size() - 1);
   }

}
