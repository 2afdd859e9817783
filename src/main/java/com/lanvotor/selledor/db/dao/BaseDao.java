package com.lanvotor.selledor.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lanvotor.selledor.db.DataBaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common data access for one entity class. Errors are logged; writes then return 0, lists come
 * back empty and single lookups null.
 */
public class BaseDao<T> {
    private static final String TAG = "BaseDao";

    protected Dao<T, Integer> daoOpe;

    public BaseDao(Context context, Class<T> clazz) {
        try {
            daoOpe = DataBaseHelper.getHelper(context).getDao(clazz);
        } catch (SQLException e) {
            Log.e(TAG, "getDao " + clazz.getSimpleName(), e);
        }
    }

    public int create(T entity) {
        try {
            return daoOpe.create(entity);
        } catch (SQLException e) {
            Log.e(TAG, "create", e);
            return 0;
        }
    }

    public int update(T entity) {
        try {
            return daoOpe.update(entity);
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
            return 0;
        }
    }

    public int delete(Integer id) {
        try {
            return daoOpe.deleteById(id);
        } catch (SQLException e) {
            Log.e(TAG, "delete", e);
            return 0;
        }
    }

    public List<T> queryForAll() {
        try {
            return daoOpe.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "queryForAll", e);
            return new ArrayList<T>();
        }
    }

    /**
     * Every non-null field of the probe is a condition. A null probe matches nothing.
     */
    public List<T> queryForMatching(T entity) {
        if (entity == null) {
            return new ArrayList<T>();
        }
        try {
            return daoOpe.queryForMatching(entity);
        } catch (SQLException e) {
            Log.e(TAG, "queryForMatching", e);
            return new ArrayList<T>();
        }
    }

    /**
     * The first row queryForMatching gives, or null.
     */
    public T queryForFirst(T entity) {
        List<T> list = queryForMatching(entity);
        return list.isEmpty() ? null : list.get(0);
    }

    public T queryForId(Integer id) {
        try {
            return daoOpe.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, "queryForId", e);
            return null;
        }
    }

    /**
     * Adds column = value for every entry, all joined with AND, and returns the same builder. An
     * empty or null map adds no where clause at all.
     */
    protected QueryBuilder<T, Integer> whereEq(QueryBuilder<T, Integer> queryBuilder,
            Map<String, Object> paramMap) throws SQLException {
        if (paramMap != null && !paramMap.isEmpty()) {
            Where<T, Integer> where = queryBuilder.where();
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                where.eq(entry.getKey(), entry.getValue());
            }
            if (paramMap.size() > 1) {
                where.and(paramMap.size());
            }
        }
        return queryBuilder;
    }
}
