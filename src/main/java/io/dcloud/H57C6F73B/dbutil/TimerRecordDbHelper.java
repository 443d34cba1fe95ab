/*
 * Wraps one xUtils DbManager in a lazily created singleton that saves, updates, queries and
 * deletes TimerRecord rows. Every method here goes through that one manager. Each method catches
 * DbException itself: writes only log or print the error and return normally, so a failed write
 * never reaches the caller. Every query except findTimerRecordsAll returns null on failure.
 * findTimerRecordsAll turns rows from raw aggregate SQL into TimerRecord objects.
 */
package io.dcloud.H57C6F73B.dbutil;

import io.dcloud.H57C6F73B.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class TimerRecordDbHelper {
    /**
     * Declared volatile so that, under double-checked locking, a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile TimerRecordDbHelper instance;
    /**
     * Fetched once, when the singleton is constructed, and reused by every later call.
     */
    private DbManager mDbManager = DBUtilsManager.getInstance().getDbManager();

    private TimerRecordDbHelper() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances. The lock
     * object is DBUtilsManager.class, not this class.
     */
    public static TimerRecordDbHelper getInstance() {
        if (instance == null) {
            synchronized (DBUtilsManager.class) {
                if (instance == null) {
                    instance = new TimerRecordDbHelper();
                }
            }
        }
        return instance;
    }

    //---------------------------------------增加数据--------------------------------------------------

    /**
     * 增加数据，失败时只记录日志
     *
     * @param record
     */
    public void save(TimerRecord record) {
        try {
            mDbManager.save(record);
            LogUtils.d(getClass().getSimpleName(), "save succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * 新增数据，比save多一步获取ID
     *
     * @param record
     */
    public void saveBindingId(TimerRecord record) {
        try {
            mDbManager.saveBindingId(record);
            LogUtils.d(getClass().getSimpleName(), "saveBindingId succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * 保存，存在则更新，否则插入
     *
     * @param record
     */
    public void saveOrUpdate(TimerRecord record) {
        try {
            mDbManager.saveOrUpdate(record);
            LogUtils.d(getClass().getSimpleName(), "saveOrUpdate succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
    }
    //-------------------------------更新数据------------------------------------------------------

    /**
     * 根据两个条件之一(或)更新数据
     *
     * @param tclass            要更新的表实体
     * @param firstWhereBuilder 更新条件一
     * @param nextWhereBuilder  更新条件二
     * @param values            设置的值 例如(column1=value1, column2=value2 ...)
     */
    public void updateData(Class<TimerRecord> tclass, WhereBuilder firstWhereBuilder, WhereBuilder nextWhereBuilder, KeyValue... values) {
        try {
            // Updates rows matching either condition. A null firstWhereBuilder throws
            // NullPointerException here, which the DbException catch does not handle, so it
            // propagates to the caller.
            WhereBuilder whereBuilder = firstWhereBuilder.or(nextWhereBuilder);
            mDbManager.update(tclass, whereBuilder, values);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据实体主键更新指定列
     *
     * @param entity
     * @param updateColumnNames
     */
    public void updateData(TimerRecord entity, String... updateColumnNames) {
        try {
            mDbManager.update(entity, updateColumnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条件更新数据
     *
     * @param tclass       要更新的表实体
     * @param whereBuilder 更新条件
     * @param values       设置的值 例如(column1=value1, column2=value2 ...)
     */
    public void updateData(Class<TimerRecord> tclass, WhereBuilder whereBuilder, KeyValue... values) {
        try {
            mDbManager.update(tclass, whereBuilder, values);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------查询--------------------------------------------------

    public ArrayList<TimerRecord> findTimerRecordsAll(String sql) {
        // Never returns null: a failed or empty query yields an empty list.
        ArrayList<TimerRecord> records = new ArrayList<>();
        List<DbModel> all = findDbModelAll(sql);
        if (all != null && all.size() != 0) {
            for (DbModel dbModel : all) {
                int sumTotal = 0;
                try {
                    // The SQL must select the sum as the bare expression SUM(studyTime) with no
                    // alias, because the column is looked up by that exact text. For example,
                    // grouped rows with studyTime 30 and 45 give "75", parsed as 75. A null or
                    // non-integer text such as "12.5" throws inside this try and leaves sumTotal
                    // at 0.
                    sumTotal = Integer.parseInt(dbModel.getString("SUM(studyTime)"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The query must also return id, type, courseId, studyStartTime, knowledgeId and
                // weikeId under those names. Each record carries the summed time rather than one
                // row's value.
                TimerRecord record = new TimerRecord(dbModel.getInt("id"), dbModel.getString("type"), dbModel.getString("courseId"), dbModel.getString("studyStartTime")
                                , sumTotal, dbModel.getString("knowledgeId"), dbModel.getString("weikeId"));
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Reads every row without a filter, the same query as findDataNoCondition. Returns null if it
     * throws.
     */
    public List<TimerRecord> loadDataList(Class<TimerRecord> tclass) {
        List<TimerRecord> mList = null;
        try {
            mList = mDbManager.selector(tclass).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    public List<TimerRecord> findDataByCondition(Class<TimerRecord> tclass, WhereBuilder whereBuilder) {
        List<TimerRecord> mList = null;
        try {
            mList = mDbManager.selector(tclass).where(whereBuilder).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 查询表里所有数据，list形式
     *
     * @param tclass 表
     * @return
     */
    public List<TimerRecord> findDataNoCondition(Class<TimerRecord> tclass) {
        List<TimerRecord> mList = null;
        try {
            mList = mDbManager.selector(tclass).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Runs the SQL text as given. Returns null when a DbException is thrown, which
     * findTimerRecordsAll treats like an empty result.
     */
    public List<DbModel> findDbModelAll(String sql) {
        List<DbModel> mList = null;
        try {
            mList = mDbManager.findDbModelAll(new SqlInfo(sql));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * @param tclass       表
     * @param whereBuilder 查询条件
     * @return
     */
    public TimerRecord findFirstDataByCondition(Class<TimerRecord> tclass, WhereBuilder whereBuilder) {
        TimerRecord info = null;
        try {
            // Returns only the first matching row, or null if the query throws.
            info = mDbManager.selector(tclass).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    public TimerRecord findFirstDataByCondition(Class<TimerRecord> tclass, String columnName, String operator, String value) {
        TimerRecord info = null;
        try {
            // Builds a single condition, such as ("courseId", "=", "42"), before selecting the
            // first match.
            WhereBuilder whereBuilder = WhereBuilder.b(columnName, operator, value);
            info = mDbManager.selector(tclass).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    //---------------------------------------------删除数据--------------------------------------------

    /**
     * 根据条件删除
     *
     * @param tclass       表
     * @param whereBuilder 删除条件
     */
    public void deleteDataByCondition(Class<TimerRecord> tclass, WhereBuilder whereBuilder) {
        try {
            // Removes every row matching whereBuilder. The log line includes the builder's text,
            // so it shows which condition was deleted.
            mDbManager.delete(tclass, whereBuilder);
            LogUtils.d(this.getClass().getSimpleName(), "delete succeed! , tclass = " + tclass + ",whereBuilder = " + whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条件删除, 例如("name", "like", "a%")
     *
     * @param tclass     表
     * @param columnName 列名
     * @param operator  操作符
     * @param content    值
     */
    public void deleteDataByCondition(Class<TimerRecord> tclass, String columnName, String operator, String content) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b(columnName, operator, content);
            mDbManager.delete(tclass, whereBuilder);
            LogUtils.d(this.getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
