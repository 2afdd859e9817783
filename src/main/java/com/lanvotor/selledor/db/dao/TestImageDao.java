package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.TestImage;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestImageDao extends BaseDao<TestImage> {

	public TestImageDao(Context context) {
		super(context, TestImage.class);
	}

	/**
	 * A null argument gives an empty list without querying. Each non-null field is passed to
	 * queryBuilder.where().eq with its column name.
	 */
	public List<TestImage> findConditionImage(TestImage ti) {
		List<TestImage> lTestImage = new ArrayList<TestImage>();
		QueryBuilder<TestImage, Integer> queryBuilder = daoOpe.queryBuilder();
		if (ti != null) {
			try {
				if (ti.getId() != null) {
					queryBuilder.where().eq("id", ti.getId());
				}
				if (ti.getImageName() != null) {
					queryBuilder.where().eq("image_name", ti.getImageName());
				}
				if (ti.getImageBarcode() != null) {
					queryBuilder.where().eq("image_barcode", ti.getImageBarcode());
				}

				if (ti.getImageData() != null) {
					queryBuilder.where().eq("image_data", ti.getImageData());
				}

				if (ti.getCreateTime() != null) {
					queryBuilder.where().eq("create_time", ti.getCreateTime());
				}
				if (ti.getUpdateTime() != null) {
					queryBuilder.where().eq("update_time", ti.getUpdateTime());
				}
				if (ti.getTestPlanResult() != null) {
					queryBuilder.where().eq("plan_result_id", ti.getTestPlanResult());
				}
				if (ti.getDelFlag() != null) {
					queryBuilder.where().eq("del_flag", ti.getDelFlag());
				}

				PreparedQuery<TestImage> pquery = queryBuilder.prepare();
				// On SQLException the empty list created above is returned.
				lTestImage = (List<TestImage>) daoOpe.query(pquery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return lTestImage;
		}

		return lTestImage;
	}

	/**
	 * A null argument gives an empty list. Otherwise no field of ti is used, and all rows come
	 * back ordered by test_time ascending.
	 */
	public List<TestImage> findImageOrderByTestTime(TestImage ti) {
		List<TestImage> lResultImage = new ArrayList<TestImage>();
		QueryBuilder<TestImage, Integer> queryBuilder = daoOpe.queryBuilder();
		if (ti != null) {
			try {
				queryBuilder.orderBy("test_time", true);
				PreparedQuery<TestImage> pquery = queryBuilder.prepare();
				lResultImage = (List<TestImage>) daoOpe.query(pquery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return lResultImage;
		}

		return lResultImage;
	}

	/**
	 * Rows are deleted first, then sqlite_sequence is zeroed. Errors are printed and swallowed.
	 */
	public void clear() {
		try {
			daoOpe.queryRaw("delete from TEST_IMAGE");
    		daoOpe.queryRaw("update sqlite_sequence SET seq = 0 where name ='TEST_IMAGE'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
