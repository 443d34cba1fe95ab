/*
 * Base class for the download tests. Before each test it clears state that would otherwise carry
 * over, then registers itself on the EventBus so that every posted BaseEvent is collected for
 * subclasses to search by type. The static helpers build SD-card paths, save rows shaped like the
 * course page's rows, read rows back by knowledgeId and fetch a URL's body. The register and
 * unregister calls are paired in setUp and tearDown, so no test leaves this subscriber attached.
 */
package io.dcloud.H57C6F73B.download;

import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.sqlite.WhereBuilder;

/** Shared set-up of the download tests: clean table, events seen. */
public abstract class DownloadTestSupport {
    static final File MEDIA = new File("stubs/server/media");
    protected TestHost host;
    protected String root;
    /**
     * Copy-on-write, because EventBus calls onEvent on the posting thread while the test thread
     * may be iterating in event().
     */
    protected final List<BaseEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUpDownloads() {
        // FastClick keeps its last time across tests while the test clock starts over
        ReflectionHelpers.setStaticField(FastClick.class, "lastClickTime", -10_000L);
        host = new TestHost();
        root = TestHost.server().root();
        // Deletes every row with a positive id, so each test starts with an empty table whatever
        // earlier tests saved.
        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, WhereBuilder.b("id", ">", 0));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownDownloads() {
        EventBus.getDefault().unregister(this);
        TestHost.closeScreens();
    }

    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    /**
     * Returns the first collected event of that type, in arrival order; it fails the test instead
     * of returning null, so a bare call works as an assertion.
     */
    protected BaseEvent event(int type) {
        for (BaseEvent e : events) {
            if (e.getType() == type) {
                return e;
            }
        }
        throw new AssertionError("no event " + type);
    }

    static String dir(String sub) {
        return FileUtils.getSDPath() + "/" + sub;
    }

    /** A row as the course page saves it before it calls downloadHLS / downloadFile. */
    static DownLoadFileInfor save(String course, String kid, String url, String dir, String fileType) {
        // The URL fills every address field, the chapter is always CH1, and the name and course
        // name are fixed prefixes plus kid and course, which the page tests read back.
        DownLoadFileInfor r = new DownLoadFileInfor(course, "CH1", kid, url, "知识点" + kid, kid, "", "课程" + course, dir, "",
                "", url, "", 0, "1", "4", 0, fileType, 0, "", "", "", "", "", "", "W" + kid, "", "", url, "1");
        DownInforDbHelper.getInstance().saveOrUpdate(r);
        return r;
    }

    static DownLoadFileInfor row(String kid) {
        // Returns the first row with that knowledgeId; tests use a null result to show the row was
        // deleted.
        return DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, "knowledgeId", "=", kid);
    }

    static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The stream is closed by try-with-resources; an error status makes getInputStream throw,
        // which fails the test.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
