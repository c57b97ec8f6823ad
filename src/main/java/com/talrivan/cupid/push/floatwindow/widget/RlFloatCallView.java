/*
 * A floating incoming-call bar that inflates its layout once in the constructor and fills it with
 * text, label and avatar on each setData call. Clicks on answer, hang-up and the content area go
 * to whichever RlCallListener the latest setData supplied.
 */
package com.talrivan.cupid.push.floatwindow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.push.floatwindow.RlCallListener;
import com.talrivan.cupid.utils.RlBitmapUtil;

/**
 * The incoming-call bar: avatar, title, content, hang-up and answer. Callers pass the deep link
 * as btnText and the call type (1 video, 2 audio).
 */
public class RlFloatCallView extends FrameLayout {
  private final ImageView avatar;
  private final TextView title;
  private final TextView content;
  private final Button answer;
  private RlCallListener listener;

  public RlFloatCallView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.rl_float_call_view, this, true);
    avatar = findViewById(R.id.rl_float_avatar);
    title = findViewById(R.id.rl_float_title);
    content = findViewById(R.id.rl_float_content);
    answer = findViewById(R.id.rl_float_answer);
    // The lambdas read the listener field when a click happens, not when they are bound, so a
    // later setData redirects all three buttons without rebinding them.
    answer.setOnClickListener(v -> listener.onAnswer());
    findViewById(R.id.rl_float_hang_up).setOnClickListener(v -> listener.onHangUp());
    findViewById(R.id.rl_float_content_area).setOnClickListener(v -> listener.onContentClick());
  }

  public void setData(String title, String content, String imageUrl, String btnText, int callType,
      RlCallListener rlCallListener) {
    this.listener = rlCallListener;
    this.title.setText(title);
    this.content.setText(content);
    // Only callType 2 gets the audio label; 1 and any other value show the video label.
    answer.setText(callType == 2 ? R.string.rl_float_answer_audio : R.string.rl_float_answer_video);
    // The image is decoded on the calling thread. A missing, unreadable or remote image gives
    // null, and the layout's default image stays.
    Bitmap bitmap = RlBitmapUtil.getLargeIcon(getContext(), imageUrl);
    // Without a local image the layout's launcher icon stays.
    if (bitmap != null) {
      avatar.setImageBitmap(bitmap);
    }
  }
}
