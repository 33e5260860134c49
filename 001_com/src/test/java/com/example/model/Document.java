/*
 * Holds one local-only entity whose fields the framework reads and writes by numeric attribute id:
 * 1 id, 2 title, 3 body, 4 bodyLength, 5 image and 6 imageLength. Each attribute override answers
 * its own ids and passes every other id to the superclass. The constructor takes the class
 * metadata from DemoMetaData.
 */
package com.example.model;

import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.BigBinary;
import com.sybase.persistence.BigString;
import com.sybase.persistence.internal.BigBinaryImpl;
import com.sybase.persistence.internal.BigStringImpl;
import com.sybase.reflection.OperationMetaData;

/** A local-only entity with a big string (body), a big binary (image) and an operation titled(suffix). */
public class Document extends AbstractLocalEntity {
    private int id;
    private String title;
    /**
     * The field is final, so getBody returns the same object for the entity's whole life.
     */
    private final BigStringImpl body = new BigStringImpl(this, "body");
    private final BigBinaryImpl image = new BigBinaryImpl(this, "image");
    private long bodyLength;
    private long imageLength;

    public Document() {
        setClassMetaData(DemoMetaData.INSTANCE.getEntity("Document"));
    }

    public int getId() { return id; }
    /**
     * The public setters set _isDirty, while setAttributeInt and the other attribute setters below
     * assign without touching it.
     */
    public void setId(int value) { id = value; _isDirty = true; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; _isDirty = true; }
    public BigString getBody() { return body; }
    public BigBinary getImage() { return image; }

    public String titled(String suffix) {
        // This is plain concatenation: title "Report" and suffix "-v2" give "Report-v2", and a
        // null title gives "null-v2".
        return title + suffix;
    }

    @Override
    public Object invokeOperation(OperationMetaData operation, Object[] args) {
        // Operation id 1 maps to titled, and args[0] must be a String or the cast throws
        // ClassCastException.
        return operation.getId() == 1 ? titled((String) args[0]) : super.invokeOperation(operation, args);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 1 ? this.id : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 1) this.id = value; else super.setAttributeInt(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 2 ? title : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 2) title = value; else super.setAttributeString(id, value);
    }

    @Override
    public long getAttributeLong(int id) {
        // The two lengths have no public setters and are read and written only through ids 4 and 6
        // here.
        return id == 4 ? bodyLength : id == 6 ? imageLength : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 4) bodyLength = value; else if (id == 6) imageLength = value; else super.setAttributeLong(id, value);
    }

    @Override
    public BigString getAttributeNullableBigString(int id) {
        return id == 3 ? body : super.getAttributeNullableBigString(id);
    }

    @Override
    public BigBinary getAttributeNullableBigBinary(int id) {
        return id == 5 ? image : super.getAttributeNullableBigBinary(id);
    }
}
