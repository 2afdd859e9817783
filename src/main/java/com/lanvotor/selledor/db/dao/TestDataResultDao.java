/*
 * Queries TestDataResult rows by example, by stage, by reagent or by a plan_time comparison.
 * getEntityMap turns a probe's non-null id, plan_time, server_code and reagent id into a column
 * map, and whereEq hands that map to the inherited map-based whereEq. Stage-based lookups join a
 * TestDataStageDao query builder onto the result builder and filter the stage side with that DAO's
 * whereEq. Those conditions go on the same builder object passed to join, before prepare. Every
 * finder prints and swallows SQLException and then returns an empty list.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDataResultDao extends BaseDao<TestDataResult> {

	/**
	 * Built in the constructor with the same Context. It supplies the stage query builders and
	 * stage filters used in joins.
	 */
	private TestDataStageDao dataStageDao;

	public TestDataResultDao(Context context) {
		super(context, TestDataResult.class);
		dataStageDao = new TestDataStageDao(context);
	}

	public QueryBuilder<TestDataResult, Integer> getQueryBuiler() {
		return daoOpe.queryBuilder();
	}

	public List<TestDataResult> findResultData(TestDataResult entity) {
		Map<String, Object> paramMap;
		List<TestDataResult> resultDataEntities;

		paramMap = getEntityMap(entity);
		// The map is null only when entity is null. An all-null probe gives an empty map, and the
		// query still runs.
		if (paramMap == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataResult, Integer> queryBuilder = this.getQueryBuiler();
		QueryBuilder<TestDataStage, Integer> dataStageQueryBuilder = dataStageDao.getQueryBuiler();

		resultDataEntities = new ArrayList<TestDataResult>();
		try {
			// Without a stage, no join is added, so only the result's own columns filter the rows.
			if (entity.getStorgeTestDataStage() != null) {
				queryBuilder.join(dataStageQueryBuilder);
				dataStageDao.whereEq(dataStageQueryBuilder, entity.getStorgeTestDataStage());
			}
			PreparedQuery<TestDataResult> pquery = this.whereEq(queryBuilder, entity).prepare();
			resultDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultDataEntities;
	}

	public List<TestDataResult> findResultData(TestDataStage dataStage) {
		Map<String, Object> paramMap;
		List<TestDataResult> resultDataEntities;

		// The map serves only as a null check on dataStage; an empty map still proceeds to the
		// query.
		paramMap = dataStageDao.getEntityMap(dataStage);
		if (paramMap == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataResult, Integer> queryBuilder = this.getQueryBuiler();
		QueryBuilder<TestDataStage, Integer> dataStageQueryBuilder = dataStageDao.getQueryBuiler();

		resultDataEntities = new ArrayList<TestDataResult>();
		try {
			// Only the joined stage side carries conditions; the result builder gets no where
			// clause of its own.
			queryBuilder.join(dataStageQueryBuilder);
			dataStageDao.whereEq(dataStageQueryBuilder,dataStage);
			
			PreparedQuery<TestDataResult> pquery = queryBuilder.prepare();
			resultDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultDataEntities;
	}

	public List<TestDataResult> findResultData(BaseReagent reagent) {
		List<TestDataResult> resultDataEntities;

		if (reagent == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataResult, Integer> queryBuilder = this.getQueryBuiler();
		resultDataEntities = new ArrayList<TestDataResult>();
		try {
			// A throwaway probe holding only the reagent, so getEntityMap emits reagent_id when
			// the reagent's id is set.
			TestDataResult entity = new TestDataResult();
			entity.setReagentBaseReagent(reagent);
			PreparedQuery<TestDataResult> pquery = this.whereEq(queryBuilder, entity).prepare();
			resultDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultDataEntities;
	}

	public List<TestDataResult> findResultDataByReagentId(Integer reagentId) {
		List<TestDataResult> resultDataEntities;

		if (reagentId == null) {
			return Collections.emptyList();
		}

		// A placeholder reagent carrying just the id, routed through findResultData(BaseReagent).
		BaseReagent reagent = new BaseReagent();
		reagent.setId(reagentId);
		resultDataEntities = findResultData(reagent);
		return resultDataEntities;
	}
	

	public List<TestDataResult> findResultDataByStageId(Integer stageId) {
		List<TestDataResult> resultDataEntities;

		if (stageId == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataResult, Integer> queryBuilder = this.getQueryBuiler();
		resultDataEntities = new ArrayList<TestDataResult>();
		try {
			TestDataResult entity = new TestDataResult();
			TestDataStage dataStage = new TestDataStage();
			dataStage.setId(stageId);
			entity.setStorgeTestDataStage(dataStage);
			// The filter on the stage id is applied through the joined stage builder.
			QueryBuilder<TestDataStage, Integer> dataStageQueryBuilder = dataStageDao.getQueryBuiler();
			queryBuilder.join(dataStageQueryBuilder);
			dataStageDao.whereEq(dataStageQueryBuilder, dataStage);
			
			PreparedQuery<TestDataResult> pquery = this.whereEq(queryBuilder, entity).prepare();
			resultDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultDataEntities;
	}
	

	public List<TestDataResult> findResultDataByPlanTime(Timestamp planTime, int flag, boolean isAsc) {
		List<TestDataResult> resultDataEntities;

		if (planTime == null) {
			return Collections.emptyList();
		}

		QueryBuilder<TestDataResult, Integer> queryBuilder = this.getQueryBuiler();
		resultDataEntities = new ArrayList<TestDataResult>();
		try {
			Where<TestDataResult, Integer> wheres = queryBuilder.where();
			// The flag picks the comparison: 1 is gt, 2 is lt, 3 is ge, 4 is le, and 0 or any
			// other value is eq. Example: flag 3 with time t keeps rows whose plan_time is at or
			// after t.
			switch (flag) {
			case 1:
				wheres.gt("plan_time", planTime);
				break;
			case 2:
				wheres.lt("plan_time", planTime);
				break;
			case 3:
				wheres.ge("plan_time", planTime);
				break;
			case 4:
				wheres.le("plan_time", planTime);
				break;
			case 0:
			default:
				wheres.eq("plan_time", planTime);
				break;
			}
			// When isAsc is true, the oldest plan_time comes first; when false, the newest comes
			// first.
			queryBuilder.orderBy("plan_time", isAsc);
			
			PreparedQuery<TestDataResult> pquery = queryBuilder.prepare();
			resultDataEntities = daoOpe.query(pquery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultDataEntities;
	}
	
	public QueryBuilder<TestDataResult, Integer> whereEq(QueryBuilder<TestDataResult, Integer> queryBuilder,
			TestDataResult dataytestplanresult) {
		// Stays null when the inherited call throws SQLException; the trace is printed.
		QueryBuilder<TestDataResult, Integer> result = null;
		try {
			result = this.whereEq(queryBuilder, this.getEntityMap(dataytestplanresult));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null only for a null entity. Example: a probe with plan_time t and a reagent whose
	 * id is 7 gives {plan_time=t, reagent_id=7}. A reagent without an id adds nothing.
	 */
	private Map<String, Object> getEntityMap(TestDataResult resultEntity) {

		Map<String, Object> paramMap;
		if (resultEntity == null) {
			return null;
		}

		paramMap = new HashMap<String, Object>();
		if (resultEntity.getId() != null) {
			paramMap.put("id", resultEntity.getId());
		}
		if (resultEntity.getPlanTime() != null) {
			paramMap.put("plan_time", resultEntity.getPlanTime());
		}
		if (resultEntity.getServerCode() != null) {
			paramMap.put("server_code", resultEntity.getServerCode());
		}
		if (resultEntity.getReagentBaseReagent() != null && resultEntity.getReagentBaseReagent().getId() != null) {
			paramMap.put("reagent_id", resultEntity.getReagentBaseReagent().getId());
		}
		return paramMap;
	}

	public void clear() {
		try {
			daoOpe.executeRaw("delete from TEST_DATA_RESULT");
			// Resets the AUTOINCREMENT counter so the next result id starts at 1. This is skipped
			// when the delete throws.
			daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_DATA_RESULT'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
