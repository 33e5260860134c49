/*
 * Describes the MBS model for the framework: eight entities with their tables, columns and keys, a
 * separate class for personalization parameters, and one synchronization group. initializeMetaData
 * builds all entity metadata, along with the lists and maps the framework uses to look entities
 * up. The static fields then fetch the built entities by name from INSTANCE. The attribute ids set
 * here are the ones entity classes such as MbsLogRecord and MbsDemoKeyGenerator switch on.
 */
package com.example.model;

import com.sybase.collections.StringList;
import com.sybase.reflection.AttributeMap;
import com.sybase.reflection.AttributeMetaData.GENERATED_SCHEME;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMap;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.ClassMetaDataList;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityListMap;
import com.sybase.reflection.EntityMap;
import com.sybase.reflection.EntityMetaDataList;
import com.sybase.reflection.PersonalizationMetaData.PersonalizationType;

/**
 * The metadata of a model synchronized by messages (MBS): a synchronized entity with server-generated
 * keys, its backend search and result rows, and the system entities that MBS looks up by name.
 */
public class MbsDemoMetaData extends DatabaseMetaData {
    /**
     * Static fields initialize top to bottom, so INSTANCE must stay first. Every entity() call and
     * the Personalization constructor read it, and they would see null if it were moved below
     * them.
     */
    public static final MbsDemoMetaData INSTANCE = new MbsDemoMetaData();
    public static final EntityMeta PRODUCT = entity("Product");
    public static final EntityMeta KEY_GENERATOR = entity("KeyGenerator");
    public static final EntityMeta LOCAL_KEY_GENERATOR = entity("LocalKeyGenerator");
    public static final EntityMeta LOG_RECORD = entity("LogRecordImpl");
    public static final EntityMeta OFFLINE_AUTHENTICATION = entity("OfflineAuthentication");
    public static final EntityMeta PERSONALIZATION_KEY_VALUE = entity("PersonalizationKeyValue");
    public static final EntityMeta PRODUCT_SEARCH = entity("ProductSearch");
    public static final EntityMeta PRODUCT_SEARCH_RESULT_ROW = entity("ProductSearchResultRow");
    /** Personalization parameters with one server key, "region", and the session keys "username" and "password". */
    public static final ClassMetaData PERSONALIZATION = new Personalization();

    private static EntityMeta entity(String name) {
        // The cast holds because initializeMetaData creates every entity as an EntityMeta.
        return (EntityMeta) INSTANCE.getEntity(name);
    }

    /**
     * Personalization is plain ClassMetaData, not an entity. It sets no table and is left out of
     * the class list built in initializeMetaData.
     */
    static class Personalization extends ClassMetaData {
        Personalization() {
            super(INSTANCE);
            initName("PersonalizationParameters");
            initAttributes(new AttributeMetaDataList());
            initAttributeMap(new AttributeMap());
            // Each of region, username and password is followed by a boolean ...UserDefined
            // attribute of type None. The ids stay 1 to 6 because MbsDemoPersonalizationParameters
            // switches on exactly these.
            key(1, "region", "string", PersonalizationType.Server);
            key(2, "regionUserDefined", "boolean", PersonalizationType.None);
            key(3, "username", "string", PersonalizationType.Session);
            key(4, "usernameUserDefined", "boolean", PersonalizationType.None);
            key(5, "password", "string", PersonalizationType.Session);
            key(6, "passwordUserDefined", "boolean", PersonalizationType.None);
        }

        private void key(int id, String name, String type, PersonalizationType kind) {
            // Unlike EntityMeta.attr, these attributes get a null column and are never added to a
            // key list.
            getAttributeMap().add(name, addAttributeWithParams(id, name, type, 0, false, false, false, false, false,
                    false, false, null, "", "", 0, 0, GENERATED_SCHEME.NONE, "", "", kind, false, false, true));
        }
    }

    @Override
    protected void initializeMetaData() {
        initDatabaseName("demo_mbs");
        // Product's key id is generated with the GLOBAL scheme, while log records, searches and
        // result rows use LOCAL.
        EntityMeta product = new EntityMeta(this, 1, "Product", "\"mbs_product\"")
                .attr(1, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.GLOBAL)
                .attr(2, "name", "string", "\"name\"", "varchar(50)")
                .attr(3, "price", "int", "\"price\"", "integer")
                .pendingState();
        // Product is the only entity given a synchronization group, and it is also the only entity
        // in the "default" list registered at the end.
        product.setSynchronizationGroup("default");
        // KeyGenerator has two key attributes, remoteId and batchId, so its rows are keyed by that
        // pair. LocalKeyGenerator below has the same pair but no submitId and no pending state.
        EntityMeta keys = new EntityMeta(this, 2, "KeyGenerator", "\"mbs_key_generator\"")
                .attr(1, "firstId", "long", "\"first_id\"", "bigint")
                .attr(2, "lastId", "long", "\"last_id\"", "bigint")
                .attr(3, "nextId", "long", "\"next_id\"", "bigint")
                .attr(4, "submitId", "long", "\"submit_id\"", "bigint")
                .attr(5, "remoteId", "string", "\"remote_id\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(6, "batchId", "long", "\"batch_id\"", "bigint", true, GENERATED_SCHEME.NONE)
                .pendingState();
        EntityMeta localKeys = new EntityMeta(this, 3, "LocalKeyGenerator", "\"co_demo_local_key_generator\"")
                .attr(1, "firstId", "long", "\"first_id\"", "bigint")
                .attr(2, "lastId", "long", "\"last_id\"", "bigint")
                .attr(3, "nextId", "long", "\"next_id\"", "bigint")
                .attr(4, "remoteId", "string", "\"remote_id\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(5, "batchId", "long", "\"batch_id\"", "bigint", true, GENERATED_SCHEME.NONE);
        // The string ids 4 to 8 and the date-time id 9 match the slots MbsLogRecord uses.
        EntityMeta logs = new EntityMeta(this, 4, "LogRecordImpl", "\"mbs_log_record\"")
                .attr(1, "messageId", "long", "\"message_id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "level", "int", "\"level\"", "integer")
                .attr(3, "code", "int", "\"code\"", "integer")
                .attr(4, "message", "string", "\"message\"", "varchar(255)")
                .attr(5, "component", "string", "\"component\"", "varchar(64)")
                .attr(6, "entityKey", "string", "\"entity_key\"", "varchar(255)")
                .attr(7, "operation", "string", "\"operation\"", "varchar(64)")
                .attr(8, "requestId", "string", "\"request_id\"", "varchar(64)")
                .attr(9, "timestamp", "dateTime", "\"timestamp\"", "datetime")
                .pendingState();
        EntityMeta auth = new EntityMeta(this, 5, "OfflineAuthentication", "\"co_mbs_offline_authentication\"")
                .attr(1, "user", "string", "\"user\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(2, "passwordHash", "int", "\"password_hash\"", "integer");
        // Four key attributes, key_name, user_name, package_name and domain_name, together
        // identify one stored value.
        EntityMeta values = new EntityMeta(this, 6, "PersonalizationKeyValue", "\"personalization_key_values\"")
                .attr(1, "value", "string", "\"value\"", "varchar(255)")
                .attr(2, "user_defined", "boolean", "\"user_defined\"", "bit")
                .attr(3, "package_script_version", "string", "\"package_script_version\"", "varchar(64)")
                .attr(4, "key_name", "string", "\"key_name\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(5, "user_name", "string", "\"user_name\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(6, "package_name", "string", "\"package_name\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .attr(7, "domain_name", "string", "\"domain_name\"", "varchar(64)", true, GENERATED_SCHEME.NONE)
                .pendingState();
        EntityMeta search = new EntityMeta(this, 7, "ProductSearch", "\"mbs_product_search\"")
                .attr(1, "searchId", "long", "\"search_id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "entityType", "string", "\"entity_type\"", "varchar(64)")
                .attr(3, "name", "string", "\"name\"", "varchar(50)")
                .attr(4, "searchTime", "dateTime", "\"search_time\"", "datetime")
                .pendingState();
        // Result rows carry searchId as a plain column, not a key; their own key is the
        // LOCAL-generated id.
        EntityMeta rows = new EntityMeta(this, 8, "ProductSearchResultRow", "\"co_mbs_product_search_result_row\"")
                .attr(1, "searchId", "long", "\"search_id\"", "bigint")
                .attr(2, "resultId", "int", "\"result_id\"", "integer")
                .attr(3, "jsonData", "string", "\"json_data\"", "varchar(4000)")
                .attr(4, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.LOCAL);
        // pendingState was added only to Product, KeyGenerator, LogRecordImpl,
        // PersonalizationKeyValue and ProductSearch, so the other three entities lack the state
        // columns.
        EntityMetaDataList entities = new EntityMetaDataList().addThis(product).addThis(keys).addThis(localKeys)
                .addThis(logs).addThis(auth).addThis(values).addThis(search).addThis(rows);
        initEntityList(entities);
        initEntityMap(new EntityMap().initClasses(entities).finishInit());
        // The class list holds the same eight entities, each cast to ClassMetaData.
        ClassMetaDataList classes = new ClassMetaDataList();
        for (Object e : entities) {
            classes.add((ClassMetaData) e);
        }
        initClassList(classes);
        // The class map is built from getClassList, so initClassList must run first.
        setClassMap(new ClassMap().initClasses(getClassList()).finishInit());
        setSynchronizationGroups(new StringList().addThis("default"));
        EntityListMap groups = new EntityListMap();
        // Only product is listed under "default", matching its setSynchronizationGroup call above.
        groups.add("default", new EntityMetaDataList().addThis(product));
        initEntityListMap(groups);
    }
}
