/*
 * Renders a list of chat messages from a single row layout that holds a left container for
 * received messages and a right container for sent ones. getView inflates a row or reuses a
 * recycled one. It caches the row's child views in a ViewHolder stored as the row's tag, and puts
 * that holder in the shared viewHolder field. It then hides every optional view and calls one show
 * helper chosen by message direction and type. Those helpers read the shared field, so they are
 * only valid during the getView call that set it. Voice bubbles share one MediaPlayer and one
 * running animation: each tap calls stopPlayback and then playAudio. Report rows check a cached
 * PDF by MD5 and download it when the check fails.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.friends.BigPictureActivity;
import com.draralor.vitaphone.arithmetic.BloodPressureUtil;
import com.draralor.vitaphone.bean.EcgDataBean;
import com.draralor.vitaphone.bean.FriendMeasureDataPushBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.chat.TimeUtils;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.pdf.PdfOpener;
import com.draralor.vitaphone.views.AudioTalkView;
import com.draralor.vitaphone.views.VideoTalkView;
import com.bravitec.app.config.UrlUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*警告
 * 添加新的消息类型，需要新增layout(文件名：list_item_chat)
 */
public class MessageAdapter extends ArrayAdapter<MessageBean> {

    /**
     * The chat peer: its pid builds the received-side avatar URL and the PDF paths, and its
     * surname and first name label received rows.
     */
    private FriendsInfoBean friendsInfo;
    /**
     * Holder of the row currently being bound. getView overwrites it for each row, and every show
     * helper reads it instead of taking it as a parameter.
     */
    private ViewHolder viewHolder;
    private Context context;
    private static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Animation of the voice bubble whose clip is playing. playAudio and stopPlayback stop it and
     * reset it to frame 0 before another bubble takes over.
     */
    private AnimationDrawable currentAnimation;
    /**
     * Stays null below API 8. Otherwise it is a listener that ignores focus changes and is passed
     * to requestAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
    /**
     * Static, so it is shared by every adapter instance. It becomes true right after start() and
     * false in stopPlayback. The completion listener does not change it.
     */
    public static boolean isPlaying = false;
    /**
     * At most one player exists at a time. It is null when idle, after stopPlayback or after a
     * clip completes.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 获取秒
     */
    public static int parseSeconds(String param) {
        // Expects segments like "bar=3;error=0;sec=12;". String.split drops the trailing empty
        // piece, so that example yields three segments.
        String[] paramSplits = param.split(";");
        // Stays -1 when no sec key is present. For example, parsing buildBarError(3, 0) returns
        // -1.
        int seconds = -1;
        if (paramSplits == null) {
            return 0;
        }
        for (int i = 0; i < paramSplits.length; i++) {
            String[] splits = paramSplits[i].split("=");
            // A segment without '=' ends parsing at once and returns whatever sec value was read
            // so far. Later segments are ignored.
            if (splits.length < 2) {
                return seconds;
            }
            String key = splits[0];
            String value = splits[1];
            // The bar and error keys are recognised but not used. Only sec affects the result.
            if ("bar".equals(key)) {

            } else if ("error".equals(key)) {

            } else if ("sec".equals(key)) {
                // A later sec segment overrides an earlier one. A non-numeric value throws
                // NumberFormatException out of this method.
                seconds = Integer.parseInt(value);
            }
        }
        return seconds;
    }

    /**
     * Produces the same key=value; format that parseSeconds reads, without a sec key. For example,
     * (3, 0) gives "bar=3;error=0;".
     */
    public static String buildBarError(int bar, int error) {
        String barAndError = "bar=";
        barAndError += bar;
        barAndError += ";";
        barAndError += "error=";
        barAndError += error;
        barAndError += ";";
        return barAndError;
    }

    /**
     * Like buildBarError with a sec segment added. For example, (3, 0, 12) gives
     * "bar=3;error=0;sec=12;", which parseSeconds turns back into 12.
     */
    public static String buildBarErrorSec(int bar, int error, int second) {
        String barAndError = "bar=";
        barAndError += bar;
        barAndError += ";";
        barAndError += "error=";
        barAndError += error;
        barAndError += ";";
        barAndError += "sec=";
        barAndError += second;
        barAndError += ";";
        return barAndError;
    }

    /**
     * Caches the findViewById results for one inflated row. It is stored as the row's tag, so each
     * layout lookup runs only once per inflated view.
     */
    private class ViewHolder {

        private ViewGroup rlLeftContainer, rlRightContainer;
        private TextView tvName, tvContextRight, tvTime, tvContent, tvContextLeft;
        private ImageView ivHeadIconLeft, ivHeadIconRight, ivSendTextError;
        private AudioTalkView atvAudioRight, atvAudioLeft;
        private VideoTalkView vtvVideoLeft, vtvVideoRight;
        private View llMeasurePush, llMeasurePushEcg, llMeasurePushNibp, llMeasurePushHrv;
        private View llLine1, llLine2, llMeasurePushHrvBg, llMeasurePushNibpBg, llMeasurePushEcgBg, llAdvice;
        private View llChatDoctorGrade, llDynamic, llMeasureEnhs;
        private TextView tvNibpResult, tvEcgResult, tvNibpValue, tvHrValue, tvHrvResult, tvHrvValue, tvEcgIsNormal, tvAddFriend, tvMeasureTime;
        private LinearLayout llPictureLeft, llPictureRight;

    }

    /**
     * getView does its own inflation, so ArrayAdapter is given 0 as the layout resource. The focus
     * listener is created here, once per adapter.
     */
    public MessageAdapter(Context context, List<MessageBean> data, FriendsInfoBean friendsInfo) {
        super(context, 0, data);
        this.context = context;
        this.friendsInfo = friendsInfo;
        initAudioFocusListener();
    }

    /**
     * Audio focus was added in API level 8, hence the version check. The listener it builds
     * deliberately ignores focus changes.
     */
    @SuppressLint("NewApi")
    public void initAudioFocusListener() {
        if (Build.VERSION.SDK_INT > 7) {
            afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
        }
    }

    /**
     * Asks the application-level AudioManager for permanent focus on the music stream before each
     * clip. The request result is not checked.
     */
    @SuppressLint("NewApi")
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT > 7) {
            AudioManager am = (AudioManager) VitaPhoneApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * Binding order matters. First reset the shared views, then pick the side by direction. Next
     * hide every optional view on that side, then show one view per message type. Finally attach
     * the voice click listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when no recycled view is offered. Its holder is filled once
        // here and attached with setTag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.ivHeadIconLeft = (ImageView) convertView.findViewById(R.id.iv_head_icon_left);
            viewHolder.ivHeadIconRight = (ImageView) convertView.findViewById(R.id.iv_head_icon_right);
            viewHolder.ivSendTextError = (ImageView) convertView.findViewById(R.id.iv_send_text_error);
            viewHolder.rlLeftContainer = (ViewGroup) convertView.findViewById(R.id.rl_left_container);
            viewHolder.rlRightContainer = (ViewGroup) convertView.findViewById(R.id.rl_right_container);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvContextLeft = (TextView) convertView.findViewById(R.id.tv_contextleft);
            viewHolder.tvContextRight = (TextView) convertView.findViewById(R.id.tv_contextright);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.atvAudioRight = (AudioTalkView) convertView.findViewById(R.id.atv_audio_right);
            viewHolder.atvAudioLeft = (AudioTalkView) convertView.findViewById(R.id.atv_audio_left);
            viewHolder.vtvVideoLeft = (VideoTalkView) convertView.findViewById(R.id.vtv_video_left);
            viewHolder.vtvVideoRight = (VideoTalkView) convertView.findViewById(R.id.vtv_video_right);
            viewHolder.llMeasurePush = convertView.findViewById(R.id.ll_measure_push);
            viewHolder.llMeasurePushHrv = convertView.findViewById(R.id.ll_measure_push_hrv);
            viewHolder.llMeasurePushNibp = convertView.findViewById(R.id.ll_measure_push_nibp);
            viewHolder.llMeasurePushEcg = convertView.findViewById(R.id.ll_measure_push_ecg);
            viewHolder.llLine1 = convertView.findViewById(R.id.ll_line_1);
            viewHolder.llLine2 = convertView.findViewById(R.id.ll_line_2);
            viewHolder.llMeasurePushHrvBg = convertView.findViewById(R.id.ll_measure_push_hrv_bg);
            viewHolder.tvHrvResult = (TextView) convertView.findViewById(R.id.tv_hrv_result);
            viewHolder.tvHrvValue = (TextView) convertView.findViewById(R.id.tv_hrv_value);
            viewHolder.llMeasurePushNibpBg = convertView.findViewById(R.id.ll_measure_push_nibp_bg);
            viewHolder.tvNibpResult = (TextView) convertView.findViewById(R.id.tv_nibp_result);
            viewHolder.tvNibpValue = (TextView) convertView.findViewById(R.id.tv_nibp_value);
            viewHolder.llMeasurePushEcgBg = convertView.findViewById(R.id.ll_measure_push_ecg_bg);
            viewHolder.tvEcgIsNormal = (TextView) convertView.findViewById(R.id.tv_ecg_is_normal);
            viewHolder.tvEcgResult = (TextView) convertView.findViewById(R.id.tv_ecg_result);
            viewHolder.tvHrValue = (TextView) convertView.findViewById(R.id.tv_hr_value);
            viewHolder.tvMeasureTime = (TextView) convertView.findViewById(R.id.tv_measure_time);
            viewHolder.llPictureLeft = (LinearLayout) convertView.findViewById(R.id.iv_picture_left);
            viewHolder.llPictureRight = (LinearLayout) convertView.findViewById(R.id.iv_picture_right);
            viewHolder.tvAddFriend = (TextView) convertView.findViewById(R.id.tv_add_friend);
            viewHolder.llChatDoctorGrade = convertView.findViewById(R.id.ll_chat_doctor_grade);
            viewHolder.llAdvice = convertView.findViewById(R.id.ll_advice);

            viewHolder.llDynamic = convertView.findViewById(R.id.ll_dynamic);
            viewHolder.llMeasureEnhs = convertView.findViewById(R.id.ll_measure_enhs);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The time and the sent/received containers are set for every row. The dynamic-report and
        // ENHS cards are hidden first because a recycled row may still be showing them.
        final MessageBean data = getItem(position);
        viewHolder.tvTime.setText(TimeUtils.formatTime(data.getMessageTime()));
        viewHolder.tvTime.setVisibility(View.VISIBLE);
        viewHolder.tvContent.setVisibility(View.GONE);

        viewHolder.llDynamic.setVisibility(View.GONE);
        viewHolder.llMeasureEnhs.setVisibility(View.GONE);

        final int messageType = data.getMessageType();
        String messageBody = data.getMessageBody();

        if (data.getMessageDirect() == MessageBean.MESSAGE_DIRECT_SEND) {//自己发出的消息
            // The avatar URL comes from a string resource formatted with the signed-in user's pid.
            String urlAvatar = context.getString(R.string.download_photo, "" + UserUtils.getPid());
            // ImageLoaderHelper is a shared singleton, so its placeholder images are set again
            // before each display call.
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(viewHolder.ivHeadIconRight, urlAvatar);

            // Every optional right-side view is hidden first so content from a recycled row does
            // not leak. The switch below re-shows only the view for this type.
            viewHolder.rlLeftContainer.setVisibility(View.GONE);
            viewHolder.rlRightContainer.setVisibility(View.VISIBLE);
            // The body text is set for every type but only made visible for text messages.
            viewHolder.tvContextRight.setText(data.getMessageBody());
            viewHolder.atvAudioRight.setVisibility(View.GONE);
            viewHolder.vtvVideoRight.setVisibility(View.GONE);
            viewHolder.llPictureRight.setVisibility(View.GONE);
            viewHolder.llChatDoctorGrade.setVisibility(View.GONE);
            viewHolder.tvContextRight.setVisibility(View.GONE);
            viewHolder.ivSendTextError.setVisibility(View.GONE);

            switch (messageType) {
                case MessageBean.MESSAGE_TYPE_TEXT:
                    // A failed text message shows the error icon next to the bubble.
                    if (data.getMessageStatus() == MessageBean.MESSAGE_STATUS_FAIL) {
                        viewHolder.ivSendTextError.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tvContextRight.setVisibility(View.VISIBLE);

                    break;
                case MessageBean.MESSAGE_TYPE_IMAGE:
                    showPictureRight(data);
                    break;
                case MessageBean.MESSAGE_TYPE_VOICE:
                    showAudioRight(data);
                    break;
                // A start message shows a centred notice in tvContent and hides the whole right
                // container.
                case MessageBean.MESSAGE_TYPE_START:
                    viewHolder.tvContent.setText(R.string.the_interrogation_begins_chating);
                    viewHolder.tvContent.setVisibility(View.VISIBLE);
                    viewHolder.rlRightContainer.setVisibility(View.GONE);
                    break;
                case MessageBean.MESSAGE_TYPE_REMARK:
                    showDoctorGrade(data);
                    break;
                case MessageBean.MESSAGE_TYPE_VIDEOCALL:
                    showVideoRight(data);
                    break;
                default:
                    break;
            }

            // The row is captured so the click handler finds the animation of this exact row, even
            // after the holder field has moved on to another row.
            final View rowView = convertView;
            // The listener is re-attached on every bind. It reads the item again at click time
            // through getItem(position).
            viewHolder.atvAudioRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String filePath = getItem(position).getFilePath();
                    AnimationDrawable voiceAnimation = null;
                    AudioTalkView atv = (AudioTalkView) rowView.findViewById(R.id.atv_audio_right);
                    ImageView iv = (ImageView) atv.findViewById(R.id.iv_audio_right);
                    voiceAnimation = (AnimationDrawable) iv.getBackground();
                    // Tapping a bubble that is already playing stops its animation. stopPlayback
                    // then ends the clip and playAudio restarts it from the beginning.
                    if (voiceAnimation.isRunning()) {
                        voiceAnimation.stop();
                    }
                    stopPlayback();
                    playAudio(filePath, voiceAnimation);
                }
            });
        } else {
            // Received side: the right container is hidden and the left-side optional views,
            // including the measurement and advice cards, are reset before the switch.
            viewHolder.rlLeftContainer.setVisibility(View.VISIBLE);
            viewHolder.rlRightContainer.setVisibility(View.GONE);
            viewHolder.tvContextLeft.setText(data.getMessageBody());

            viewHolder.atvAudioLeft.setVisibility(View.GONE);
            viewHolder.vtvVideoLeft.setVisibility(View.GONE);
            viewHolder.llPictureLeft.setVisibility(View.GONE);
            viewHolder.tvContextLeft.setVisibility(View.GONE);
            viewHolder.tvAddFriend.setVisibility(View.GONE);
            viewHolder.llMeasurePush.setVisibility(View.GONE);
            viewHolder.llAdvice.setVisibility(View.GONE);

            // Same avatar handling as the sent side, but built from the peer's pid.
            String urlAvatar = context.getString(R.string.download_photo, "" + friendsInfo.getPid());
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(viewHolder.ivHeadIconLeft, urlAvatar);
            switch (messageType) {
                case MessageBean.MESSAGE_TYPE_TEXT:
                    viewHolder.tvContextLeft.setVisibility(View.VISIBLE);
                    break;
                case MessageBean.MESSAGE_TYPE_IMAGE:
                    showPictureLeft(data);
                    break;
                case MessageBean.MESSAGE_TYPE_VOICE:
                    showAudioLeft(data);
                    break;
                // Advice, blood-pressure push, dynamic report and ENHS cards are handled only for
                // received messages. On the sent side they fall to default and show nothing.
                case MessageBean.MESSAGE_TYPE_ADVICE:
                    showAdvice(data);
                    break;
                case MessageBean.MESSAGE_TYPE_NIBP:
                    showMeasurePush(data.getMessageBody());
                    break;
                case MessageBean.MESSAGE_REPORT_DYNA:
                    showDynamicReport(data.getMessageBody());
                    break;
                case MessageBean.MESSAGE_TYPE_ENHS:
                    showEnhsMeasure(data.getMessageBody());
                    break;
                case MessageBean.MESSAGE_TYPE_VIDEOCALL:
                    showVideoLeft(data);
                    break;
                default:
                    break;
            }

            // Same playback flow as the sent side, using the left-hand bubble's ids.
            final View rowView = convertView;
            viewHolder.atvAudioLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String filePath = getItem(position).getFilePath();
                    AudioTalkView atv = (AudioTalkView) rowView.findViewById(R.id.atv_audio_left);
                    AnimationDrawable voiceAnimation = null;
                    ImageView iv = (ImageView) atv.findViewById(R.id.iv_audio_left);
                    voiceAnimation = (AnimationDrawable) iv.getBackground();
                    if (voiceAnimation.isRunning()) {
                        voiceAnimation.stop();
                    }
                    stopPlayback();
                    playAudio(filePath, voiceAnimation);
                }
            });
            // Surname and first name are joined with no separator.
            viewHolder.tvName.setText(friendsInfo.getSurname() + friendsInfo.getFirstname());
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.ivHeadIconLeft.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns null when the file is missing, and may also return null when it cannot be decoded.
     * An inSampleSize of 8 shrinks each side eightfold, so a 4000x3000 photo decodes to 500x375.
     * ARGB_4444 halves the bytes per pixel compared with ARGB_8888.
     */
    private Bitmap loadThumbnail(String originPath) {
        if (!new File(originPath).exists()) {
            return null;
        }
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmap = BitmapFactory.decodeFile(originPath, options);
        return bitmap;
    }

    /**
     * The received image is loaded from the server through Glide, not from local storage. Its
     * error and progress views are always hidden.
     */
    private void showPictureLeft(MessageBean bean) {//左边
        viewHolder.llPictureLeft.setVisibility(View.VISIBLE);
        final String filePath = bean.getFilePath();//文件路径
        ImageView iv = (ImageView) viewHolder.llPictureLeft.findViewById(R.id.iv_picture_shot);
        ImageView ivError = (ImageView) viewHolder.llPictureLeft.findViewById(R.id.iv_recv_pcture_error);
        View pbWaitForSend = viewHolder.llPictureLeft.findViewById(R.id.pb_wait_for_send_picture);
        ivError.setVisibility(View.GONE);
        pbWaitForSend.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        Logger.info(TAG, filePath);
        // Needs at least three '/'-separated segments. For "a/b/c.jpg" the URL path becomes
        // "/a/b/" + the small-image prefix + "c.jpg". With fewer segments this throws
        // ArrayIndexOutOfBoundsException, and segments after the third are dropped.
        String[] split = filePath.split("/");

        String urlAvatar = "/" + split[0] + "/" + split[1] + "/"
                + context.getString(R.string.huanxin_small_img) + split[2];

        // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk, so
        // scrolling back does not fetch the image again.
        Glide.with(context)
                .load(UrlUtils.getBaseUrl() + urlAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
        viewHolder.llPictureLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigPictureActivity.class);
                // The full-size viewer gets the path with a leading slash and FLAG 1. The
                // sent-image handler passes a local path with FLAG 0.
                intent.putExtra("PATH", "/" + filePath);
                intent.putExtra("FLAG", 1);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The send status picks the overlay: the progress bar while sending, nothing on success, and
     * the error icon for any other status.
     */
    private void showPictureRight(MessageBean bean) {//右边
        viewHolder.llPictureRight.setVisibility(View.VISIBLE);
        View pbWaitForSend = viewHolder.llPictureRight.findViewById(R.id.pb_wait_for_send_picture);
        ImageView imageShot = (ImageView) viewHolder.llPictureRight.findViewById(R.id.iv_picture_shot);
        ImageView ivFailed = (ImageView) viewHolder.llPictureRight.findViewById(R.id.iv_send_pcture_error);
        ivFailed.setVisibility(View.GONE);
        if (bean.getMessageStatus() == MessageBean.MESSAGE_STATUS_SUCCESS) {
            pbWaitForSend.setVisibility(View.GONE);
            ivFailed.setVisibility(View.GONE);
        } else if (bean.getMessageStatus() == MessageBean.MESSAGE_STATUS_ING) {
            pbWaitForSend.setVisibility(View.VISIBLE);
        } else {
            pbWaitForSend.setVisibility(View.GONE);
            ivFailed.setVisibility(View.VISIBLE);
        }
        final String filePath = bean.getFilePath();
        // The previous image and click listener are cleared first. A row without a path, or with a
        // thumbnail that fails to decode, therefore stays blank and cannot be clicked.
        imageShot.setImageDrawable(null);
        viewHolder.llPictureRight.setOnClickListener(null);
        if (filePath == null || filePath.equals("")) {
            return;
        }
        Bitmap bitmap = loadThumbnail(filePath);
        if (bitmap != null) {
            imageShot.setImageBitmap(bitmap);
            viewHolder.llPictureRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BigPictureActivity.class);
                    intent.putExtra("PATH", filePath);
                    intent.putExtra("FLAG", 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Playback sequence: request focus, replace the player, switch the animation to the tapped
     * bubble, register completion cleanup, route audio to the speaker, then prepare and start
     * synchronously. An empty or null path returns before anything changes.
     */
    private void playAudio(String filePath, final AnimationDrawable voiceAnimation) {
        if (filePath == null || filePath.equals("")) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // a missing file is left to MediaPlayer to report
        }
        requestAudioFocus();
        // stopPlayback normally runs first and nulls the player, so the release branch only
        // matters when playAudio is reached without it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer = new MediaPlayer();
        }

        // Stops the bubble that was animating before and shows its first frame, so only the new
        // bubble animates.
        if (currentAnimation != null && currentAnimation.isRunning()) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
        currentAnimation = voiceAnimation;
        if (!voiceAnimation.isRunning()) {
            voiceAnimation.start();
        }
        // When the clip ends, the animation is reset and the field's player is released and
        // nulled. isPlaying is left as it is.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                voiceAnimation.stop();
                voiceAnimation.selectDrawable(0);
                MessageAdapter.this.mediaPlayer.release();
                MessageAdapter.this.mediaPlayer = null;
            }
        });
        //功放
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode with the speakerphone on plays the clip through the loudspeaker instead of
        // the earpiece.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);

        // prepare() blocks until the file is ready. If any of the caught exceptions is thrown, the
        // player is not started and the animation started above keeps running until the next
        // stopPlayback or playAudio.
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            isPlaying = true;
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sent-side bubble has three states: the progress bar while sending, nothing on success,
     * and the error icon otherwise.
     */
    private void showAudioRight(final MessageBean bean) {
        viewHolder.atvAudioRight.setVisibility(View.VISIBLE);
        viewHolder.atvAudioRight.findViewById(R.id.tv_contextright1).setVisibility(View.VISIBLE);
        viewHolder.atvAudioRight.findViewById(R.id.tv_contextleft1).setVisibility(View.GONE);
        if (bean.getMessageStatus() == MessageBean.MESSAGE_STATUS_SUCCESS) {
            viewHolder.atvAudioRight.findViewById(R.id.pb_wait_for_send).setVisibility(View.GONE);
            viewHolder.atvAudioRight.findViewById(R.id.iv_send_error).setVisibility(View.GONE);
        } else if (bean.getMessageStatus() == MessageBean.MESSAGE_STATUS_ING) {
            viewHolder.atvAudioRight.findViewById(R.id.pb_wait_for_send).setVisibility(View.VISIBLE);
            viewHolder.atvAudioRight.findViewById(R.id.iv_send_error).setVisibility(View.GONE);
        } else {
            viewHolder.atvAudioRight.findViewById(R.id.pb_wait_for_send).setVisibility(View.GONE);
            viewHolder.atvAudioRight.findViewById(R.id.iv_send_error).setVisibility(View.VISIBLE);
        }
        // A length of 5 is shown as 5". A negative length leaves the tv_sec text unchanged.
        if (bean.getLength() >= 0) {
            ((TextView) viewHolder.atvAudioRight.findViewById(R.id.tv_sec)).setText(bean.getLength() + "\"");
        }
    }

    /**
     * The received-side bubble never shows progress. Any status other than success shows the error
     * icon.
     */
    private void showAudioLeft(final MessageBean bean) {//左边语音
        viewHolder.atvAudioLeft.setVisibility(View.VISIBLE);
        viewHolder.atvAudioLeft.findViewById(R.id.tv_contextright1).setVisibility(View.GONE);
        viewHolder.atvAudioLeft.findViewById(R.id.tv_contextleft1).setVisibility(View.VISIBLE);
        viewHolder.atvAudioLeft.findViewById(R.id.pb_wait_for_send).setVisibility(View.GONE);
        if (bean.getMessageStatus() == MessageBean.MESSAGE_STATUS_SUCCESS) {
            viewHolder.atvAudioLeft.findViewById(R.id.pb_wait_for_send).setVisibility(View.GONE);
            viewHolder.atvAudioLeft.findViewById(R.id.iv_send_error).setVisibility(View.GONE);
        } else {
            viewHolder.atvAudioLeft.findViewById(R.id.pb_wait_for_send).setVisibility(View.GONE);
            viewHolder.atvAudioLeft.findViewById(R.id.iv_send_error).setVisibility(View.VISIBLE);
        }
        if (bean.getLength() >= 0) {
            ((TextView) viewHolder.atvAudioLeft.findViewById(R.id.tv_sec)).setText(bean.getLength()
                    + "\"");
        }
    }

    /**
     * The video view contains both layouts. The opposite side is hidden and the body text is shown
     * on the right.
     */
    private void showVideoRight(final MessageBean bean) {
        viewHolder.vtvVideoRight.setVisibility(View.VISIBLE);
        viewHolder.vtvVideoRight.findViewById(R.id.rl_video_chat_left).setVisibility(View.GONE);
        TextView tvVideo = (TextView) viewHolder.vtvVideoRight.findViewById(R.id.tv_chatcontent_right);
        tvVideo.setVisibility(View.VISIBLE);
        tvVideo.setText(bean.getMessageBody());
    }

    /**
     * Mirror of showVideoRight: the right-hand layout is hidden and the body goes in the left text
     * view.
     */
    private void showVideoLeft(final MessageBean bean) {
        viewHolder.vtvVideoLeft.setVisibility(View.VISIBLE);
        viewHolder.vtvVideoLeft.findViewById(R.id.rl_video_chat_right).setVisibility(View.GONE);
        TextView tvVideo = (TextView) viewHolder.vtvVideoLeft.findViewById(R.id.tv_chatcontent_left);
        tvVideo.setVisibility(View.VISIBLE);
        tvVideo.setText(bean.getMessageBody());
    }

    /**
     * A null body, or JSON that FriendMeasureDataPushBean cannot turn into a bean, returns early.
     * The card then stays hidden as getView left it.
     */
    private void showMeasurePush(String msg) {
        if (msg == null) {
            return;
        }
        FriendMeasureDataPushBean measurePushBean = FriendMeasureDataPushBean.createBeanForJson(msg);
        if (measurePushBean == null) {
            return;
        }
        viewHolder.llMeasurePush.setVisibility(View.VISIBLE);
        // HRV is always hidden here. ECG and blood-pressure sections are shown even when their
        // data turns out to be missing.
        viewHolder.llMeasurePushHrv.setVisibility(View.GONE);
        viewHolder.llMeasurePushNibp.setVisibility(View.VISIBLE);
        viewHolder.llMeasurePushEcg.setVisibility(View.VISIBLE);
        viewHolder.llLine1.setVisibility(View.VISIBLE);
        viewHolder.llLine2.setVisibility(View.VISIBLE);
        viewHolder.atvAudioLeft.setVisibility(View.GONE);
        viewHolder.tvContextLeft.setVisibility(View.GONE);

        //-----ecg---------
        EcgDataBean ecgDataBean = measurePushBean.getEcgBean();
        if (ecgDataBean != null) {
            // Holds the value of getHr(), and this heart-rate number drives the label and the
            // displayed value.
            int recoveryStatu = ecgDataBean.getHr();
            viewHolder.llMeasurePushEcgBg.setBackgroundResource(R.color.bg_measure_push_normal);
            viewHolder.tvEcgIsNormal.setVisibility(View.GONE);
            String result = "";
            // Classification by bounds: 60 or below takes the first label and above 100 the
            // second. The range 61 to 100 takes result_hr_dongxingxinlv, so 60 and 101 are out of
            // range while 61 and 100 are in range.
            if (recoveryStatu > 100 || recoveryStatu <= 60) {
                if (recoveryStatu <= 60) {//心动过缓
                    result = context.getString(R.string.result_hr_xindongguohuan);
                } else {//心动过速
                    result = context.getString(R.string.result_hr_xindongguosu);
                }
            } else {
                result = context.getString(R.string.result_hr_dongxingxinlv);
            }

            viewHolder.tvEcgResult.setText(result);
            viewHolder.tvHrValue.setText(ValueFormatter.formatValueBelow250(recoveryStatu));
        }
        //-----nibp----------------
        NibpDataBean nibpDataBean = measurePushBean.getNibpBean();
        if (nibpDataBean != null) {
            String sysStr = ValueFormatter.formatValue(nibpDataBean.getSys());//高压
            String dia = ValueFormatter.formatValue(nibpDataBean.getDia());//低压
            // The systolic and diastolic strings fill the two placeholders of the
            // reuslt_nibp_value format.
            viewHolder.tvNibpValue.setText(String.format(context.getString(R.string.reuslt_nibp_value), sysStr, dia));

            // Levels 1 to 4 map to low, normal, normal-high and high. Any other value falls back
            // to the generic nibp label.
            int pressureLevel = BloodPressureUtil.getBloodPressureLevel(nibpDataBean.getSys(), nibpDataBean.getDia());
            if (pressureLevel == 1) {
                viewHolder.tvNibpResult.setText(context.getString(R.string.nibp_low));
            } else if (pressureLevel == 2) {
                viewHolder.tvNibpResult.setText(context.getString(R.string.nibp_normal));
            } else if (pressureLevel == 3) {
                viewHolder.tvNibpResult.setText(context.getString(R.string.nibp_normal_high));
            } else if (pressureLevel == 4) {
                viewHolder.tvNibpResult.setText(context.getString(R.string.nibp_high));
            } else {
                viewHolder.tvNibpResult.setText(context.getString(R.string.nibp));
            }
            // The background colour comes from a separate abnormality check, not from the level
            // above.
            if (BloodPressureUtil.isAbnormalBloodPressure(nibpDataBean.getSys(), nibpDataBean.getDia())) {
                viewHolder.llMeasurePushNibpBg.setBackgroundResource(R.color.bg_measure_push_abnormal);
            } else {
                viewHolder.llMeasurePushNibpBg.setBackgroundResource(R.color.bg_measure_push_normal);
            }
        }
        // The measurement time comes from the NIBP start time in month-day form. Without NIBP data
        // the time text is not updated.
        if (nibpDataBean != null) {
            long startMillis = nibpDataBean.getStartTime();
            String pubTime = DateUtil.formatDateTime(startMillis, "MM月dd日 HH:mm");
            viewHolder.tvMeasureTime.setText(pubTime);
        }
    }

    /**
     * The advice card just shows the raw message body in tv_advice.
     */
    private void showAdvice(MessageBean bean) {
        viewHolder.llAdvice.setVisibility(View.VISIBLE);
        TextView tvAdvice = (TextView) viewHolder.llAdvice.findViewById(R.id.tv_advice);
        tvAdvice.setText(bean.getMessageBody());
    }

    /**
     * The body is JSON with an int "score" and a string "context". The card is made visible before
     * the null check, so a null body shows it without new values.
     */
    private void showDoctorGrade(MessageBean bean) {
        viewHolder.llChatDoctorGrade.setVisibility(View.VISIBLE);
        String msg = bean.getMessageBody();
        if (msg == null) {
            return;
        }
        RatingBar ratingBar = (RatingBar) viewHolder.llChatDoctorGrade.findViewById(R.id.ratingbar_small);
        TextView tvEvaluate = (TextView) viewHolder.llChatDoctorGrade.findViewById(R.id.tv_evaluate);
        try {
            JSONObject json = new JSONObject(msg);
            // A missing key or a non-int score throws JSONException. It is only printed, and the
            // rating and text keep their earlier values.
            int grade = json.getInt("score");
            String evaluate = json.getString("context");
            ratingBar.setRating(grade);
            tvEvaluate.setText(context.getString(R.string.doctor_score_evaluation) + " " + evaluate);

            Logger.info(TAG, "分数：" + grade + ",内容：" + evaluate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a report notice into a card with one button that opens the PDF. The card is shown
     * before parsing, so on a JSONException it appears with no new texts and no new listener.
     */
    private void showDynamicReport(String msg) {

        viewHolder.llDynamic.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) viewHolder.llDynamic.findViewById(R.id.tv_title);
        TextView tvMeasureTime = (TextView) viewHolder.llDynamic.findViewById(R.id.tv_measure_time);
        TextView tvTotalTime = (TextView) viewHolder.llDynamic.findViewById(R.id.tv_total_time);
        LinearLayout mesureInternal = (LinearLayout) viewHolder.llDynamic.findViewById(R.id.ll_measure_internal);
        final TextView tvShowAll = (TextView) viewHolder.llDynamic.findViewById(R.id.tv_show_all);

        View line1 = viewHolder.llDynamic.findViewById(R.id.ll_line_1);
        View line2 = viewHolder.llDynamic.findViewById(R.id.ll_line_2);
        View line3 = viewHolder.llDynamic.findViewById(R.id.ll_line_3);
        View line4 = viewHolder.llDynamic.findViewById(R.id.ll_line_4);

        // data 中的 dynid、fid、born 用于定位 PDF 报告，md5 用于校验本地文件
        try {
            // The body must have a "data" object with long dynid, fid and born plus a string md5.
            // Any missing key aborts the whole setup.
            JSONObject json = new JSONObject(msg);
            JSONObject jsonData = json.getJSONObject("data");
            final long dynid = jsonData.getLong("dynid");
            final long fid = jsonData.getLong("fid");
            final long born = jsonData.getLong("born");
            final String md5 = jsonData.getString("md5");
            tvMeasureTime.setVisibility(View.GONE);
            tvTotalTime.setVisibility(View.GONE);
            mesureInternal.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            tvTitle.setText(R.string.report_is_generated);
            tvShowAll.setText(R.string.measurement_results);
            tvShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cached reports are stored per peer and named after the born value, for
                    // example <download dir><pid>/<born>.pdf.
                    String pathPdf = context.getString(R.string.path_download_pdf)
                            + friendsInfo.getPid() + "/" +  born + ".pdf";
                    final File pdfFile = new File(pathPdf);
                    // A cached file is opened only if its MD5 hex digest equals the md5 from the
                    // message. Otherwise it is deleted and downloaded again from a URL built from
                    // pid, dynid and fid.
                    if (pdfFile.exists()) {
                        String fileMd5 = "";
                        try {
                            // If hashing the file throws, the cached file is deleted and a
                            // download starts.
                            fileMd5 = HexCodec.toHex(Digests.digestFile(pdfFile, "MD5"));
                        } catch (Exception e) {
                            pdfFile.delete();
                            String url = UrlUtils.getBaseUrl() + context.getString(R.string.download_dynamic_pdf,
                                    String.valueOf(friendsInfo.getPid()), String.valueOf(dynid), String.valueOf(fid));
                            downloadPdf(url, pathPdf);
                        }
                        // TextUtils.equals also accepts null arguments, so the comparison itself
                        // cannot throw.
                        if (TextUtils.equals(fileMd5, md5)) {
                            PdfOpener pdfOpener = new PdfOpener();
                            pdfOpener.openPdf(context, pdfFile);
                        } else {
                            pdfFile.delete();
                            String url = UrlUtils.getBaseUrl() + context.getString(R.string.download_dynamic_pdf,
                                    String.valueOf(friendsInfo.getPid()), String.valueOf(dynid), String.valueOf(fid));
                            downloadPdf(url, pathPdf);
                        }
                    } else {
                        String url = UrlUtils.getBaseUrl() + context.getString(R.string.download_dynamic_pdf,
                                String.valueOf(friendsInfo.getPid()), String.valueOf(dynid), String.valueOf(fid));
                        downloadPdf(url, pathPdf);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network connection it only shows a toast. Otherwise it shows a blocking loading
     * dialog until the downloader calls back. localDir receives the full .pdf file path from
     * showDynamicReport.
     */
    private void downloadPdf(String url, String localDir) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showLoadingDialog(context, context.getString(R.string.downloading_report_please_wait));
            FileDownloader.download(url, localDir, new FileDownloader.DownloadListener() {
                @Override
                public void onResult(boolean result, String rUrl, String resultPath) {
                    // The dialog is dismissed on both outcomes. On success, the path reported by
                    // the downloader is opened, not the requested one.
                    DialogUtils.dismissLoadingDialog();
                    if (result) {
                        PdfOpener pdfOpener = new PdfOpener();
                        pdfOpener.openPdf(context, new File(resultPath));
                    } else {
                        DialogUtils.showToast(context, context.getString(R.string.failed_to_download_PDF_Report));
                    }
                }
            });
        } else {
            DialogUtils.showToast(context, context.getString(R.string.net_error));
        }
    }

    /**
     * Fills the ENHS card from a JSON body. The card is shown before the null check, so a null
     * body leaves it visible with whatever text the views already had.
     */
    private void showEnhsMeasure(String msg) {

        viewHolder.llMeasureEnhs.setVisibility(View.VISIBLE);

        TextView tvHrValue = (TextView) viewHolder.llMeasureEnhs.findViewById(R.id.tv_hr_value);
        TextView tvnibpValue = (TextView) viewHolder.llMeasureEnhs.findViewById(R.id.tv_nibp_value);
        TextView tvSpo2Value = (TextView) viewHolder.llMeasureEnhs.findViewById(R.id.tv_spo2_value);
        TextView tvHrResult = (TextView) viewHolder.llMeasureEnhs.findViewById(R.id.tv_hr_result);
        TextView tvMeasureTime = (TextView) viewHolder.llMeasureEnhs.findViewById(R.id.tv_measure_time);

        if (msg == null) {
            return;
        }
        // data: hr 心率, sys 高压, dia 低压, spo2 血氧, time 测量时间
        try {
            // Reads hr, sys, dia, spo2 and time from the "data" object. Any missing key or wrong
            // type aborts the whole fill through JSONException.
            JSONObject json = new JSONObject(msg);
            JSONObject jsonData = json.getJSONObject("data");
            int hrValue = jsonData.getInt("hr");
            int sys = jsonData.getInt("sys");
            long dia = jsonData.getInt("dia");
            long spo2 = jsonData.getLong("spo2");
            long time = jsonData.getLong("time");

            tvHrValue.setText(hrValue + "");
            tvnibpValue.setText(sys + "/" + dia);
            tvSpo2Value.setText(spo2 + "");
            String result;
            // The same heart-rate bands as showMeasurePush: 60 or below, above 100, or 61 to 100.
            if (hrValue > 100 || hrValue <= 60) {
                if (hrValue <= 60) {//心动过缓
                    result = context.getString(R.string.result_hr_xindongguohuan);
                } else {//心动过速
                    result = context.getString(R.string.result_hr_xindongguosu);
                }
            } else {
                result = context.getString(R.string.result_hr_dongxingxinlv);
            }
            // The ECG-normal line is always appended on a new line, whatever the heart-rate band.
            result += "\n";
            result += context.getString(R.string.result_ecg_normal);
            tvHrResult.setText(result);
            tvMeasureTime.setText(DateUtil.formatDateTime(time, "yyyy-MM-dd HH:mm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the running animation, clears isPlaying, then stops and releases the player. It is
     * safe to call when nothing is playing. It is public, so callers outside the adapter can end
     * playback too.
     */
    public void stopPlayback() {
        if (currentAnimation != null && currentAnimation.isRunning()) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }
        isPlaying = false;

        if (mediaPlayer != null) {
            // stop() throws IllegalStateException on a player that was never prepared. That
            // exception is caught so release still runs and the field is cleared.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
