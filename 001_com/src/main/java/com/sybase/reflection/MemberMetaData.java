/*
 * Base class for named metadata members. It holds a parent link, a numeric id, a name, an optional
 * display name, opaque user data and annotations. The annotation list is created on first use and
 * searched by exact runtime class, so an instance of a subclass never matches a request for its
 * parent type. addAnnotation swaps out an earlier instance of the same class whenever the new
 * annotation does not support multiples.
 */
package com.sybase.reflection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MemberMetaData {

	private MemberMetaData mParent;
	/**
	 * -1 means no id has been assigned yet.
	 */
	private int mId = -1;

	private String mName = "";
	private String mDisplayName = "";

	private Object mUserData;
	
	public MemberMetaData() {
	}

	public MemberMetaData(String name) {
		mName = name;
	}

	public MemberMetaData(int id, String name) {
		this(name);
		mId = id;
	}
	
	public MemberMetaData(int id, String name, String displayName) {
		this(id, name);
		mDisplayName = displayName;
	}
	
	public MemberMetaData getParent() {
		return mParent;
	}

	public void setParent(MemberMetaData parent) {
		mParent = parent;
	}

	public int getId() {
		return mId;
	}

	public MemberMetaData initId(int _id) {
		setId(_id);
		return this;
	}
	
	/** Explicitly call setId when you create the MemberMetaData explicitly.
	 */
	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	/**
	 * Falls back to the name when the display name is null or empty. For example, name "price"
	 * with display name "" returns "price".
	 */
	public String getDisplayName() {
		String displayName = mName;
		if (mDisplayName != null && !mDisplayName.equals("")) {
			displayName = mDisplayName;
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	public Object getUserData()
	{
		return mUserData;
	}
	
	/** Explicitly call setUserData when you create the MemberMetaData explicitly.
	 */
	public void setUserData(Object userData) {
		this.mUserData = userData;
	}
	
	/**
	 * Null until getAnnotationList first runs.
	 */
	private ArrayList<IAnnotation> mAnnotations;
	
	protected List<IAnnotation> getAnnotationList() {
		if (mAnnotations == null) {
			mAnnotations = new ArrayList<IAnnotation>();
		}
		return mAnnotations;
	}
	
	/**
	 * Returns a new array, so changing it does not touch the stored list.
	 */
	public IAnnotation[] getAnnotations() {
		return getAnnotationList().toArray(new IAnnotation[0]);
	}
	
	public IAnnotation[] getAnnotations(Class<?> annotationType) {
		ArrayList<IAnnotation> annotations = new ArrayList<IAnnotation>();
		for (IAnnotation annotation : getAnnotationList()) {
			// Matches only on exact class equality.
			if (annotation.getClass().equals(annotationType)) {
				annotations.add(annotation);
			}
		}
		return annotations.toArray(new IAnnotation[0]);
	}
	
	public IAnnotation getAnnotation(Class<?> annnotationType) {
		for (IAnnotation annotation : getAnnotationList()) {
			if (annotation.getClass().equals(annnotationType)) {
				return annotation;
			}
		}
		return null;
	}

	/** 
	 * When dealing with single support annotation, 
	 * if there is more than one annotation added, only the last one will be kept 
	 * */	
	public void addAnnotation(IAnnotation annotation) {
		// Only the first same-class instance found is removed, and the new one is appended, so it
		// moves to the end of the order. A null annotation throws NullPointerException at this
		// call.
		if (!annotation.supportMultiple()) {
			IAnnotation existAnnotation = this.getAnnotation(annotation.getClass());
			if (existAnnotation != null) {
				getAnnotationList().remove(existAnnotation);
			}
		}
		getAnnotationList().add(annotation);
	}
	
	public void removeAnnotations(Class<?> annnotationType) {
		Iterator<IAnnotation> iterator = getAnnotationList().iterator();
		while (iterator.hasNext()) {
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the list.
			if (iterator.next().getClass().equals(annnotationType)) {
				iterator.remove();
			}
		}
	}
}
