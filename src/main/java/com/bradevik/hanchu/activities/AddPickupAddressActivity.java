package com.bradevik.hanchu.activities;

/**
 * Adds an address from an address step (the seller's pickup, the buyer's checkout): the settings'
 * add-address screen, POSTed to the same address list. Once saved it only closes, and the step
 * below (SchedulePickupActivity, ConfirmAddressActivity) reloads its list on resume.
 */
public class AddPickupAddressActivity extends AddAddressInSettingsActivity {

    @Override
    protected void saved() {
        // There is no CLEAR_TOP restart here. The step below keeps its state (the picked address,
        // the totals) and reloads its list in onResume.
        finish();
    }
}
