/*
 * Sends doctor and friend list requests through one UploadRequest and routes each response by
 * request type to the matching listener. doctor_list results go to DoctorQueryCallback,
 * doctor_add_list results go to FriendsListCallback, and both invite request types go to
 * InviteCallback. When the state is nonzero, the list callbacks get null instead of a list.
 * loadSampleDoctors builds a fixed local list and gives it to DoctorListCallback without sending
 * any request. Each callback is optional and is set through its own setter.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DoctorFriendsManager implements ResponseCallback{
    private static final String TAG = DoctorFriendsManager.class.getSimpleName();

    private DoctorQueryCallback doctorQueryCallback;
    private DoctorListCallback doctorListCallback;
    private StateListener stateListener;
    private InviteCallback inviteCallback;
    private FriendsListCallback friendsListCallback;
    /**
     * Created with the instance itself as the callback, so every reply to these requests arrives
     * in onResponse.
     */
    private UploadRequest requestSender = new UploadRequest(this);

    public void loadDoctorList() {
        requestSender.doctorList(null);
    }

    public void requestAddList(int num) {
        // The count is sent as its decimal string, so 5 becomes "5".
        requestSender.doctorAddList(num + "");
    }

    @Override
    public void onResponse(int state, Object data, int requestType, int sessionId) {
        Logger.info(TAG, "state:" + state);
        if (requestType == R.string.doctor_list) {
            if (state == 0) {
                // On success the payload is cast to JSONArray; any other payload type throws
                // ClassCastException before a callback runs.
                List<DoctorAttrBean> list = DoctorAttrBean.createBeanListFromJsonarray((JSONArray) data);
                Logger.info(TAG, "data:" + data.toString());
                if (doctorQueryCallback != null) {
                    doctorQueryCallback.onDoctorQueried(list);
                }
            } else {
                if (doctorQueryCallback != null) {
                    doctorQueryCallback.onDoctorQueried(null);
                }
            }
        } else if(requestType == R.string.invate_old_users){
            // Both invite reply types pass the state and the raw payload through unparsed.
            if(inviteCallback != null) {
                inviteCallback.onInviteResult(state, data);
            }
        } else if(requestType == R.string.invate_doctor) {
            if(inviteCallback != null) {
                inviteCallback.onInviteResult(state, data);
            }
        } else if(requestType == R.string.doctor_add_list) {
            if (state == 0) {
                List<FriendsInfoBean> list = FriendsInfoBean.createBeanListFromJsonarray((JSONArray) data);
                Logger.info(TAG, "data:" + data.toString());
                if (friendsListCallback != null) {
                    friendsListCallback.onFriendsLoaded(list);
                }
            } else {
                if (friendsListCallback != null) {
                    friendsListCallback.onFriendsLoaded(null);
                }
            }
        }
    }

    public void inviteFriend(InviteFriendBean invite) {
        if(invite != null) {
            // Only the uid reaches the request; the "1" written to wdoc stays on the caller's
            // bean.
            invite.setWdoc("1");
        }
        requestSender.doctorList(invite.getUid());
    }

    public void setInviteCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    public void setDoctorQueryCallback(DoctorQueryCallback doctorQueryCallback) {
        this.doctorQueryCallback = doctorQueryCallback;
    }

    public void setFriendsListCallback(FriendsListCallback friendsListCallback) {
        this.friendsListCallback = friendsListCallback;
    }

    public void setStateListener(StateListener stateListener) {

        this.stateListener = stateListener;
    }

    public void setDoctorListCallback(DoctorListCallback doctorListCallback) {

        this.doctorListCallback = doctorListCallback;
    }

    public void requestFriendsByUser() {
        // Sends the same request as requestAddList, but with the current user's pid as the
        // argument.
        requestSender.doctorAddList("" + UserUtils.getPid());
    }

    public void loadSampleDoctors() {
        // Two hard-coded doctors with the same surname make up the list; nothing is delivered
        // while doctorListCallback is null.
        List<DoctorAttrBean> list = new ArrayList<DoctorAttrBean>();
        DoctorAttrBean bean = new DoctorAttrBean();
        bean.setAccount("2222");
        bean.setSurname("李");
        bean.setFirstname("明远");
        list.add(bean);

        bean = new DoctorAttrBean();
        bean.setAccount("3333");
        bean.setSurname("李");
        bean.setFirstname("安然");
        list.add(bean);
        if(doctorListCallback != null) {
            doctorListCallback.onDoctorListLoaded(list);
        }
    }

    public interface InviteCallback {
        void onInviteResult(int state, Object data);
    }

    public interface FriendsListCallback {
        void onFriendsLoaded(List<FriendsInfoBean> list);
    }

    public interface StateListener {

    }

    public interface DoctorListCallback {
        void onDoctorListLoaded(List<DoctorAttrBean> list);
    }

    public interface DoctorQueryCallback {
        void onDoctorQueried(List<DoctorAttrBean> list);
    }

}
