/*
 * Checks the share intents that Service.composeEmail builds. Each test resets and initializes the
 * plugin with its own activity and composes to a fixed recipient. composeAndGetSendIntent checks
 * the chooser wrapper and the inner ACTION_SEND, then returns the send intent for checks specific
 * to each case. The cases are an attachment served through the package's FileProvider, a plain
 * file URI under one installer package, and empty fields together with a failed attachment write.
 */
package es.calrerio.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import es.calrerio.base.Service;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void startPlugin() throws Exception {
        // The static flag is cleared so that init keeps this test's activity and not one from an
        // earlier test.
        Service.Companion.setInitialized(false);
        Service.init(activity);
    }

    private Intent composeAndGetSendIntent(String subject, String body, String attachment, String title) {
        Service.getInstance().composeEmail("support@example.com", subject, body, attachment, title);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With a null title the chooser has no title extra, and assertEquals(null, null) passes.
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A selector whose data is a bare mailto URI narrows the chooser to apps that handle
        // mailto, while the send intent keeps ACTION_SEND so it can carry a stream.
        assertEquals(Uri.parse("mailto:"), send.getSelector().getData());
        return send;
    }

    private String readBack(Uri uri) throws Exception {
        // Through the resolver, the same code reads back both content and file URIs.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void composeEmailAttachesTheTextThroughTheFileProvider() throws Exception {
        Intent send = composeAndGetSendIntent("Crash", "It broke", "log line 1\nlog line 2", "Send with");

        assertEquals("Crash", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Send with", send.getStringExtra(Intent.EXTRA_TITLE));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", attachment.getScheme());
        // The authority is the package name plus ".fileprovider"; the resolver has to find a
        // provider under it, or readBack fails.
        assertEquals(activity.getPackageName() + ".fileprovider", attachment.getAuthority());
        assertEquals("log line 1\nlog line 2", readBack(attachment));
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void amazonInstallsAttachAFileUri() throws Exception {
        // With this installer package recorded, composeEmail skips the FileProvider and attaches a
        // file URI.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        Intent send = composeAndGetSendIntent("Crash", "It broke", "amazon log", null);

        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The file is named support.txt in the cache dir, the same path the failed-write test
        // blocks with a folder.
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "support.txt")), attachment);
        assertEquals("amazon log", readBack(attachment));
    }

    @Test
    public void emptyFieldsAndAFailedWriteStillOpenTheChooser() {
        // a folder where the attachment file should go makes the write fail
        assertTrue(new File(activity.getCacheDir(), "support.txt").mkdirs());
        Intent send = composeAndGetSendIntent("", "", "lost log", null);

        // An empty subject is left out rather than set to "".
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        // An empty body is replaced with a default text.
        assertEquals("Support email.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_TITLE));
        // The failed write drops the attachment but the chooser still opens, as the helper's
        // checks already showed.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
