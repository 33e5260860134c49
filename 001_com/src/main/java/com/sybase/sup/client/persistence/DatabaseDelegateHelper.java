/*
 * Orders entity metadata so that, for each foreign-key link, the child entity sits before the
 * parent it points to; reversing that list puts parents first. Entities are taken in publication
 * order, then any left over. Each one is inserted just before its earliest parent already in the
 * list, with missing parents placed first by recursion. When an entity's foreign-key graph
 * contains a loop, links through nullable foreign keys are ignored for that entity to break the
 * loop.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.ConnectionProfile;
import com.sybase.reflection.AssociationMetaData;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseDelegateHelper {

    private static List<EntityMetaData> getEntities(DatabaseDelegate delegeate) {
        return delegeate.getMetaData().getEntityList();
    }

    private static EntityMetaData getEntityByName(String name, DatabaseDelegate delegeate) {
        return delegeate.getMetaData().getEntity(name);
    }
    
    /*
     * Insert parent first
     */
    private static int insertEntityByParentFirst(List list, EntityMetaData entity, DatabaseDelegate dbDelegate) {
        // Returns the existing position for an entity already placed, so each entity appears only
        // once.
        int index = list.indexOf(entity);
        // the entity is already in the list
        if (index != -1) {
            return index;
        }
        
        List<EntityMetaData> checkList = new ArrayList<EntityMetaData>();
        // Each entity gets a fresh path list; a loop anywhere reachable from this entity turns on
        // ignoring nullable parents for the whole insertion.
        boolean hasLoop = checkLoopAssociation(checkList, entity, dbDelegate);
        
        return insertEntityByParentFirstImpl(list, entity, hasLoop, dbDelegate);
    }
    
    private static int insertEntityByParentFirstImpl(List list, EntityMetaData entity, boolean ignoreNullableParent, DatabaseDelegate dbDelegate) {
        int index = list.indexOf(entity);
        // the entity is already in the list
        if (index != -1) {
            return index;
        }

        // the entity does not exist in list
        // get all parents
        boolean hasParent = false;
        int smallestParentIndex = Integer.MAX_VALUE;
        List<EntityMetaData> parents = getParentEntities(entity, ignoreNullableParent, dbDelegate);
        for (EntityMetaData parent : parents) {
            int pIndex = list.indexOf(parent);
            if (pIndex == -1) {
                // need to add parent first and update smallestParentIndex
                pIndex = insertEntityByParentFirstImpl(list, parent, ignoreNullableParent, dbDelegate);
            }

            // Example: with list [X] and a parent A not yet placed that has no parents, A is
            // appended at index 1 and becomes the smallest parent index, so the child is inserted
            // at 1, giving [X, child, A].
            if (pIndex < smallestParentIndex && pIndex != -1) {
                smallestParentIndex = pIndex;
            }
            hasParent = true;
        }

        if (hasParent) {
            // insert before smallestParentIndex
            list.add(smallestParentIndex, entity);
        } else {
            // there is no parent , just add
            list.add(entity);
        }

        // Returns the entity's final position, which a recursive caller uses as its parent index.
        return list.indexOf(entity);
    }

    /*
     * return all parent entities of current entity
     */
    private static List<EntityMetaData> getParentEntities(EntityMetaData entity, boolean ignoreNullableParent, DatabaseDelegate dbDelegate) {
        List<EntityMetaData> parents = new ArrayList<EntityMetaData>();
        List<AssociationMetaData> associations = entity.getAssociations();
        for (AssociationMetaData attr : associations) {
            AttributeMetaData foreignKey = attr.getForeignKey();
            // Only associations that carry a foreign key count, and the parent is the
            // association's inverse entity; with ignoreNullableParent set, nullable foreign keys
            // are skipped.
            if (foreignKey != null) {
                if (!ignoreNullableParent) {
                    parents.add(getEntityByName(attr.getInverseEntity(), dbDelegate));  
                } else {
                    if (!foreignKey.isNullable()) {
                        parents.add(getEntityByName(attr.getInverseEntity(), dbDelegate)); 
                    }
                }
                
            }
        }

        return parents;
    }

    /*
     * check whether the associations have a loop (loop means: A -> B -> ... -> A)
     */
    private static boolean checkLoopAssociation(List checkedList, EntityMetaData entity, DatabaseDelegate dbDelegate) {
        // Depth-first walk over all foreign-key parents, nullable ones included, with checkedList
        // holding the current path. A parent already on the path means a loop. The entity is
        // removed on the way back so that sibling branches are not mistaken for loops.
        checkedList.add(entity);
        List<EntityMetaData> parents = getParentEntities(entity, false, dbDelegate);
        // for each parent
        for (EntityMetaData parent : parents) {
            // parent already visited
            if (checkedList.contains(parent)) {
                return true;
            }
            
            // check parent's parent
            boolean result = checkLoopAssociation(checkedList, parent, dbDelegate);
            if (result) {
                return true;
            }
        }

        // no loop
        checkedList.remove(entity);
        return false;
    }

    /*
     *  child entity comes first
     */
    public static List<EntityMetaData> getEntitiesChildComesFirst(DatabaseDelegate dbDelegate) {
        List<EntityMetaData> rt = new ArrayList<EntityMetaData>();
        List<EntityMetaData> validEntities = getEntities(dbDelegate);
        
        // handle entity according publication order
        DatabaseMetaData metadata = dbDelegate.getMetaData();
        // Publication order decides the order in which entities are placed, and only entities
        // present in the metadata entity list are taken.
        for(String pub : metadata.getPublications()) {
            for(EntityMetaData entity : metadata.getEntitiesByPublication(pub)) {
                if(validEntities.contains(entity)) {
                    insertEntityByParentFirst(rt, entity, dbDelegate);
                }
            }
        }

        // handle left entities
        for (EntityMetaData entity : getEntities(dbDelegate)) {
            // Entities not reached through any publication are placed afterwards by the same rule.
            if (!rt.contains(entity)) {
                insertEntityByParentFirst(rt, entity, dbDelegate);
            }
        }
        
        return rt;
    }

    /*
     *  parent entity comes first
     */
    public static List<EntityMetaData> getEntitiesParentComesFirst(DatabaseDelegate dbDelegate) {
        List<EntityMetaData> rt = getEntitiesChildComesFirst(dbDelegate);
        // Reversal turns child-first into parent-first, so each parent comes before the entities
        // whose foreign keys point to it.
        Collections.reverse(rt);
        
        return rt;

    }

    public static boolean isStreamingImportSupport(DatabaseDelegate dbDelegate) {
        ConnectionProfile profile = dbDelegate.getConnectionProfile();
        // Only the text true, in any letter case, enables streaming; a missing property counts as
        // false.
        String streaming = profile.getProperty("streaming");
        return (streaming != null) && streaming.equalsIgnoreCase("true");
    }

}
