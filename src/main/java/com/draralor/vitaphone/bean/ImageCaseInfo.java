/*
 * Plain holder for one image case: its project id, the patient id, the body location, a check
 * timestamp, a status code and a list of images. Getters and setters pass values straight through
 * with no checks.
 */
package com.draralor.vitaphone.bean;

import java.util.List;

public class ImageCaseInfo {

    private long id;// 项目id
    /**
     * Typed as List<Object>, so elements of any type can be stored and readers must cast them.
     */
    private List<Object> imageList; // 图片列表
    private String location; //  部位
    private long pid; // 患者id
    private long checkts; // 检测时间
    private int status;

    public long getCheckts() {
        return checkts;
    }

    public long getId() {
        return id;
    }

    public List<Object> getImageList() {
        return imageList;
    }

    public String getLocation() {
        return location;
    }

    public long getPid() {
        return pid;
    }

    public int getStatus() {
        return status;
    }

    public void setCheckts(long checkts) {
        this.checkts = checkts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageList(List<Object> imageList) {
        this.imageList = imageList;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
