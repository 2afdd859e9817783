/*
 * Queries TestDataStage rows by example, by test type, by period or by their ids, and every finder
 * sorts by start_time newest first. getEntityMap turns a probe's non-null id, test type id, times,
 * status, server code and period id into a column map for the inherited map-based whereEq. Period
 * lookups either join a TestDataPeriodDao builder filtered through that DAO's whereEq, or match
 * the period_id column directly. TestDataResultDao builds this DAO and reuses its builder, whereEq
 * and getEntityMap for its own joins.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDataStageDao extends BaseDao<TestDataStage> {

	/**
	 * Created with the same Context. It provides the period builders and period filters used in
	 * joins.
	 */
	private TestDataPeriodDao dataPeriodDao;

	public TestDataStageDao(Context context) {
		super(context, TestDataStage.class);
		dataPeriodDao = new TestDataPeriodDao(context);
	}

	public QueryBuilder<TestDataStage, Integer> getQueryBuiler() {
		return daoOpe.queryBuilder();
	}

	public List<TestDataStage> findStageData(TestDataStage entity) {
		Map<String, Object> paramMap;
		List<TestDataStage> StageDataEntities;

		paramMap = getEntityMap(entity);
		// Unlike TestDataPeriodDao and TestDataResultDao, an all-null probe returns an empty list
		// here instead of running a query.
		if (paramMap == null || paramMap.isEmpty()) {
			return Collections.emptyList();
		}

		StageDataEntities = new ArrayList<TestDataStage>();
		QueryBuilder<TestDataStage, Integer> queryBuilder = this.getQueryBuiler();

		try {
			// When the period has an id, it is also in paramMap as period_id. The join then adds
			// the period's other non-null fields as conditions on the period side.
			if (entity.getProTestDataPeriod() != null) {
				QueryBuilder<TestDataPeriod, Integer> peroidqueryBuilder = this.dataPeriodDao.getQueryBuiler();
				queryBuilder.join(peroidqueryBuilder);
				dataPeriodDao.whereEq(peroidqueryBuilder, entity.getProTestDataPeriod());
			}
			// false means descending order, so the newest start_time comes first.
			queryBuilder.orderBy("start_time", false);
			PreparedQuery<TestDataStage> pquery = this.whereEq(queryBuilder, paramMap).prepare();
			StageDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return StageDataEntities;
	}

	public List<TestDataStage> findStageData(BaseTestType testType) {
		List<TestDataStage> StageDataEntities;
		if (testType == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataStage, Integer> queryBuilder = this.getQueryBuiler();
		StageDataEntities = new ArrayList<TestDataStage>();
		try {
			// A probe holding only the test type, so getEntityMap emits testtype_id when the
			// type's id is set. A type without an id leaves the map empty.
			TestDataStage entity = new TestDataStage();
			entity.setBaseTestType(testType);
			queryBuilder.orderBy("start_time", false);

			PreparedQuery<TestDataStage> pquery = this.whereEq(queryBuilder, entity).prepare();
			StageDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return StageDataEntities;
	}

	public List<TestDataStage> findStageData(TestDataPeriod dataPeriod) {
		Map<String, Object> paramMap;
		List<TestDataStage> StageDataEntities;

		paramMap = dataPeriodDao.getEntityMap(dataPeriod);
		// A period with every field null also returns an empty list, before any query runs.
		if (paramMap == null || paramMap.isEmpty()) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataStage, Integer> queryBuilder = this.getQueryBuiler();
		QueryBuilder<TestDataPeriod, Integer> peroidqueryBuilder = dataPeriodDao.getQueryBuiler();

		StageDataEntities = new ArrayList<TestDataStage>();
		try {
			queryBuilder.orderBy("start_time", false);
			// Only the period side gets conditions; the stage builder contributes only the
			// ordering.
			queryBuilder.join(peroidqueryBuilder);
			dataPeriodDao.whereEq(peroidqueryBuilder, dataPeriod);

			PreparedQuery<TestDataStage> pquery = queryBuilder.prepare();
			StageDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return StageDataEntities;
	}

	public List<TestDataStage> findStageDataByTestTypeId(Integer testTypeId) {
		List<TestDataStage> StageDataEntities;

		if (testTypeId == null) {
			return Collections.emptyList();
		}

		// A placeholder type carrying only the id, routed through findStageData(BaseTestType).
		BaseTestType testType = new BaseTestType();
		testType.setId(testTypeId);
		StageDataEntities = findStageData(testType);
		return StageDataEntities;
	}

	public List<TestDataStage> findStageDataByPeriodId(Integer periodId) {
		List<TestDataStage> StageDataEntities;

		if (periodId == null) {
			return Collections.emptyList();
		}
		QueryBuilder<TestDataStage, Integer> queryBuilder = this.getQueryBuiler();

		StageDataEntities = new ArrayList<TestDataStage>();
		try {
			// There is no join here: the placeholder period's id is matched against the period_id
			// column of the stage table.
			TestDataStage entity = new TestDataStage();
			TestDataPeriod dataPeriod = new TestDataPeriod();
			dataPeriod.setId(periodId);
			entity.setProTestDataPeriod(dataPeriod);
			queryBuilder.orderBy("start_time", false);
			PreparedQuery<TestDataStage> pquery = this.whereEq(queryBuilder, entity).prepare();
			StageDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return StageDataEntities;
	}

	public QueryBuilder<TestDataStage, Integer> whereEq(QueryBuilder<TestDataStage, Integer> queryBuilder,
			TestDataStage datastage) {
		// Null when the inherited call throws SQLException, after the trace is printed.
		QueryBuilder<TestDataStage, Integer> result = null;
		try {
			result = this.whereEq(queryBuilder, this.getEntityMap(datastage));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null only for a null entity. Example: test type id 3 and period id 9, with all other
	 * fields null, give {testtype_id=3, period_id=9}.
	 */
	public Map<String, Object> getEntityMap(TestDataStage stageEntity) {

		Map<String, Object> paramMap;
		if (stageEntity == null) {
			return null;
		}

		paramMap = new HashMap<String, Object>();
		if (stageEntity.getId() != null) {
			paramMap.put("id", stageEntity.getId());
		}
		if (stageEntity.getBaseTestType() != null && stageEntity.getBaseTestType().getId() != null) {
			paramMap.put("testtype_id", stageEntity.getBaseTestType().getId());
		}

		if (stageEntity.getStartTime() != null) {
			paramMap.put("start_time", stageEntity.getStartTime());
		}
		if (stageEntity.getEndTime() != null) {
			paramMap.put("end_time", stageEntity.getEndTime());
		}
		if (stageEntity.getStatus() != null) {
			paramMap.put("status", stageEntity.getStatus());
		}
		if (stageEntity.getServerCode() != null) {
			paramMap.put("server_code", stageEntity.getServerCode());
		}

		if (stageEntity.getProTestDataPeriod() != null && stageEntity.getProTestDataPeriod().getId() != null) {
			paramMap.put("period_id", stageEntity.getProTestDataPeriod().getId());
		}

		return paramMap;
	}

	public void clear() {
		try {
			daoOpe.executeRaw("delete from TEST_DATA_STAGE");
    		// Resets the AUTOINCREMENT counter so the next stage id starts at 1. This is skipped
    		// when the delete throws.
    		daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_DATA_STAGE'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
