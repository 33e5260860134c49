package com.sybase.persistence;

/**
 * Status of an online login: code, message and status (pending by default).
 */
public class SUPOnlineLoginStatus {
    
    private int __code;

    private String __message;
    
    /**
     * Starts pending (2, SUPLoginStatus.SUPLoginPending) until a result sets success (0) or
     * failure (1).
     */
    private int __status = 2;

    /**
     * Method getCode.
     * @return int
     */
    public int getCode() {
        return __code;
    }

    /**
     * Method setCode.
     * @param value int
     */
    public void setCode(int value) {
        __code = value;
    }

    /**
     * Get the Message
     * @return String
     */
    public String getMessage() {
        return __message;
    }

    /**
     * Set the message
     * @param value String
     */
    public void setMessage(String value) {
        __message = value;
    }

    /**
     * Get the Status value
     * @return int
     */
    public int getStatus() {
        return __status;
    }

    /**
     * Set the status
     * @param value int
     */
    public void setStatus(int value) {
        __status = value;
    }
    
	@Override
	public String toString(){
		// A null message prints as "null".
		return "[code="+__code+"];[message="+__message+"];[status="+__status+"]";
	}
}
