package com.sybase.persistence;

/**
 * DataVaultException class. This class supports DataVault errors.
 */
public class DataVaultException extends RuntimeException {

    /** Error code to indicate unknown exceptions. */
    public static final int UNKNOWN = 0;
    /** Error code indicating that vault already exists. */
    public static final int ALREADY_EXISTS = 1;
    /** Error code indicating that a conversion error occurred */
    public static final int CONVERSION_ERROR = 2;
    /** Error code indicating that vault does not exist */
    public static final int DOES_NOT_EXIST = 3;
    /** Error code indicating invalid argument */
    public static final int INVALID_ARG = 4;
    /** Error code indicating that invalid password was supplied */
    public static final int INVALID_PASSWORD = 5;
    /** Error code indicating that input error occurred during the read */
    public static final int IO_READ_ERROR = 6;
    /** Error code indicating that output error occurred during the write */
    public static final int IO_WRITE_ERROR = 7;
    /** Error code indicating that the vault is locked */
    public static final int LOCKED = 8;
    /** Error code indicating that the name in the method is too long */
    public static final int NAME_TOO_LONG = 9;
    /** Error code indicating that the value in the method is too long */
    public static final int VALUE_TOO_LARGE = 10;
    /** Error code indicating that an invalid data type was supplied */
    public static final int DATA_TYPE_ERROR = 12;
    /** Error code indicating that the vault migration has failed */
    public static final int MIGRATION_ERROR = 13;

    // password policy violation codes
    /** Account requires password, but you did not provide one */
    public static final int PASSWORD_REQUIRED = 50;
    /** Password does not meet minimum length requirement */
    public static final int PASSWORD_UNDER_MIN_LENGTH = 51;
    /** Password does not contain required digits */
    public static final int PASSWORD_REQUIRES_DIGIT = 52;
    /** Password does not contain required upper case letters */
    public static final int PASSWORD_REQUIRES_UPPER = 53;
    /** Password does not contain required lower case letters */
    public static final int PASSWORD_REQUIRES_LOWER = 54;
    /** Password does not contain required special characters */
    public static final int PASSWORD_REQUIRES_SPECIAL = 55;
    /** Password does not contain required unique characters */
    public static final int PASSWORD_UNDER_MIN_UNIQUE = 56;
    /** Password has expired */
    public static final int PASSWORD_EXPIRED = 57;

    // DataProvider-specific errors
    /** Error code indicating that the content provider was not installed */
    public static final int CONTENT_PROVIDER_NOT_INSTALLED = 100;

	/**
	 * Changing this value breaks deserialization of exceptions serialized with the current value.
	 */
	private static final long serialVersionUID = 1383990814595022719L;
	
    /**
     * Constructor for DataVaultException that accepts 3 parameters
     *
     * @param sMessage : exception message (associated with the error caused)
     * @param iErrorCode : exception code showing the specific type of error
     * @param cause : cause of the error
     */
    public DataVaultException(String sMessage, int iErrorCode, Throwable cause) {
        // The error code is set after the superclass constructor runs. Without it, the code stays
        // at the field default, UNKNOWN.
        super(sMessage, cause);
        setErrorCode(iErrorCode);
    }

    /**
     * Constructor for DataVaultException that accepts 2 parameters
     *
     * @param sMessage : exception message (associated with the error caused)
     * @param iErrorCode : exception code showing the specific type of error
     */
    public DataVaultException(String sMessage, int iErrorCode) {
        super(sMessage);
        setErrorCode(iErrorCode);
    }

    /**
     * Constructor for DataVaultException that accepts 3 parameters
     *
     * @param sMessage : exception message (associated with the error caused)
     * @param iErrorCode : exception code showing the specific type of error
     * @param dvPasswordPolicy : object containing the password policy.
     */
    public DataVaultException(String sMessage, int iErrorCode, DataVault.DVPasswordPolicy dvPasswordPolicy) {
        // This constructor takes no cause. It carries the violated policy so callers can show the
        // requirements, for example after a PASSWORD_UNDER_MIN_LENGTH error.
        super(sMessage);
        setErrorCode(iErrorCode);
        this.dvPasswordPolicy = dvPasswordPolicy;
    }

    /**
     * Returns error code associated with the DataVaultException.
     *
     * @return int error code
     */
    public int getErrorCode() {
        // Codes 50 to 57 mark password policy violations, and 100 marks a missing content
        // provider. No code 11 is defined.
        return m_iErrorCode;
    }

    /**
     * Returns the password policy object associated with the DataVaultException
     *
     * @return password policy object
     */
    public DataVault.DVPasswordPolicy getDvPasswordPolicy() {
        // This is null unless the exception was built with the password policy constructor.
        return dvPasswordPolicy;
    }

    /**
     * Sets the error code for the DataVaultException.
     *
     * @param iCode : an error code that is associated with the exception cause.
     */
    private void setErrorCode(int iCode) {
        m_iErrorCode = iCode;
    }

    /**
     * The field initialisers run before the constructor body, so setErrorCode overrides this
     * default.
     */
    private int m_iErrorCode = UNKNOWN;
    private DataVault.DVPasswordPolicy dvPasswordPolicy = null;
}
