package com.sybase.persistence;

/**
 * One decrypted item of a legacy (v1) vault, handed on when the vault is migrated:
 * its name, its plain value and its type (0 unspecified, 1 config, 2 string, 3 binary).
 */
class DataRecord
{
  private final String key;
  private final byte[] value;
  private final int    type;

  DataRecord( String key, byte[] value, int type )
  {
    this.key = key;
    // The array is stored as given, not copied, so later changes to the caller's array show
    // through getValue.
    this.value = value;
    this.type = type;
  }

  String getKey()
  {
    return key;
  }

  byte[] getValue()
  {
    return value;
  }

  int getType()
  {
    return type;
  }
}
