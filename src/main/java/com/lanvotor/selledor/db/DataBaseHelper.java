package com.lanvotor.selledor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestImage;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.db.entity.VideoInfo;

import java.sql.SQLException;

/**
 * 数据库帮助类: one shared helper for "selledor.db", used by every DAO.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DataBaseHelper";
    private static final String DATABASE_NAME = "selledor.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = { User.class, UserInfo.class, Device.class,
            BaseReagent.class, BaseTestType.class, TestDataPeriod.class, TestDataStage.class,
            TestDataResult.class, TestPlanPeriod.class, TestPlanStage.class, TestPlanResult.class,
            TestImage.class, VideoInfo.class };

    /**
     * Kept from the last call with a Context, so DAOs built with a null Context still reach the
     * database.
     */
    private static Context appContext;
    private static DataBaseHelper helper;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper. Callers delete the file with Context.deleteDatabase while it is
     * open; once the file is gone the next call starts a new helper, which creates the database
     * anew with its reference rows. DAOs built before keep the old helper.
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (context != null && context.getApplicationContext() != appContext) {
            appContext = context.getApplicationContext();
            helper = null;
        }
        boolean deleted = helper != null && !appContext.getDatabasePath(DATABASE_NAME).exists();
        if (deleted) {
            Log.i(TAG, DATABASE_NAME + " was deleted, opening a new one");
            helper = null;
        }
        if (helper == null) {
            helper = new DataBaseHelper(appContext);
            // Opening creates the file (and the tables), so the check above sees it from now on.
            helper.getWritableDatabase();
            if (deleted) {
                // as on a first start, the new database gets the reagents and test types
                BaseApplication.syncBaseData(appContext);
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "create tables failed", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * There is only version 1, so nothing is ever upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
    }
}
