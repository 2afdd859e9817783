/*
 * Queries TestPlanStage rows through the inherited ORMLite dao, daoOpe, in the same shape as the
 * result dao. getEntityMap turns a probe stage into a column map for the inherited whereEq.
 * Period-based lookups join a TestPlanPeriod query from planPeriodDao, so the period's fields
 * filter the joined rows. Only the finder taking a stage probe sorts, by plan_start_time
 * descending. SQLExceptions are printed and leave an empty list, while null input returns the
 * immutable Collections.emptyList.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPlanStageDao extends BaseDao<TestPlanStage> {

  /**
   * Created with the same Context; supplies the period builder, where clause and map for the
   * period joins.
   */
  private TestPlanPeriodDao planPeriodDao;

  public TestPlanStageDao(Context context) {
    super(context, TestPlanStage.class);
    planPeriodDao = new TestPlanPeriodDao(context);
  }

  /**
   * Returns a new builder on each call; TestPlanResultDao joins it into its result queries.
   */
  public QueryBuilder<TestPlanStage,Integer> getQueryBuiler() {
    return daoOpe.queryBuilder();
  }

  public List<TestPlanStage> findStagePlan(TestPlanStage testPlanStage){
    List<TestPlanStage> stagePlanList;
    Map<String, Object> entityMap = getEntityMap(testPlanStage);
    if(entityMap == null) {
      stagePlanList = Collections.emptyList();
    } else {
      stagePlanList = new ArrayList<>();
      QueryBuilder<TestPlanStage, Integer> queryBuilder = daoOpe.queryBuilder();
      QueryBuilder<TestPlanPeriod, Integer> queryBuilderPeriod = planPeriodDao.getQueryBuiler();
      try {
        // Newest plan_start_time comes first; testPlanStage is non-null here because a null probe
        // gives a null map.
        queryBuilder.orderBy("plan_start_time", false);
        if(testPlanStage.getTestPlanPeriod() != null) {
          queryBuilder.join(queryBuilderPeriod);
          planPeriodDao.whereEq(queryBuilderPeriod, testPlanStage.getTestPlanPeriod());
        }
        // The stage's own id, testtype_id, status and plan_start_time, when set, become conditions
        // on the stage rows.
        PreparedQuery<TestPlanStage> preparedQuery = whereEq(queryBuilder, testPlanStage).prepare();
        stagePlanList = daoOpe.query(preparedQuery);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return stagePlanList;
  }

  public List<TestPlanStage> findStagePlan(BaseTestType testType) {
    List<TestPlanStage> stagePlanList;
    if(testType == null) {
      stagePlanList = Collections.emptyList();
    } else {
      stagePlanList = new ArrayList<>();
      QueryBuilder<TestPlanStage, Integer> queryBuilder = daoOpe.queryBuilder();
      try {
        TestPlanStage stagePlan = new TestPlanStage();
        // The type becomes testtype_id only when its id is set; a type without an id leaves the
        // map empty.
        stagePlan.setBaseTestType(testType);
        PreparedQuery<TestPlanStage> preparedQuery = whereEq(queryBuilder, stagePlan).prepare();
        stagePlanList = daoOpe.query(preparedQuery);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return stagePlanList;
  }

  public List<TestPlanStage> findStagePlan(TestPlanPeriod periodPlan) {
    List<TestPlanStage> stagePlanList;
    // The period dao's map decides the null case, so a null period returns the empty list without
    // querying.
    Map<String, Object> entityMap = planPeriodDao.getEntityMap(periodPlan);
    if(entityMap == null) {
      stagePlanList = Collections.emptyList();
    } else {
      stagePlanList = new ArrayList<>();
      QueryBuilder<TestPlanStage,Integer> queryBuilder = daoOpe.queryBuilder();
      QueryBuilder<TestPlanPeriod, Integer> queryBuilderPeriod = planPeriodDao.getQueryBuiler();
      try {
        // Only the joined period query is filtered; the stage columns get no conditions.
        queryBuilder.join(queryBuilderPeriod);
        planPeriodDao.whereEq(queryBuilderPeriod, periodPlan);
        PreparedQuery<TestPlanStage> preparedQuery = queryBuilder.prepare();
        stagePlanList = daoOpe.query(preparedQuery);
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return stagePlanList;
  }

  public List<TestPlanStage> findStagePlanByTestTypeId(Integer testTypeId) {
    List<TestPlanStage> stagePlanList;
    if(testTypeId == null) {
      stagePlanList = Collections.emptyList();
    } else {
      // Delegates through a bare BaseTestType, so type id 2 becomes testtype_id = 2.
      BaseTestType testType = new BaseTestType();
      testType.setId(testTypeId);
      stagePlanList = findStagePlan(testType);
    }
    return stagePlanList;
  }

  public List<TestPlanStage> findStagePlanByPeriodId(Integer periodId) {
    List<TestPlanStage> stagePlanList;
    if(periodId == null) {
      stagePlanList = Collections.emptyList();
    } else {
      stagePlanList = new ArrayList<>();
      QueryBuilder<TestPlanStage, Integer> queryBuilder = daoOpe.queryBuilder();
      try {
        TestPlanStage testPlanStage = new TestPlanStage();
        TestPlanPeriod periodPlan = new TestPlanPeriod();
        periodPlan.setId(periodId);
        // Setting the period on the probe adds no key to the stage map; the period id reaches the
        // query only through planPeriodDao.whereEq on the joined builder.
        testPlanStage.setTestPlanPeriod(periodPlan);
        QueryBuilder<TestPlanPeriod, Integer> queryBuilderPeriod = planPeriodDao.getQueryBuiler();
        queryBuilder.join(queryBuilderPeriod);
        planPeriodDao.whereEq(queryBuilderPeriod, periodPlan);

        PreparedQuery<TestPlanStage> preparedQuery = whereEq(queryBuilder, testPlanStage).prepare();
        stagePlanList = daoOpe.query(preparedQuery);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return stagePlanList;
  }

  /**
   * Prints any SQLException from the inherited whereEq and returns null instead of throwing.
   */
  public QueryBuilder<TestPlanStage,Integer> whereEq(QueryBuilder<TestPlanStage,Integer> queryBuilder, TestPlanStage stagePlan) {
    QueryBuilder<TestPlanStage, Integer> subQueryBuilder = null;
    try {
      subQueryBuilder = whereEq(queryBuilder, getEntityMap(stagePlan));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return subQueryBuilder;
  }

  /**
   * Public so TestPlanResultDao can check a stage for null; otherwise it keeps only non-null
   * fields, counting the type only if its id is set.
   */
  public Map<String, Object> getEntityMap(TestPlanStage testPlanStage) {
    Map<String, Object> paramMap = null;
    if(testPlanStage == null) {

    } else {
      paramMap = new HashMap<>();
      if(testPlanStage.getId() != null) {
        paramMap.put("id", testPlanStage.getId());
      }
      if(testPlanStage.getBaseTestType() != null && testPlanStage.getBaseTestType().getId() != null) {
        paramMap.put("testtype_id", testPlanStage.getBaseTestType().getId());
      }
      if(testPlanStage.getStatus() != null) {
        paramMap.put("status", testPlanStage.getStatus());
      }
      if(testPlanStage.getPlanStartTime() != null) {
        paramMap.put("plan_start_time", testPlanStage.getPlanStartTime());
      }
    }
    return paramMap;
  }

  public void clear(){
    try {
      daoOpe.executeRaw("delete from TEST_PLAN_STAGE");
      // Clearing the sqlite_sequence counter after the delete makes new autoincrement ids restart
      // from 1.
      daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_PLAN_STAGE'");
    }catch (SQLException e){
      e.printStackTrace();
    }
  }
}
