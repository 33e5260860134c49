/*
 * Keeps one process-wide map from a service's Class to the object registered for it, reached
 * through getInstance. Lookup, registration and removal all lock that single instance. Each
 * returns its value through clazz.cast, so registerService and unregisterService hand back the
 * service previously stored under that class, or null when there was none.
 */
package com.sybase.mobile.framework;

import java.util.HashMap;

public class ServiceRegistry { 	//Singleton
	
	private static ServiceRegistry instance = new ServiceRegistry();
	
	private HashMap<Class, Object> managedServices;	
	
	static 
	{
		registerDefaultServices();	
	}
	
	private static void registerDefaultServices()
	{
		synchronized (instance)
		{
			
		}
	}
	
	private ServiceRegistry()
	{
		managedServices = new HashMap<Class, Object>();			
	}
	
	public static ServiceRegistry getInstance(){		
		return instance;
	}	
	
	@SuppressWarnings({ "unchecked" })
	public <T> T getService(Class<T> clazz)
	{
		synchronized (instance)
		{
			// Returns null when nothing is registered under exactly this Class object; a service
			// stored under a subclass or an interface is not found.
			return clazz.cast(managedServices.get(clazz));
		}		
	}
	
	@SuppressWarnings({ "unchecked" })
	public <T> T registerService(Class<T> clazz, T service)
	{
		synchronized (instance)
		{
			return clazz.cast(managedServices.put(clazz, service));			
		}		
	}
	
	@SuppressWarnings({ "unchecked" })
	public <T> T unregisterService(Class<T> clazz){
		synchronized (instance)
		{
			return clazz.cast(managedServices.remove(clazz));			
		}				
	}
	
	public ExceptionMessageService getExceptionMessageService(){
		return getService(ExceptionMessageService.class);
	}
	
	
}
