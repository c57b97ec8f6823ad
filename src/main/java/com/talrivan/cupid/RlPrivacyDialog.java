/*
 * Shows a consent dialog that cannot be cancelled, built around one paragraph that embeds four
 * bracketed document titles. initData finds each title inside the paragraph, colours it, and makes
 * it a link that opens the matching page in RlH5Activity. The confirm button always dismisses the
 * dialog and then notifies the listener. The cancel button only notifies the listener. The back
 * key is swallowed, so the buttons are the only way out. setRepeat switches the cancel label and
 * the extra notice between two variants.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrivan.cupid.webview.RlH5Activity;
import com.talrivan.cupid.webview.model.H5ActivityParams;

public class RlPrivacyDialog extends Dialog implements View.OnClickListener {
    private String privacy1 = "《秀宝宝用户协议》";
    private String privacy2 = "《秀宝宝隐私政策》";
    private String privacy3 = "《个人信息收集清单》";
    private String privacy4 = "《第三方信息共享清单》";
    /**
     * Built from the four title fields so that initData's indexOf finds each one; a title missing
     * from this text would give -1 and make setSpan throw.
     */
    private String content = "感谢您使用秀宝宝，欢迎您点击查看"+privacy1+"、"+privacy2+"、"+privacy3+"和"+privacy4+"。如您同意，请点击“同意”并接受我们的服务，感谢您的信任！";

    protected TextView txt_title;
    protected TextView txt_content;
    protected TextView btn_confirm;
    protected TextView btn_cancle;
    protected TextView text_repeat;
    protected RlPrivacyDialog.OnConfirmListener mOnConfirmListener;

    public RlPrivacyDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.rl_dialog_rl_privacy);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        // An owner activity is set only when the dialog is created from an Activity; other
        // contexts leave it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        txt_title = (TextView) findViewById(R.id.tv_title);
        txt_content = (TextView) findViewById(R.id.txt_content_header);
        // Without LinkMovementMethod, taps on the ClickableSpans in this view would not reach
        // their onClick.
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        btn_cancle = (TextView) findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(this);
        text_repeat = (TextView) findViewById(R.id.text_repeat);
        // Must run after the views are looked up, because it writes into txt_content.
        initData();

    }

    private void initData() {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // End offsets are exclusive. For example, the first title starts after a 16-character
        // prefix and is 9 characters long, so it spans 16 to 25.
        int startAgreement = content.indexOf(privacy1);
        int endAgreement = startAgreement + privacy1.length();
        int startInsure = content.indexOf(privacy2);
        int endInsure = startInsure + privacy2.length();
        int startPrivacy = content.indexOf(privacy3);
        int endPrivacy = startPrivacy + privacy3.length();
        int startYonghu = content.indexOf(privacy4);
        int endYonghu = startYonghu + privacy4.length();
        // Four separate span objects are needed because setting the same span instance again only
        // moves it to the new range.
        ForegroundColorSpan lightGary = new ForegroundColorSpan(Color.parseColor("#FF774EF5"));
        ForegroundColorSpan lightGary1 = new ForegroundColorSpan(Color.parseColor("#FF774EF5"));
        ForegroundColorSpan lightGary2 = new ForegroundColorSpan(Color.parseColor("#FF774EF5"));
        ForegroundColorSpan lightGary3 = new ForegroundColorSpan(Color.parseColor("#FF774EF5"));
        builder.setSpan(lightGary, startAgreement, endAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(lightGary1, startInsure, endInsure, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(lightGary2, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(lightGary3, startYonghu, endYonghu, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // updateDrawState does not call super, so only the underline is turned off and the
        // ForegroundColorSpan colour stays instead of the link colour.
        ClickableSpan click_agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.example/me/aboutus/detail?ver=2.0&appid=YOUR_APP_ID&id=19","用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //去掉下划线
            }
        };

        ClickableSpan click_insure = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.example/me/aboutus/detail?ver=2.0&appid=YOUR_APP_ID&id=18","隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        ClickableSpan click_gererate = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.example/me/aboutus/detail?ver=2.0&appid=YOUR_APP_ID&id=35","个人信息收集清单");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        ClickableSpan click_yonghu = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.example/me/aboutus/detail?ver=2.0&appid=YOUR_APP_ID&id=33","第三方信息共享清单");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        // Each clickable span covers exactly the same range as its colour span.
        builder.setSpan(click_agreement, startAgreement, endAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(click_insure, startInsure, endInsure, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(click_gererate, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(click_yonghu, startYonghu, endYonghu, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_content.setText(builder);
        // A transparent highlight stops the link area from showing a pressed background.
        txt_content.setHighlightColor(Color.parseColor("#00000000")); //点击高亮透明

        // Together with the back-key overrides, this leaves the two buttons as the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    /**
     * 打开web页面的方法
     * param url 页面地址
     * param title 页面标题
     */
    private void openWeb(String url,String title){
        H5ActivityParams params = new H5ActivityParams();
        params.url = url;

        params.needShowNativeTitleBar = true;
        params.onlyShowBack = false;
        params.fitSystemUI = true;
        params.title = title;

        RlH5Activity.openLink(getContext(), params);
    }

    /**
     * Type 1 sets one cancel label and shows text_repeat; type 2 sets the other label and hides
     * it; any other value changes nothing.
     */
    public void setRepeat(int type){
        if (type == 1){
            btn_cancle.setText("再想想");
            text_repeat.setVisibility(View.VISIBLE);
        }else if (type == 2){
            btn_cancle.setText("不同意并退出");
            text_repeat.setVisibility(View.GONE);
        }
    }

    public void setOnConfirmListener(RlPrivacyDialog.OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Confirm always dismisses first, then passes the already dismissed dialog to onConfirm.
        if (id == R.id.btn_confirm) {
            if (mOnConfirmListener != null) {
                dismiss();
                mOnConfirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        }
        // Cancel does not dismiss, so the listener must close the dialog or leave; with no
        // listener, cancel does nothing.
        if (id == R.id.btn_cancle) {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onCancel(this);
            }
        }

    }

    /**
     * Left empty so that a back press does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up so that neither event reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Both callbacks receive this dialog, so the receiver can dismiss it or inspect it.
     */
    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

}
