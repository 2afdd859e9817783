/*
 * Finds TestImage rows either by example, matching each non-null field exactly, or as a full list
 * sorted by test_time ascending. Both finders start from a new query builder, print and swallow
 * SQLException, and fall back to an empty list. clear empties TEST_IMAGE and resets its id
 * counter.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.TestImage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestImageDao extends BaseDao<TestImage> {

	public TestImageDao(Context context) {
		super(context, TestImage.class);
	}

	/**
	 * A null argument gives an empty list without querying. Each non-null field becomes an eq
	 * condition on its column, and the conditions are joined with AND.
	 */
	public List<TestImage> findConditionImage(TestImage ti) {
		List<TestImage> lTestImage = new ArrayList<TestImage>();
		QueryBuilder<TestImage, Integer> queryBuilder = daoOpe.queryBuilder();
		if (ti != null) {
			try {
				Where<TestImage, Integer> where = queryBuilder.where();
				// Counts the clauses added, so they can be combined afterwards.
				int n = 0;
				if (ti.getId() != null) {
					where.eq("id", ti.getId()); n++;
				}
				if (ti.getImageName() != null) {
					where.eq("image_name", ti.getImageName()); n++;
				}
				if (ti.getImageBarcode() != null) {
					where.eq("image_barcode", ti.getImageBarcode()); n++;
				}

				if (ti.getImageData() != null) {
					where.eq("image_data", ti.getImageData()); n++;
				}

				if (ti.getCreateTime() != null) {
					where.eq("create_time", ti.getCreateTime()); n++;
				}
				if (ti.getUpdateTime() != null) {
					where.eq("update_time", ti.getUpdateTime()); n++;
				}
				if (ti.getTestPlanResult() != null) {
					where.eq("plan_result_id", ti.getTestPlanResult()); n++;
				}
				if (ti.getDelFlag() != null) {
					where.eq("del_flag", ti.getDelFlag()); n++;
				}
				// Where.and(n) folds the last n clauses into one AND. A single clause needs no
				// combining. Example: a probe with only del_flag set gives n=1 and skips both
				// branches.
				if (n > 1) {
					where.and(n);
				} else if (n == 0) {
					// With no clause, the empty where() is dropped, so the query selects every
					// row.
					queryBuilder.reset();
				}

				PreparedQuery<TestImage> pquery = queryBuilder.prepare();
				lTestImage = daoOpe.query(pquery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return lTestImage;
		}

		return lTestImage;
	}

	public List<TestImage> findImageOrderByTestTime(TestImage ti) {
		List<TestImage> lResultImage = new ArrayList<TestImage>();
		QueryBuilder<TestImage, Integer> queryBuilder = daoOpe.queryBuilder();
		if (ti != null) {
			try {
				// Only the null check uses ti. The query has no where clause, so every row comes
				// back, oldest test_time first.
				queryBuilder.orderBy("test_time", true);
				PreparedQuery<TestImage> pquery = queryBuilder.prepare();
				lResultImage = daoOpe.query(pquery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return lResultImage;
		}

		return lResultImage;
	}

	public void clear() {
		try {
			daoOpe.executeRaw("delete from TEST_IMAGE");
    		// Resets the AUTOINCREMENT counter so the next image id starts at 1. This is skipped
    		// when the delete throws.
    		daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='TEST_IMAGE'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
