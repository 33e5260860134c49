/*
 * Annotation contract; supportMultiple decides whether MemberMetaData.addAnnotation keeps earlier
 * instances of the same class.
 */
package com.sybase.reflection;

public abstract interface IAnnotation {
	boolean supportMultiple();
}
