package com.bradevik.hanchu.activities;

/**
 * Adds a pickup address for the seller: the settings' add-address screen, POSTed to the same
 * address list. Once saved it only closes, and SchedulePickupActivity reloads its list on resume.
 */
public class AddPickupAddressActivity extends AddAddressInSettingsActivity {

    @Override
    protected void saved() {
        finish();
    }
}
