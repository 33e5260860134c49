/*
 * Fetches a customization bundle from the server through one messaging request and reports the
 * outcome to the application callback. downloadMetadataContainer builds the request parameters:
 * the handler id, the Base64 of "user:password" from the connection properties, a JSON header
 * carrying the bundle id, and an empty data buffer. It then runs execute, reads the reply from the
 * same baData parameter and copies it to the caller's stream. Success, a messaging failure and any
 * other failure each end in one onCustomizationBundleDownloadComplete call with a distinct code,
 * and the stream is closed on every path.
 */
package com.sybase.mobile;

import android.util.Log;

import com.sybase.afx.json.JsonObject;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.mo.MoException;
import com.sybase.mo.MoObject;
import com.sybase.mo.MoRequestOptions;

import java.io.OutputStream;

/**
 * Handler to download customization bundle from the server
 * 
 */
class MDCMoObject extends MoObject
{
	
	public MDCMoObject()
	{
		super(null);
	}

	/**
	 * 
	 * @param 	ssMetadataContainerId 	id of the customization bundle
	 *            							
	 * @param	outputStream  	Output stream where the customization bundle content will be written
	 */
	public void downloadMetadataContainer(String ssMetadataContainerId, OutputStream outputStream)
	{
		try
		{
			MoRequestOptions requestOpt = new MoRequestOptions();
			requestOpt.setClientTimeout(300);
			// Parameters left from an earlier call on this object are dropped first, so each
			// download starts from an empty parameter list.
			clearParams();
			createParam("sHandlerId", 0, false, "MetadataContainer");
			String username = Application.getInstance().getConnectionProperties().getUserName();
			String password = Application.getInstance().getConnectionProperties().getPassWord();
			byte[] b = StringUtil.toUTF8(username + ":" + password);
			createParam("sUpa", 0, false, BinaryUtil.toStringBase64(b));
			JsonObject jsonObject = new JsonObject();
			// With a null id the header is the empty JSON object "{}", and the callback still
			// receives null as the id.
			if (ssMetadataContainerId != null)
			{
				jsonObject.put("mdc", ssMetadataContainerId);
			}
			createParam("baHeaders", 6, true, jsonObject.toString().getBytes("UTF-8"));
			byte[] baData = new byte[0];
			createParam("baData", 6, true, baData);
			execute(requestOpt, "monet:SUPBridge.dll:SupMessageChannel", "Execute");
			// After execute the reply bytes are in the baData parameter that was created empty
			// above.
			byte[] data = getParam("baData").getBinary().getBytes();
			if (outputStream != null)
				outputStream.write(data);
			Application.getInstance().getApplicationCallback().onCustomizationBundleDownloadComplete(ssMetadataContainerId, 0, "");
		}
		catch (MoException me)
		{
			Log.e(MDCMoObject.class.getName(), me.getMessage());
			Application.getInstance().getApplicationCallback().onCustomizationBundleDownloadComplete(ssMetadataContainerId, ApplicationError.RESOURCE_BUNDLE_NOTFOUND, me.getMessage());
		}
		catch (Exception e)
		{
			Log.e(MDCMoObject.class.getName(), e.getMessage());
			Application.getInstance().getApplicationCallback().onCustomizationBundleDownloadComplete(ssMetadataContainerId, ApplicationError.DOWNLOAD_RESOURCE_BUNDLE_FAILURE, e.getMessage());
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					// A failure while closing is swallowed, so it cannot follow the completion
					// callback that has already been sent.
					outputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

}
