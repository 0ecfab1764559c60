/*
 * Holds a comment's rank, text and account as three Strings with plain getters and setters; rank
 * is kept as text, so any ordering or numeric use of it needs parsing by the caller.
 */
package com.draralor.vitaphone.bean;

public class PatientCommentDoctorBean {

    private String commentRank;
    private String commentConext;
    private String commentAcouunt;

    public String getCommentAcouunt() {
        return commentAcouunt;
    }

    public String getCommentConext() {
        return commentConext;
    }

    public String getCommentRank() {
        return commentRank;
    }

    public void setCommentAcouunt(String commentAcouunt) {
        this.commentAcouunt = commentAcouunt;
    }

    public void setCommentConext(String commentConext) {
        this.commentConext = commentConext;
    }

    public void setCommentRank(String commentRank) {
        this.commentRank = commentRank;
    }

}
