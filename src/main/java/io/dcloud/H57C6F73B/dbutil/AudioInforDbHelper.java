/*
 * Wraps the shared xUtils DbManager with insert, update, query and delete calls for Audio rows,
 * plus a raw SQL query whose rows become DownLoadBeen summaries. It is a lazily created singleton
 * that takes its DbManager from DBUtilsManager, so it works on the same database object as
 * DownInforDbHelper. Every method catches DbException and only logs or prints it. Writes therefore
 * fail without telling the caller, and reads return null on error, except findDbDownLoadBeensAll,
 * which returns an empty list.
 */
package io.dcloud.H57C6F73B.dbutil;

import io.dcloud.H57C6F73B.been.Audio;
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

public class AudioInforDbHelper {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AudioInforDbHelper instance;
    private DbManager mDbManager;

    private AudioInforDbHelper() {
        mDbManager = DBUtilsManager.getInstance().getDbManager();
    }

    public static AudioInforDbHelper getInstance() {
        if (instance == null) {
            // Locks on DBUtilsManager.class, the same monitor used by DBUtilsManager and
            // DownInforDbHelper, so the first creations of these singletons run one at a time.
            synchronized (DBUtilsManager.class) {
                if (instance == null) {
                    instance = new AudioInforDbHelper();
                }
            }
        }
        return instance;
    }


    /**
     * This is a plain insert. Any DbException is only logged, so the caller cannot tell that the
     * row was not written.
     */
    public void save(Audio audio) {
        try {
            mDbManager.save(audio);
            LogUtils.d(getClass().getSimpleName(), "save succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());

        }
    }

    public void saveOrUpdate(Audio audio) {
        try {
            mDbManager.saveOrUpdate(audio);
            LogUtils.d(getClass().getSimpleName(), "saveOrUpdate succeed!");
        } catch (DbException e) {
            LogUtils.d(getClass().getSimpleName(), e.toString());

        }
    }

    /**
     * Updates every Audio row that matches whereBuilder OR whereBuilder1, setting each given
     * column to its value.
     */
    public void updateData(Class<Audio> clazz, WhereBuilder whereBuilder, WhereBuilder whereBuilder1, KeyValue... nameValuePairs) {
        try {
            mDbManager.update(clazz, whereBuilder.or(whereBuilder1), nameValuePairs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the named columns of audio, choosing the row by the object's id.
     */
    public void updateData(Audio audio, String... paramNames) {
        try {
            mDbManager.update(audio, paramNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateData(Class<Audio> clazz, WhereBuilder whereBuilder, KeyValue... nameValuePairs) {
        try {
            mDbManager.update(clazz, whereBuilder, nameValuePairs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<Audio> loadDataList(Class<Audio> clazz) {
        List<Audio> audios = null;
        try {
            audios = mDbManager.selector(clazz).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return audios;
    }

    /**
     * Returns null on error and a list, possibly empty, on success.
     */
    public List<Audio> findDataByCondition(Class<Audio> clazz, WhereBuilder whereBuilder) {
        List<Audio> downList = null;
        try {
            downList = mDbManager.selector(clazz).where(whereBuilder).findAll();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return downList;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<DbModel> findDbModelAll(String sql) {
        try {
            return mDbManager.findDbModelAll(new SqlInfo(sql));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Expects sql to return courseName, cover, type and courseId together with the aggregates
     * under the exact column names SUM(size) and count(*). A null or empty result gives an empty
     * list.
     */
    public ArrayList<DownLoadBeen> findDbDownLoadBeensAll(String sql) {
        ArrayList<DownLoadBeen> downloadBeens = new ArrayList<>();
        DownLoadBeen downBeen = null;
        List<DbModel> list = findDbModelAll(sql);
        if (list != null && list.size() != 0) {
            for (DbModel dbModel : list) {
                // Unlike DownInforDbHelper, this version reads the aggregates directly as long and
                // int, and it always passes 0, "" and "mp3" as the last three arguments.
                downBeen = new DownLoadBeen(dbModel.getString("courseName"), dbModel.getString("cover"), dbModel.getLong("SUM(size)"), dbModel.getInt("count(*)"), dbModel.getString("type"), dbModel.getString("courseId"), 0, "","mp3");
                downloadBeens.add(downBeen);
            }
        }
        return downloadBeens;
    }

    /**
     * findFirst gives null when no row matches, so a null return means either no match or an
     * error.
     */
    public Audio findFirstDataByCondition(Class<Audio> clazz, WhereBuilder whereBuilder) {
        Audio audio = null;
        try {
            audio = mDbManager.selector(clazz).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return audio;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a single condition in which column left is compared with right using opt, for example
     * ("courseId", "=", "12").
     */
    public Audio findFirstDataByCondition(Class<Audio> clazz, String left, String opt, String right) {
        Audio audio = null;
        WhereBuilder whereBuilder = WhereBuilder.b(left, opt, right);
        try {
            audio = mDbManager.selector(clazz).where(whereBuilder).findFirst();
            LogUtils.d(getClass().getSimpleName(), "selector succeed!");
            return audio;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every Audio row that matches. A failure only prints a stack trace, so nothing tells
     * the caller the rows remain.
     */
    public void deleteDataByCondition(Class<Audio> clazz, WhereBuilder whereBuilder) {
        try {
            mDbManager.delete(clazz, whereBuilder);
            LogUtils.d(getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDataByCondition(Class<Audio> clazz, String left, String opt, String right) {
        WhereBuilder whereBuilder = WhereBuilder.b(left, opt, right);
        try {
            mDbManager.delete(clazz, whereBuilder);
            LogUtils.d(getClass().getSimpleName(), "delete succeed!");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
