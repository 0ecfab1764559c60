/*
 * Keeps a per-account list of file names that wait to be sent to the server, as ActiveAndroid rows
 * in WaitUploadFileTables. updateOrInsert adds a row unless one with the same account, measure
 * type and file name already exists. findAll returns an account's rows in insertion order, and
 * delete removes the rows that match an entry's three values.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bravitec.app.support.Logger;

import java.util.List;

@Table(name="WaitUploadFileTables")
public class WaitUploadFileTable extends Model {
    private static final String TAG=WaitUploadFileTable.class.getSimpleName();

    @Column(name="Account")
    private String account;//主账号
    @Column(name="MeasureType")
    private String measureType;//测量类型
    @Column(name="FileName")
    private String fileName;//要往服务器上传文件的文件名字



    public WaitUploadFileTable() {
    }

    public WaitUploadFileTable(String account, String subAccount, String measureType,String fileName) {
        this.account=account;
        this.measureType=measureType;
        this.fileName=fileName;
    }


    /**
     * Deletes by value, not by row id, so every row with the same account, measure type and file
     * name is removed; a null argument does nothing.
     */
    public static void delete( WaitUploadFileTable ups) {
        if(ups!=null) {

            // The lowercase measureType and fileName reach the MeasureType and FileName columns
            // because SQLite compares column names case-insensitively.
            new Delete().from(WaitUploadFileTable.class)
                    .where("Account=?", ups.getAccount())
                    .and("measureType=?", ups.getMeasureType())
                    .and("fileName=?", ups.getFileName()).execute();
        }

    }

    /**
     * Ordered by ascending id, which is insertion order; each row is logged, and an empty result
     * returns null instead of an empty list.
     */
    public static List<WaitUploadFileTable> findAll(String account) {
        List<WaitUploadFileTable> tableList=  new Select().from(WaitUploadFileTable.class).where("Account=?",account).orderBy("id asc").execute();
        if(tableList!=null && tableList.size()!=0) {

            for(int i=0;i<tableList.size();i++){
                Logger.info(TAG,"tableListfind:"+tableList.get(i).toString());
            }
        }else{
            return null;
        }
        return tableList;
    }

    /**
     * Returns -1 for null, 0 when an identical row already exists, and otherwise the value
     * returned by save().
     */
    public static long updateOrInsert(WaitUploadFileTable ups) {
        if(ups==null){
            return -1;
        }
        // Uses the same three values as delete, so an entry added here can later be removed by
        // passing an equal object.
        int count=  new Select().from(WaitUploadFileTable.class)
                .where("Account=?",ups.getAccount())
                .and("measureType=?",ups.getMeasureType())
                .and("fileName=?",ups.getFileName()).count();
        long result=0;
        if(count==0){
           result= ups.save();
        }
        Logger.info(TAG,"table:"+ups.toString()+",result:"+result);
        return result;
    }


    public String getAccount() {
        return account;
    }


    public String getFileName() {
        return fileName;
    }


    public String getMeasureType() {
        return measureType;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    @Override
    public String toString() {
        return "WaitUploadFileTable [account=" + account + ", measureType=" + measureType + ", fileName=" + fileName + "]";
    }

}
