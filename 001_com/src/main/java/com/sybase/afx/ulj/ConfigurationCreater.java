package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.Configuration;
import com.ianywhere.ultralitejni12.DatabaseManager;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.sup.client.mbs.RegistryUtil;

/**
 * Builds the configuration of a database file (the local profile databases of DBManager), placed
 * among the application's databases once the application context is registered.
 */
class ConfigurationCreater
{
	static Configuration createConfiguration(String fileName) throws ULjException
	{
		// The application context must already be registered with RegistryUtil. A failure comes
		// back as ULjException.
		return DatabaseManager.createConfigurationFileAndroid(fileName, RegistryUtil.getApplicationContext());
	}
}
