/*
 * Holds the metadata of one database model: its name and file, lists and maps of class, entity and
 * service metadata, synchronization group names, and a map from group name to entity lists. The
 * constructor runs the preInitialize, initializeMetaData and postInitialize hooks in that order.
 * The init* methods set a field and return this, so setup can be chained before finishInit.
 * Collection getters create empty containers on first use. Lookups by name or id throw
 * NoSuchClassException with code 33000 when nothing matches.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.DatabaseDelegate;

public class DatabaseMetaData extends ModelMetaData {

  protected String __databaseName;
  protected String __databaseFile;
  protected EntityMetaDataList __entityList;
  protected ServiceMetaDataList __serviceList;
  protected EntityMap __entityMap;
  protected ServiceMap __serviceMap;
  protected StringList __synchronizationGroups;
  protected EntityListMap __entityListMap;

  /**
   * Name and file are set to empty strings before the hooks run, so the hooks never read them as
   * null. If a subclass overrides these hooks, they run before that subclass's own field
   * initializers.
   */
  public DatabaseMetaData() {
    __databaseName = "";
    __databaseFile = "";

    preInitialize();
    initializeMetaData();
    postInitialize();
  }

  public DatabaseMetaData initDatabaseName(String _databaseName) {
    setDatabaseName(_databaseName);
    return this;
  }

  public ConnectionProfile getConnectionProfile() {
    // Casts the inherited delegate, so a delegate that is not a DatabaseDelegate gives a
    // ClassCastException, and a null delegate gives a NullPointerException.
    return ((DatabaseDelegate) getDelegate()).getConnectionProfile();
  }

  public ConnectionProfile getSynchronizationProfile() {
    // Chains through getConnectionProfile, so it fails the same way when the delegate is missing
    // or of another type.
    return getConnectionProfile().getSyncProfile();
  }

  public String getDatabaseName() {
    return __databaseName;
  }

  public void setDatabaseName(String _databaseName) {
    __databaseName = _databaseName;
  }

  public DatabaseMetaData initDatabaseFile(String _databaseFile) {
    setDatabaseFile(_databaseFile);
    return this;
  }

  public String getDatabaseFile() {
    return __databaseFile;
  }

  public void setDatabaseFile(String _databaseFile) {
    __databaseFile = _databaseFile;
  }

  public DatabaseMetaData initClassList(ClassMetaDataList _classList) {
    setClassList(_classList);
    return this;
  }

  /**
   * Uses the __classList field inherited from ModelMetaData. A new instance returns an empty list,
   * and after setClassList(null) the next call creates a fresh one.
   */
  public ClassMetaDataList getClassList() {
    if (__classList == null) {
      __classList = new ClassMetaDataList();
    }

    return __classList;
  }

  public void setClassList(ClassMetaDataList _classList) {
    __classList = _classList;
  }

  public DatabaseMetaData initEntityList(EntityMetaDataList _entityList) {
    setEntityList(_entityList);
    return this;
  }

  public EntityMetaDataList getEntityList() {
    if (__entityList == null) {
      __entityList = new EntityMetaDataList();
    }

    return __entityList;
  }

  public void setEntityList(EntityMetaDataList _entityList) {
    __entityList = _entityList;
  }

  public DatabaseMetaData initServiceList(ServiceMetaDataList _serviceList) {
    setServiceList(_serviceList);
    return this;
  }

  public ServiceMetaDataList getServiceList() {
    if (__serviceList == null) {
      __serviceList = new ServiceMetaDataList();
    }

    return __serviceList;
  }

  public void setServiceList(ServiceMetaDataList _serviceList) {
    __serviceList = _serviceList;
  }


  /**
   * Delegates to the inherited setClassMap; getClass(String) later reads the same map through
   * getClassMap.
   */
  public DatabaseMetaData initClassMap(ClassMap _classMap) {
    setClassMap(_classMap);
    return this;
  }


  public DatabaseMetaData initEntityMap(EntityMap _entityMap) {
    setEntityMap(_entityMap);
    return this;
  }

  public EntityMap getEntityMap() {
    if (__entityMap == null) {
      __entityMap = new EntityMap();
    }

    return __entityMap;
  }

  public void setEntityMap(EntityMap _entityMap) {
    __entityMap = _entityMap;
  }

  public DatabaseMetaData initServiceMap(ServiceMap _serviceMap) {
    setServiceMap(_serviceMap);
    return this;
  }

  public ServiceMap getServiceMap() {
    if (__serviceMap == null) {
      __serviceMap = new ServiceMap();
    }

    return __serviceMap;
  }

  public void setServiceMap(ServiceMap _serviceMap) {
    __serviceMap = _serviceMap;
  }

  /**
   * getPublications and getSynchronizationGroups return the same lazily created list, so names
   * added through one appear in the other.
   */
  public StringList getPublications() {
    if (__synchronizationGroups == null) {
      __synchronizationGroups = new StringList();
    }
    return __synchronizationGroups;
  }

  public StringList getSynchronizationGroups() {
    if (__synchronizationGroups == null) {
      __synchronizationGroups = new StringList();
    }
    return __synchronizationGroups;
  }

  public void setSynchronizationGroups(StringList _synchronizationGroups) {
    __synchronizationGroups = _synchronizationGroups;
  }

  public ClassMetaData getClass(String className) {
    // A name missing from the class map gives null, which is turned into NoSuchClassException
    // carrying that name.
    ClassMetaData cmd = getClassMap().item(className);
    if (cmd == null) {
      throw new NoSuchClassException(33000).initName(className).finishInit();
    }

    return cmd;
  }

  public ClassMetaData getClass(int id) {
    // Linear scan of the class list in order: the first class with a matching id wins if ids
    // repeat, and an empty list always falls through to the exception.
    for (ClassMetaData cm : getClassList()) {
      if (cm.getId() == id) {
        return cm;
      }
    }

    throw new NoSuchClassException(33000).initName("entity with index: " + id).finishInit();
  }

  public EntityMetaData getEntity(int id) {
    // Same scan over the entity list. For id 7 the exception name becomes "entity: 7".
    for (EntityMetaData cm : getEntityList()) {
      if (cm.getId() == id) {
        return cm;
      }
    }

    throw new NoSuchClassException(33000).initName(new StringList(2).addThis("entity: ").addThis("" + id).concat()).finishInit();
  }

  public EntityMetaData getEntity(String className) {
    EntityMetaData cmd = getEntityMap().item(className);
    // An unknown name makes item return null, which throws with the name "entity: " followed by
    // the class name.
    if (cmd == null || !(cmd instanceof EntityMetaData)) {
      throw new NoSuchClassException(33000).initName(new StringList(2).addThis("entity: ").addThis(className).concat()).finishInit();
    }

    return cmd;
  }

  /**
   * The lookup is in the service map, but the declared return type is ClassMetaData, so callers
   * needing ServiceMetaData members must cast.
   */
  public ClassMetaData getService(String className) {
    ServiceMetaData cmd = getServiceMap().item(className);
    if (cmd == null || !(cmd instanceof ServiceMetaData)) {
      throw new NoSuchClassException(33000).initName(new StringList(2).addThis("service: ").addThis(className).concat()).finishInit();
    }

    return cmd;
  }

  //*** The finishInit Method

  public DatabaseMetaData finishInit() {
    // Runs the parent's finishInit, then returns this typed as DatabaseMetaData so chained calls
    // keep the subclass type.
    super.finishInit();

    return this;
  }

  /**
   * Returns void, unlike the other init methods, so it cannot be chained. It must be called before
   * either getEntitiesBy... method, because those read __entityListMap without creating it.
   */
  public void initEntityListMap(EntityListMap entityListMap) {
    __entityListMap = entityListMap;
  }

  public EntityMetaDataList getEntitiesByPublication(String publicationName) {
    // Both lookups read the same map by key, so a publication name and a synchronization group
    // name are resolved identically.
    return __entityListMap.item(publicationName);
  }

  public EntityMetaDataList getEntitiesBySynchronizationGroups(String synchronizationGroup) {
    return  __entityListMap.item(synchronizationGroup);
  }

}
