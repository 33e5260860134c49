/*
 * Declares the demo schema in initializeMetaData. It adds three model entities, then the runtime
 * and RBS entities, and indexes them as entity and class lists and maps, plus the sync groups. The
 * static fields below look entities up by name in INSTANCE.
 */
package com.example.model;

import com.sybase.collections.StringList;
import com.sybase.reflection.AttributeMetaData.GENERATED_SCHEME;
import com.sybase.reflection.ClassMap;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.ClassMetaDataList;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityListMap;
import com.sybase.reflection.EntityMap;
import com.sybase.reflection.EntityMetaDataList;

/** The model's database metadata: its entities, their tables, and the synchronization group "default". */
public class DemoMetaData extends DatabaseMetaData {
    public static final DemoMetaData INSTANCE = new DemoMetaData();
    /**
     * Java runs static initializers top to bottom, so these lookups see a built INSTANCE; placed
     * above it they would call getEntity on null.
     */
    public static final EntityMeta CUSTOMER = (EntityMeta) INSTANCE.getEntity("Customer");
    public static final EntityMeta SALE = (EntityMeta) INSTANCE.getEntity("Sale");
    public static final EntityMeta LOCAL_KEY_GENERATOR = (EntityMeta) INSTANCE.getEntity("LocalKeyGenerator");
    public static final ClassMetaData PERSONALIZATION = new PersonalizationMeta(INSTANCE);

    @Override
    protected void initializeMetaData() {
        initDatabaseName("demo");
        // attr takes id, name, type, column and SQL type, plus a key flag and generation scheme
        // for a key. Customer's key is not generated (NONE), while Sale's is LOCAL.
        EntityMeta customer = new EntityMeta(this, 1, "Customer", "\"co_customer\"")
                .attr(1, "id", "int", "\"id\"", "integer", true, GENERATED_SCHEME.NONE)
                .attr(2, "name", "string", "\"name\"", "varchar(50)");
        EntityMeta sale = new EntityMeta(this, 2, "Sale", "\"demo_sale\"")
                .attr(1, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "customerId", "int", "\"customer_id\"", "integer")
                .attr(3, "item", "string", "\"item\"", "varchar(50)")
                .pendingState();
        sale.setSynchronizationGroup("default");
        EntityMeta keys = new EntityMeta(this, 3, "LocalKeyGenerator", "\"co_demo_local_key_generator\"")
                .attr(1, "firstId", "long", "\"first_id\"", "bigint")
                .attr(2, "lastId", "long", "\"last_id\"", "bigint")
                .attr(3, "nextId", "long", "\"next_id\"", "bigint")
                .attr(4, "remoteId", "string", "\"remote_id\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(5, "batchId", "long", "\"batch_id\"", "bigint", true, GENERATED_SCHEME.NONE);
        // These are ids 1 to 3; DemoRuntimeEntities appends 4 to 8, then RbsModel its own, before
        // the entity map is built from the full list.
        EntityMetaDataList entities = new EntityMetaDataList().addThis(customer).addThis(sale).addThis(keys);
        DemoRuntimeEntities.addTo(this, entities);
        entities.addAll(RbsModel.entities(this));
        initEntityList(entities);
        initEntityMap(new EntityMap().initClasses(entities).finishInit());
        initClassList(new ClassMetaDataList());
        getClassList().addAll(entities);
        setClassMap(new ClassMap().initClasses(getClassList()).finishInit());
        setSynchronizationGroups(new StringList().addThis("default"));
        // Only Sale belongs to "default" here; RbsModel.groups gets both the map and the group
        // list before initEntityListMap.
        EntityListMap groups = new EntityListMap();
        groups.add("default", new EntityMetaDataList().addThis(sale));
        RbsModel.groups(this, groups, getSynchronizationGroups());
        initEntityListMap(groups);
    }
}
