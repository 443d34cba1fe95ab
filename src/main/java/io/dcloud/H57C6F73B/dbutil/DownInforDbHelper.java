/*
 * Stores and queries DownLoadFileInfor download records in the shared xUtils database and converts
 * them into DownLoadBeen objects. It is a lazily created singleton holding the DbManager from
 * DBUtilsManager, the same manager AudioInforDbHelper uses. No method throws DbException: save and
 * saveOrUpdate return false on failure, findFirst and list reads return null, the DownLoadBeen
 * builders return an empty list, and the other writes only print the error. getCountUnDone relies
 * on findDownLoadBeenByCondition, which in turn relies on findDataByCondition.
 */
package io.dcloud.H57C6F73B.dbutil;

import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class DownInforDbHelper {

    /**
     * volatile is required by the double-checked locking in getInstance, so that other threads
     * never see a partly constructed helper.
     */
    private static volatile DownInforDbHelper downInforDao;
    private DbManager mDbManager;

    private DownInforDbHelper() {
        mDbManager = DBUtilsManager.getInstance().getDbManager();
    }

    public static DownInforDbHelper getInstance() {
        if (downInforDao == null) {
            // Shares the DBUtilsManager.class monitor with the other singletons in this package.
            synchronized (DBUtilsManager.class) {
                if (downInforDao == null) {
                    downInforDao = new DownInforDbHelper();
                }
            }
        }
        return downInforDao;
    }


    /**
     * Returns true only when the insert finishes without a DbException.
     */
    public boolean save(DownLoadFileInfor downFileInfor) {
        try {
            mDbManager.save(downFileInfor);
            LogUtils.d(getClass().getSimpleName(), "save succeed!");
            return true;
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
        return false;
    }

    /**
     * saveBindingId inserts the record and writes the generated id back into downFileInfor.
     * Failures are only logged.
     */
    public void saveBindingId(DownLoadFileInfor downFileInfor) {
        try {
            mDbManager.saveBindingId(downFileInfor);
            LogUtils.d(getClass().getSimpleName(), "saveBindingId succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Returns true only when the insert or update finishes without a DbException.
     */
    public boolean saveOrUpdate(DownLoadFileInfor downFileInfor) {
        try {
            mDbManager.saveOrUpdate(downFileInfor);
            LogUtils.d(getClass().getSimpleName(), "saveOrUpdate succeed!");
            return true;
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());
        }
        return false;
    }

    /**
     * Updates every record that matches whereBuilder OR whereBuilder1.
     */
    public void updateData(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder, WhereBuilder whereBuilder1, KeyValue... nameValuePairs) {
        try {
            mDbManager.update(clazz, whereBuilder.or(whereBuilder1), nameValuePairs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the named columns, choosing the record by the object's id.
     */
    public void updateData(DownLoadFileInfor downFileInfor, String... paramNames) {
        try {
            mDbManager.update(downFileInfor, paramNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateData(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder, KeyValue... nameValuePairs) {
        try {
            mDbManager.update(clazz, whereBuilder, nameValuePairs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<DownLoadFileInfor> loadDataList(Class<DownLoadFileInfor> clazz) {
        List<DownLoadFileInfor> downFileInfors = null;
        try {
            downFileInfors = mDbManager.selector(clazz).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downFileInfors;
    }

    public List<DownLoadFileInfor> findDataByCondition(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder) {
        List<DownLoadFileInfor> downList = null;
        try {
            downList = mDbManager.selector(clazz).where(whereBuilder).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return downList;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Copies fourteen fields of each matching record into a DownLoadBeen. A failed query returns
     * null and no match returns an empty list, and both end up here as an empty list, so callers
     * cannot tell them apart.
     */
    public ArrayList<DownLoadBeen> findDownLoadBeenByCondition(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder) {
        ArrayList<DownLoadBeen> downList = new ArrayList<>();
        DownLoadBeen downBeen = null;
        List<DownLoadFileInfor> infors = findDataByCondition(clazz, whereBuilder);
        LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        if (infors != null && infors.size() != 0) {
            for (DownLoadFileInfor infor : infors) {
                downBeen = new DownLoadBeen(infor.getCourseName(), infor.getFilePath(), infor.getKnowledgeName(), infor.getSize(), infor.getRequestURL(), infor.getPercent(), infor.getState(), infor.getCourseId(), infor.getCapterId(), infor.getCover(), infor.getKnowledgeId(), infor.getTotleTime(), infor.getFileType(), infor.getVideoFileURL());
                downList.add(downBeen);
            }
        }
        return downList;
    }

    /**
     * Runs raw SQL and returns each row as a DbModel keyed by column name. Returns null on error.
     */
    public List<DbModel> findDbModelAll(String sql) {
        try {
            return mDbManager.findDbModelAll(new SqlInfo(sql));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same column contract as the audio helper's version, but the aggregates are read as strings
     * and parsed.
     */
    public ArrayList<DownLoadBeen> findDbDownLoadBeensAll(String sql) {
        ArrayList<DownLoadBeen> downloadBeens = new ArrayList<>();
        DownLoadBeen downBeen = null;
        List<DbModel> list = findDbModelAll(sql);
        if (list != null && list.size() != 0) {
            for (DbModel dbModel : list) {
                // Each aggregate is parsed on its own, so a null or non-numeric SUM(size) leaves l
                // at 0 while a count(*) of "3" still yields 3.
                long l = 0;
                try {
                    l = Long.valueOf(dbModel.getString("SUM(size)"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int l1 = 0;
                try {
                    l1 = Integer.valueOf(dbModel.getString("count(*)"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes an empty last argument where the audio helper passes "mp3".
                downBeen = new DownLoadBeen(dbModel.getString("courseName"), dbModel.getString("cover"), l, l1, dbModel.getString("type"), dbModel.getString("courseId"), 0, "","");
                downloadBeens.add(downBeen);
            }
        }
        return downloadBeens;
    }

    /**
     * A null return means either that no record matched or that the query failed.
     */
    public DownLoadFileInfor findFirstDataByCondition(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder) {
        DownLoadFileInfor downFileInfor = null;
        try {
            downFileInfor = mDbManager.selector(clazz).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return downFileInfor;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DownLoadFileInfor findFirstDataByCondition(Class<DownLoadFileInfor> clazz, String left, String opt, String right) {
        DownLoadFileInfor downFileInfor = null;
        WhereBuilder whereBuilder = WhereBuilder.b(left, opt, right);
        try {
            downFileInfor = mDbManager.selector(clazz).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return downFileInfor;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteDataByCondition(Class<DownLoadFileInfor> clazz, WhereBuilder whereBuilder) {
        try {
            mDbManager.delete(clazz, whereBuilder);
            LogUtils.d(getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the entity's id, and accepts any mapped entity type, not only DownLoadFileInfor.
     */
    public void deleteData(Object object) {
        try {
            mDbManager.delete(object);
            LogUtils.d(getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every record where column left compared with right using opt holds.
     */
    public void deleteDataByCondition(Class<DownLoadFileInfor> clazz, String left, String opt, String right) {
        WhereBuilder whereBuilder = WhereBuilder.b(left, opt, right);
        try {
            mDbManager.delete(clazz, whereBuilder);
            LogUtils.d(getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the records whose type column equals "1". Because findDownLoadBeenByCondition always
     * returns a list, an empty result or a failed query both give 0.
     */
    public int getCountUnDone() {
        WhereBuilder builder = WhereBuilder.b("type", "=", "1");
        List<DownLoadBeen> downBeens = getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, builder);
        if (downBeens == null) {
            return 0;
        }
        return downBeens.size();
    }
}
