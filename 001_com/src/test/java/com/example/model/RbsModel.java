/*
 * Declares the system entities of replication synchronization for a database model and wires them
 * up at runtime. entities builds their metadata and tags four of them with the group "system".
 * groups adds the three named groups and gives every group name in the list, including names the
 * caller put there before, those same four entities. register creates each entity's delegate on a
 * database delegate, registers the package's key generator and sets the initial sync profile. meta
 * resolves names against DemoMetaData.INSTANCE, so the entity classes' constructors depend on
 * these declarations being present there.
 */
package com.example.model;

import com.sybase.collections.StringList;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.reflection.AttributeMetaData.GENERATED_SCHEME;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityListMap;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.reflection.EntityMetaDataList;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.DelegateFactory;
import com.sybase.sup.client.persistence.SISSubscription;

/**
 * The model's part for replication synchronization, as generated code provides it: the system
 * entities that the runtime looks up by name (package properties, operation replay queue, key
 * generator, SIS subscriptions, offline authentication), and the publications "system",
 * "initialSync" and "unsubscribe", each of which, like "default", carries the system entities.
 */
public final class RbsModel {
    /**
     * Group names that groups appends, in this order, after whatever names the caller's list
     * already holds.
     */
    private static final String[] GROUPS = {"system", "initialSync", "unsubscribe"};

    private RbsModel() {
    }

    /**
     * Each attr call gives the attribute number, name, type, quoted column name and SQL type; the
     * longer form also marks a key column and its generation scheme. These attribute numbers must
     * match the ones the entity classes' getAttribute and setAttribute overrides use.
     */
    static EntityMetaDataList entities(DatabaseMetaData model) {
        EntityMeta properties = new EntityMeta(model, 10, "PackageProperties", "\"demo_package_properties\"")
                .attr(1, "key", "string", "\"key\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(2, "value", "string", "\"value\"", "varchar(300)");
        // The id key is the only one with the LOCAL generation scheme; every other key column
        // declared here uses NONE.
        EntityMeta replay = new EntityMeta(model, 11, "OperationReplay", "\"demo_operation_replay\"")
                .attr(1, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "remoteId", "string?", "\"remote_id\"", "varchar(100)")
                .attr(3, "component", "string?", "\"component\"", "varchar(300)")
                .attr(4, "entityKey", "string?", "\"entity_key\"", "varchar(300)")
                .attr(5, "attributes", "string?", "\"attributes\"", "long varchar")
                .attr(6, "operation", "string?", "\"operation\"", "varchar(100)")
                .attr(7, "parameters", "string?", "\"parameters\"", "long varchar")
                .attr(8, "replayLog", "string?", "\"replay_log\"", "long varchar")
                .attr(9, "exception", "string?", "\"exception\"", "long varchar")
                .attr(10, "completed", "boolean", "\"completed\"", "bit");
        // Keyed by two columns, remoteId and batchId, while firstId, lastId and nextId are plain
        // columns.
        EntityMeta keys = new EntityMeta(model, 12, "KeyGenerator", "\"demo_key_generator\"")
                .attr(1, "firstId", "long", "\"first_id\"", "bigint")
                .attr(2, "lastId", "long", "\"last_id\"", "bigint")
                .attr(3, "nextId", "long", "\"next_id\"", "bigint")
                .attr(4, "remoteId", "string", "\"remote_id\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(5, "batchId", "long", "\"batch_id\"", "bigint", true, GENERATED_SCHEME.NONE);
        // Composite key of four columns: domain, package, syncGroup and clientId (attributes 9 to
        // 12).
        EntityMeta sis = new EntityMeta(model, 13, "SISSubscription", "\"sup_sis_subscription\"")
                .attr(1, "deviceId", "string", "\"device_id\"", "varchar(100)")
                .attr(2, "username", "string", "\"user_name\"", "varchar(100)")
                .attr(3, "appname", "string", "\"h\"", "varchar(100)")
                .attr(4, "enable", "boolean", "\"i\"", "tinyint")
                .attr(5, "adminLock", "boolean", "\"admin_lock\"", "tinyint")
                .attr(6, "interval", "int", "\"l\"", "integer")
                .attr(7, "protocol", "string", "\"m\"", "varchar(100)")
                .attr(8, "address", "string", "\"n\"", "varchar(300)")
                .attr(9, "domain", "string", "\"domain\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(10, "package", "string", "\"pkg\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(11, "syncGroup", "string", "\"sync_group\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(12, "clientId", "string", "\"cid\"", "varchar(100)", true, GENERATED_SCHEME.NONE);
        // Built and returned, but left out of the "system" tagging and of the names that groups
        // adds to publications.
        EntityMeta login = new EntityMeta(model, 14, "OfflineAuthentication", "\"co_demo_offline_authentication\"")
                .attr(1, "user", "string", "\"user\"", "varchar(100)", true, GENERATED_SCHEME.NONE)
                .attr(2, "passwordHash", "int", "\"password_hash\"", "integer");
        // This list exists only to tag the four entities; the list returned below is a new one
        // that also holds the login entity.
        EntityMetaDataList system = new EntityMetaDataList().addThis(properties).addThis(replay).addThis(keys).addThis(sis);
        // The loop sees each element as Object, hence the cast back to EntityMeta.
        for (Object e : system) {
            ((EntityMeta) e).setSynchronizationGroup("system");
        }
        return new EntityMetaDataList().addThis(properties).addThis(replay).addThis(keys).addThis(sis).addThis(login);
    }

    /** Adds the system entities to the group "default" and the system publications. */
    static void groups(DatabaseMetaData model, EntityListMap groups, StringList names) {
        String[] system = {"PackageProperties", "OperationReplay", "KeyGenerator", "SISSubscription"};
        for (String group : GROUPS) {
            names.add(group);
            groups.add(group, new EntityMetaDataList());
        }
        // Iterates over all names, not only GROUPS, so a group the caller already listed, such as
        // "default", also gets the four entities. Every name in the list must have an entry in
        // groups.
        for (String group : names) {
            for (String name : system) {
                // getEntity resolves by name, so entities must have placed these four entities
                // into model first.
                groups.item(group).add(model.getEntity(name));
            }
        }
    }

    static EntityMetaDataEx meta(String name) {
        // Looks up in DemoMetaData.INSTANCE rather than in a model passed in, so the name must be
        // declared there.
        return (EntityMetaDataEx) DemoMetaData.INSTANCE.getEntity(name);
    }

    /**
     * Creates the system entities' delegates, registers the package's key generator and gives the
     * profile of the first synchronization (the model's domain).
     */
    static void register(DatabaseDelegate db, String pkg) {
        DelegateFactory.createEntityDelegate("PackageProperties", PackageProperties.class, meta("PackageProperties"), db);
        // The replay delegate is the only one created here that is also kept, in
        // DemoRuntimeEntities.operationReplays.
        DemoRuntimeEntities.operationReplays = DelegateFactory.createEntityDelegate("OperationReplay",
                DemoOperationReplay.class, meta("OperationReplay"), db);
        DelegateFactory.createEntityDelegate("KeyGenerator", DemoRbsKeyGenerator.class, meta("KeyGenerator"), db);
        DelegateFactory.createEntityDelegate("SISSubscription", SISSubscription.class, meta("SISSubscription"), db);
        DelegateFactory.createEntityDelegate("OfflineAuthentication", OfflineAuthentication.class,
                meta("OfflineAuthentication"), db);
        // Registers the key generator under the package name pkg on the same database delegate,
        // after the KeyGenerator delegate above exists.
        DemoRbsKeyGenerator.register(pkg, db);
        // The first synchronization uses a profile whose only setting here is the domain name
        // "default".
        ConnectionProfile initialSync = new ConnectionProfile();
        initialSync.setDomainName("default");
        db.setInitialSyncProfile(initialSync);
    }
}
