package com.sybase.mobile.util.e2etrace;

/**
 * This enum defines the trace levels used by the E2E interfaces
 */
public enum E2ETraceLevel {

	/** No trace level is used.*/
	NONE(0, Integer.MIN_VALUE),
	/** Low trace level.*/
	LOW(1, 0),
	/** Medium trace level.*/
	MEDIUM(2, 2697),
	/** High trace level.*/
	HIGH(3, 3487);

	/**
	 * Method checks the validity of the argument
	 * @param level	the trace level
	 * @return	True if the trace level is supported else false
	 */
	public static boolean isValid(E2ETraceLevel level)
	{
		// A level matches only when both its number and its mapped passport level equal those of a
		// declared constant.
		E2ETraceLevel[] arr = E2ETraceLevel.values();
		for (E2ETraceLevel l : arr)
		{
			// A null argument throws NullPointerException here.
			if (level.intValue == l.intValue && level.mappedPassportTraceLevel == l.mappedPassportTraceLevel) return true;
		}
		return false;
	}

	/**
	 * Method that returns the enum corresponding to the id passed as argument
	 * 
	 * @param level The trace level id
	 * @return The corresponding E2E trace level enum
	 */
	public static E2ETraceLevel fromIntValue(int level)
	{
		//Default is NONE
		E2ETraceLevel toRet = NONE;

		// Values outside 0 to 3 fall back to NONE rather than failing.
		switch (level)
		{
		case 0:
			toRet = NONE;
			break;
		case 1:
			toRet = LOW;
			break;
		case 2:
			toRet = MEDIUM;
			break;
		case 3:
			toRet = HIGH;
			break;
		}
		return toRet;
	}

	private int intValue;
	private int mappedPassportTraceLevel;

	E2ETraceLevel(int val, int passportTraceLevel)
	{
		this.intValue = val;
		this.mappedPassportTraceLevel = passportTraceLevel;
	}

	public int getMappedPassportTraceLevel()
	{
		return mappedPassportTraceLevel;
	}

}
