/*
 * Receives file-transfer control messages from the chat dispatcher, downloads the announced voice
 * clips and other files over HTTPS on a background thread, and reports progress to listeners.
 * onMessage answers an init packet with an accept and turns a ready packet into a TransferRecord
 * through queueVoiceTransfer or receiveFile. Both of those log the conversation, post a history
 * message, save a history row and call downloadFile. downloadFile polls the server until the
 * status is no longer 404, writes the file locally and calls onTransferResult, which updates
 * history rows, notifies listeners and sends a received acknowledgement on success. Voice records
 * live in voiceTasks and other files in the static transferCache, both keyed by the part of
 * peerJid before '@'.
 */
package com.draralor.vitaphone.chat;

import android.os.Message;
import android.util.Log;

import com.draralor.vitaphone.activity.friends.adapter.MessageAdapter;
import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.activity.friends.util.MessageListRecord;
import com.draralor.vitaphone.measure.FriendsManager;
import com.draralor.vitaphone.util.FileNameUtils;
import com.bravitec.app.support.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class FileTransferManager implements MessageDispatcher.MessageListener {

    /**
     * Created lazily by getInstance; every caller shares this one manager and its queues.
     */
    private static FileTransferManager instance;

    // 文件下载队列
    private static Map<String, Map<String, TransferRecord>> transferCache = new ConcurrentHashMap<String, Map<String, TransferRecord>>();

    // 语音传输队列
    private Map<String, TransferRecord> voiceTasks = new ConcurrentHashMap<String, TransferRecord>();

    /**
     * Resolved when the singleton is built, so FriendsManager must be able to supply its
     * controller before the first getInstance call.
     */
    private MessageDispatcher messageService = FriendsManager.getInstance().getFriendsController();

    private final String tag = FileTransferManager.class.getSimpleName();

    private List<FileTransferListener> listeners = new Vector<FileTransferListener>();

    private FileTransferManager() {

    }

    public static FileTransferManager getInstance() {
        if (instance == null) {
            instance = new FileTransferManager();
        }
        return instance;
    }

    /**
     * Calls each listener in list order on the calling thread, which for results is the download
     * thread. State 1 is sent before a download starts, 0 on success and -1 on failure;
     * fileAlreadyExist is true only when receiveFile found a local copy.
     */
    private void notifyListeners(int state, TransferRecord record, boolean fileAlreadyExist) {
        Iterator<FileTransferListener> iterator = Collections.unmodifiableList(listeners).iterator();
        while (iterator.hasNext()) {
            FileTransferListener listener = iterator.next();
            listener.onTransferUpdate(state, record, fileAlreadyExist);
        }
    }

    /**
     * Runs on the download thread and holds the instance lock. sessionId is the peerJid passed by
     * downloadFile, so 'abc@host' gives key 'abc'. Voice results use voiceTasks. Other types look
     * the record up by the full peerJid inside the session map, then mark every record queued in
     * that session and drop the session.
     */
    private synchronized void onTransferResult(int returnValue, String sessionId, int tranferMsgType) {
        String mapKey = sessionId.split("@")[0];
        if (tranferMsgType == MessageHistoryTable.TYPE_AUDIO) {
            TransferRecord record = voiceTasks.get(mapKey);
            if (returnValue == 0) {
                Logger.info(tag, "语音下载成功");
                notifyListeners(0, record, false);
                sendReceivedAck(record);
            } else {
                Logger.info(tag, "语音下载失败");
                notifyListeners(-1, record, false);
            }
            // The history row is updated whatever the result, before the task is dropped from
            // voiceTasks.
            MessageHistoryTable.updataMessageHistoryTableBody(record, returnValue == 0 ? true : false);
            voiceTasks.remove(mapKey);
        } else {
            TransferRecord record = transferCache.get(mapKey).get(sessionId);
            if (returnValue == 0) {
                Logger.info(tag, "文件下载成功");
                notifyListeners(0, record, false);
                sendReceivedAck(record);
            } else if (returnValue == -1) {
                Logger.info(tag, "文件下载失败");
                notifyListeners(-1, record, false);
            }
            // Must run before the remove below, because it reads the session map that the remove
            // discards.
            updateTransferHistory(mapKey, returnValue);
            transferCache.remove(mapKey);// 该次文件传输会话已经完毕 删除会话队列

        }
    }

    /**
     * Handles a ready packet for non-voice types. The command is 'peerJid:fileName', and a command
     * with no ':' makes words[1] throw. The local name is the checksum plus the extension
     * FileNameUtils finds, so 'abc@host:photo.jpg' gives peerJid 'abc@host' and a name starting
     * with 'abc.'.
     */
    private void receiveFile(TransferMessage message) {
        String command = message.getCommand();
        String[] words = command.split(":");
        String peerJid = words[0];
        String fileName = words[1];
        String fileCheckSum = peerJid.split("@")[0];
        String finalName = fileCheckSum + "." + FileNameUtils.getFileExtension(fileName);

        TransferRecord record = new TransferRecord();
        record.setSessionId(message.getInit());
        record.setPeerJid(peerJid);
        record.setFileName(finalName);
        record.setFromJid(message.getFrom());
        record.setToJid(message.getTo());
        record.setSend(false);
        record.setDescription("");
        record.setMsgType(message.getType());

        // Conversation and history are recorded before the local-file check, so a file already on
        // disk still shows up as a new message.
        MessageListRecord.recordConversation(record);
        sendHistoryMessage(record);

        // A local copy skips the download. The record gets a replacement session id, is saved, and
        // is reported as done with fileAlreadyExist true, and nothing enters transferCache.
        if (hasLocalFile(record)) {
            record.setSessionId(MessageAdapter.buildBarError(0, 0));
            MessageHistoryTable.saveFileHistoryTable(record);
            notifyListeners(0, record, true);
            Log.i(tag, "文件已经下载过");
            return;
        } else {
            notifyListeners(1, record, false);
        }
        // Saved before the download starts, because the download thread may finish and update this
        // record at any time afterwards.
        MessageHistoryTable.saveFileHistoryTable(record);
        downloadFile(record);
    }

    /**
     * 更新传输本地数据库记录结束状态
     * 
     * @param mapKey
     * @param returnValue
     */
    private void updateTransferHistory(String mapKey, int returnValue) {
        int imageSzie = transferCache.get(mapKey).size();
        Object[] values = transferCache.get(mapKey).values().toArray();
        for (int i = 0; i < imageSzie; i++) {
            MessageHistoryTable.updataMessageHistoryTableBody((TransferRecord) values[i], returnValue == 0 ? true : false);
        }
    }

    /**
     * 放入语音队列等待下载
     * 
     * @param message
     */
    private void queueVoiceTransfer(TransferMessage message) {
        String command = message.getCommand();
        String[] words = command.split(":");
        String peerJid = words[0];
        String fileName = words[1];
        String fileCheckSum = peerJid.split("@")[0];
        TransferRecord record = new TransferRecord();
        record.setSessionId(message.getInit());
        record.setPeerJid(peerJid);
        record.setFileName(fileName);
        record.setFromJid(message.getFrom());
        record.setToJid(message.getTo());
        record.setSend(false);
        record.setDescription("");
        record.setMsgType(message.getType());

        MessageListRecord.recordConversation(record);
        sendHistoryMessage(record);

        notifyListeners(1, record, false);
        // Must be in voiceTasks before downloadFile starts the thread, because onTransferResult
        // looks the record up there by the same key.
        voiceTasks.put(fileCheckSum, record);
        MessageHistoryTable.saveFileHistoryTable(record);
        downloadFile(record);
    }

    /**
     * 构建历史消息并交给消息服务处理
     * 
     * @param transActionRecord
     */
    private void sendHistoryMessage(TransferRecord transActionRecord) {
        int msgType = transActionRecord.getMsgType();
        String mPeer = transActionRecord.getToJid().split("@")[0];
        String mUser = transActionRecord.getFromJid().split("@")[0];
        MessageHistoryTable mMessageHistoryTable = new MessageHistoryTable();
        mMessageHistoryTable.setMsgType(msgType);
        mMessageHistoryTable.setDateTime(System.currentTimeMillis());
        mMessageHistoryTable.setFrom(mUser);
        mMessageHistoryTable.setTo(mPeer);
        mMessageHistoryTable.setMsgFrom(MessageHistoryTable.FROM_FRIEND);
        mMessageHistoryTable.setSend(transActionRecord.isSend());
        Message message = new Message();
        message.what = 10005;
        message.obj = mMessageHistoryTable;
        messageService.sendMessage(message);
    }

    /**
     * Replies to the sender with the peerJid part of the command and the same init session id.
     * Nothing is sent, and nothing is retried, when isConnected() returns false.
     */
    private void sendTransferAccept(TransferMessage message) {
        String command = message.getCommand();
        String sessionId = message.getInit();
        String to = message.getFrom();
        String[] words = command.split(":");
        String peerJid = words[0];

        org.jivesoftware.smack.packet.Message acceptInfo = new org.jivesoftware.smack.packet.Message();
        acceptInfo.setTo(to);
        acceptInfo.addBody("command", peerJid);
        acceptInfo.setSubject("FILE_TRANSFER_ACCEPT");
        acceptInfo.addBody("init", sessionId);

        if (XmppConnectionManager.getInstance().getConnection().isConnected()) {
            XmppConnectionManager.getInstance().getConnection().sendPacket(acceptInfo);
        }
    }

    /**
     * Synchronized, so the check-and-create on transferCache cannot interleave with another call
     * or with onTransferResult, which shares the lock. Voice is saved under recv with the key as
     * remote path. Other files go under thumb with remote path key + '/198', so key 'abc' gives
     * 'abc/198'.
     */
    private synchronized void downloadFile(final TransferRecord record) {
        final String peerJid = record.getPeerJid();
        final String mapKey = peerJid.split("@")[0];
        String fileName = record.getFileName();
        final Integer fileCategory = record.getMsgType();

        // 路径设置
        String savePaths = "/mnt/sdcard/record/recv";
        String urlPath = "";

        final String localSave;
        final String remotePath;

        // 语音与其他文件使用不同的保存目录和下载地址，其他文件按会话放入下载队列
        if (fileCategory == MessageHistoryTable.TYPE_AUDIO) {
            localSave = savePaths + File.separator + fileName;
            urlPath = mapKey;
        } else {
            // 保存文件目录
            savePaths = "/mnt/sdcard/record/thumb";
            // A session that is already downloading just gains this record and returns. Its file
            // is not fetched itself; onTransferResult later applies the first download's result to
            // it.
            if (transferCache.containsKey(mapKey)) {
                Log.i(tag, "存在  就 放入队列");
                transferCache.get(mapKey).put(peerJid, record);
                return;
            } else {
                Map<String, TransferRecord> item = new ConcurrentHashMap<String, TransferRecord>();
                item.put(peerJid, record);
                transferCache.put(mapKey, item);// 创建下载队列
            }
            localSave = savePaths + File.separator + fileName;
            urlPath = mapKey + "/" + 198;
        }
        remotePath = urlPath;
        final String localDir = savePaths;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                SSLSocketFactory sslFactory = SslSocketProvider.getSocketFactory();
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    // Rejects a file name that resolves outside the target directory, such as one
                    // containing '../', and reports failure without any network call.
                    if (!isInsideFolder(localDir, localSave)) {
                        onTransferResult(-1, peerJid, fileCategory);
                        return;
                    }
                    // 建立网络连接
                    URL url = new URL("https://fileserver.example/chatfile/" + remotePath);
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setSSLSocketFactory(sslFactory);

                    // 服务器返回404时每隔2秒重新查询，直到文件准备好
                    int responsecode = 0;
                    // Each poll waits 2 s first, including the first one, and uses a new
                    // connection. Interruption is swallowed, so the loop ends only on a non-404
                    // status or an IOException.
                    while (true) {
                        Log.i(tag, "服务器是否准备好文件  xchecksum = " + remotePath);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        responsecode = conn.getResponseCode();
                        if (responsecode != 404) {
                            break;
                        }
                        // A connection that returned 404 is discarded, because an
                        // HttpURLConnection serves only a single request.
                        conn.disconnect();
                        conn = (HttpsURLConnection) url.openConnection();
                        conn.setSSLSocketFactory(sslFactory);
                    }

                    // 资源未准备好返回失败 否则写文件 返回code响应处理
                    if (responsecode != 200) {
                        onTransferResult(-1, peerJid, fileCategory);
                    } else {
                        in = new BufferedInputStream(conn.getInputStream());
                        out = new BufferedOutputStream(new FileOutputStream(localSave));
                        byte[] buf = new byte[512];
                        // Copies in 512-byte chunks and flushes after each chunk; success is
                        // reported only after the output is closed.
                        int length = in.read(buf);
                        while (length != -1) {
                            out.write(buf, 0, length);
                            out.flush();
                            length = in.read(buf);
                        }
                        out.flush();
                        out.close();
                        onTransferResult(0, peerJid, fileCategory);
                    }
                } catch (MalformedURLException e) {
                    onTransferResult(-1, peerJid, fileCategory);
                    e.printStackTrace();
                } catch (IOException e) {
                    onTransferResult(-1, peerJid, fileCategory);
                    e.printStackTrace();
                } finally {// 释放网络连接
                    // Runs on success, failure and exception alike.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. The separator suffix stops
     * '/a/recv2/x' from matching base '/a/recv', and a path equal to the folder itself returns
     * false. getCanonicalPath may throw IOException, which the caller reports as a failed
     * transfer.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * 判断本地是否已存在同名文件
     * 
     * @param record
     * @return
     */
    private boolean hasLocalFile(TransferRecord record) {
        String fileName = record.getFileName();
        Integer fileCategory = record.getMsgType();
        // 路径设置
        String localSave = "";
        if (fileCategory == MessageHistoryTable.TYPE_AUDIO) {
            localSave = "/mnt/sdcard/record/recv";
        } else if (fileCategory == MessageHistoryTable.TYPE_PICTURE) {
            localSave = "/mnt/sdcard/record/thumb";
        }
        String localPath = localSave + File.separator + fileName;

        File file = new File(localPath);
        if (file.exists()) {
            Log.i(tag, "本地有相同checksum 的文件");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized void onMessage(Message msg) {
        if (msg.what != 10004) {
            return;
        }

        // 创建文件目录
        File imageDirFitness = new File("/mnt/sdcard/record/thumb");
        if (!imageDirFitness.exists()) {
            imageDirFitness.mkdirs();
        }

        TransferMessage message = (TransferMessage) msg.obj;
        String event = message.getEvent();
        if (event == null || event.equals("")) {
            return;
        }
        if (event.equals("FILE_TRANSFER_INIT")) {
            sendTransferAccept(message);
        } else if (event.equals("FILE_TRANSFER_READY")) {
            Log.i(tag, "收到ready包################################################");
            // 分发到队列和语音队列中
            if (message.getType() == 2)
                queueVoiceTransfer(message);
            else
                receiveFile(message);
        } else if (event.equals("FILE_TRANSFER_ACCEPT"))
            ;
        else if (event.equals("FILE_TRANSFER_RECEIVED"))
            ;
    }

    /**
     * Sent after a successful download, using the record's fromJid, its toJid with '@' appended,
     * peerJid as command and msgType. It is dropped when isConnected() returns false.
     */
    public void sendReceivedAck(TransferRecord record) {
        String peerJid = record.getToJid();
        String myJid = record.getFromJid();
        String command = record.getPeerJid();
        Integer type = record.getMsgType();

        org.jivesoftware.smack.packet.Message ackInfo = new org.jivesoftware.smack.packet.Message();
        // fromJid holds the sender of the ready packet, so the ack goes back to that sender.
        ackInfo.setTo(myJid);
        ackInfo.setFrom(peerJid + "@");
        ackInfo.addBody("command", command);
        ackInfo.setProperty("type", type);
        ackInfo.setSubject("FILE_TRANSFER_RECEIVED");

        if (XmppConnectionManager.getInstance().getConnection().isConnected()) {
            XmppConnectionManager.getInstance().getConnection().sendPacket(ackInfo);
        }
    }

    /**
     * Receives the states described at notifyListeners, on whichever thread produced the update.
     */
    public interface FileTransferListener {
        public void onTransferUpdate(int state, TransferRecord record, boolean fileExist);
    }
}
