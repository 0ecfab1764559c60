/*
 * Lazily created singleton that loads the current user's friend list from the server and passes
 * each result to every registered listener. A successful response is parsed row by row into a list
 * and a name-keyed map, which later lookups read. A failed response forwards an error message
 * instead. Before the first successful load, getFriendList returns null and getFriendByName
 * returns null for every name.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.FriendInfobean;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListManager implements ResponseCallback {

    private static final String TAG = FriendListManager.class.getSimpleName();
    private UploadRequest requester;
    /**
     * Every listener gets each result along with the server state and either "success" or an error
     * text.
     */
    private List<FriendListListener> listeners = new ArrayList<>();// 好友列表获取
    private List<FriendInfobean> friendList;//获取好友数据源
    private HashMap<String, FriendInfobean> friendMap = new HashMap<>();
    private static FriendListManager instance;

    public interface FriendListListener {

        void onFriendListResult(int state, String message);
    }

    private FriendListManager() {
        requester = new UploadRequest(this);
    }

    public static FriendListManager getInstance() {
        if (instance == null) {
            instance = new FriendListManager();
        }
        return instance;
    }

    private void notifyListeners(int state, String message) {
        if (listeners.size() == 0) {
            return;
        }
        for (FriendListListener listener : listeners) {
            listener.onFriendListResult(state, message);
        }
    }

    @Override
    public void onResponse(int state, Object responseObject, int reqType, int connectionId) {
        if (reqType == R.string.userlist) {
            if (state == 0) {
                JSONArray friendSource = (JSONArray) responseObject;
                // Each successful load replaces the list and clears friendMap, so only names
                // from the latest load stay findable.
                friendList = new ArrayList<>();
                friendMap.clear();
                for (int i = 0; i < friendSource.length(); i++) {
                    try {
                        // A row that fails to parse is skipped, and the remaining rows still load.
                        JSONObject jsonObject = friendSource.getJSONObject(i);
                        FriendInfobean createFromJSONObject = FriendInfobean
                                .createFromJSONObject(jsonObject);
                        friendList.add(createFromJSONObject);
                        String friendName = createFromJSONObject.getUserName();
                        // Names are the keys, so if two friends share a name, the later row wins
                        // in the map while both stay in friendList.
                        friendMap.put(friendName, createFromJSONObject);
                        Logger.info(TAG, jsonObject.toString());
                    } catch (JSONException e) {
                        continue;
                    }
                }
                notifyListeners(state, "success");
            } else {
                notifyListeners(state, ResponseMessages.getErrorMessage(state, responseObject));
            }
        }
    }


    public void addListener(FriendListListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the request for the user id from UserUtils.getPid(), and the result arrives later
     * through onResponse.
     */
    public void reloadFriends(String accesstoken) {
        requester.getUserList(UserUtils.getPid());
    }


    public FriendInfobean getFriendByName(String name) {
        return friendMap.get(name);
    }

    public List<FriendInfobean> getFriendList() {
        return friendList;
    }

    public void removeListener(FriendListListener listener) {
        // The singleton keeps a reference to every added listener until it is removed here.
        listeners.remove(listener);
    }


}
