/*
 * Works in two steps: addTo appends entity metadata with ids 4 to 8 to the list DemoMetaData is
 * building, and register later creates a delegate for each under the same names. The names must
 * match, because register finds each entity by name in DemoMetaData.INSTANCE and casts it to
 * EntityMeta. Document alone also carries an operation, with its list and map built before it is
 * added.
 */
package com.example.model;

import com.sybase.reflection.AttributeMetaData.GENERATED_SCHEME;
import com.sybase.reflection.DataType;
import com.sybase.reflection.EntityMetaDataList;
import com.sybase.reflection.OperationMap;
import com.sybase.reflection.OperationMetaData;
import com.sybase.reflection.OperationMetaDataList;
import com.sybase.reflection.ParameterMetaData;
import com.sybase.reflection.ParameterMetaDataList;
import com.sybase.sup.client.persistence.ClientPersonalization;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.DelegateFactory;
import com.sybase.sup.client.persistence.EntityDelegate;
import com.sybase.sup.client.persistence.LocalEntityDelegate;
import com.sybase.sup.client.persistence.ServerPersonalization;

/**
 * The entities that generated code adds for the runtime's own jobs: the downloaded change log, the
 * log records, the operation replays of submitted changes, the tables of the server and client personalization keys, and a local-only Document
 * with a big string, a big binary and an operation.
 */
public class DemoRuntimeEntities {
    /**
     * Used both for the ClientPersonalization table below and as the personalization parameters'
     * table name, so the two stay aligned.
     */
    public static final String CLIENT_PERSONALIZATION_TABLE = "co_demo_client_personalization";
    /**
     * Filled by register and null until DemoDB.init has run it.
     */
    public static EntityDelegate changeLogs;
    public static EntityDelegate logRecords;
    public static EntityDelegate operationReplays; // set by RbsModel
    public static LocalEntityDelegate documents;

    /**
     * Called from DemoMetaData.initializeMetaData after its own three entities, so ids continue
     * from 4, in the order of these addThis calls.
     */
    static void addTo(DemoMetaData model, EntityMetaDataList entities) {
        // Attribute ids 1 to 5 here are the ids ChangeLogImpl switches on in its getAttribute and
        // setAttribute methods.
        entities.addThis(new EntityMeta(model, 4, "ChangeLogImpl", "\"demo_change_log\"")
                .attr(1, "entityType", "int", "\"entity_type\"", "integer")
                .attr(2, "surrogateKey", "long", "\"surrogate_key\"", "bigint", true, GENERATED_SCHEME.NONE) // package-wide keys
                .attr(3, "operationType", "char", "\"operation_type\"", "varchar(1)")
                .attr(4, "rootEntityType", "int", "\"root_entity_type\"", "integer")
                .attr(5, "rootSurrogateKey", "long", "\"root_surrogate_key\"", "bigint"));
        // The log record key is generated locally, and, like Sale, this entity tracks pending
        // state.
        entities.addThis(new EntityMeta(model, 5, "LogRecordImpl", "\"demo_log_record\"")
                .attr(1, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "level", "int", "\"level\"", "integer")
                .attr(3, "code", "int", "\"code\"", "integer")
                .attr(4, "message", "string", "\"message\"", "varchar(300)")
                .attr(5, "timestamp", "dateTime", "\"msg_timestamp\"", "timestamp")
                .attr(6, "component", "string", "\"component\"", "varchar(100)")
                .attr(7, "entityKey", "string", "\"entity_key\"", "varchar(100)")
                .attr(8, "operation", "string", "\"operation\"", "varchar(100)")
                .attr(9, "requestId", "string", "\"request_id\"", "varchar(100)")
                .pendingState());
        // All four string columns carry the key flag, none generated, so one row stands for each
        // key name, user, package and domain combination.
        entities.addThis(new EntityMeta(model, 6, "ServerPersonalization", "\"personalization_key_values\"")
                .attr(1, "key_name", "string", "\"key_name\"", "varchar(128)", true, GENERATED_SCHEME.NONE)
                .attr(2, "user_name", "string", "\"user_name\"", "varchar(128)", true, GENERATED_SCHEME.NONE)
                .attr(3, "package_name", "string", "\"package_name\"", "varchar(128)", true, GENERATED_SCHEME.NONE)
                .attr(4, "domain_name", "string", "\"domain_name\"", "varchar(128)", true, GENERATED_SCHEME.NONE)
                .attr(5, "value", "string", "\"value\"", "varchar(512)")
                .attr(6, "user_defined", "boolean", "\"user_defined\"", "bit")
                .attr(7, "package_script_version", "string", "\"package_script_version\"", "varchar(32)"));
        // The table name is the shared constant wrapped in double quotes, matching the quoted
        // names of the other tables.
        entities.addThis(new EntityMeta(model, 7, "ClientPersonalization", "\"" + CLIENT_PERSONALIZATION_TABLE + "\"")
                .attr(1, "id", "long", "\"id\"", "bigint", true, GENERATED_SCHEME.LOCAL)
                .attr(2, "key_name", "string", "\"key_name\"", "varchar(128)")
                .attr(3, "user", "string", "\"user\"", "varchar(128)")
                .attr(4, "value", "string", "\"value\"", "varchar(512)")
                .attr(5, "user_defined", "boolean", "\"user_defined\"", "bit")
                .attr(6, "description", "string", "\"description\"", "varchar(128)"));
        // The long varchar and long binary columns each sit beside a separate bigint length
        // attribute.
        EntityMeta document = new EntityMeta(model, 8, "Document", "\"co_document\"")
                .attr(1, "id", "int", "\"id\"", "integer", true, GENERATED_SCHEME.NONE)
                .attr(2, "title", "string", "\"title\"", "varchar(100)")
                .attr(3, "body", "bigString?", "\"body\"", "long varchar")
                .attr(4, "bodyLength", "long", "\"body_length\"", "bigint")
                .attr(5, "image", "bigBinary?", "\"image\"", "long binary")
                .attr(6, "imageLength", "long", "\"image_length\"", "bigint");
        // The one parameter list holds a single string parameter, "suffix", for the operation
        // below.
        ParameterMetaDataList parameters = new ParameterMetaDataList();
        parameters.add(new ParameterMetaData().initName("suffix").initDataType(DataType.forName("string")).finishInit());
        OperationMetaData titled = new OperationMetaData(document).initId(1).initName("titled")
                .initParameters(parameters).initReturnType(DataType.forName("string")).finishInit();
        // The operation list and map start empty and then get the one operation; the map is keyed
        // by getFullName, not the plain name "titled".
        document.initOperations(new OperationMetaDataList());
        document.getOperations().add(titled);
        document.initOperationMap(new OperationMap());
        document.getOperationMap().add(titled.getFullName(), titled);
        // Document is added only after its operation is attached, as the last runtime entity.
        entities.addThis(document);
    }

    /** The delegates of these entities, created as DemoDB creates the others. */
    static void register(DatabaseDelegate db) {
        // Needs the metadata already built; DemoDB.init calls it after the model's and RbsModel's
        // registrations and before db.init.
        DemoMetaData md = DemoMetaData.INSTANCE;
        // Change logs and log records get their delegates from DelegateFactory, as Sale does; the
        // personalization tables and Document get LocalEntityDelegate, as Customer does.
        changeLogs = DelegateFactory.createEntityDelegate("ChangeLogImpl", ChangeLogImpl.class,
                (EntityMeta) md.getEntity("ChangeLogImpl"), db);
        logRecords = DelegateFactory.createEntityDelegate("LogRecordImpl", LogRecordImpl.class,
                (EntityMeta) md.getEntity("LogRecordImpl"), db);
        // These two delegates are not kept in fields.
        new LocalEntityDelegate("ServerPersonalization", ServerPersonalization.class,
                (EntityMeta) md.getEntity("ServerPersonalization"), db);
        new LocalEntityDelegate("ClientPersonalization", ClientPersonalization.class,
                (EntityMeta) md.getEntity("ClientPersonalization"), db);
        documents = new LocalEntityDelegate("Document", Document.class, (EntityMeta) md.getEntity("Document"), db);
    }
}
