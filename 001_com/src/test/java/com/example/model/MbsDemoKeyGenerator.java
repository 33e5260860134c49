/*
 * Hands out ids for the MBS model from batches the server sends. Each instance keeps first, last,
 * next and submit ids, plus the remote and batch ids that form its key. register makes one
 * generator per package and keeps it in the shared kgMap. The attribute overrides map ids 1 to 6
 * onto the inherited getters and setters.
 */
package com.example.model;

import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.MbsKeyGenerator;

/** The MBS model's key generator: batches of ids that the server sends, registered for its package. */
public class MbsDemoKeyGenerator extends MbsKeyGenerator {

    /**
     * This constructor only sets the metadata and gives no database, table or package.
     */
    public MbsDemoKeyGenerator() {
        setClassMetaData(MbsDemoMetaData.KEY_GENERATOR);
    }

    MbsDemoKeyGenerator(DatabaseDelegate db, String pkg) {
        super(db, "mbs_key_generator", 100); // the generator quotes the name where it needs to
        setClassMetaData(MbsDemoMetaData.KEY_GENERATOR);
        PKG = pkg;
    }

    static void register(String pkg, DatabaseDelegate db) {
        // Locking on the superclass serializes every registration into kgMap on one lock,
        // whichever subclass registers.
        synchronized (MbsKeyGenerator.class) {
            kgMap.put(pkg, new MbsDemoKeyGenerator(db, pkg));
        }
    }

    /** Reloads the row by its remote and batch ids. */
    @Override
    public void refresh() {
        // Only a row that is not new is reloaded, using its i_pk key and the generator registered
        // for MbsDemoDB.PACKAGE.
        if (!isNew()) {
            getEntityDelegate().copyAll(this, getInstance(MbsDemoDB.PACKAGE).load(i_pk()));
        }
    }

    @Override
    public long getAttributeLong(int id) {
        switch (id) {
        case 1: return getFirstId();
        case 2: return getLastId();
        case 3: return getNextId();
        case 4: return getSubmitId();
        case 6: return getBatchId();
        default: return super.getAttributeLong(id);
        }
    }

    @Override
    public void setAttributeLong(int id, long value) {
        switch (id) {
        case 1: setFirstId(value); break;
        case 2: setLastId(value); break;
        case 3: setNextId(value); break;
        case 4: setSubmitId(value); break;
        case 6: setBatchId(value); break;
        default: super.setAttributeLong(id, value);
        }
    }

    @Override
    public String getAttributeString(int id) {
        return id == 5 ? getRemoteId() : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 5) setRemoteId(value); else super.setAttributeString(id, value);
    }
}
