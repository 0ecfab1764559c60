/*
 * Plain serializable holder for one image record: its id, the file hash, the file name, the
 * project id it belongs to and a status code. Each value is read and written through a direct
 * getter and setter.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class ImageDetail implements Serializable {

    private long id;     // 图片id
    /**
     * Kept as the text given to the setter; no hash is computed in this class.
     */
    private String filehash;  // 文件哈希
    private String filename;  // 文件名
    private long projectid;  // 项目id
    private int status;


    public String getFilehash() {
        return filehash;
    }

    public String getFilename() {
        return filename;
    }

    public long getId() {
        return id;
    }

    public long getProjectid() {
        return projectid;
    }

    public int getStatus() {
        return status;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProjectid(long projectid) {
        this.projectid = projectid;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
