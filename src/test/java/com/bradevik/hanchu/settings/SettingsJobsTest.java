/*
 * Drives the settings screens the way a user would, under Robolectric. Each test clicks a row and
 * takes the intent that the click started. It builds the target activity from that intent with
 * open, fills and saves the form, and answers the dialogs. It then checks both what the screen
 * shows and the server's copy, read directly through addresses or banks. The static helpers are
 * package-visible so that SettingsRulesTest can reuse them. Each test signs in a fresh TestUser
 * first, and the first list it opens is expected to show its empty state.
 */
package com.bradevik.hanchu.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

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
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.SettingsListActivity;
import com.bradevik.hanchu.activities.UserProfileSettingsActivity;
import com.bradevik.hanchu.activities.UserSettingsActivity;
import com.bradevik.hanchu.activities.XboxActivity;
import com.bradevik.hanchu.activities.about.Feedback;
import com.bradevik.hanchu.activities.about.Rate;
import com.bradevik.hanchu.activities.about.SpreadTheWord;
import com.bradevik.hanchu.activities.about.WebViewActivity;
import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.models.BankModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 and J16 as a user runs them, from the settings list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    /**
     * Checks that the intent names the expected screen before building it, so a click that started
     * some other activity fails here with both class names rather than later on a missing view.
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes (view id, text) pairs: ids at even indexes, texts at the odd index after each. For
     * example, fill(add, R.id.city, "Chennai") sets one field. An odd-length argument list throws
     * on idsAndTexts[i + 1], and an id whose view is not an EditText throws ClassCastException.
     */
    static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Waits for a loaded list and answers its row at the given place. */
    static View row(Activity screen, int place) {
        // getChildAt only reaches rows that are laid out, so place must fall within the rows
        // visible on the configured screen size.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // The list fills after its request returns, so this waits until more than place rows
        // exist; place 0 waits for at least one row.
        Wait.until(() -> list.getChildCount() > place);
        return list.getChildAt(place);
    }

    /** The user's addresses as the server holds them. */
    static List<AddressModel> addresses(TestUser s) {
        // Queries the server with the user's own id in the path, bypassing the UI, so assertions
        // compare a screen action with what was actually stored.
        return JsonParser.parseAddress(s.send("GET", "user/" + s.id + "/address/"));
    }

    /**
     * The bank-account counterpart of addresses, parsed with JsonParser.parseBank from
     * user/<id>/bankaccount/.
     */
    static List<BankModel> banks(TestUser s) {
        return JsonParser.parseBank(s.send("GET", "user/" + s.id + "/bankaccount/"));
    }

    /**
     * Built with no intent extras. The tests click its rows and never finish it, so the same
     * instance can start several screens in a row.
     */
    static SettingsListActivity settings() {
        return Robolectric.buildActivity(SettingsListActivity.class).setup().get();
    }

    @Test
    public void addressIsAddedEditedAndDeletedFromSettings() throws Exception {
        // A new signed-in user, so that the counts asserted below (1 after one add, 0 after the
        // delete) refer only to records this test made.
        TestUser s = TestUser.create().signIn();
        SettingsListActivity settings = settings();
        // For the profile row only the launch is checked; that screen is never built.
        settings.findViewById(R.id.profileSettings).performClick();
        next(UserProfileSettingsActivity.class);
        // The console screen is built because the xbox click must both start XboxActivity and
        // finish the console screen, which isFinishing confirms.
        settings.findViewById(R.id.psnAndXbox).performClick();
        UserSettingsActivity consoles = open(UserSettingsActivity.class, next());
        consoles.findViewById(R.id.xbox).performClick();
        next(XboxActivity.class);
        assertTrue(consoles.isFinishing());

        settings.findViewById(R.id.addresses).performClick();
        ConfirmAddressInSettingActivity empty = open(ConfirmAddressInSettingActivity.class, next());
        // The error view turns visible only once the empty result has arrived, hence the wait
        // rather than a direct check.
        Wait.until(() -> empty.findViewById(R.id.addressError).getVisibility() == View.VISIBLE);

        empty.findViewById(R.id.addAddressLayout).performClick();
        AddAddressInSettingsActivity add = open(AddAddressInSettingsActivity.class, next());
        // All seven fields are filled; leaving any one out would bring up the required-fields
        // alert instead (see SettingsRulesTest).
        fill(add, R.id.name, "Meera Iyer", R.id.fullAddress, "12 Lake Road", R.id.city, "Chennai",
                R.id.state, "Tamil Nadu", R.id.country, "India", R.id.pinCode, "600001", R.id.phone, "9876543210");
        add.findViewById(R.id.save).performClick();
        // ok dismisses the success alert, after which the add screen is expected to be finishing.
        ok(alert("Address saved"));
        assertTrue(add.isFinishing());
        List<AddressModel> saved = addresses(s);
        assertEquals(1, saved.size());
        assertEquals("Chennai", saved.get(0).getCity());
        assertEquals("9876543210", saved.get(0).getPhone());

        // Saving started the list screen again, and that intent is what builds it here.
        ConfirmAddressInSettingActivity list = open(ConfirmAddressInSettingActivity.class, next());
        View row = row(list, 0);
        assertEquals("Meera Iyer", text(row, R.id.name));
        // The count label shows the number of stored addresses as text, "1" after one add.
        assertEquals("1", text(list, R.id.savedAddressCount));

        row.findViewById(R.id.edit).performClick();
        EditAddressInSettingsActivity edit = open(EditAddressInSettingsActivity.class, next());
        // The editor arrives with the stored pin code, so the row's edit button passes the
        // record's values through.
        assertEquals("600001", text(edit, R.id.pinCode));
        // Only the city changes; the other fields keep their prefilled values and are sent back
        // unchanged.
        fill(edit, R.id.city, "Madurai");
        edit.findViewById(R.id.save).performClick();
        ok(alert("Address updated"));
        assertEquals("Madurai", addresses(s).get(0).getCity());
        // An update also restarts the list, which must show the new city from the server.
        list = open(ConfirmAddressInSettingActivity.class, next());
        assertEquals("Madurai", text(row(list, 0), R.id.city));

        // The pickup address editor (opened from SchedulePickupActivity with the same extras).
        AddressModel a = addresses(s).get(0);
        // The extras are read from the server's copy, so the editor starts with the city already
        // changed to Madurai, and only the full address is replaced below.
        Intent pickup = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class)
                .putExtra("Id", a.get_id()).putExtra("Name", a.getName()).putExtra("Country", a.getCountry())
                .putExtra("State", a.getState()).putExtra("FullAddress", a.getFullAddress())
                .putExtra("City", a.getCity()).putExtra("PinCode", a.getPinCode()).putExtra("Phone", a.getPhone());
        EditAddressActivity pickupEdit = open(EditAddressActivity.class, pickup);
        fill(pickupEdit, R.id.fullAddress, "7 Temple Street");
        pickupEdit.findViewById(R.id.save).performClick();
        // This editor shows no success alert on save, so the test waits for it to finish instead.
        Wait.until(pickupEdit::isFinishing);
        // The city edit made earlier must survive this second editor's save.
        assertEquals("7 Temple Street", addresses(s).get(0).getFullAddress());

        // Rebuilds the list from a copy of the last list intent so that it loads the address as
        // changed by the pickup editor.
        list = open(ConfirmAddressInSettingActivity.class, new Intent(list.getIntent()));
        row(list, 0).findViewById(R.id.deleteAddress).performClick();
        // Deletion asks for confirmation first, then reports success: two dialogs, answered in
        // that order.
        ok(alert("Are you sure?"));
        ok(alert("Successfully deleted"));
        // list is reassigned above, so the lambda needs this copy to capture.
        ConfirmAddressInSettingActivity after = list;
        // After the delete, the same screen reloads into its empty state instead of starting a new
        // list.
        Wait.until(() -> after.findViewById(R.id.addressError).getVisibility() == View.VISIBLE);
        assertEquals("0", text(after, R.id.savedAddressCount));
        assertEquals(0, addresses(s).size());
    }

    @Test
    public void bankAccountIsAddedEditedAndDeletedFromSettings() throws Exception {
        TestUser s = TestUser.create().signIn();
        // The settings list is built only to click its bank row; this test keeps no reference to
        // it.
        settings().findViewById(R.id.bankAccounts).performClick();
        ConfirmBankActivity empty = open(ConfirmBankActivity.class, next());
        Wait.until(() -> empty.findViewById(R.id.bankError).getVisibility() == View.VISIBLE);

        empty.findViewById(R.id.addBankLayout).performClick();
        BankActivity add = open(BankActivity.class, next());
        fill(add, R.id.name, "Meera Iyer", R.id.accountNumber, "001234567890", R.id.branch, "Adyar",
                R.id.bank, "State Bank", R.id.ifscCode, "SBIN0001234");
        add.findViewById(R.id.save).performClick();
        ok(alert("Bank details saved"));
        List<BankModel> saved = banks(s);
        assertEquals(1, saved.size());
        assertEquals("SBIN0001234", saved.get(0).getIfscCode());

        // Like the address flow, a save starts the bank list again.
        ConfirmBankActivity list = open(ConfirmBankActivity.class, next());
        View row = row(list, 0);
        assertEquals("State Bank", text(row, R.id.bankName));
        // The count label reads "1" for the single stored account.
        assertEquals("1", text(list, R.id.savedBankCount));

        row.findViewById(R.id.edit).performClick();
        EditBankActivity edit = open(EditBankActivity.class, next());
        // Only the branch changes; the rest of the prefilled details are saved as they were.
        fill(edit, R.id.branch, "Mylapore");
        edit.findViewById(R.id.save).performClick();
        ok(alert("Bank details saved successfully"));
        assertEquals("Mylapore", banks(s).get(0).getBranch());

        // The edit also restarts the list, whose row must now show the new branch.
        list = open(ConfirmBankActivity.class, next());
        row = row(list, 0);
        assertEquals("Mylapore", text(row, R.id.branch));
        row.findViewById(R.id.deleteBank).performClick();
        ok(alert("Are you sure?"));
        // Confirmation, then the success message, in that order.
        ok(alert("Bank account deleted"));
        assertEquals(0, banks(s).size());
        // Unlike the address list, a bank deletion starts the list screen again, and that new
        // screen reaches the empty state.
        ConfirmBankActivity after = open(ConfirmBankActivity.class, next());
        Wait.until(() -> after.findViewById(R.id.bankError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutScreensOpenFromSettings() throws Exception {
        // Signs in, but feedback is later read with a null user, so the user is not kept.
        TestUser.create().signIn();
        SettingsListActivity settings = settings();

        settings.findViewById(R.id.feedback).performClick();
        Feedback feedback = open(Feedback.class, next());
        // The nanoTime suffix makes the message unique, so the contains check below cannot match
        // feedback stored earlier on the same server.
        String message = "Pickup was quick " + System.nanoTime();
        fill(feedback, R.id.userName, "Meera Iyer", R.id.userEmail, "meera@example.com", R.id.userMessage, message);
        feedback.findViewById(R.id.submit).performClick();
        // Submitting finishes the feedback screen and starts MainActivity.
        Wait.until(feedback::isFinishing);
        next(MainActivity.class);
        assertTrue(TestUser.sendAs(null, "GET", "feedback").contains(message));

        settings.findViewById(R.id.rate).performClick();
        Rate rate = open(Rate.class, next());
        // Rate starts a view intent for the app's store page and finishes itself.
        assertEquals("market://details?id=com.bradevik.hanchu", next().getData().toString());
        assertTrue(rate.isFinishing());

        settings.findViewById(R.id.spreadTheWord).performClick();
        open(SpreadTheWord.class, next());
        // The started intent wraps the share in its EXTRA_INTENT extra, so the ACTION_SEND intent
        // is unpacked from there.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.bradevik.hanchu"));

        // rows and pages are parallel arrays: rows[i] must open pages[i], so both must keep the
        // same order and length.
        int[] rows = {R.id.about, R.id.terms, R.id.faqs, R.id.privacyPolicy, R.id.refund};
        String[] pages = {"about_the_app.html", "terms_and_conditions.html", "hanchu_faqs.html",
                "privacy_policy.html", "refund.html"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            WebViewActivity page = open(WebViewActivity.class, next());
            WebView web = (WebView) page.findViewById(R.id.webView);
            // The page is loaded from the app's assets, as recorded by the WebView shadow.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = page.getAssets().open(pages[i])) {
                // The \A delimiter makes Scanner return the whole stream as one token. The check
                // then requires an <h1> heading, so an empty or missing page fails;
                // try-with-resources closes the stream.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>"));
            }
        }
    }
}
