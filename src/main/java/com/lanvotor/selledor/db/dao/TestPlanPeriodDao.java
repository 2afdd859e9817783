/*
 * Builds example-based filters for TestPlanPeriod rows. getEntityMap keeps a probe's non-null id
 * and status, and whereEq applies that map to a caller's query builder through the inherited
 * map-based whereEq. getQueryBuiler hands out a new builder for such queries, and clear empties
 * the table and resets its id counter.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TestPlanPeriodDao extends BaseDao<TestPlanPeriod> {

	public TestPlanPeriodDao(Context context) {
		super(context, TestPlanPeriod.class);
		
	}

	public QueryBuilder<TestPlanPeriod, Integer> getQueryBuiler() {
		return daoOpe.queryBuilder();
	}

	public QueryBuilder<TestPlanPeriod, Integer> whereEq(QueryBuilder<TestPlanPeriod, Integer> queryBuilder,
			TestPlanPeriod periodplan) {
		QueryBuilder<TestPlanPeriod, Integer> result = null;
		try {
			// The result stays null when the inherited call throws SQLException, after the trace
			// is printed.
			result = this.whereEq(queryBuilder, this.getEntityMap(periodplan));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Map<String, Object> getEntityMap(TestPlanPeriod testPlanPeriod) {
		
		Map<String, Object> paramMap;
		if (testPlanPeriod == null) {
			return null;
		}

		paramMap = new HashMap<String, Object>();
		// Example: a null id and status s give {status=s}. A null probe gives null rather than an
		// empty map.
		if (testPlanPeriod.getId() != null) {
			paramMap.put("id", testPlanPeriod.getId());
		}
		if (testPlanPeriod.getStatus() != null) {
			paramMap.put("status", testPlanPeriod.getStatus());
		}
		return paramMap;
	}

	public void clear() {
		try {
			daoOpe.executeRaw("delete from TEST_PLAN_PERIOD");
    		// Resets the AUTOINCREMENT counter so the next period id starts at 1. This is skipped
    		// when the delete throws.
    		daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_PLAN_PERIOD'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
