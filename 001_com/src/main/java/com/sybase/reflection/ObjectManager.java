/*
 * Adds no members to ReflectionManager; it only provides a separate type name.
 */
package com.sybase.reflection;

public abstract interface ObjectManager
  extends ReflectionManager
{}
