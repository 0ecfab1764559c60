/*
 * Requests runtime permissions by numeric request code through AndPermission, then checks that the
 * hardware really works before reporting success. permissionsFor maps a code to its permission
 * list. When permissions are granted, camera, microphone and Bluetooth codes are checked with
 * isCameraUsable, isAudioUsable and isBluetoothUsable, and a failed camera or microphone check
 * shows the PermissionSettings dialog instead of calling back. When permissions are denied, the
 * settings dialog is shown and onDenied is called, except for the Bluetooth codes, where only a
 * refused location permission counts as a denial. The two public request methods differ only in
 * whether cancelling that dialog finishes the screen or exits the app.
 */
package com.draralor.vitaphone.permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */
public class PermissionUtil {

    /**
     * 申请常规权限
     * @param context 上下文
     * @param requestCode 权限类型
     * @param callback 回调函数
     */
    public static void requestPermission(final Context context, final int requestCode, final PermissionCallback callback) {
        // Codes not listed in permissionsFor map to an empty array.
        final String[] permissions = permissionsFor(requestCode);
        com.yanzhenjie.permission.AndPermission.with(context).permission(permissions).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override public void onAction(List<String> deniedPermissions) {
                // Codes 212 and 213 request both Bluetooth and location permissions.
                switch (requestCode){
                    //蓝牙权限被拒绝的情况
                    case 212:
                    case 213:
                        //如果定位权限没有被拒绝且蓝牙可用，当成成功来处理，否则走原来的逻辑
                        if(deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
                            // false: cancelling the dialog leaves the current screen open.
                            new PermissionSettings(context).showPermissionDialog(deniedPermissions, false);
                            if(null != callback){
                               callback.onDenied(requestCode);
                            }
                        }else {
                            // If the adapter is off or has no LE scanner, this call itself
                            // launches the discoverability request and then returns false.
                            if(isBluetoothUsable(context)){
                                if(null != callback){
                                    callback.onGranted(requestCode);
                                }

                            }else {
                                if(null != callback){
                                    callback.onDenied(requestCode);
                                }

                            }
                        }
                        break;
                    default:
                        // For other codes, the dialog is shown and onDenied is reported
                        // immediately, without waiting for the user's choice in the dialog.
                        new PermissionSettings(context).showPermissionDialog(deniedPermissions, false);
                        if(null != callback){
                            callback.onDenied(requestCode);
                        }
                        break;
                }

            }
        }).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override public void onAction(List<String> permissions) {
                // After a grant, camera, audio and Bluetooth codes are checked against the
                // hardware; any other code succeeds straight away.
                switch (requestCode) {
                    case 201:
                    case 211:
                        // Codes 201 and 211 include the camera, so a real open of the camera
                        // confirms the grant.
                        if(isCameraUsable()){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            // A failed check shows the dialog but calls neither onGranted nor
                            // onDenied, so the caller gets no callback for this request.
                            new PermissionSettings(context).showPermissionDialog(permissions, false);
                        }
                        break;
                    case 203:
                        // Code 203 includes RECORD_AUDIO, so a short test recording confirms it.
                        if(isAudioUsable()){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            new PermissionSettings(context).showPermissionDialog(permissions, false);
                        }
                        break;
                    case 204:
                    case 210:
                        // Codes 204 and 210 need both the camera and the microphone. The &&
                        // short-circuits, so the microphone is not tested when the camera check
                        // fails.
                        if(isCameraUsable() && isAudioUsable()){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            new PermissionSettings(context).showPermissionDialog(permissions, false);
                        }
                        break;
                    case 212:
                    case 213:
                        // A failed Bluetooth check reports onDenied and shows no dialog, unlike
                        // the camera and audio cases above.
                        if(isBluetoothUsable(context)){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }

                        }else {
                            if(null != callback){
                                callback.onDenied(requestCode);
                            }

                        }
                        break;
                    // For example, 202 (storage) or 205 (location): the grant alone is enough.
                    default:
                        if(null != callback){
                            callback.onGranted(requestCode);
                        }
                        break;
                }

            }
        }).start();
    }

    //检查相机是否可用
    public static boolean isCameraUsable() {
        // Any exception from opening the camera or from the parameter round-trip marks it
        // unusable.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Camera.open() opens the first back-facing camera. It throws when the camera is in
            // use or access is blocked, and returns null on devices without a back camera, which
            // makes getParameters throw into the catch below.
            mCamera = Camera.open();
            // 设置参数以确认相机确实可用
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        } finally {
            if (mCamera != null) {
                // Released in finally, so the check never keeps the camera locked for the app's
                // later use.
                mCamera.release();
            }
        }
        return canUse;
    }

    /**
     * 检查麦克风。
     * @return Used 麦克风
     */
    public static boolean isAudioUsable() {
        // Controls the read loop and is cleared once the counter passes 5.
        boolean keepRunning = true;
        AudioRecord audioRecordInstance = null;
        try {
            Log.d("PermissionUtil","isAudioUseable 1");
            // Writes the shared static field, which is recomputed on every call from the static
            // audio settings below (44100 Hz, stereo, 16-bit).
            bufferSize = 0;
            //开始的缓冲区的大小
            bufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

            //初始化录音类的实例
            audioRecordInstance = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
            //开始录制
            audioRecordInstance.startRecording();

            Log.d("PermissionUtil","isAudioUseable 2");

            // When the microphone is held elsewhere or access is blocked, startRecording can leave
            // the state at something other than RECORDING.
            if (audioRecordInstance.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                Log.d("PermissionUtil","isAudioUseable 3");

                // The finally block still releases the recorder on this early return.
                return false;  // 测试音频设备时，出现问题，只是认为它是被其他什么东西使用
            }
            // The buffer holds bufferSize shorts, and each read asks for that many shorts.
            short[] bufferBytes = new short[bufferSize];
            int i =0;


            final Object lock = new Object();
            // The counter is advanced at the top and bottom of each pass, so the top value goes 1,
            // 3, 5, 7. The pass that sees 7 clears the flag, which gives four reads in total.
            while (keepRunning) {
                i++;
                if (i > 5) {
                    keepRunning = false;  // 循环足够次数后结束检测
                }
                // r is the number of shorts read, or a negative error code.
                int r = audioRecordInstance.read(bufferBytes, 0, bufferSize);  // 记录到缓冲区从麦克风
                long v = 0;
                for (int m = 0; m < bufferBytes.length; m++) {
                    // Sums the square of every sample. Each square is at most 2^30, so a long can
                    // hold sums over buffers of many thousands of samples.
                    v += bufferBytes[m]*bufferBytes[m];  // 采样输出的所有的平方
                }
                // 分贝计算公式
                Log.d("PermissionUtil","-------\u5206\u8d1d\u503c:"+10*Math.log10((double) v / (double) r)+"----v"+v+"------r"+r);

                // A zero or negative read means no data or an error, so the microphone is reported
                // as unusable.
                if (r <= 0) {
                    return false;
                }
                // xiaomi在安卓某些版本即使没权限也能访问麦克风，只是收到的音量等于0
                if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") && Build.VERSION.SDK_INT <= 18 && v <= 0) {
                    return false;
                }
                // The lock is local and never notified, so wait(5) always times out and simply
                // pauses about 5 ms between reads.
                synchronized (lock) {
                    // 短暂等待
                    try {
                        lock.wait(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            }

            // Stops and releases on success, then sets the reference to null so the finally block
            // does not release it a second time.
            audioRecordInstance.stop();
            audioRecordInstance.release();
            audioRecordInstance = null;
            return true;
        } catch (Exception e) {
            Log.d("PermissionUtil","isAudioUseable e ");
            e.printStackTrace();
        }finally {
            if(audioRecordInstance != null){
                audioRecordInstance.release();
            }
        }
        // Reached only when an exception was caught above.
        return false;

    }

    /**
     * 检查蓝牙
     * @param context
     * @return Used 蓝牙
     */
    public static boolean isBluetoothUsable(Context context) {
        // Any exception, for example from a missing Bluetooth service, falls through to false.
        try{
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // If the adapter is off, this asks the user to make the device discoverable; that
            // request also prompts the user to turn Bluetooth on. The method returns false for
            // now.
            if (!mBluetoothAdapter.isEnabled()) {
                requestBluetoothDiscoverable(context);
            }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                // getBluetoothLeScanner returns null while Bluetooth is off, so a non-null scanner
                // confirms that LE scanning is available.
                if (mBluetoothAdapter.isEnabled()&& mBluetoothAdapter.getBluetoothLeScanner() !=null) {
                    return true;
                }else {
                    requestBluetoothDiscoverable(context);
                }
            }else {
                //Android 5.0以下版本，则只要设备的本地蓝牙设备是开着的，就认为蓝牙BLE是可用的
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives the request code that was passed in. After a failed camera or audio check, neither
     * method is called.
     */
    public interface PermissionCallback {
        void onGranted(int requestCode);
        void onDenied(int requestCode);
    }

    /**
     * Maps a request code to its permissions, and codes that share a case get the same list. For
     * example, 202, 207, 208 and 209 all ask only for storage. An unknown code yields an empty
     * array.
     */
    private static String[] permissionsFor(int requestCode) {
        List<String> permissions = new ArrayList<>();
        switch (requestCode) {
            case 201:
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 202:
            case 207:
            case 208:
            case 209:
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 203:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 204:
            case 210:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.CAMERA);
                break;
            case 205:
            case 206:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case 211:
                permissions.add(Manifest.permission.CAMERA);
                break;
            // The Bluetooth codes also request both location permissions; the denial handling
            // above only treats those two as decisive.
            case 212:
            case 213:
                //蓝牙权限
                permissions.add(Manifest.permission.BLUETOOTH);
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                permissions.add(Manifest.permission.BLUETOOTH_PRIVILEGED);
                //蓝牙需要定位权限
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
        }
        // Passing a correctly sized array lets toArray fill it directly.
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Static settings read by isAudioUsable; changing any of them changes the microphone check for
     * every caller.
     */
    public static int audioSource =  MediaRecorder.AudioSource.MIC; //音频源
    public static int sampleRate = 44100; //采样频率
    /**
     * With stereo 16-bit PCM, each frame is two shorts, or 4 bytes.
     */
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; //立体声通道
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //数据格式
    /**
     * 最小缓冲区大小，由getMinBufferSize计算
     */
    public static int bufferSize = 0;


    /**
     * Shared by isBluetoothUsable, which calls it whenever the adapter is off or has no LE
     * scanner.
     */
    public static void requestBluetoothDiscoverable(Context context) {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 120 seconds of discoverability.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
        // With an Activity, the result comes back under request code 1333; otherwise the request
        // is started plainly.
        if(context instanceof Activity){
            ((Activity) context).startActivityForResult(discoverableIntent,1333);
        }else {
            context.startActivity(discoverableIntent);
        }
    }

    /**
     * 申请权限，用户在提示框中取消授权时结束当前页面或退出应用
     * @param context 上下文
     * @param requestCode 权限类型
     * @param callback 回调函数
     */
    public static void requestPermissionWithSettings(final Context context, final int requestCode, final PermissionCallback callback) {
        // Follows the same flow as requestPermission, except that every settings dialog here
        // passes true, so cancelling it finishes the Activity or exits the app.
        final String[] permissions = permissionsFor(requestCode);
        com.yanzhenjie.permission.AndPermission.with(context).permission(permissions).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override public void onAction(List<String> deniedPermissions) {
                switch (requestCode){
                    //蓝牙权限被拒绝的情况
                    case 212:
                    case 213:
                        //如果定位权限没有被拒绝且蓝牙可用，当成成功来处理，否则走原来的逻辑
                        if(deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
                            // true: cancelling this dialog ends the screen or the app.
                            new PermissionSettings(context).showPermissionDialog(deniedPermissions, true);
                            if(null != callback){
                                callback.onDenied(requestCode);
                            }
                        }else {
                            if(isBluetoothUsable(context)){
                                if(null != callback){
                                    callback.onGranted(requestCode);
                                }

                            }else {
                                if(null != callback){
                                    callback.onDenied(requestCode);
                                }

                            }
                        }
                        break;
                    default:
                        new PermissionSettings(context).showPermissionDialog(deniedPermissions, true);
                        if(null != callback){
                            callback.onDenied(requestCode);
                        }
                        break;
                }

            }
        }).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override public void onAction(List<String> permissions) {
                switch (requestCode) {
                    case 201:
                    case 211:
                        if(isCameraUsable()){

                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            // After a failed camera check, this dialog is the only response; no
                            // callback is called.
                            new PermissionSettings(context).showPermissionDialog(permissions, true);
                        }
                        break;
                    case 203:
                        if(isAudioUsable()){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            new PermissionSettings(context).showPermissionDialog(permissions, true);
                        }
                        break;
                    case 204:
                    case 210:
                        if(isCameraUsable() && isAudioUsable()){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }
                        }else{
                            new PermissionSettings(context).showPermissionDialog(permissions, true);
                        }
                        break;
                    case 212:
                    case 213:
                        // The same Bluetooth check as in requestPermission: a failure calls
                        // onDenied directly, without showing a dialog.
                        if(isBluetoothUsable(context)){
                            if(null != callback){
                                callback.onGranted(requestCode);
                            }

                        }else {
                            if(null != callback){
                                callback.onDenied(requestCode);
                            }

                        }
                        break;
                    default:
                        if(null != callback){
                            callback.onGranted(requestCode);
                        }
                        break;
                }
            }
        }).start();
    }

}
