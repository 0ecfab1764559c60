/*
 * Pairs a folder name with the SyncFileBean for that folder's measurement; both fields stay null
 * until set.
 */
package com.draralor.vitaphone.bean;

public class SyncIndexBean {

    private String indexFileName; // 当前 文件夹的名字
    private SyncFileBean indexSync; // 测量的文件

    public String getIndexFileName() {
        return indexFileName;
    }

    public SyncFileBean getIndexSync() {
        return indexSync;
    }

    public void setIndexFileName(String indexFileName) {
        this.indexFileName = indexFileName;
    }

    public void setIndexSync(SyncFileBean indexSync) {
        this.indexSync = indexSync;
    }

    @Override
    public String toString() {
        // Only the folder name is printed; indexSync is not included.
        return "SyncFileBean{" +
                ", indexFileName=" + indexFileName +
                '}';
    }
}
