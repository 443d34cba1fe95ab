/*
 * Lists the backend HTTP endpoints as enum constants. Each constant carries an id, a path, a
 * description and a flag marking the server root. getUrlPath builds a full address by joining the
 * SYS_ROOT root with the constant's path, and the root itself can be replaced through a system
 * property. Callers elsewhere switch on the constant's ordinal, so constant order matters.
 */
package io.dcloud.H57C6F73B;

import io.dcloud.H57C6F73B.http.GdHttpInfomation;

/**
 * Several constants share the same path (the wopi file-view path appears three times), so a path
 * does not identify a single constant.
 */
public enum BaseHttpInformation implements GdHttpInfomation {

    /**
     * 后台服务接口根路径 isrootPath为true时，urlPath为完整路径
     */
    SYS_ROOT(0, "https://edu-server.example/", "后台服务接口根路径", true),

    /**
     * 知识点列表
     */
    KNOWLEDGE(1, "/api/course/childs", "知识点列表", false),

    /**
     * courseinfor
     */
    COURSEINFOR(1, "/api/course/detail", "课程详情", false),


    /**
     * 提交学生学习课程的时长
     */
    COURSE_STUDY(1, "/api/user/statistic/course/study", "提交学生学习课程的时长", false),

    /**
     * 课程关注
     */
    COURSE_CONCERN(1, "/api/userconcern/concern", "课程关注", false),


    /**
     * 设置任务观看完成
     */
    WATCHTASKDETAIL(1, "/api/stutask/watchtaskdetail", "设置任务观看完成", false),

    /**
     * 设置完成接口
     */
    INSERTANSWERRECORD(1, "/api/answer/insertAnswerRecord", "设置完成接口", false),

    /**
     * 设置完成接口-新
     */
    STUTASKSUBMIT(1, "/api/stutask/knowledge/submit", "设置完成新接口", false),

    /**
     * 课程取消关注
     */
    COURSE_CONCERN_CANCEL(1, "/api/userconcern/concern/cancel", "课程取消关注", false),
    /**
     * 音频信息
     */
    GET_AUDIO_INFO(1, "/api/course/getAudioInfo", "音频信息", false),


    /**
     * 获取知识点列表
     */
    THREEKNOWLEDGE(1, "/api/exercise/getsys/threelevel", "知识点列表", false),


    /**
     * 获得图片地址
     */
    GETIMGURL(1, "/oss/image/byid/", "获得图片地址", false),

    /**
     * 获取播放地址
     */
    GET_VIDEO_PATH(1, "/api/weike/url", "获取播放地址", false),


    /**
     * 获取知识点评分
     */
    GETKNOWLEDGESCORE(1, "/api/statistics/course/get/knowledge/score", "获取知识点评分", false),


    /**
     * 添加取消收藏
     */
    ADD_MOVE_COLLECTION(1, "/api/usercollection/save", "添加取消收藏", false),


    /**
     * 收藏课程或者取消收藏课程
     */
    COURSE_COLLECTION(1, "/api/usercollection/save/collection/course", "收藏课程或者取消收藏课程", false),


    /**
     * 获取知识点详情
     */
    GET_KNOWLEDGE_INFO(1, "/api/course/knowledge/detail", "获取知识点详情", false),


    /*
     * 提交评分
     * */
    SUMBITSCORE(1, "/api/statistics/course/add/knowledge/score", "提交评分", false),
    /*
     * 图片预览
     * */
    IMAGPREVIEW(1, "/api/preview/wopi/view/file/", "图片预览", false),
    /*
     * 文档预览
     * */
    WORDPREVIEW(1, "/api/preview/wopi/view/byid/", "文档预览", false),
    /*
     * BIMFACE预览
     * */
    BIMFACEPREVIEW(1, "/api/preview/bimface/view/byid/", "BIMFACE预览", false),
    /*
     * url预览
     * */
    URLPREVIEW(1, "/api/course/weike/url", "url预览", false),
    /*
     * PDF预览
     * */
    PDFPREVIEW(1, "/api/preview/pdfPreView", "PDF预览", false),

    /*
     * 获取学生任务知识点
     * */
    GETSTUDENETASKDETAILS(1, "/api/stutask/taskdetails", "获取学生任务知识点", false),

    /**
     * 预览文件下载地址
     */
    PREVIEW_FILE(1, "/api/preview/wopi/view/file/", "获取文件下载地址", false),

    /*
     * 点击播放时保存观看记录
     * */
    VIDIEO_RECORD(1, "/api/vidieo/record", "点击播放时保存观看记录", false),

    /**
     * 活动任务知识点全部完成
     */
    TASK_COMPLETETASK(1, "/api/stutask/completetask", "该任务知识点全部已经完成接口", false),

    /*
     * 提交学生问题
     * */
    SAVESTUDENTASK(1, "/api/stuask/save", "提交学生问题", false),

    /*
     * 获取章节下学生提问热门问题记录
     * */
    GETSTUDENTASKLIST(1, "/api/stuask/list", "获取章节下学生提问热门问题记录", false),

    /**
     * 获取微课列表
     */
    GETFILELIST(1, "/api/weike/list", "获取微课列表", false),

    /**
     * 点赞
     */
    SETSTUDENTSAMEASK(1, "/api/stuask/sameask", "学生对已有问题追加提问---点赞", false),

    /**
     * 学生提问记录
     */
    STUDENTASKLIST(1, "/api/stuask/student/feedback/result", "获取该任务下当前用户（学生）提问问题记录", false),

    /**
     * 预览获取文件链接
     */
    GET_COURSE_FILE_ADDRESS(1, "/api/preview/wopi/view/file/", "获取文件地址", false),

    /**
     * 获取课程详情
     */
    COURSE_DETAILS(1, "/api/course/detail/new", "获取课程详情", false),

    /**
     * 二维码内容显示
     */
    CONTENT_SHOW(1, "/api/qrcode/content/show", "二维码相关", false),

    /**
     * 获取习题的详情
     */
    GET_EXERCE_DETAILS(1, "/api/statistics/teaplan/analysis/singletask/wrongquestion/exerciseinfo", "获取习题详情", false),

    /**
     * 收费课程列表获取
     */
    GET_CHARG_COUSRE_LIST(1, "/api/course/childs/resources/chargecourse/bycourseid", "收费课程列表获取", false),

    /***
     * 根据章节查询习题
     */
    GET_EXE_BY_CHAPTER(1, "/api/exe/chapter/list", "根据章节查询习题", false),

    /**
     * 通用日志接口
     */
    COMMON_ADD_LOG(1, "/api/logdetail/log", "通用日志接口", false),

    /**
     * 课程分享日志
     */
    COURSE_SHARE_LOG(1, "/api/logdetail/course/share", "学生课程分享日志", false),

    /**
     * 连接服务器异常
     */
    ERROR_NOTNETWORK_EXCEPTION(1, "", "连接服务器异常", false),

    /**
     * 验证输入项
     */
    ERROR_999_PLAINFORMER_EMPTYINPUT(1, "", "验证输入项", false);


    /**
     * 0 for SYS_ROOT and 1 for every other constant, so id does not tell endpoints apart; the
     * ordinal does.
     */
    private int id;
    /**
     * For the root this is the full base address. For every other constant it is a fragment
     * starting with "/", and the two ERROR_ constants use an empty one. Fragments ending in "/"
     * keep that slash in the built URL.
     */
    private String urlPath;
    /**
     * Human-readable label of the endpoint, returned by getDescription.
     */
    private String description;
    /**
     * True only for SYS_ROOT, which makes getUrlPath return its value without joining.
     */
    private boolean isRootPath;

    BaseHttpInformation(int id, String urlPath, String description, boolean isRootPath) {
        this.id = id;
        this.urlPath = urlPath;
        this.description = description;
        this.isRootPath = isRootPath;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Recursion is one level deep: a non-root constant calls SYS_ROOT.getUrlPath, which always
     * takes the root branch.
     */
    @Override
    public String getUrlPath() {
        // Only SYS_ROOT has isRootPath true. Its address can be set with the system property
        // "sys.root" (read here only); the coded one is the default.
        if (isRootPath) {
            // The property is read on every call with no caching, so a value set at runtime
            // applies to the next URL built.
            return System.getProperty("sys.root", urlPath);
        } else {
            // The root ends with "/" and each path starts with one, so one of them is dropped.
            String root = SYS_ROOT.getUrlPath();
            // Worked example: a root "R/" with KNOWLEDGE's "/api/course/childs" gives
            // "R/api/course/childs". An ERROR_ constant with an empty path gives just "R".
            return (root.endsWith("/") ? root.substring(0, root.length() - 1) : root) + urlPath;
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isRootPath() {
        // Lets callers check whether getUrlPath returns the root itself rather than a joined URL.
        return isRootPath;
    }
}
