/*
 * Serializable bean for the version check: the caller sets version and system before sending, and
 * reads show_version, features, download_url and is_force from the reply. is_force is a string, so
 * compare it with "1" rather than treating it as a boolean.
 */
package com.braberel.mobile.thousandsunny.beans.version;

import com.braberel.mobile.thousandsunny.BaseEntity;

/**
 * 版本检测: 请求时带当前版本, 返回最新版本信息
 */
public class VersionDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String version;
    private String system;
    private String show_version;
    /** 新版本说明(HTML) */
    private String features;
    private String download_url;
    /** "1" 为强制更新 */
    private String is_force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getShow_version() {
        return show_version;
    }

    public String getFeatures() {
        return features;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getIs_force() {
        return is_force;
    }
}
