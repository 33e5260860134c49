/*
 * Wraps an UltraLite `UUIDValue`. Each new value is created through the local connection from
 * `DBManager`, so every factory here depends on that connection, and failures are logged and yield
 * null. `toString` gives the hex digits without hyphens, using zeros for an unset value, and both
 * `hashCode` and `equals` build on the string form.
 */
package com.sybase.afx.ulj;

import android.util.Log;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.ULjException;
import com.ianywhere.ultralitejni12.UUIDValue;

/**
 * UUID的封装类。
 */
public class UUID
{
    private UUIDValue uuid = null;

    public UUID(UUIDValue id)
    {
        uuid = id;
    }

    // (00000000-0000-0000-0000-000000000000)
    public static UUID emptyUUID()
    {
        // A fresh value is generated first and then overwritten with the all-zero text. A failed
        // set is only logged.
        UUID nullUUIDValue = generateUUID();
        
        try
		{
			((UUIDValue)nullUUIDValue.getObject()).set("00000000-0000-0000-0000-000000000000");
		}
		catch (ULjException e)
		{
            Log.e("UUID", "emptyUUID", e);
		}
        return nullUUIDValue;
    }

    /*
     * create a UUID object from the input id string
     */
    public static UUID generateUUID(String id)
    {
        // If parsing id fails, a debug log is written and null is returned.
        UUID newUUID = generateUUID();
        try
        {
            ((UUIDValue)newUUID.getObject()).set(id);
        }
        catch (ULjException e)
        {
        	Log.d("UUID", "generateUUID", e);
        	return null;
        }
        return newUUID;
    }

    public static UUID generateUUID()
    {
        // Stays null if getting the connection or creating the value throws; the exception is
        // logged at debug level.
        UUID id = null;
        try
        {
            Connection conn = DBManager.getInstance().getLocalConnection();

            UUIDValue val = conn.createUUIDValue();
            id = new UUID(val);
        }
        catch (Exception ex)
        {
        	Log.d("UUID", "generateUUID", ex);
        }

        return id;
    }

    @Override
    public String toString()
    {
        String id = null;
        try
        {
            if (uuid == null)
                id = "00000000000000000000000000000000";
            else
                id = uuid.getString().replace("-", ""); // strip hyphens
        }
        catch (Exception e)
        {
        	Log.d("UUID", "toString", e);
        }

        // This is null only if `getString` threw. `hashCode` maps that case to 0.
        return id;
    }

    public Object getObject()
    {
        return uuid;
    }

    @Override
    public int hashCode()
    {
        String id = toString();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {

        if (obj instanceof UUID)
        {
            UUID id = (UUID) obj;

            UUIDValue val = (UUIDValue) id.getObject();

            if (val == null)
            {
                // With no value on the other side, the two string forms are compared, so two unset
                // wrappers are equal.
                return this.toString().equals(id.toString());
            }
            else
            {
                try
                {
                    // If this wrapper is unset, the call throws `NullPointerException`, which is
                    // caught below, so the result is false.
                    return this.uuid.getString().equals(val.getString());
                }
                catch (Exception e)
                {
                	Log.d("UUID", "equals", e);
                    return false;
                }
            }
        }

        return false;
    }
}
