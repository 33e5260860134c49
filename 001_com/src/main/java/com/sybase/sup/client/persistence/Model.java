/*
 * Holds the ModelMetaData a model is built from, set at construction and replaceable through the
 * setter.
 */
package com.sybase.sup.client.persistence;

import com.sybase.reflection.ModelMetaData;

public class Model {

	private ModelMetaData mModelMetaData;

	public Model(final ModelMetaData metaModel) {
		setModelMetaData(metaModel);
	}

	public ModelMetaData getModelMetaData() {
		return mModelMetaData;
	}

	public void setModelMetaData(final ModelMetaData modelMetaData) {
		this.mModelMetaData = modelMetaData;
	}
}
