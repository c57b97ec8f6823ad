package com.talrivan.cupid.push.floatwindow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.push.floatwindow.RlCallListener;
import com.talrivan.cupid.utils.RlBitmapUtil;

/**
 * The message bar: avatar, title and content (a tap opens it) and a close button. Callers pass
 * the deep link as btnText.
 */
public class RlFloatNotificationView extends FrameLayout {
  private final ImageView avatar;
  private final TextView title;
  private final TextView content;
  private RlCallListener listener;

  public RlFloatNotificationView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.rl_float_notification_view, this, true);
    avatar = findViewById(R.id.rl_float_avatar);
    title = findViewById(R.id.rl_float_title);
    content = findViewById(R.id.rl_float_content);
    findViewById(R.id.rl_float_content_area).setOnClickListener(v -> listener.onContentClick());
    findViewById(R.id.rl_float_close).setOnClickListener(v -> listener.onDismissFloatPop());
  }

  public void setData(String title, String content, String imageUrl, String btnText,
      RlCallListener rlCallListener) {
    this.listener = rlCallListener;
    this.title.setText(title);
    this.content.setText(content);
    Bitmap bitmap = RlBitmapUtil.getLargeIcon(getContext(), imageUrl);
    // Without a local image the layout's launcher icon stays.
    if (bitmap != null) {
      avatar.setImageBitmap(bitmap);
    }
  }
}
