/*
 * Looks up TestDataPeriod rows by example. getEntityMap turns the non-null id, start_time,
 * end_time and status of a probe entity into a column map, and whereEq passes that map to the
 * inherited map-based whereEq on a caller's query builder. findPeriodData prepares and runs that
 * filter, and TestDataStageDao reuses getQueryBuiler, whereEq and getEntityMap to filter joined
 * periods. clear empties the table and resets its id counter.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDataPeriodDao extends BaseDao<TestDataPeriod> {

	public TestDataPeriodDao(Context context) {
		super(context, TestDataPeriod.class);
	}

	public QueryBuilder<TestDataPeriod, Integer> getQueryBuiler() {
		return daoOpe.queryBuilder();
	}

	public List<TestDataPeriod> findPeriodData(TestDataPeriod entity) {
		Map<String, Object> paramMap;
		List<TestDataPeriod> periodDataEntities;
		paramMap = getEntityMap(entity);
		// The map is null only for a null entity. A probe with every field null gives an empty
		// map, and the query still runs.
		if (paramMap == null) {
			return Collections.emptyList();
		}

		periodDataEntities = new ArrayList<TestDataPeriod>();
		QueryBuilder<TestDataPeriod, Integer> queryBuilder = this.getQueryBuiler();

		try {
			PreparedQuery<TestDataPeriod> pquery = this.whereEq(queryBuilder, entity).prepare();
			// On SQLException the trace is printed and the empty list created above is returned
			// instead.
			periodDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return periodDataEntities;
	}

	public QueryBuilder<TestDataPeriod, Integer> whereEq(QueryBuilder<TestDataPeriod, Integer> queryBuilder,
			TestDataPeriod dataPeriod) {
		QueryBuilder<TestDataPeriod, Integer> result = null;
		try {
			result = this.whereEq(queryBuilder, this.getEntityMap(dataPeriod));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the inherited call threw SQLException.
		return result;
	}

	public Map<String, Object> getEntityMap(TestDataPeriod entity) {

		Map<String, Object> paramMap;
		if (entity == null) {
			return null;
		}

		paramMap = new HashMap<String, Object>();
		// Example: a probe with a null id and status s gives {status=s}.
		if (entity.getId() != null) {
			paramMap.put("id", entity.getId());
		}
		if (entity.getStartTime() != null) {
			paramMap.put("start_time", entity.getStartTime());
		}
		if (entity.getEndTime() != null) {
			paramMap.put("end_time", entity.getEndTime());
		}
		if (entity.getStatus() != null) {
			paramMap.put("status", entity.getStatus());
		}
		return paramMap;
	}

	public void clear() {
		try {
			daoOpe.executeRaw("delete from TEST_DATA_PERIOD");
    		daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_DATA_PERIOD'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
