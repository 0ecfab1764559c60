/*
 * Wraps a centered, toast-styled Dialog that shows a volume icon, a tip line and a countdown text
 * while speech is being recorded. initDialog must be called first: it inflates the layout, caches
 * the three views and builds the dialog, and every other method uses those fields. The countdown
 * view is hidden on each show and dismiss, and only becomes visible once setTimeText is called.
 */
package com.draralor.vitaphone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class AudioSpeakDialog {
    private Context   context;
    private Dialog    dialog;
    private ImageView volumeIcon;
    private TextView  tipView;
    private TextView  timeView;

    public AudioSpeakDialog(Context context) {
        super();
        this.context = context;
    }

    public void initDialog() {
        View audioView = View.inflate(context, R.layout.dialog_audio_speek, null);
        volumeIcon = audioView.findViewById(R.id.iv_audio);
        tipView = audioView.findViewById(R.id.tv_tip);
        timeView = audioView.findViewById(R.id.tv_time);

        dialog = new AlertDialog.Builder(context).setView(audioView).create();
        dialog = new Dialog(context, R.style.like_toast_dialog_style);
        // Both dimensions are WRAP_CONTENT, so the dialog takes the size of the inflated view. The
        // CENTER gravity on the window attributes then places it mid-screen.
        dialog.setContentView(audioView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setVolumeIcon(int iconID) {
        volumeIcon.setImageResource(iconID);
    }

    public void showDialog() {
        timeView.setVisibility(View.INVISIBLE);
        dialog.show();
    }

    public void setTipText(int text) {
        tipView.setText(text);
    }

    public void dismissDialog() {
        timeView.setVisibility(View.INVISIBLE);
        dialog.dismiss();
    }

    public void setTimeText(int time) {
        // The int is turned into text by concatenation, so 5 becomes "5". That text is then passed
        // as the format argument of the seconds-left string resource.
        timeView.setText(context.getString(R.string.seconds_left_to_speek, time + ""));
        timeView.setVisibility(View.VISIBLE);
    }
}
