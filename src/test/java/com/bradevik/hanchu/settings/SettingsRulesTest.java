/*
 * Checks the rules behind the settings flows. Each form refuses to save while a field is empty,
 * and a delete or edit of a record that is already gone shows the server's message. A request sent
 * with a token the server refuses ends with only the progress dialog closing, and the screen
 * stays. Records are created directly on the server with added, and activities start from
 * hand-built intents through start and build rather than through the settings list. An expired
 * session is imitated by writing the activity's private TokenKey field by reflection, or by
 * storing a token before the screen is built.
 */
package com.bradevik.hanchu.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AddAddressInSettingsActivity;
import com.bradevik.hanchu.activities.BankActivity;
import com.bradevik.hanchu.activities.ConfirmAddressInSettingActivity;
import com.bradevik.hanchu.activities.ConfirmBankActivity;
import com.bradevik.hanchu.activities.EditAddressActivity;
import com.bradevik.hanchu.activities.EditAddressInSettingsActivity;
import com.bradevik.hanchu.activities.EditBankActivity;
import com.bradevik.hanchu.activities.about.Feedback;
import com.bradevik.hanchu.activities.about.WebViewActivity;
import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.models.BankModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.settings.SettingsJobsTest.addresses;
import static com.bradevik.hanchu.settings.SettingsJobsTest.banks;
import static com.bradevik.hanchu.settings.SettingsJobsTest.fill;
import static com.bradevik.hanchu.settings.SettingsJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules J15 and J16 rest on: every field required, and the server's refusals and failures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsRulesTest {

    /**
     * Field name and value pairs posted as one address. The values match addressExtras, so an
     * editor opened with those extras shows the stored record. Note that the phone is sent as
     * contactNumber here but passed as Phone in the extras.
     */
    private static final String[] ADDRESS = {"name", "Ravi Kumar", "fullAddress", "4 Hill View", "city", "Pune",
            "state", "Maharashtra", "country", "India", "pinCode", "411001", "contactNumber", "9123456780"};
    /**
     * Bank pairs posted as one account; the values match bankExtras, where the bank field is
     * passed as BankName.
     */
    private static final String[] BANK = {"name", "Ravi Kumar", "accountNumber", "998877665544", "branch", "Camp",
            "bank", "Union Bank", "ifscCode", "UBIN0532101"};

    /**
     * Posts the pairs to user/<id> followed by path and returns the new record's _id from the JSON
     * reply. path must begin with a slash: "/address/" gives user/<id>/address/.
     */
    private static String added(TestUser s, String path, String... fields) throws Exception {
        return new JSONObject(s.send("POST", "user/" + s.id + path, fields)).getString("_id");
    }

    /** True once the last dialog shown is a dismissed progress dialog: the request ended with no message. */
    private static boolean endedSilently() {
        // getLatestDialog answers the most recently shown dialog. If an alert had followed the
        // progress dialog, this would be an alert and the check would stay false.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && !d.isShowing();
    }

    /**
     * Builds the activity through setup() and returns the instance, for tests that never recreate
     * it.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        return build(screen, extras).get();
    }

    /**
     * Extras are key and value pairs in one array, as in fill. Returning the controller lets a
     * test call recreate() before get().
     */
    private static <T extends Activity> ActivityController<T> build(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() runs the full start-up, so the screen has already read its extras and filled its
        // fields.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The extras both address editors are opened with, for the ADDRESS values. */
    private static String[] addressExtras(String id) {
        return new String[] {"Id", id, "Name", "Ravi Kumar", "FullAddress", "4 Hill View", "City", "Pune",
                "State", "Maharashtra", "Country", "India", "PinCode", "411001", "Phone", "9123456780"};
    }

    /**
     * Same for the bank editor. The record's bank name goes under BankName.
     */
    private static String[] bankExtras(String id) {
        return new String[] {"Id", id, "Name", "Ravi Kumar", "AccountNumber", "998877665544", "Branch", "Camp",
                "BankName", "Union Bank", "IfscCode", "UBIN0532101"};
    }

    private static void saveGivesTheFieldsMessage(Activity screen, int saveId) throws Exception {
        // Saving with a field empty must show the app's own alert, not send a request, and keep
        // the screen open.
        screen.findViewById(saveId).performClick();
        ok(alert("Please enter all fields"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyFieldStopsEachFormWithTheAppsMessage() throws Exception {
        TestUser s = TestUser.create().signIn();
        // Real records give the edit screens valid ids. The point of the test is that neither
        // record changes.
        String addressId = added(s, "/address/", ADDRESS);
        String bankId = added(s, "/bankaccount/", BANK);

        AddAddressInSettingsActivity add = start(AddAddressInSettingsActivity.class);
        // Six of the seven address fields are filled: the phone is left out.
        fill(add, R.id.name, "Ravi", R.id.fullAddress, "9 Park Lane", R.id.city, "Pune", R.id.state, "Maharashtra",
                R.id.country, "India", R.id.pinCode, "411002");
        saveGivesTheFieldsMessage(add, R.id.save);

        String[] addressExtras = addressExtras(addressId);
        EditAddressInSettingsActivity edit = start(EditAddressInSettingsActivity.class, addressExtras);
        // Clearing one prefilled field is enough to block the save.
        fill(edit, R.id.name, "");
        saveGivesTheFieldsMessage(edit, R.id.save);
        // The pickup editor takes the same extras as the settings editor and must refuse the same
        // way.
        EditAddressActivity pickup = start(EditAddressActivity.class, addressExtras);
        fill(pickup, R.id.state, "");
        saveGivesTheFieldsMessage(pickup, R.id.save);
        List<AddressModel> addresses = addresses(s);
        assertEquals(1, addresses.size());
        // The stored name and state are unchanged, so neither editor sent its emptied field.
        assertEquals("Ravi Kumar", addresses.get(0).getName());
        assertEquals("Maharashtra", addresses.get(0).getState());

        BankActivity bank = start(BankActivity.class);
        // Four of the five bank fields: the IFSC code is left out.
        fill(bank, R.id.name, "Ravi", R.id.accountNumber, "1234", R.id.branch, "Camp", R.id.bank, "Union Bank");
        saveGivesTheFieldsMessage(bank, R.id.save);
        EditBankActivity editBank = start(EditBankActivity.class, bankExtras(bankId));
        fill(editBank, R.id.accountNumber, "");
        saveGivesTheFieldsMessage(editBank, R.id.save);
        List<BankModel> banks = banks(s);
        assertEquals(1, banks.size());
        assertEquals("998877665544", banks.get(0).getAccountNumber());

        // The feedback list is read before and after; with the message left empty, nothing may be
        // added.
        String before = TestUser.sendAs(null, "GET", "feedback");
        Feedback feedback = start(Feedback.class);
        fill(feedback, R.id.userName, "Ravi", R.id.userEmail, "ravi@example.com");
        saveGivesTheFieldsMessage(feedback, R.id.submit);
        assertEquals(before, TestUser.sendAs(null, "GET", "feedback"));
    }

    @Test
    public void refusalsShowTheServersMessageAndFailedRequestsKeepTheScreen() throws Exception {
        TestUser s = TestUser.create().signIn();
        String gone = added(s, "/address/", ADDRESS);
        // Two identical addresses, so one can be deleted behind the list's back while a row
        // remains for the expired-session case.
        added(s, "/address/", ADDRESS);
        ConfirmAddressInSettingActivity addresses = start(ConfirmAddressInSettingActivity.class);
        // Waits until both rows are laid out before the server copy changes.
        row(addresses, 1);
        // Deleted on the server after the list loaded, so the list still shows it.
        s.send("DELETE", "user/" + s.id + "/address/" + gone);
        // Row order is not assumed: the row whose hidden id text equals the deleted id is the one
        // clicked, either 0 or 1.
        int place = text(row(addresses, 0), R.id.id).equals(gone) ? 0 : 1;
        row(addresses, place).findViewById(R.id.deleteAddress).performClick();
        ok(alert("Are you sure?"));
        // The server's refusal reaches the user as an alert with its text.
        ok(alert("Address not found"));

        // The session expires while the list is open: the server refuses, getData gives null.
        ReflectionHelpers.setField(addresses, "TokenKey", "expired-token");
        // With the refused token, confirming leads to no message at all; the wait passes once only
        // the dismissed progress dialog is left. The surviving address is still stored.
        row(addresses, 0).findViewById(R.id.deleteAddress).performClick();
        ok(alert("Are you sure?"));
        Wait.until(SettingsRulesTest::endedSilently);
        assertEquals(1, addresses(s).size());

        String goneBank = added(s, "/bankaccount/", BANK);
        ConfirmBankActivity banks = start(ConfirmBankActivity.class);
        // bankRow is kept so that the same stale row can be clicked again later with an expired
        // token.
        View bankRow = row(banks, 0);
        s.send("DELETE", "user/" + s.id + "/bankaccount/" + goneBank);
        bankRow.findViewById(R.id.deleteBank).performClick();
        ok(alert("Are you sure?"));
        ok(alert("Bank account not found"));
        // A refused bank delete starts no screen, whereas a successful one restarts the list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        EditBankActivity editBank = start(EditBankActivity.class, bankExtras(goneBank));
        // Saving the unchanged extras of a deleted account draws the server's not-found reply.
        editBank.findViewById(R.id.save).performClick();
        ok(alert("Bank account not found"));
        assertFalse(editBank.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The bank list's token is swapped after it loaded, so the row is still shown while the
        // request is refused.
        ReflectionHelpers.setField(banks, "TokenKey", "expired-token");
        bankRow.findViewById(R.id.deleteBank).performClick();
        ok(alert("Are you sure?"));
        Wait.until(SettingsRulesTest::endedSilently);
        assertFalse(banks.isFinishing());

        // This screen is given the refused token in storage before it is built, rather than
        // through a field afterwards.
        TestUser.store("HANCHU_TOKEN", "expired-token");
        BankActivity add = start(BankActivity.class);
        fill(add, R.id.name, "Ravi", R.id.accountNumber, "1234", R.id.branch, "Camp", R.id.bank, "Union Bank",
                R.id.ifscCode, "UBIN0532101");
        add.findViewById(R.id.save).performClick();
        Wait.until(SettingsRulesTest::endedSilently);
        assertFalse(add.isFinishing());
        // Nothing was saved for the user.
        assertEquals(0, banks(s).size());
    }

    @Test
    public void aFailedRequestAfterAnEditOrDeleteIsNoSuccess() throws Exception {
        TestUser s = TestUser.create().signIn();
        String gone = added(s, "/address/", ADDRESS);
        ConfirmAddressInSettingActivity list = start(ConfirmAddressInSettingActivity.class);
        row(list, 0).findViewById(R.id.deleteAddress).performClick();
        // The delete goes out, then the session expires before the list is reloaded.
        alert("Are you sure?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (ReflectionHelpers.getField(list, "progress") == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // The list's progress field is still null until the delete has started, so main-looper
        // tasks run one at a time until it is set. The token is then swapped after the delete was
        // sent but before the list reloads.
        ReflectionHelpers.setField(list, "TokenKey", "expired-token");
        ok(alert("Successfully deleted"));
        // The success alert still shows, but the reload that follows is refused: the spinner
        // stops, the error view shows, and the recycler is hidden rather than left with stale
        // rows.
        Wait.until(() -> list.findViewById(R.id.editProgressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());

        // The pickup address editor stays open with its fields on a refusal and on a failed request.
        String kept = added(s, "/address/", ADDRESS);
        // The gone address was deleted through the list above, so saving it now draws the server's
        // not-found message.
        EditAddressActivity pickup = start(EditAddressActivity.class, addressExtras(gone));
        pickup.findViewById(R.id.save).performClick();
        ok(alert("Address not found"));
        assertFalse(pickup.isFinishing());
        // A record that does exist, with only the token refused.
        EditAddressActivity offline = start(EditAddressActivity.class, addressExtras(kept));
        ReflectionHelpers.setField(offline, "TokenKey", "expired-token");
        offline.findViewById(R.id.save).performClick();
        Wait.until(SettingsRulesTest::endedSilently);
        assertFalse(offline.isFinishing());

        // A real account, so the only reason for failure is the refused token.
        String bankId = added(s, "/bankaccount/", BANK);
        EditBankActivity editBank = start(EditBankActivity.class, bankExtras(bankId));
        ReflectionHelpers.setField(editBank, "TokenKey", "expired-token");
        editBank.findViewById(R.id.save).performClick();
        Wait.until(SettingsRulesTest::endedSilently);
        assertFalse(editBank.isFinishing());
    }

    @Test
    public void recreatedScreensKeepWhatTheyShow() throws Exception {
        TestUser s = TestUser.create().signIn();
        String addressId = added(s, "/address/", ADDRESS);
        String bankId = added(s, "/bankaccount/", BANK);

        EditAddressInSettingsActivity edit =
                build(EditAddressInSettingsActivity.class, addressExtras(addressId)).recreate().get();
        fill(edit, R.id.city, "Nagpur");
        edit.findViewById(R.id.save).performClick();
        ok(alert("Address updated"));
        // The pickup editor is recreated too, and its state change must reach the server.
        EditAddressActivity pickup = build(EditAddressActivity.class, addressExtras(addressId)).recreate().get();
        fill(pickup, R.id.state, "Goa");
        pickup.findViewById(R.id.save).performClick();
        Wait.until(pickup::isFinishing);
        assertEquals("Goa", addresses(s).get(0).getState());
        EditBankActivity editBank = build(EditBankActivity.class, bankExtras(bankId)).recreate().get();
        // No field is changed, so the save succeeds only if the recreated screen still holds every
        // stored value.
        editBank.findViewById(R.id.save).performClick();
        ok(alert("Bank details saved successfully"));

        // The extra "terms" set to "true" selects the terms page, which must still be the loaded
        // URL after recreation.
        WebViewActivity terms = build(WebViewActivity.class, "terms", "true").recreate().get();
        WebView web = (WebView) terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(web).getLastLoadedUrl());
    }
}
