package io.dcloud.H57C6F73B.http;

/**
 * Describes one network request by its numeric id, URL path, description and whether it targets
 * the root path.
 */
public interface GdHttpInfomation {
    /**
     * @return 网络请求的Id
     */
    int getId() ;

    /**
     * @return 是否是根目录请求
     */
    boolean isRootPath();
    /**
     * @return 网络请求的地址
     */
    String getUrlPath();
    /**
     * @return 网络请求的备注
     */
    String getDescription();
}
