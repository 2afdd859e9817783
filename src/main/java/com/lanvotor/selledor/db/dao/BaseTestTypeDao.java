/*
 * Data access for BaseTestType rows; the constructor only binds the inherited BaseDao to the
 * BaseTestType entity class.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseTestType;

public class BaseTestTypeDao extends BaseDao<BaseTestType>{
	public BaseTestTypeDao(Context context) {
        super(context, BaseTestType.class);
    }
}
