/*
 * Adds entity-level settings to EntityMetaData: a cascade parent attribute, a bound-entity flag,
 * the "Called" flag attributes for the non-default operations, and an EntityDelegate stored in the
 * inherited _delegate field. The AID_ constants are fixed ids in two ranges, 15001 to 15005 and
 * 20001 to 20008. The setup methods are protected and the init ones return this for chaining.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;
import com.sybase.sup.client.persistence.EntityDelegate;

import java.util.ArrayList;
import java.util.List;

public class EntityMetaDataEx
  extends EntityMetaData
{
  public static final int AID_PENDING = 20001;
  public static final int AID_PENDINGCHANGE = 20002;
  public static final int AID_DISABLESUBMIT = 20003;
  public static final int AID_REPLAYCOUNTER = 20004;
  public static final int AID_REPLAYPENDING = 20005;
  public static final int AID_REPLAYFAILURE = 20006;
  public static final int AID_DOWNLOADSTATE = 20007;
  public static final int AID_ORIGINALSTATE = 20008;
  public static final int AID_ISPENDING = 15001;
  public static final int AID_ISCREATED = 15002;
  public static final int AID_ISUPDATED = 15003;
  public static final int AID_ISDIRTY = 15004;
  public static final int AID_ISDELETED = 15005;
  protected AttributeMetaData _cascadeParent;
  protected boolean _isBoundEntity = false;
  /**
   * Starts empty and is only ever replaced by a freshly built list, so the getter never returns
   * null.
   */
  protected List<AttributeMetaData> _nonDefaultOperationCalledFlags = new ArrayList(0);
  
  public EntityMetaDataEx(ModelMetaData metaModel) {
    super(metaModel);
  }
  
  protected void setCascadeParent(AttributeMetaData cascadeParent) {
    this._cascadeParent = cascadeParent;
  }
  
  public AttributeMetaData getCascadeParent() {
    return this._cascadeParent;
  }
  
  protected EntityMetaDataEx initIsBoundEntity(boolean isBoundEntity) {
    this._isBoundEntity = isBoundEntity;
    
    return this;
  }
  
  public boolean isBoundEntity() {
    return this._isBoundEntity;
  }
  
  /**
   * Splits the names through StringUtil and, for each name N, looks up the attribute named N +
   * "Called", skipping names that have no such attribute. For example, "approve,reject" on an
   * entity that defines only approveCalled yields a one-element list. The result replaces any
   * earlier list.
   */
  protected EntityMetaDataEx initNonDefaultCUDOperations(String operationNames)
  {
    List<String> opNames = StringUtil.getCommaSeparatedList(operationNames);

    List<AttributeMetaData> operationCalledAttrs = new ArrayList(opNames.size());
    for (String opName : opNames) {
      AttributeMetaData attr = getAttribute(opName + "Called");
      if (attr != null) {
        operationCalledAttrs.add(attr);
      }
    }

    this._nonDefaultOperationCalledFlags = operationCalledAttrs;

    return this;
  }

  public List<AttributeMetaData> getNonDefaultOperationCalledFlags()
  {
    return this._nonDefaultOperationCalledFlags;
  }
  
  /**
   * Writes the inherited _delegate field; getEntityDelegate casts that field back to
   * EntityDelegate.
   */
  public void setEntityDelegate(EntityDelegate delegate) {
    this._delegate = delegate;
  }
  
  public EntityDelegate getEntityDelegate() {
    return (EntityDelegate)this._delegate;
  }
  
  /**
   * Reads the name straight from getAttributeMap() through its item lookup.
   */
  public AttributeMetaData getAttributeEx(String name) {
    return getAttributeMap().item(name);
  }
}
