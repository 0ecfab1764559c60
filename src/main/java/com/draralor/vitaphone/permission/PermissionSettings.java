/*
 * Shows a non-cancelable dialog that lists the permissions the user refused and, on confirm, opens
 * a settings screen where they can be granted. settingsIntentFor chooses the screen from the
 * device manufacturer: some vendors get a vendor-specific component or action on certain API
 * levels, and all others get the standard app-details page for this package. On cancel, the dialog
 * can finish the calling Activity or exit the app, and it always calls cancel on the AndPermission
 * SettingService.
 */
package com.draralor.vitaphone.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public final class PermissionSettings {
    /**
     * Used to resolve strings, build intents and start the settings screen. When it is an
     * Activity, results come back to that Activity.
     */
    private final Context context;

    public PermissionSettings(Context ctx) {
        context = ctx;
    }

    /**
     * Read once when the class loads. It is lowercased so the substring checks below match
     * whatever case the device reports.
     */
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    private Intent settingsIntentFor(Context context) {
        // Substrings are tested in this order and the first match wins. An unmatched manufacturer
        // gets the standard details page, so every branch returns a non-null intent.
        return ( manufacturer.contains("huawei") ? huaweiSettingsIntent(context) :
                 manufacturer.contains("xiaomi")  ? miuiSettingsIntent(context) :
                 manufacturer.contains("oppo")    ? oppoSettingsIntent(context) :
                 manufacturer.contains("vivo")    ? vivoSettingsIntent(context) :
                 manufacturer.contains("samsung") ? samsungSettingsIntent(context) :
                 manufacturer.contains("meizu")   ? meizuSettingsIntent(context) :
                 manufacturer.contains("smartisan") ? smartisanSettingsIntent(context) :
                 defaultSettingsIntent(context));
    }

    private static Intent defaultSettingsIntent(Context context) {
        Intent res = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's name makes the details screen open on this app
        // rather than on the full app list.
        res.setData(Uri.fromParts("package", context.getPackageName(), null));
        return res;
    }

    private static Intent huaweiSettingsIntent(Context context) {

        // From API 23 (M) the standard page is used; only older versions get the vendor permission
        // activity.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            return defaultSettingsIntent(context);
        }
        Intent huaweiIntent = new Intent();
        huaweiIntent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"));
        return huaweiIntent;
    }

    private static Intent miuiSettingsIntent(Context context) {
        // Up to API 18 this uses the standard page. From API 19 it uses the vendor action, with
        // the package name passed as an extra.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            return defaultSettingsIntent(context);
        }
        Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miuiIntent.putExtra("extra_pkgname", context.getPackageName());
        return miuiIntent;
    }

    private static Intent vivoSettingsIntent(Context context) {
        Intent vivoIntent = new Intent();
        vivoIntent.putExtra("packagename", context.getPackageName());
        // At API 25 (N_MR1) and above, one vendor component is targeted; below that, a different
        // package is targeted. Both receive the package name as an extra.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            vivoIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        }else{
            vivoIntent.setComponent(new ComponentName("com.iqoo.secure","com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        }
        return vivoIntent;
    }

    private static Intent oppoSettingsIntent(Context context) {
        return defaultSettingsIntent(context);
    }

    private static Intent meizuSettingsIntent(Context context) {
        Intent meziuIntent;
        // From API 25 this uses the standard page. Below that, it uses the vendor security
        // activity with the package name as an extra.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            meziuIntent = defaultSettingsIntent(context);
        }else {
            meziuIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            meziuIntent.putExtra("packageName", context.getPackageName());
            meziuIntent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
        }
        return meziuIntent;
    }

    private static Intent smartisanSettingsIntent(Context context) {
        return defaultSettingsIntent(context);
    }

    private static Intent samsungSettingsIntent(Context context) {
        return  defaultSettingsIntent(context);
    }

    //展示权限框提示用户授权
    public void showPermissionDialog(final List<String> permissions, final boolean finishActivityOnCancel) {
        // AndPermission turns the raw permission names into readable labels for the message.
        List<String> permissionStr = Permission.transformText(context, permissions);
        //增加蓝牙权限判断
        if(permissions.contains(Manifest.permission.BLUETOOTH_PRIVILEGED)){
            permissionStr.add(context.getResources().getString(R.string.bluetooth_permisiion));
        }
        // One label per line, inserted into the formatted failure message.
        String pers = TextUtils.join("\n", permissionStr);
        String msg = context.getString(R.string.message_permission_always_failed, pers);
        // The settings service is told about the user's choice; the negative button below calls
        // cancel on it.
        final SettingService settings = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
        DialogWrapper.create(context)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(R.string.go_to_authorise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = settingsIntentFor(context);
                        if (intent != null) {
                            // With an Activity, the settings screen returns to it under request
                            // code 333. Otherwise it is started plainly, without a result.
                            if(context instanceof Activity){
                                ((Activity) context).startActivityForResult(intent,333);
                            }else {
                                context.startActivity(intent);
                            }
                        } else {
                            settings.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the flag is true, declining closes the current Activity or, for any
                        // other context, exits the whole app through the application object. When
                        // it is false, the dialog just closes.
                        if (finishActivityOnCancel) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }else{
                                VitaPhoneApplication.getInstance().exitApp();
                            }
                        }
                        settings.cancel();

                    }
                }).create();


    }
}
