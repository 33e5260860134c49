/*
 * Describes one operation of a metadata class: its name, ordered parameter list, return type,
 * display name and create, update, delete, replay and static flags. Each init method sets one
 * value and returns this, so a builder chain can set several and end with finishInit. Parameters
 * drive the rest: getParameter looks one up by name, getFullName builds a signature from parameter
 * type names, validateParameters checks an argument list against them, and invoke hands the
 * instance, this metadata and the arguments to ReflectionHelper.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;
import com.sybase.collections.ObjectList;
import com.sybase.persistence.AbstractStructure;
import com.sybase.sup.client.persistence.ReflectionHelper;

import java.util.Iterator;

public class OperationMetaData extends MemberMetaData {
  /**
   * One zero-capacity list shared by every caller of getEMPTY_LIST.
   */
  private static OperationMetaDataList __EMPTY_LIST = new OperationMetaDataList(0);

  /**
   * Owning class, fixed at construction and returned by getClassMetaData.
   */
  private ClassMetaData __metaClass;

  public OperationMetaData(ClassMetaData metaClass) {
    __metaClass = metaClass;
  }

  public static OperationMetaDataList getEMPTY_LIST() { return __EMPTY_LIST; }
  private static void setEMPTY_LIST(OperationMetaDataList _EMPTY_LIST) { __EMPTY_LIST = _EMPTY_LIST; }

  public ClassMetaData getClassMetaData() { return __metaClass; }

  @Override
  public OperationMetaData initId(int _id) {
    setId(_id);
    return this;
  }

  public OperationMetaData initName(String _name) {
    setName(_name);
    return this;
  }

  public OperationMetaData initParameters(ParameterMetaDataList _parameters) {
    setParameters(_parameters);
    return this;
  }

  protected ParameterMetaDataList __parameters;

  /**
   * Created on first read, so this returns an empty list rather than null, even after
   * setParameters(null).
   */
  public ParameterMetaDataList getParameters() {
    if (__parameters == null) __parameters = new ParameterMetaDataList();
    return __parameters;
  }

  public void setParameters(ParameterMetaDataList _parameters) { __parameters = _parameters; }

  public OperationMetaData initReturnType(DataType _returnType) {
    setReturnType(_returnType);
    return this;
  }

  protected DataType __returnType;

  public DataType getReturnType() { return __returnType; }

  public void setReturnType(DataType _returnType) { __returnType = _returnType; }

  public OperationMetaData initDisplayName(String _displayName) {
    setDisplayName(_displayName);
    return this;
  }

  protected String __displayName = "";

  @Override
  public String getDisplayName() { return __displayName; }

  @Override
  public void setDisplayName(String _displayName) { __displayName = _displayName; }

  public OperationMetaData initIsCreate(boolean _isCreate) {
    setIsCreate(_isCreate);
    return this;
  }

  protected boolean __isCreate;

  public boolean getIsCreate() { return __isCreate; }

  public void setIsCreate(boolean _isCreate) { __isCreate = _isCreate; }

  public OperationMetaData initIsUpdate(boolean _isUpdate) {
    setIsUpdate(_isUpdate);
    return this;
  }

  protected boolean __isUpdate;

  public boolean getIsUpdate() { return __isUpdate; }

  public void setIsUpdate(boolean _isUpdate) { __isUpdate = _isUpdate; }

  public OperationMetaData initIsDelete(boolean _isDelete) {
    setIsDelete(_isDelete);
    return this;
  }

  protected boolean __isDelete;

  public boolean getIsDelete() { return __isDelete; }

  public void setIsDelete(boolean _isDelete) { __isDelete = _isDelete; }

  public OperationMetaData initIsReplay(boolean _isReplay) {
    setIsReplay(_isReplay);
    return this;
  }

  protected boolean __isReplay;

  public boolean getIsReplay() { return __isReplay; }

  public void setIsReplay(boolean _isReplay) { __isReplay = _isReplay; }

  public OperationMetaData initIsStatic(boolean _isStatic) {
    setIsStatic(_isStatic);
    return this;
  }

  protected boolean __isStatic;

  public boolean getIsStatic() { return __isStatic; }

  public void setIsStatic(boolean _isStatic) { __isStatic = _isStatic; }

  public ParameterMetaData getParameter(String name) {
    // Linear search in list order; the first parameter whose name matches under StringUtil.equal
    // wins, so with duplicate names the later ones are never returned here.
    for (Iterator iterator = getParameters().iterator(); iterator.hasNext();) {
      ParameterMetaData parameter = (ParameterMetaData)(iterator.next());
      if (StringUtil.equal(parameter.getName(), name)) return parameter;
    }
    
    // A missing name is an error, not a null result; the exception carries the requested name.
    throw new NoSuchParameterException(35000).initName(name).finishInit();
  }

  public OperationMetaData finishInit() {
    if (getParameters() == null) setParameters(ParameterMetaData.getEMPTY_LIST());
  
    return this;
  }

  /**
   * Builds a signature string: for name save and types int and string it yields save(int,string),
   * and an empty array yields save(). A null array throws NullPointerException.
   */
  public static String getFullName(String name, String[] parameterTypes) {
    StringBuffer fullName = new StringBuffer();
    fullName.append(name);
    fullName.append("(");
  
    // The first flag puts a comma before every type except the first, so no comma leads or trails.
    boolean first = true;
    for (int i = 0; i < parameterTypes.length; i++) {
      if (!first) {
        fullName.append(",");
        
      }
      else {
        first = false;
        
      }
      fullName.append(parameterTypes[i]);
    }
    
    fullName.append(")");
    return fullName.toString();
  }

  /**
   * Uses this operation's own name and each parameter's data type name in parameter order; every
   * parameter needs a non-null data type or this throws.
   */
  public String getFullName() {
    String[] types = new String[getParameters().size()];
    Iterator iterator = getParameters().iterator();
    int i = 0;
    while (iterator.hasNext()) {
      types[i++] = ((ParameterMetaData)(iterator.next())).getDataType().getName();
    }
    return getFullName(getName(), types);
  }

  /**
   * Checks arguments by position against the parameter list and throws IllegalArgumentException,
   * with no message, on the first mismatch; it returns normally when all pass.
   */
  public void validateParameters(ObjectList parameters ) {
	ParameterMetaDataList paraMetas = this.getParameters();
	
    // A null on either side passes only when the other side is null or empty.
    if (parameters == null || paraMetas == null) {
      if ((parameters != null && parameters.size() != 0) || (paraMetas != null && paraMetas.size() != 0)){
        throw new IllegalArgumentException();    	
      }
      return;
    }
   
    // Counts must match before the loop so that get(index) stays in range on both lists.
    if (parameters.size() != paraMetas.size()) throw new IllegalArgumentException();
  
    for (int index = 0; index < paraMetas.size(); index++) {
      // Each value is judged by the matching parameter's isValidValue, so the null and type rules
      // come from that parameter's DataType.
      if (!paraMetas.get(index).isValidValue(parameters.get(index))) throw new IllegalArgumentException();
    }
  
  }

  /**
   * The call itself is done by ReflectionHelper; this method only passes itself along as the
   * description of what to call.
   */
  public Object invoke(AbstractStructure instance, Object[] args) {
    return ReflectionHelper.invokeOperation(instance, this, args);
  }

}
