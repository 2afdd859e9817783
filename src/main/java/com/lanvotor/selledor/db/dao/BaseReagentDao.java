/*
 * Data access for BaseReagent rows; all behaviour is inherited from BaseDao and bound to the
 * BaseReagent class.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseReagent;

public class BaseReagentDao extends BaseDao<BaseReagent>{
	public BaseReagentDao(Context context) {
        super(context, BaseReagent.class);
    }
}
