/*
 * Read-only bean describing an available app release: its version text, the notes shown to the
 * user and the package location.
 */
package com.selledor.service.api.home.resbean;

/**
 * 新版本信息
 */
public class VersionResponse {
    private String version;//版本号
    private String description;//更新说明
    private String fileUrl;//安装包地址

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
