/*
 * Queries and deletes TestPlanResult rows through the inherited ORMLite dao, daoOpe. A probe
 * entity is turned into a column-to-value map by getEntityMap and passed to the inherited whereEq.
 * When a stage is involved, a TestPlanStage query from planStageDao is joined in, so the stage's
 * fields filter the joined rows. Every finder sorts by plan_time ascending. SQLExceptions are
 * printed rather than thrown: a null argument returns the immutable Collections.emptyList, and a
 * caught failure leaves an empty ArrayList.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPlanResultDao extends BaseDao<TestPlanResult> {

  /**
   * Built in the constructor with the same Context; supplies the stage builder, stage where clause
   * and stage map for the stage-aware finders.
   */
  private TestPlanStageDao planStageDao;

  public TestPlanResultDao(Context context) {
    super(context, TestPlanResult.class);
    planStageDao = new TestPlanStageDao(context);
  }

  /**
   * Each call returns a fresh builder from daoOpe, so finders never share conditions.
   */
  public QueryBuilder<TestPlanResult,Integer> getQueryBuiler() {
    return daoOpe.queryBuilder();
  }

  /**
   * Returns every result in ascending plan_time order except those whose reagent_id is 1, 2 or 3.
   */
  public List<TestPlanResult> findResultPlanByWoman() {
    List<TestPlanResult> resultPlanList = new ArrayList<>();
    QueryBuilder<TestPlanResult, Integer> queryBuilder = getQueryBuiler();
    queryBuilder.orderBy("plan_time", true);
    try {
      // skip results of reagents 1, 2 and 3
      queryBuilder.where().ne("reagent_id", 1).and().ne("reagent_id", 2).and().ne("reagent_id",3);
      PreparedQuery<TestPlanResult> preparedQuery = queryBuilder.prepare();
      resultPlanList = daoOpe.query(preparedQuery);
    }catch (SQLException e){
      e.printStackTrace();
    }
    return resultPlanList;
  }

  public List<TestPlanResult> findResultPlan(TestPlanResult resultPlan){
    List<TestPlanResult> resultPlanList;
    Map<String, Object> entityMap = getEntityMap(resultPlan);
    // getEntityMap returns null only for a null probe; a probe with no fields set gives an empty
    // map and still runs the query.
    if(entityMap == null) {
      resultPlanList = Collections.emptyList();
    } else {
      resultPlanList = new ArrayList<>();
      QueryBuilder<TestPlanResult, Integer> queryBuilder = getQueryBuiler();
      QueryBuilder<TestPlanStage, Integer> stageQueryBulider = planStageDao.getQueryBuiler();
      try {
        queryBuilder.orderBy("plan_time", true);
        // resultPlan is non-null here because its map was non-null; the join is added only when
        // the probe carries a stage.
        if(resultPlan != null && resultPlan.getTestPlanStage() != null) {
          queryBuilder.join(stageQueryBulider);
          planStageDao.whereEq(stageQueryBulider, resultPlan.getTestPlanStage());
        }
        // The probe's own id, reagent_id, plan_time and status, when set, go through the inherited
        // whereEq.
        PreparedQuery<TestPlanResult> preparedQuery = whereEq(queryBuilder, resultPlan).prepare();
        resultPlanList = daoOpe.query(preparedQuery);
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return resultPlanList;
  }

  public List<TestPlanResult> findResultPlan(TestPlanStage stagePlan) {
    List<TestPlanResult> resultPlanList;
    Map<String, Object> entityMap = planStageDao.getEntityMap(stagePlan);
    // The stage dao's map decides the null case, so a null stage returns the empty list before any
    // builder is used.
    if(entityMap == null) {
      resultPlanList = Collections.emptyList();
    } else {
      resultPlanList = new ArrayList<>();
      QueryBuilder<TestPlanResult, Integer> queryBuilder = getQueryBuiler();
      QueryBuilder<TestPlanStage, Integer> stageQueryBulider = planStageDao.getQueryBuiler();
      try {
        queryBuilder.orderBy("plan_time", true);
        // Rows are filtered only through the joined stage query; the result columns get no
        // conditions.
        queryBuilder.join(stageQueryBulider);
        planStageDao.whereEq(stageQueryBulider, stagePlan);
        PreparedQuery<TestPlanResult> preparedQuery = queryBuilder.prepare();
        resultPlanList = daoOpe.query(preparedQuery);
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return resultPlanList;
  }

  public List<TestPlanResult> findResultPlan(BaseReagent reagent) {
    List<TestPlanResult> resultPlanList;
    if(reagent == null) {
      resultPlanList = Collections.emptyList();
    } else {
      resultPlanList = new ArrayList<>();
      QueryBuilder<TestPlanResult,Integer> queryBuilder = getQueryBuiler();
      try {
        // A probe holding only the reagent becomes a single reagent_id condition, but only when
        // the reagent's id is set.
        TestPlanResult resultPlan = new TestPlanResult();
        resultPlan.setBaseReagent(reagent);
        queryBuilder.orderBy("plan_time", true);
        PreparedQuery<TestPlanResult> preparedQuery = whereEq(queryBuilder, resultPlan).prepare();
        resultPlanList = daoOpe.query(preparedQuery);
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return resultPlanList;
  }

  public List<TestPlanResult> findResultPlanByReagentId(Integer reagentId) {
    List<TestPlanResult> resultPlanList;
    if(reagentId == null) {
      resultPlanList = Collections.emptyList();
    } else {
      // Wraps the id in a bare BaseReagent and delegates, so reagent id 5 becomes reagent_id = 5.
      BaseReagent reagent = new BaseReagent();
      reagent.setId(reagentId);
      resultPlanList = findResultPlan(reagent);
    }
    return resultPlanList;
  }

  public List<TestPlanResult> findResultPlanByStageId(Integer stageId) {
    List<TestPlanResult> resultPlanList;
    if(stageId == null) {
      resultPlanList = Collections.emptyList();
    } else {
      resultPlanList = new ArrayList<>();
      QueryBuilder<TestPlanResult,Integer> queryBuilder = getQueryBuiler();
      try {
        TestPlanResult resultPlan = new TestPlanResult();
        TestPlanStage stagePlan = new TestPlanStage();
        stagePlan.setId(stageId);
        // The stage on the probe adds no key to the result map, so for stageId 7 the only
        // condition is id = 7 on the joined stage query.
        resultPlan.setTestPlanStage(stagePlan);
        queryBuilder.orderBy("plan_time", true);
        QueryBuilder<TestPlanStage, Integer> stageQueryBulider = planStageDao.getQueryBuiler();
        queryBuilder.join(stageQueryBulider);
        planStageDao.whereEq(stageQueryBulider, stagePlan);
        PreparedQuery<TestPlanResult> preparedQuery = whereEq(queryBuilder, resultPlan).prepare();
        resultPlanList = daoOpe.query(preparedQuery);
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return resultPlanList;
  }

  /**
   * If the inherited whereEq throws, the error is printed and null is returned instead of a
   * builder.
   */
  public QueryBuilder<TestPlanResult,Integer> whereEq(QueryBuilder<TestPlanResult,Integer> queryBuilder, TestPlanResult resultPlan) {
    QueryBuilder<TestPlanResult, Integer> subQueryBuilder = null;
    try {
      subQueryBuilder = whereEq(queryBuilder, getEntityMap(resultPlan));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return subQueryBuilder;
  }

  /**
   * Keeps only non-null fields, keyed by column name: a probe with id 3 and a status gives {id: 3,
   * status: …}.
   */
  private Map<String, Object> getEntityMap(TestPlanResult resultPlan) {
    Map<String, Object> paramMap = null;
    if(resultPlan == null) {

    } else {
      paramMap = new HashMap<>();
      if(resultPlan.getId() != null) {
        paramMap.put("id", resultPlan.getId());
      }
      if(resultPlan.getBaseReagent() != null && resultPlan.getBaseReagent().getId() != null) {
        paramMap.put("reagent_id", resultPlan.getBaseReagent().getId());
      }
      if(resultPlan.getPlanTime() != null) {
        paramMap.put("plan_time", resultPlan.getPlanTime());
      }
      if(resultPlan.getStatus() != null) {
        paramMap.put("status", resultPlan.getStatus());
      }
    }
    return paramMap;
  }

  public void deleteByReagentType(BaseReagent baseReagent) {
    try {
      // The id is concatenated into the SQL, so baseReagent must be non-null.
      daoOpe.executeRaw("delete from TEST_PLAN_RESULT where reagent_id=" + baseReagent.getId());
    }catch (SQLException e){
      e.printStackTrace();
    }
  }

  public void clear(){
    try {
      daoOpe.executeRaw("delete from TEST_PLAN_RESULT");
      // Resetting the sqlite_sequence entry after the delete makes new autoincrement ids start
      // again from 1.
      daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_PLAN_RESULT'");
    }catch (SQLException e){
      e.printStackTrace();
    }
  }
}
