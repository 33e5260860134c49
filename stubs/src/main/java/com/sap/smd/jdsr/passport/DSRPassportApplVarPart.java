/*
 * Stand-in for the outside jDSR library's application variable item, which can't be had:
 * one item of a passport's variable part, as this project's callers print it.
 */
package com.sap.smd.jdsr.passport;

public class DSRPassportApplVarPart {

    private final int applId;
    private final int key;
    private final int type;
    private final String strValue;
    private final int intValue;

    public DSRPassportApplVarPart(int applId, int key, int type, String strValue, int intValue) {
        this.applId = applId;
        this.key = key;
        this.type = type;
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public int getApplId() {
        return applId;
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
