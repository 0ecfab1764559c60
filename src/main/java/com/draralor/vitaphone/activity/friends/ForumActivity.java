/*
 * Shows one forum post, passed as a MomentsFragment.MomentPost in the "data" extra, with its
 * comment list and an input bar for replies. Tapping a reply icon stores that comment's position,
 * taken from the icon's tag, in replyTarget and shows the input bar. Send adds a new item to
 * PingLunLinearLayout at that position, then clears the text, the target and the bar. The
 * expandable content view scrolls the page back to the top when it collapses.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.PingLunDataItem;
import com.draralor.vitaphone.activity.friends.fragment.MomentsFragment;
import com.draralor.vitaphone.activity.view.MoreTextView;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.views.PingLunLinearLayout;

@SuppressLint("ResourceAsColor")
public class ForumActivity extends BaseTitleActivity implements View.OnClickListener {

  private TextView titleView;
  private MoreTextView contentTextView;
  private ImageView commentIcon;
  private EditText inputEdit;
  private TextView sendButton;
  private LinearLayout inputLayout;
  private PingLunLinearLayout pingLunList;
  private ScrollView scrollView;

  /**
   * Position of the comment being replied to. It is set from a reply icon's tag and reset to null
   * after each send.
   */
  private PingLunDataItem.WeiZhi replyTarget = null;
  /**
   * Clicks from the send button, the post's comment icon and the reply icons inside the comment
   * list all come through here.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.tv_send_message: {
        // Send does nothing unless a reply icon has set a target and the input has text. Tapping
        // the post's comment icon alone shows the bar but sets no target.
        if (replyTarget == null || inputEdit.getText().toString().equals("")) {
          return;
        }
        PingLunDataItem mDada = new PingLunDataItem();
        mDada.setmContextText(inputEdit.getText().toString());
        mDada.setmNameRelation("张华 姨妈");
        mDada.setmTime(System.currentTimeMillis());
        mDada.setmUserIcon(getResources().getDrawable(R.drawable.ic_head_icon));
        // The target's x and y tell the list where to insert the new comment, and this activity is
        // passed along with them.
        pingLunList.addItem(mDada, replyTarget.getX(),replyTarget.getY(),this);
        inputEdit.setText("");
        // Clearing the target and hiding the bar means the next reply must start from another icon
        // tap.
        replyTarget = null;
        inputLayout.setVisibility(View.GONE);
      }
      break;
      case R.id.iv_ping_lun: {
        inputLayout.setVisibility(View.VISIBLE);
      }
      break;
      // Both reply icons carry a PingLunDataItem.WeiZhi as their tag, which is cast and kept as
      // the reply target.
      case R.id.iv_pinglun_out: {
        inputLayout.setVisibility(View.VISIBLE );
        replyTarget =(PingLunDataItem.WeiZhi)v.getTag();
        System.out.println("iv_pinglun_out");
      }
      break;
      case R.id.iv_pinglun_in: {
        inputLayout.setVisibility(View.VISIBLE );
        replyTarget =(PingLunDataItem.WeiZhi)v.getTag();
        System.out.println("R.id.iv_pinglun_in");
      }
      default:
        break;
    }
  }

  private void initViews() {
    commentIcon=(ImageView) findViewById(R.id.iv_ping_lun);
    commentIcon.setOnClickListener(this);
    scrollView= (ScrollView) findViewById(R.id.scroll_view);
    sendButton = (TextView) findViewById(R.id.tv_send_message);
    sendButton.setOnClickListener(this);
    inputEdit = (EditText) findViewById(R.id.et_message_input);
    inputLayout=(LinearLayout)findViewById(R.id.ll_send_message) ;
    pingLunList=(PingLunLinearLayout)findViewById(R.id.plll_pinglun_list);
    contentTextView = (MoreTextView) findViewById(R.id.mtv_textview);
    // When the long text collapses, the scroll view returns to the top so the shortened post is in
    // view.
    contentTextView.setOnStateChangeListener(new MoreTextView.StateChangeListener() {
      @Override
      public void onStateChanged(boolean isExpand) {
        if(isExpand==false){
          scrollView.smoothScrollTo(0,0);
        }
      }
    });
    titleView = (TextView) findViewById(R.id.tv_text_title);
    // The post must be in the "data" extra; its content and title fill the two text views.
    MomentsFragment.MomentPost postData = (MomentsFragment.MomentPost) getIntent().getSerializableExtra("data");
    // The content gets a leading run of spaces as a first-line indent.
    contentTextView.setText("        "+postData.getContentText());
    titleView.setText(postData.getTitle());

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forum);
    setTitleColor(R.color.three_level_title_color);
    setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
    setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    initViews();
  }

}
