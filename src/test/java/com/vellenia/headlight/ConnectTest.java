/*
 * Tests for the connect screen: it must list the advertising light under its advertised or saved
 * name, open the password dialog when the row is tapped, and accept or refuse the typed password.
 * connect() is the shared step that taps the first row and waits for the password dialog. A
 * correct password must close the dialog, save the light with that password and end with a status
 * query frame. Wrong, empty or short passwords must leave the dialog open, show a toast for each
 * and save nothing.
 */
package com.vellenia.headlight;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.headlight.activity.ConnectActivity;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.view.PasswordDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the connect screen lists the light, connects to it and checks its password.
 */
public class ConnectTest extends AppTestBase {

    /**
     * Taps row 0 and idles a full second so the connection can finish before the password dialog
     * is expected to show.
     */
    private Dialog connect(ConnectActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, 0, 0);
        idle(1000);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void listsTheLightAndSavesItWithTheRightPassword() {
        ConnectActivity activity = start(ConnectActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        // Only one light advertises, so the list holds exactly one row, named as it advertises.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BLAZER LINK II", ((DeviceInfo) list.getAdapter().getItem(0)).getName());

        Dialog dialog = connect(activity);
        type(dialog, PASSWORD);
        click(dialog, R.id.enter_but);

        assertFalse(dialog.isShowing());
        DeviceInfo saved = new DeviceDB(app).queryData().get(MAC);
        assertEquals(PASSWORD, saved.getPassword());
        // The same padded F9 frame that ProtocolRulesTest builds with SendData("F9") and content
        // "00"; it is the last frame, sent after the password is accepted.
        assertEquals("AAF90000000000000000FF", lastFrame());
        assertEquals("BLAZER LINK II", ((TextView) activity.findViewById(R.id.device_name_text)).getText().toString());
    }

    @Test
    public void listsASavedLightUnderItsSavedName() {
        // The saved name must win over the advertised name on the list.
        saveLight("Work truck", PASSWORD);
        ConnectActivity activity = start(ConnectActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals("Work truck", ((DeviceInfo) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void refusesWrongEmptyAndShortPasswords() {
        Dialog dialog = connect(start(ConnectActivity.class));
        // The order matters: "654321" has six digits, so it passes the length checks and gets as
        // far as the password comparison, while "" and "123" stop at the empty and length checks.
        type(dialog, "654321");
        click(dialog, R.id.enter_but);
        assertEquals("The password is incorrect", ShadowToast.getTextOfLatestToast());
        type(dialog, "");
        click(dialog, R.id.enter_but);
        assertEquals("Can not be empty", ShadowToast.getTextOfLatestToast());
        type(dialog, "123");
        click(dialog, R.id.enter_but);
        assertEquals("At least 6 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Nothing is saved for MAC after any refused attempt.
        assertNull(new DeviceDB(app).queryData().get(MAC));
    }
}
