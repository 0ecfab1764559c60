/*
 * Describes one image upload as CaseUploader tracks it: the map index, server id, local file,
 * state, batch start time and a tag set to the user id, and is passed to CaseUpdateNotifier
 * listeners.
 */
package com.draralor.vitaphone.activity.archives.sync;

public class UpdateCaseBean {

    /**
     * CaseUploader sets this to -1 until a successful add reply supplies the server id, and to -1
     * again after a failed upload.
     */
    private long id;//病历本id
    private String filePath; //记录的本地文件存放路径
    private int state; //记录的状态
                       /*
                       * STATE_UPDATING   = 1;
                       * STATE_FINISH = 0;
                       * STATE_ERROR = -1
                       * */
    private long time;
    private String tag;
    /**
     * Key of this bean in CaseUploader.pendingCases; uploadCase resubmits under the same index.
     */
    private long index;

    public long getTime() {
        return time;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getIndex() {
        return index;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public long getId() {
        return id;
    }


    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "UpdateCaseBean [id=" + id + ", filePath=" + filePath + ", state=" + state + ", time="
                + time + ", tag=" + tag + ", index=" + index + "]";
    }

}
