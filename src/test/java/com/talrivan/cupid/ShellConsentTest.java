/*
 * Walks the consent dialog that LauncherActivity shows on a first start, with no ShellApp help. A
 * term link opens a web page with a title bar while the dialog stays up. The first cancel keeps
 * the dialog and shows a repeat notice. The second cancel still keeps it, with the button
 * relabelled, and nothing starts until confirm, which starts MainActivity. A second launcher after
 * consent skips the dialog and starts MainActivity straight away.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.webview.model.H5ActivityParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The consent: its terms linked, asked again after a cancel, not asked once given. */
@RunWith(RobolectricTestRunner.class)
public class ShellConsentTest {

    @Test
    public void theConsentLinksItsTermsIsAskedAgainAfterACancelAndOnceGivenIsNotAsked() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Each title in the text opens its page, with a title bar, over the consent.
        TextView text = consent.findViewById(R.id.txt_content_header);
        // The header text holds four clickable spans, one per term title. Index 1 is the one
        // checked below.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        links[1].onClick(text);
        // The page settings travel as a serializable extra under WEBKIT_PARAMS.
        H5ActivityParams page = (H5ActivityParams) shadowOf(launcher).getNextStartedActivity().getSerializableExtra("WEBKIT_PARAMS");
        assertEquals("隐私政策", page.title);
        // The url must end with the &id=18 query part.
        assertTrue(page.url.endsWith("&id=18"));
        assertTrue(page.needShowNativeTitleBar);
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.btn_cancle).performClick();
        assertTrue(consent.isShowing());
        // After the first cancel, the repeat text becomes visible instead of the dialog closing.
        assertEquals(View.VISIBLE, consent.findViewById(R.id.text_repeat).getVisibility());
        consent.findViewById(R.id.btn_cancle).performClick();
        assertTrue(consent.isShowing());
        assertEquals("不同意并退出", ((TextView) consent.findViewById(R.id.btn_cancle)).getText().toString());
        // Two cancels neither record consent nor start any activity.
        assertFalse(RlPrivacyUtils.isAgreed());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        consent.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The latest dialog is still the old, dismissed one, so the consent is not shown again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
