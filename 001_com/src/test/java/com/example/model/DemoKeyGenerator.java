/*
 * Local key generator of the demo package. register builds one over the LOCAL_KEY_GENERATOR table
 * and stores it in kgMap under the package name, holding LocalKeyGenerator's class lock while it
 * does.
 */
package com.example.model;

import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.LocalKeyGenerator;

/** The model's local key generator, registered for its package. */
public class DemoKeyGenerator extends LocalKeyGenerator {

    public DemoKeyGenerator() {
    }

    DemoKeyGenerator(DatabaseDelegate db, String pkg) {
        super(db, DemoMetaData.LOCAL_KEY_GENERATOR.getTable(), 100);
        PKG = pkg;
    }

    static void register(String pkg, DatabaseDelegate db) {
        synchronized (LocalKeyGenerator.class) {
            kgMap.put(pkg, new DemoKeyGenerator(db, pkg));
        }
    }
}
