/*
 * Delegate for backend search entities, sent as JSON messages over the MBS queue, whose results
 * are rows keyed by search id. submitPendingImpl builds a message with method "search" and headers
 * from the database delegate, marks the entity replay-pending and cascades the replay counter to
 * its children before sending. deleteResults removes the rows of one search through the delegate
 * named after this class plus "ResultRow". JSON decoding creates a concrete class when the payload
 * names one.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.AbstractStructure;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.EntityMetaDataEx;

public class BackendSearchDelegate extends MbsEntityDelegate
{
    private String resultRowName;
    public BackendSearchDelegate(String entityName, Class<?> entityClass,
            EntityMetaDataEx metadata, DatabaseDelegate dbDelegate)
    {
        super(entityName, entityClass, metadata, dbDelegate);
    }

    @Override 
    protected void submitPendingImpl(AbstractEntity entity)
    {
        MbsDatabaseDelegate DBDelegate = (MbsDatabaseDelegate) getDatabaseDelegate();

        boolean isCreate = entity.isCreated();
        JsonMessage message = new JsonMessage();
        JsonObject headers = message.getHeaders();
        headers.setString( "pkg", DBDelegate.getFullPackageName() );
        // The target MBO name comes from the entity's own entityType attribute, not from this
        // delegate's class.
        AttributeMetaData entityTypeAttr = getClassMetaData().getAttribute("entityType");
        headers.setString( "mbo", getClassMetaData().getAttributeValue(entity, entityTypeAttr).toString());
        headers.setString( "method", "search" );
        headers.put( "nosub", false);
        headers.setString( "pv", "" + DBDelegate.getProtocolVersion());
        headers.put( "ppm", DBDelegate.getPpmHeader());
        headers.put( "upa",  DBDelegate.getUpaHeader());
        // The replay counter serves as the message id and is copied into replayPending, with
        // failure reset to 0, before the update, so the stored state shows the request in flight.
        headers.put( "id", entity.getReplayCounter());
        message.setContent(toJsonObject(entity));
        entity.setReplayFailure(0L);
        entity.setReplayPending(entity.getReplayCounter());
        entity.update(true);
        entity.refresh();
        // Now recusively push pending information on its children
        entity._cascadeUpdateReplayCounter();
        // Sent only after the entity and its children are updated.
        DBDelegate.getQueueConnection().send( message );
        // Now that the entity has been submitted revert to clean status
        if (!isCreate) {
            entity._update_os();
        }
    }

    public void deleteResults(long searchId)
    {
        EntityDelegate resultRowDelegate = this.getDatabaseDelegate().getEntityDelegate(this.getResultRowName());
        GenericList<AbstractLocalEntity> results = resultRowDelegate.findEntitiesWithParam("searchId", searchId);
        for(AbstractLocalEntity item: results )
        {
            item.delete();
        }
    }
    
    String getResultRowName()
    {
        // For a class named "Search", this yields "SearchResultRow".
        return this.getClassMetaData().getName() + "ResultRow";
    }
    @Override
    public AbstractStructure fromJsonObject(JsonObject json)
    {
        String subClassName = null;
        AbstractStructure result = null;
        // A "?" field holding a qualified name such as "a.b.Item" selects class "Item" from
        // metadata, which is instantiated and filled from the JSON. Without that field, the
        // inherited decoding applies.
        if ((subClassName = json.getNullableString("?")) != null) {
            subClassName = subClassName.substring(subClassName.lastIndexOf(".") + 1);
            result = getDatabaseDelegate().getMetaData().getClass(subClassName).getDelegate().getClassMetaData().createInstance(null);
            result.readJson(json);
        }
        else {
            result = super.fromJsonObject(json);
        }
        return result;
    }

}
