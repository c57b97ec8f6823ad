package com.talrivan.cupid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.talrivan.cupid.demo.DemoActivity;
import com.talrivan.cupid.diagnostics.StubActivity;
import com.talrivan.cupid.filler.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's filler screens and the provider that watches its screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Test
    public void theFillerScreensOpenAndTheLifecycleProviderCountsThem() {
        // Android creates the manifest's providers at start; Robolectric when first resolved.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.xunyi.rolin.iklifecycle").close();
        assertTrue(IKLifecycleMonitor.getInstance().isBackground());
        ActivityController<DemoActivity> demo = Robolectric.buildActivity(DemoActivity.class).setup();
        assertNotNull(demo.get().findViewById(android.R.id.content));
        assertFalse("the provider's monitor sees the started screen", IKLifecycleMonitor.getInstance().isBackground());
        Robolectric.buildActivity(StubActivity.class).setup();
        Robolectric.buildActivity(BlankActivity.class).setup();
        demo.pause().stop();
        assertFalse(IKLifecycleMonitor.getInstance().isBackground());
    }
}
