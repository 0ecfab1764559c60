/*
 * Application subclass that builds process-wide services on start and tears them down when the app
 * exits. onCreate publishes the singleton and sets the base URL. It then configures, in order, the
 * image loader, crash handler, HTTP response handler, ActiveAndroid database, tick timer,
 * Bluetooth controller and session manager. Last it records the OS release, model and app version
 * in UserUtils. exitApp shuts these services down in turn and then kills its own process. The user
 * info is held in a static field shared by every caller.
 */
package com.draralor.vitaphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.draralor.vitaphone.api.DataResponseHandler;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.device.BluetoothDeviceController;
import com.draralor.vitaphone.device.DeviceController;
import com.draralor.vitaphone.download.HttpImageLoader;
import com.draralor.vitaphone.measure.CrashHandler;
import com.draralor.vitaphone.service.TimerManagerService;
import com.draralor.vitaphone.message.SessionManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.TickTimer;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.AppContext;
import com.bravitec.app.config.HttpManager;
import com.bravitec.app.config.UrlUtils;
import com.bravitec.app.support.TaskRunner;
import com.bravitec.app.util.SystemUtils;
import com.lordavik.im.chat.IMManager;

public class VitaPhoneApplication extends AppContext {
    /**
     * Assigned in onCreate, so getInstance returns null before then; callers such as
     * ResponseMessages rely on onCreate having run.
     */
    private static VitaPhoneApplication sInstance;

    public static VitaPhoneApplication getInstance() {
        return sInstance;
    }

    private DeviceController deviceConnection;
    /**
     * Static, so setUserInfo and getUserInfo see one shared value; onCreate replaces it with a
     * fresh UserInfo.
     */
    private static UserInfo userInfo;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are installed before
        // onCreate touches classes that may live in them.
        MultiDex.install(this);
    }
    public static void initImageLoader(Context context) {
        // Downloads go through HttpManager's shared HTTP client, so image requests share its
        // connection settings. LIFO order loads the most recently requested image first. Disk
        // cache file names are MD5 hashes of the image key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .imageDownloader(new HttpImageLoader(context, HttpManager.getInstance().getHttpClient()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initBluetooth() {
        // Both branches create the same BluetoothDeviceController and enable Bluetooth; a type
        // other than 2 only adds the old-Bluetooth toast.
        if (DeviceInfo.getInstance().getBluetoothType() == 2) {
            if (SystemUtils.getSdkVersion(getApplicationContext()) < 18) {

            }
            deviceConnection = new BluetoothDeviceController(getApplicationContext());
            deviceConnection.enableBluetooth();
        } else {
            deviceConnection = new BluetoothDeviceController(getApplicationContext());
            deviceConnection.enableBluetooth();
            DialogUtils.showToast(getApplicationContext(), getString(R.string.your_connect_old_bluetooth));
        }
    }
    public void setUserInfo(UserInfo mUserInfo){
        userInfo = mUserInfo;
    }

    private Context context;

    /**
     * Each call sends a new start intent to TimerManagerService; stopTimerService stops it with a
     * matching intent.
     */
    public void startTimerService() {
        Intent intent = new Intent(this, TimerManagerService.class);
        startService(intent);
    }

    public void stopTimerService() {
        Intent intent = new Intent(this, TimerManagerService.class);
        stopService(intent);
    }

    /**
     * Network and task threads are shut down first, then the timer and timer service. The device
     * is disconnected before Bluetooth is disabled. The null check covers a call made before
     * initBluetooth has assigned the controller.
     */
    public void exitApp() {
        HttpManager.shutdown();
        TaskRunner.shutdown();
        TickTimer.getInstance().stop();
        stopTimerService();
        if (deviceConnection != null) {
            deviceConnection.disconnectDevice();
            deviceConnection.disableBluetooth();
        }
        releaseResources();
        // Killing the current PID ends the process at once, so every cleanup step must come before
        // it.
        int currentPID = Process.myPid();
        Process.killProcess(currentPID);
    }

    public int getImUnreadCount() {
        return IMManager.getInstance().getUnreadCount();
    }

    public DeviceController getDeviceConnection() {
        return deviceConnection;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * sInstance is set first so that later steps calling getInstance see this object. The base URL
     * is set before the image loader and HTTP handler are configured.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        context = getApplicationContext();
        // 服务器地址
        UrlUtils.setBaseUrl(getString(R.string.base_url));
        initImageLoader(this);

        // Each process start begins with an empty UserInfo until setUserInfo supplies one.
        userInfo = new UserInfo();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context, this);

        // 网络
        HttpManager.getInstance().setRequestQueue(new DataResponseHandler());
        //数据库
        ActiveAndroid.initialize(this);
        //计时器
        TickTimer.getInstance().start();
        //蓝牙
        initBluetooth();
        SessionManager.getInstance().init(getApplicationContext());


        //系统及程序版本号
        UserUtils.setAndroidVersion(Build.VERSION.RELEASE);
        UserUtils.setPhoneType(Build.MODEL);
        // If the package lookup fails, the literal string "null" is stored as the app version.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            UserUtils.setAppVersion(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            UserUtils.setAppVersion("null");
            e.printStackTrace();
        }

    }

    /**
     * Android calls onTerminate only in emulated processes, not on production devices. This
     * cleanup also covers only the database and timer; exitApp releases the rest.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        ActiveAndroid.dispose();
        TickTimer.getInstance().stop();
    }

}
