/*
 * Keeps one process-wide disk LRU cache in a directory named CacheDir and stores string values
 * under hashed keys. The singleton accessor opens the cache on first use. The write and read
 * methods also call initDiskLruCache first, so a cache that was closed or deleted is reopened
 * before use. Values are written as serialized Strings in each entry's single slot and read back
 * as JSON objects. Errors are printed and swallowed, so callers only ever see a missing value or
 * null.
 */
package io.dcloud.H57C6F73B.diskLru;

import com.jakewharton.disklrucache.DiskLruCache;

import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscCacheManger {
    private static DiscCacheManger discCacheManger;
    /**
     * Shared static instance, also used as the lock for reads and writes; stays null if opening
     * failed.
     */
    private static DiskLruCache diskLruCache;

    public static synchronized DiscCacheManger getInstanse(){
        if (discCacheManger==null) {
            discCacheManger=new DiscCacheManger();
            initDiskLruCache();
        }
        return discCacheManger;
    }
    private DiscCacheManger(){

    }
    private static void initDiskLruCache() {

        // Returns early while an open cache exists, so it is cheap to call before every access;
        // after close or delete it opens a fresh instance.
        if (diskLruCache!=null&&!diskLruCache.isClosed()) {
            return;
        }
        try {
            File diskCacheDir = DiskLruUtil.getDiskCacheDir(APPAplication.getInstance(),
                    "CacheDir");
            // 新建缓存File
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            // Arguments are the version recorded in the journal, one value per entry (hence index
            // 0 below), and a 30 MiB limit (31,457,280 bytes), past which least-recently-used
            // entries are evicted.
            diskLruCache = DiskLruCache.open(diskCacheDir,
                    342, 1, 30 * 1024 * 1024L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  synchronized void setDiskLruCacheNoClose(final String key,final String value) {
        initDiskLruCache();
        if (diskLruCache == null) {
            return;
        }
        synchronized (diskLruCache) {
            if (BaseUtil.isnull(key) || BaseUtil.isnull(value)) {
                return;
            }
            try {
                String cKey = DiskLruUtil.hashKeyForDisk(key);
                if (diskLruCache.isClosed()) {
                    DiscCacheManger.initDiskLruCache();
                }
                // DiskLruCache returns null while another edit of the same entry is open; the
                // value is then silently not stored.
                DiskLruCache.Editor edit = diskLruCache.edit(cKey);
                if (edit != null) {
                    OutputStream ou = edit
                            .newOutputStream(0);
                    ObjectOutputStream output = new ObjectOutputStream(ou);
                    output.writeObject(value);
                    output.close();
                    edit.commit();
                }
                diskLruCache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   //删除所有缓存文件
    public void deleteAll() {
        if (diskLruCache == null) {
            return;
        }
        try {
            // delete closes the cache and removes its files; the field keeps the closed instance,
            // which the next set or get reopens.
            diskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //关闭缓存
    public void closeCache() {
        // Nothing to close when the cache never opened; there is no field to lock on either.
        if (diskLruCache == null) {
            return;
        }
        synchronized (diskLruCache) {
            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //获取缓存文件大小


    public long getCacheSize() {
        if (diskLruCache != null) {
            return diskLruCache.size();
        } else {
            return 0;
        }
    }

    //获取缓存的JSON数据
    public synchronized JSONObject getCacheNoClose(final String key) {
        initDiskLruCache();
        if (diskLruCache == null) {
            return null;
        }
        synchronized (diskLruCache) {
            if (BaseUtil.isnull(key)) {
                return null;
            }
            try {
                String newKey = DiskLruUtil.hashKeyForDisk(key);
                DiskLruCache.Snapshot snapshot = diskLruCache.get(newKey);
                if (snapshot == null) {
                    return null;
                }
                InputStream inputStream = snapshot.getInputStream(0);
                ObjectInputStream in = new ObjectInputStream(inputStream);
                // Entries hold Strings written by setDiskLruCacheNoClose, so toString yields the
                // stored text.
                Object object = in.readObject();
                snapshot.close();
                String value = object.toString();
                // Null comes back for an empty key, a missing entry, an empty value, or text that
                // is not a JSON object.
                if (!BaseUtil.isnull(value)) {
                    return new JSONObject(value);
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

    }

}
