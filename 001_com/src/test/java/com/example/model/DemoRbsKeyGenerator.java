/*
 * RBS key generator of the demo package. register builds one over the table of RbsModel's
 * "KeyGenerator" entity and stores it in kgMap under the package name, holding RbsKeyGenerator's
 * class lock while it does.
 */
package com.example.model;

import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.RbsKeyGenerator;

/** The model's key generator of server-assigned key batches, registered for its package. */
public class DemoRbsKeyGenerator extends RbsKeyGenerator {

    public DemoRbsKeyGenerator() {
    }

    DemoRbsKeyGenerator(DatabaseDelegate db, String pkg) {
        super(db, RbsModel.meta("KeyGenerator").getTable(), 100);
        PKG = pkg;
    }

    static void register(String pkg, DatabaseDelegate db) {
        synchronized (RbsKeyGenerator.class) {
            kgMap.put(pkg, new DemoRbsKeyGenerator(db, pkg));
        }
    }
}
