/*
 * Pages through the user's case list from the server. loadNext asks for the page starting at
 * offset. The response becomes a list, offset grows by the number of rows returned, and finished
 * is set when a page is short. The result goes to the Handler as a ListResult, with the action
 * value as the message what.
 */
package com.draralor.vitaphone.activity.archives.sync;

import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.CaseBookBean;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * 从后台加载（分页）病例列表用
 */
public class CaseListLoader implements ResponseCallback {

    private UploadRequest apiClient;

    private String userId;

    private Handler handler;

    // 已加载的病例数，下一页从这里开始
    private int offset = 0;

    //static变量 表示到最后一页的状态
    private static volatile boolean finished = false;

    /**
     * 构造器
     *
     * @param requiredTarget Handler
     */
    public CaseListLoader(Handler requiredTarget, String pid) {
        this.handler = requiredTarget;
        userId = pid;
        apiClient = new UploadRequest(this);
    }

    /**
     * 请求下一页，结果以 10002 发给 Handler
     */
    public void loadNext() {
        // 10002 comes back as action in onResponse and becomes the message what.
        apiClient.findListMh(userId, offset, 10002);
    }

    private void sendResult(int code, Object data) {
        Message msg = handler.obtainMessage(code, data);
        msg.sendToTarget();
    }

    @Override
    public void onResponse(int code, Object result, int request, int action) {
        if (request == R.string.find_list_mh) {
            ListResult wrapper;
            if (code == 0) {
                JSONArray data = (JSONArray) result;
                LinkedList<CaseBookBean> cases = null;
                // Trace: 10 rows move offset from 0 to 10 with finished false; 4 more move it to
                // 14 with finished true. An empty page sets finished and sends null cases.
                int length = data.length();
                if (length > 0) {
                    cases = CaseBookBean.createListFromJSONOArray(data);
                    offset += length;
                    if (cases.size() < 10) {
                        finished = true;
                    } else {
                        finished = false;
                    }
                } else {
                    finished = true;
                }
                wrapper = new ListResult(code, cases);
                sendResult(action, wrapper);
            } else {
                // On error, cases is null, and offset and finished are left as they were.
                wrapper = new ListResult(code, null);
                sendResult(action, wrapper);
            }
        }
    }



    @SuppressWarnings("all")
    public static class ListResult {
        public ListResult(int code, LinkedList<CaseBookBean> caseBooks) {
            this.code = code;
            this.cases = caseBooks;
        }

        private int code;

        private LinkedList<CaseBookBean> cases;

        public int getCode() {
            return code;
        }

        public LinkedList<CaseBookBean> getCases() {
            return cases;
        }
    }

    /**
     * 是否已经加载到结尾
     */
    public final boolean isFinished() {
        return finished;
    }

}
