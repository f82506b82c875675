/*
 * Checks that this package's resources load by their R ids. It inflates the layout and checks the
 * type of three views, reads the app name and two drawables, and parses the backup-rules XML up to
 * its root element.
 */
package org.talbelio.swordplay.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesLoadByTheIdsOfR() throws Exception {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout, null);
        assertTrue(layout.findViewById(R.id.notification_layout_image) instanceof ImageView);
        assertTrue(layout.findViewById(R.id.notification_layout_title) instanceof TextView);
        assertTrue(layout.findViewById(R.id.notification_layout_text) instanceof TextView);

        assertEquals("Swordplay", context.getString(R.string.app_name));
        assertNotNull(context.getDrawable(R.drawable.ic_push));
        assertNotNull(context.getDrawable(R.drawable.ic_push_big));

        XmlResourceParser rules = context.getResources().getXml(R.xml.my_backup_rules);
        // next() advances to the first start tag. The assertion fails the test if the document
        // ends before any element, instead of looping on the end event.
        while (rules.next() != XmlResourceParser.START_TAG) {
            assertTrue(rules.getEventType() != XmlResourceParser.END_DOCUMENT);
        }
        assertEquals("full-backup-content", rules.getName());
    }
}
