/*
 * Stand-in for the course backend, for the start and the tests: a small NanoHTTPD server on
 * 127.0.0.2 (loopback, but not the 127.0.0.1 that the app takes for its own file server) that
 * answers every BaseHttpInformation endpoint the app's jobs call (form POSTs, JSON or raw-URL
 * answers), judges the ticket as the real backend does (no ticket: 401 code "000_6";
 * unknown ticket: 401 code "000_4"), and serves what the app plays, downloads and previews:
 * images by id (/oss/image/byid/<id>.jpg), media files (/media/...: an HLS master playlist with two
 * variants and their .ts segments, an mp4, mp3s, documents), voice keys (/common/download/<key>)
 * and preview pages. Data and state live in CourseStore, seeded from stubs/server/seed.json; the
 * media under stubs/server/media were made once with ffmpeg (test pattern and tones) and are kept
 * as data.
 *
 * Start: java stubserver.CourseServer [port]  (default 8090), or in-process:
 * CourseServer.start(0).root() gives "http://127.0.0.2:<port>/" for the system property sys.root.
 * The seed folder is stubs/server under the working directory, or -Dstubserver.dir=<folder>.
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class CourseServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String HOST = "127.0.0.2";

    private final CourseStore store;
    private final File mediaDir;
    private final NanoHTTPD http;
    private volatile boolean verbose;

    private CourseServer(int port, File dir) throws IOException, JSONException {
        http = new NanoHTTPD(HOST, port) {
            @Override
            public Response serve(IHTTPSession session) {
                return CourseServer.this.serve(session);
            }
        };
        mediaDir = new File(dir, "media").getCanonicalFile();
        String seed = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
        store = new CourseStore(seed, mediaDir);
    }

    /** Starts a server with fresh state from the seed; port 0 takes any free port. */
    public static CourseServer start(int port) throws IOException {
        File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        CourseServer server;
        try {
            server = new CourseServer(port, dir);
        } catch (JSONException e) {
            throw new IOException("bad seed in " + dir, e);
        }
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public void stop() {
        http.stop();
    }

    public int getPort() {
        return http.getListeningPort();
    }

    /** The value for System property "sys.root": the root ends in "/", as the coded one does. */
    public String root() {
        return "http://" + HOST + ":" + getPort() + "/";
    }

    /**
     * What the app has sent so far, as stored: "study" (COURSE_STUDY rows, with userId), "play"
     * (VIDIEO_RECORD), "log" (COMMON_ADD_LOG), "share" (COURSE_SHARE_LOG), "answer"
     * (INSERTANSWERRECORD).
     */
    public List<JSONObject> records(String kind) {
        return store.records(kind);
    }

    public static void main(String[] args) throws Exception {
        CourseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Course backend stand-in on " + server.root()
                + "  (user ticket \"ticket-stu-1\"; set -Dsys.root=" + server.root() + " in the app's JVM)");
        Thread.currentThread().join();
    }

    private Response serve(IHTTPSession session) {
        // Doubled slashes in a path are read as one.
        String path = session.getUri().replaceAll("/{2,}", "/");
        Response response;
        try {
            Map<String, String> params = params(session);
            String base = "http://" + session.getHeaders().getOrDefault("host", HOST + ":" + getPort()) + "/";
            if (path.startsWith("/api/")) {
                response = api(path, params, base);
            } else {
                response = files(session, path, base);
            }
        } catch (CourseStore.HttpError e) {
            response = json(Response.Status.lookup(e.status), e.body);
        } catch (Exception e) {
            e.printStackTrace();
            response = json(Response.Status.INTERNAL_ERROR, CourseStore.obj("success", false, "code", "500", "message", String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(session.getMethod() + " " + session.getUri() + " -> " + response.getStatus().getRequestStatus());
        }
        return response;
    }

    /** Query and form fields together; the ticket may come in either. */
    private static Map<String, String> params(IHTTPSession session) throws IOException, ResponseException {
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
            session.parseBody(new HashMap<String, String>());
        }
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            if (!e.getValue().isEmpty()) {
                p.put(e.getKey(), e.getValue().get(0));
            }
        }
        return p;
    }

    private Response api(String path, Map<String, String> p, String base) throws JSONException {
        if (path.equals("/api/logdetail/course/share")) {
            // COURSE_SHARE_LOG is sent with userId and courseId and no ticket: the user is judged
            // by its id.
            JSONObject user = store.userById(CourseStore.nz(p.get("userId")));
            if (user == null) {
                return json(Response.Status.OK, CourseStore.fail("用户不存在"));
            }
            return json(Response.Status.OK, store.keep("share", user, p));
        }
        String ticket = CourseStore.nz(p.get("ticket"));
        if (ticket.isEmpty()) {
            return json(Response.Status.UNAUTHORIZED, CourseStore.obj("success", false, "code", "000_6", "message", "未登录"));
        }
        JSONObject user = store.userByTicket(ticket);
        if (user == null) {
            return json(Response.Status.UNAUTHORIZED, CourseStore.obj("success", false, "code", "000_4", "message", "登录已失效，请重新登录"));
        }
        switch (path) {
            case "/api/course/detail":
            case "/api/course/detail/new":
                return ok(store.courseDetail(user, p, base));
            case "/api/course/childs":
                return ok(store.catalogue(user, p, false, base));
            case "/api/course/childs/resources/chargecourse/bycourseid":
                return ok(store.catalogue(user, p, true, base));
            case "/api/user/statistic/course/study":
                return ok(store.studyRecords(user, p));
            case "/api/userconcern/concern":
                return ok(store.concern(user, p, true));
            case "/api/userconcern/concern/cancel":
                return ok(store.concern(user, p, false));
            case "/api/usercollection/save":
                return ok(store.collectKnowledge(user, p));
            case "/api/usercollection/save/collection/course":
                return ok(store.collectCourse(user, p));
            case "/api/course/getAudioInfo":
                return ok(store.audioInfo(user, p, base));
            case "/api/weike/url":
                return ok(store.videoPath(p, base));
            case "/api/weike/list":
                return ok(store.fileList(p, base));
            case "/api/statistics/course/get/knowledge/score":
                return ok(store.ratingsOf(p));
            case "/api/statistics/course/add/knowledge/score":
                return ok(store.addRating(user, p));
            case "/api/exe/chapter/list":
                return ok(store.exercisesOf(p));
            case "/api/statistics/teaplan/analysis/singletask/wrongquestion/exerciseinfo":
                return ok(store.exerciseDetail(p));
            case "/api/stutask/taskdetails":
                return ok(store.taskDetails(user, p, base));
            case "/api/stutask/knowledge/submit":
                return ok(store.taskProgress(user, p.get("stuPlaninfoId"), false, true, true));
            case "/api/stutask/watchtaskdetail":
                return ok(store.taskProgress(user, p.get("stuplanid"), false, true, false));
            case "/api/answer/insertAnswerRecord": {
                JSONObject answer = store.taskProgress(user, p.get("stuPlaninfoId"), true, false, true);
                if (answer.optBoolean("success")) {
                    store.keep("answer", user, p);
                }
                return ok(answer);
            }
            case "/api/stutask/completetask":
                return ok(store.completeTask(user, p));
            case "/api/stuask/list":
                return ok(store.hotQuestions(user, p));
            case "/api/stuask/save":
                return ok(store.saveQuestion(user, p));
            case "/api/stuask/sameask":
                return ok(store.sameAsk(user, p));
            case "/api/stuask/student/feedback/result":
                return ok(store.myQuestions(user, p));
            case "/api/vidieo/record":
                return ok(store.keep("play", user, p));
            case "/api/logdetail/log":
                return ok(store.keep("log", user, p));
            case "/api/preview/pdfPreView":
                return page("PDF预览", store.resourceForRaw(p.get("weikeId")),
                        "<embed src=\"%s\" type=\"application/pdf\" width=\"100%%\" height=\"600\"/>", base);
            default:
                break;
        }
        // Endpoints with the id appended to the path.
        if (path.startsWith("/api/preview/wopi/view/file/")) {
            // PREVIEW_FILE, IMAGPREVIEW and GET_COURSE_FILE_ADDRESS: the body is the file's address.
            return text(store.fileAddress(tail(path, "/api/preview/wopi/view/file/"), base));
        }
        if (path.startsWith("/api/preview/wopi/view/byid/")) {
            // WORDPREVIEW: the body is the address of the document's preview page.
            JSONObject r = store.resourceForRaw(tail(path, "/api/preview/wopi/view/byid/"));
            return text(base + "page/office/" + r.optString("weikeid"));
        }
        if (path.startsWith("/api/preview/bimface/view/byid/")) {
            return page("BIMFACE模型预览", store.resourceForRaw(tail(path, "/api/preview/bimface/view/byid/")),
                    "<p>模型浏览：<a href=\"%s\">模型文件</a></p>", base);
        }
        if (path.startsWith("/api/course/weike/url")) {
            // URLPREVIEW glues the weike id onto the path with no "/".
            return ok(store.urlPreview(tail(path, "/api/course/weike/url"), p, base));
        }
        return json(Response.Status.NOT_FOUND, CourseStore.obj("success", false, "code", "404", "message", "接口不存在: " + path));
    }

    private static String tail(String path, String prefix) {
        String t = path.substring(prefix.length());
        return t.startsWith("/") ? t.substring(1) : t;
    }

    /** Images, media, voice downloads and the preview pages the WebView opens: no ticket asked. */
    private Response files(IHTTPSession session, String path, String base) throws IOException {
        if (path.startsWith("/oss/image/byid/")) {
            String id = tail(path, "/oss/image/byid/");
            id = id.endsWith(".jpg") ? id.substring(0, id.length() - 4) : id;
            return media(session, store.images.get(id));
        }
        if (path.startsWith("/media/")) {
            return media(session, tail(path, "/media/"));
        }
        if (path.startsWith("/common/download/")) {
            return media(session, store.downloads.get(tail(path, "/common/download/")));
        }
        if (path.startsWith("/page/office/")) {
            return page("文档在线预览", store.resourceForRaw(tail(path, "/page/office/")),
                    "<p><a href=\"%s\">下载原文件</a></p>", base);
        }
        if (path.startsWith("/page/link/")) {
            JSONObject r = store.resource(tail(path, "/page/link/"));
            if (r == null || !"URL".equals(r.optString("weiketype"))) {
                return json(Response.Status.NOT_FOUND, CourseStore.obj("success", false, "code", "404", "message", "页面不存在"));
            }
            return newFixedLengthResponse(Response.Status.OK, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + r.optString("name") + "</title></head><body><h3>" + r.optString("name") + "</h3><p>课程外链页面（" + r.optString("weikeid")
                    + "）</p></body></html>");
        }
        if (path.equals("/")) {
            return newFixedLengthResponse(Response.Status.OK, TEXT, "course backend stand-in\n");
        }
        return json(Response.Status.NOT_FOUND, CourseStore.obj("success", false, "code", "404", "message", "not found: " + path));
    }

    /** A file under media/, with byte ranges for the players' seeks. */
    private Response media(IHTTPSession session, String name) throws IOException {
        File f = name == null ? null : new File(mediaDir, name).getCanonicalFile();
        if (f == null || !f.getPath().startsWith(mediaDir.getPath() + File.separator) || !f.isFile()) {
            return json(Response.Status.NOT_FOUND, CourseStore.obj("success", false, "code", "404", "message", "file not found"));
        }
        String mime = mime(f.getName());
        long length = f.length();
        String range = session.getHeaders().get("range");
        Response r;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            long start;
            long end;
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(se[1]));
                    end = length - 1;
                } else {
                    start = Long.parseLong(se[0]);
                    end = se[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(se[1]), length - 1);
                }
            } catch (NumberFormatException e) {
                start = -1;
                end = -1;
            }
            if (start < 0 || start >= length || end < start) {
                r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, TEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
            InputStream in = new FileInputStream(f);
            long skipped = 0;
            while (skipped < start) {
                skipped += in.skip(start - skipped);
            }
            r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        } else {
            r = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(f), length);
        }
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "jpg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** A small preview page for a resource; body is a format with the file's address. */
    private static Response page(String title, JSONObject r, String body, String base) {
        String file = base + "media/" + r.optString("file");
        return newFixedLengthResponse(Response.Status.OK, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + r.optString("name") + "</h3>" + String.format(body, file) + "</body></html>");
    }

    private static Response ok(JSONObject body) {
        return json(Response.Status.OK, body);
    }

    private static Response json(Response.IStatus status, JSONObject body) {
        return newFixedLengthResponse(status, JSON, body.toString());
    }

    private static Response text(String body) {
        return newFixedLengthResponse(Response.Status.OK, TEXT, body);
    }
}
