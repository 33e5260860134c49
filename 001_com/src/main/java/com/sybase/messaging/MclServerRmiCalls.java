/*
 * Registers and unregisters this device with a server-side DeviceManagement object through the
 * messaging client's remote call mechanism. Each public call reads the server name, port, farm id
 * and user name from the MessagingClientLib singleton. It then fills the inherited parameter list
 * with clearParams and createParam, runs execute, and reads output values back from m_oParamList.
 * Because that list is cleared and refilled on every call, one request must be built and read
 * before another starts on the same object. A successful registration stores the returned
 * activation code in the connection properties, and a successful deregistration stores an empty
 * one.
 */
package com.sybase.messaging;

import com.sybase.mo.MessagingClientException;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.MessagingClientMoObject;
import com.sybase.mo.MoException;
import com.sybase.mo.MoParam;
import com.sybase.mo.MoRequestOptions;
import com.sybase.mobile.ApplicationError;

public class MclServerRmiCalls extends MessagingClientMoObject
{
    /**
     * These name the target object and methods passed to execute; they are public and not final,
     * so assigning them changes where every later call on any instance goes.
     */
    public static String DEVICE_MANAGEMENT_OBJECT_NAME = "monet:DeviceManagement.dll:DeviceManagement";
    public static String DEVICE_MANAGEMENT_ADD_DEVICE_REGISTRATION_METHOD = "AddDeviceRegistration";
    public static String DEVICE_MANAGEMENT_DELETE_DEVICE_REGISTRATION_METHOD = "DeleteDeviceRegistration";

    /**
     * These are error codes the server returns in iErrorCode; addDeviceRegistration maps the ones
     * in its switch to ApplicationError codes, and deleteDeviceRegistration maps only 104.
     */
    private static final int DM_RET_MMS_AUTHENTICATION_FAILED = 100;
    private static final int DM_RET_MMS_COULD_NOT_REACH_SERVER = 101;
    private static final int DM_RET_TEMPLATE_NOT_FOUND = 102;
    private static final int DM_RET_AUTO_REGISTRATION_NOT_ENABLED = 103;
    private static final int DM_RET_DEVICE_REGISTERED_WITH_DIFFERENT_USER = 105;
    private static final int DM_RET_USER_NAME_TOO_LONG = 107;
    private static final int DM_RET_USER_NAME_INVALID = 108;
    private static final int DM_RET_REGISTRATION_NOT_FOUND = 104;
    private static final int DM_RET_INVALID_ARGS = 106;

    /**
     * Sends the registration request and returns the activation code from the reply. Six inputs
     * and three outputs are set up, and the third createParam argument is true for exactly the
     * three values read back after execute. The result is an empty string when the reply command
     * is not 101 or the activation code parameter is not a string.
     */
    private String addDeviceRegistration(String sServerName, int iPort, String sFarmId, String sUserName, String sSUPPassword, boolean bIsWorkflowclient, MoRequestOptions requestOptions) throws MoException, MessagingClientException
    {
        String sActivationCode = "";

        clearParams();

        // parameter data types: 0 = string, 2 = boolean, 7 = int32
        createParam("sServerName", 0, false, sServerName);
        createParam("iPort", 7, false, iPort);
        createParam("sFarmId", 0, false, sFarmId);
        createParam("sUserName", 0, false, sUserName);
        createParam("sSUPPassword", 0, false, sSUPPassword);
        createParam("bIsWorkflowclient", 2, false, bIsWorkflowclient);
        createParam("sActivationCode", 0, true, sActivationCode);
        createParam("iErrorCode", 7, true, 0);
        createParam("sErrorMessage", 0, true, "");

        // Sets the no-auth flag on the options object the caller passed in;
        // deleteDeviceRegistration does not set it.
        requestOptions.setNoAuthRequest(true);

        execute(requestOptions, DEVICE_MANAGEMENT_OBJECT_NAME, DEVICE_MANAGEMENT_ADD_DEVICE_REGISTRATION_METHOD);

        // only a reply with command 101 carries the output parameters
        if (requestOptions.getCommand() == 101) {
            MoParam param = m_oParamList.getParamByName("sActivationCode");
            if (param.getDataType() == 0)
                sActivationCode = param.getString();

            int iErrorCode = 0;
            String sErrorMessage = "";

            param = m_oParamList.getParamByName("iErrorCode");
            if (param.getDataType() == 7)
                iErrorCode = param.getInt();

            // Only a positive code counts as failure here, so zero or a negative code returns the
            // activation code; deleteDeviceRegistration treats any non-zero code as failure.
            if (iErrorCode > 0) {
                String sServerErrorMessage = "";
                param = m_oParamList.getParamByName("sErrorMessage");
                if (param.getDataType() == 0)
                    sServerErrorMessage = param.getString();

                // A code not listed in the switch, such as 106, keeps UNKNOWN_ERROR and an empty
                // local message.
                int iExceptionErrorCode = ApplicationError.UNKNOWN_ERROR;

                switch(iErrorCode)
                {
                    case DM_RET_MMS_AUTHENTICATION_FAILED:
                        iExceptionErrorCode = ApplicationError.SERVER_AUTHENTICATION_FAILURE;
                        sErrorMessage = "MMS Authentication Failed";
                        break;
                    case DM_RET_MMS_COULD_NOT_REACH_SERVER:
                        iExceptionErrorCode = ApplicationError.SERVER_COMMUNICATION_FAILURE;
                        sErrorMessage = "Could not reach MMS server";
                        break;                        
                    case DM_RET_TEMPLATE_NOT_FOUND:
                        iExceptionErrorCode = ApplicationError.REGISTRATION_TEMPLATE_NOT_FOUND;
                        sErrorMessage = "Auto registration template not found";
                        break;
                    case DM_RET_AUTO_REGISTRATION_NOT_ENABLED:
                        iExceptionErrorCode = ApplicationError.REGISTRATION_NOT_ENABLED;
                        sErrorMessage = "Auto registration not enabled";
                        break;                            
                    case DM_RET_DEVICE_REGISTERED_WITH_DIFFERENT_USER:
                        iExceptionErrorCode = ApplicationError.REGISTRATION_WRONG_USER_FOR_DEVICE;
                        sErrorMessage = "Auto registration - wrong user for device";
                        break;
                    case DM_RET_USER_NAME_TOO_LONG:
                        iExceptionErrorCode = ApplicationError.REGISTRATION_USER_NAME_TOO_LONG;
                        sErrorMessage = "Auto registration user name too long";
                        break;
                    case DM_RET_USER_NAME_INVALID:
                        iExceptionErrorCode = ApplicationError.INVALID_USER_NAME;
                        sErrorMessage = "Auto registration user name contains invalid characters";
                        break;    
                    default:
                        break;
                }
                
                // The server text, when present, is appended to the local message: code 100 with
                // server text x gives MMS Authentication Failed : x, while an unlisted code gives
                // only the separator followed by x.
                if (sServerErrorMessage.length() > 0)
                {
                	sErrorMessage += " : ";
                	sErrorMessage += sServerErrorMessage;
                }

                throw new MessagingClientException(iExceptionErrorCode, sErrorMessage);
            }
        }
        return sActivationCode;
    }

    /**
     * Same as the three-argument form with a client timeout of 60.
     */
    public void addDeviceRegistration(String sSUPPassword, boolean bIsWorkflowclient) throws MessagingClientException
    {
    	addDeviceRegistration(sSUPPassword, bIsWorkflowclient, 60);
    }
    
    /**
     * Reads the connection settings, runs the request with the given client timeout, and saves the
     * settings together with the returned activation code. Errors reported by the server surface
     * as the MessagingClientException thrown inside. A MoException is logged at level 1 and
     * rethrown as a MessagingClientException carrying the same error code.
     */
    public void addDeviceRegistration(String sSUPPassword, boolean bIsWorkflowclient, int iTimeout) throws MessagingClientException
    {
        MessagingClientLib oMcl = MessagingClientLib.getInstance();

        // config properties: 1 = server name, 2 = port, 3 = farm id, 10001 = user name
        String sServerName = (String)oMcl.getConfigProperty(1);
        // The port setting is cast to Integer and unboxed, so it must be stored as an Integer.
        int iPort = (Integer)oMcl.getConfigProperty(2);
        String sFarmId = (String)oMcl.getConfigProperty(3);
        String sUserName = (String)oMcl.getConfigProperty(10001);

        String sActivationCode = null;

        try {
            MoRequestOptions oRequestOptions = new MoRequestOptions();
            oRequestOptions.setClientTimeout(iTimeout);

            sActivationCode = addDeviceRegistration(sServerName, iPort, sFarmId, sUserName, sSUPPassword, bIsWorkflowclient, oRequestOptions);
            // This is reached only when the request did not throw; if the reply command was not
            // 101, the saved activation code is the empty string.
            oMcl.setConnectionProperties(sServerName, iPort, sFarmId, sUserName, sActivationCode);
        }
        catch (MoException ex) {
            oMcl.log("MclServerRmiCalls.addDeviceRegistration failed.  Ex: " + ex.toString(), 1);
            throw new MessagingClientException(ex.getErrorCode(), ex.toString());
        }
    }

    public void deleteDeviceRegistration() throws MessagingClientException
    {
    	this.deleteDeviceRegistration(60);
    }
    
    /**
     * Sends the deregistration request with only the two output parameters and no inputs. The
     * connection settings are read only to save them back with an empty activation code after a
     * successful reply.
     */
    public void deleteDeviceRegistration(int iTimeout) throws MessagingClientException
    {
        try {
            clearParams();

            createParam("iErrorCode", 7, true, 0);
            createParam("sErrorMessage", 0, true, "");

            MessagingClientLib oMcl = MessagingClientLib.getInstance();

            String sServerName = (String)oMcl.getConfigProperty(1);
            int iPort = (Integer)oMcl.getConfigProperty(2);
            String sFarmId = (String)oMcl.getConfigProperty(3);
            String sUserName = (String)oMcl.getConfigProperty(10001);
		   
            MoRequestOptions oRequestOptions = new MoRequestOptions();
            oRequestOptions.setClientTimeout(iTimeout);

            execute(oRequestOptions, DEVICE_MANAGEMENT_OBJECT_NAME, DEVICE_MANAGEMENT_DELETE_DEVICE_REGISTRATION_METHOD);
            // A reply with another command leaves the stored activation code untouched and returns
            // without error.
            if (oRequestOptions.getCommand() == 101) {
                int iErrorCode = 0;
                String sErrorMessage = "";

                MoParam param = m_oParamList.getParamByName("iErrorCode");
                if (param.getDataType() == 7)
                    iErrorCode = param.getInt();

                // Any non-zero code fails: 104 maps to REGISTRATION_NOT_FOUND and every other code
                // to UNKNOWN_ERROR, with the server's message used as is.
                if (iErrorCode != 0){
                    param = m_oParamList.getParamByName("sErrorMessage");
                    if (param.getDataType() == 0)
                        sErrorMessage = param.getString();

                    int iExceptionErrorCode = ApplicationError.UNKNOWN_ERROR;

                    if (iErrorCode == DM_RET_REGISTRATION_NOT_FOUND)
                        iExceptionErrorCode = ApplicationError.REGISTRATION_NOT_FOUND;

                    throw new MessagingClientException(iExceptionErrorCode, sErrorMessage);
                }
                else {
                    // clear the stored activation code
                    try {
                        // A failure to save is swallowed, so the call still returns normally once
                        // the server has reported success.
                        oMcl.setConnectionProperties(sServerName, iPort, sFarmId, sUserName, "");
                    }
                    catch (MessagingClientException x) {}
                }
            }
        }
        catch (MoException ex) {
            MessagingClientLib.getInstance().log("MclServerRmiCalls.deleteDeviceRegistration failed.  Ex: " + ex.toString(), 1);
            throw new MessagingClientException(ex.getErrorCode(), ex.toString());
        }
    }
}
