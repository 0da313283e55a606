/*
 * Lets the user pick game platforms and genres with toggle buttons and then opens SearchActivity
 * with the picks. Each toggle's listener appends its label to one of two comma-terminated strings,
 * FilterAdd for platforms and GenreAdd for genres, or removes it through without() when the toggle
 * is cleared. Apply sends both strings as intent extras and closes the screen, but shows a dialog
 * instead if both are empty. onResume unchecks every toggle, and those unchecks run the same
 * listeners, so the strings and the buttons are reset together each time the screen comes back.
 */
package com.bradevik.hanchu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;

public class FiltersActivity extends AppCompatActivity {

    /**
     * Platform toggles; each one's listener edits FilterAdd.
     */
    ToggleButton xboxOne, ps4, wiiU, xbox360, ps3, wii, xbox, ps2, psp, nintendo, nintendoXl;
    /**
     * Genre toggles; each one's listener edits GenreAdd.
     */
    ToggleButton action, adventure, racing, rpg, sports, shooter, arcade, exercise, fighting, fps, music, platformer , puzzle, rts, simulation, strategy, survivalHorror;
    Button apply, cancel;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Each label field stays null until its toggle is first checked, when the listener sets it. A
     * CompoundButton reports a change only when its state really changes, so an unchecked event
     * always follows a checked one and without() gets a label that has been set.
     */
    String mXboxOne, mPs4, mWiiU, mXbox360, mPs3, mWii, mXbox, mPs2, mPsp, mNintendo, mNintendoXl;
    /**
     * Genre labels, set the same way as the platform labels above but in upper case.
     */
    String mAction, mAdventure, mRacing, mRpg, mSports, mShooter, mArcade, mExercise, mFighting, mFps, mMusic, mPlatformer, mPuzzle, mRts, mSimulation, mStrategy, mSurvivalHorror;
    /**
     * This accumulates platform labels, each ending in a comma. A platform toggle that turns on
     * appends its label, one that turns off removes it, and it is reset to empty after Apply
     * launches the search.
     */
    String FilterAdd = "";
    /**
     * The genre counterpart of FilterAdd: upper-case genre labels, each ending in a comma, added
     * and removed by the genre toggles and sent as the GenreQuery extra.
     */
    String GenreAdd = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before the findViewById calls below. Otherwise they find
        // no views and the listener calls further down would fail on null.
        setContentView(R.layout.filters);

        // Each id has to exist in the filters layout and be a ToggleButton, or the cast or a later
        // call on the field fails when the screen starts.
        xboxOne = (ToggleButton)findViewById(R.id.xboxOne);
        ps4 = (ToggleButton)findViewById(R.id.ps4);
        wiiU = (ToggleButton)findViewById(R.id.wiiU);

        xbox360 = (ToggleButton)findViewById(R.id.xbox360);
        ps3 = (ToggleButton)findViewById(R.id.ps3);
        wii = (ToggleButton)findViewById(R.id.wii);

        xbox = (ToggleButton)findViewById(R.id.xbox);
        ps2 = (ToggleButton)findViewById(R.id.ps2);
        psp = (ToggleButton)findViewById(R.id.psp);

        nintendo = (ToggleButton)findViewById(R.id.nintendo);
        nintendoXl = (ToggleButton)findViewById(R.id.nintendoXl);

        action = (ToggleButton)findViewById(R.id.action);
        adventure = (ToggleButton)findViewById(R.id.adventure);
        racing = (ToggleButton)findViewById(R.id.racing);
        rpg = (ToggleButton)findViewById(R.id.rpg);
        sports = (ToggleButton)findViewById(R.id.sports);
        shooter = (ToggleButton)findViewById(R.id.shooter);
        arcade = (ToggleButton)findViewById(R.id.arcade);
        exercise = (ToggleButton)findViewById(R.id.exercise);
        fighting = (ToggleButton)findViewById(R.id.fighting);
        fps = (ToggleButton)findViewById(R.id.fps);
        music = (ToggleButton)findViewById(R.id.music);
        platformer = (ToggleButton)findViewById(R.id.platformer);
        puzzle = (ToggleButton)findViewById(R.id.puzzle);
        rts = (ToggleButton)findViewById(R.id.rts);
        simulation = (ToggleButton)findViewById(R.id.simulation);
        strategy = (ToggleButton)findViewById(R.id.strategy);
        survivalHorror = (ToggleButton)findViewById(R.id.survivalHorror);

        apply =(Button)findViewById(R.id.apply);
        // Apply hands the selection on to the search, while cancel leaves without searching.
        cancel = (Button)findViewById(R.id.cancel);


        // Each platform listener follows one rule. A switch to checked appends that toggle's label
        // plus a comma to FilterAdd, and a switch to unchecked removes it again. The label text is
        // the value the search receives, so it must match what SearchActivity expects.
        xboxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // For example, checking Xbox One and then PS4 gives "Microsoft Xbox One,Sony
                    // Playstation 4,". Unchecking Xbox One afterwards leaves "Sony Playstation
                    // 4,".
                    mXboxOne = "Microsoft Xbox One,";
                    FilterAdd += mXboxOne;
                } else {
                    FilterAdd = without(FilterAdd, mXboxOne);
                }
            }
        });

        ps4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPs4 = "Sony Playstation 4,";
                    FilterAdd += mPs4;
                } else {
                    FilterAdd = without(FilterAdd, mPs4);
                }
            }
        });

        wiiU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mWiiU = "Nintendo Wii U,";
                    FilterAdd += mWiiU;
                } else {
                    FilterAdd = without(FilterAdd, mWiiU);
                }
            }
        });

        xbox360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mXbox360 = "Microsoft Xbox 360,";
                    FilterAdd += mXbox360;
                } else {
                    FilterAdd = without(FilterAdd, mXbox360);
                }
            }
        });

        ps3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPs3 = "Sony Playstation 3,";
                    FilterAdd += mPs3;
                } else {
                    FilterAdd = without(FilterAdd, mPs3);
                }
            }
        });

        wii.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // "Nintendo Wii," and "Nintendo Wii U," share a prefix. without() only matches
                    // whole labels, so unchecking Wii from ",Nintendo Wii U,Nintendo Wii," removes
                    // just the last entry.
                    mWii = "Nintendo Wii,";
                    FilterAdd += mWii;
                } else {
                    FilterAdd = without(FilterAdd, mWii);
                }
            }
        });

        xbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mXbox = "Microsoft Xbox,";
                    FilterAdd += mXbox;
                } else {
                    FilterAdd = without(FilterAdd, mXbox);
                }
            }
        });

        ps2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPs2 = "Sony Playstation 2,";
                    FilterAdd += mPs2;
                } else {
                    FilterAdd = without(FilterAdd, mPs2);
                }
            }
        });

        psp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPsp = "Sony PSP,";
                    FilterAdd += mPsp;
                } else {
                    FilterAdd = without(FilterAdd, mPsp);
                }
            }
        });

        nintendo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Removing this label from "Nintendo 3DS Xl," does nothing, because ",Nintendo
                    // 3DS," is not found in ",Nintendo 3DS Xl,": a space follows "3DS" there, not
                    // a comma. So the two 3DS toggles stay independent.
                    mNintendo = "Nintendo 3DS,";
                    FilterAdd += mNintendo;
                } else {
                    FilterAdd = without(FilterAdd, mNintendo);
                }
            }
        });

        nintendoXl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mNintendoXl = "Nintendo 3DS Xl,";
                    FilterAdd += mNintendoXl;
                } else {
                    FilterAdd = without(FilterAdd, mNintendoXl);
                }
            }
        });

        // The genre listeners repeat the platform pattern but write into GenreAdd, so selecting
        // only genres still leaves a non-empty string for Apply.
        action.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mAction = "ACTION,";
                    GenreAdd += mAction;
                } else {
                    GenreAdd = without(GenreAdd, mAction);
                }
            }
        });

        adventure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mAdventure= "ADVENTURE,";
                    GenreAdd += mAdventure;
                } else {
                    GenreAdd = without(GenreAdd, mAdventure);
                }
            }
        });

        racing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRacing = "RACING,";
                    GenreAdd += mRacing;
                } else {
                    GenreAdd = without(GenreAdd, mRacing);
                }
            }
        });

        rpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRpg = "RPG,";
                    GenreAdd += mRpg;
                } else {
                    GenreAdd = without(GenreAdd, mRpg);
                }
            }
        });

        sports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mSports = "SPORTS,";
                    GenreAdd += mSports;
                } else {
                    GenreAdd = without(GenreAdd, mSports);
                }
            }
        });

        shooter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mShooter = "SHOOTER,";
                    GenreAdd += mShooter;
                } else {
                    GenreAdd = without(GenreAdd, mShooter);
                }
            }
        });

        arcade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mArcade = "ARCADE,";
                    GenreAdd += mArcade;
                } else {
                    GenreAdd = without(GenreAdd, mArcade);
                }
            }
        });

        exercise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mExercise = "EXERCISE,";
                    GenreAdd += mExercise;
                } else {
                    GenreAdd = without(GenreAdd, mExercise);
                }
            }
        });

        fighting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mFighting = "FIGHTING,";
                    GenreAdd += mFighting;
                } else {
                    GenreAdd = without(GenreAdd, mFighting);
                }
            }
        });

        fps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mFps = "FPS,";
                    GenreAdd += mFps;
                } else {
                    GenreAdd = without(GenreAdd, mFps);
                }
            }
        });

        music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMusic = "MUSIC,";
                    GenreAdd += mMusic;
                } else {
                    GenreAdd = without(GenreAdd, mMusic);
                }
            }
        });

        platformer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPlatformer = "PLATFORMER,";
                    GenreAdd += mPlatformer;
                } else {
                    GenreAdd = without(GenreAdd, mPlatformer);
                }
            }
        });

        puzzle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPuzzle = "PUZZLE,";
                    GenreAdd += mPuzzle;
                } else {
                    GenreAdd = without(GenreAdd, mPuzzle);
                }
            }
        });

        rts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRts = "RTS,";
                    GenreAdd += mRts;
                } else {
                    GenreAdd = without(GenreAdd, mRts);
                }
            }
        });

        simulation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mSimulation = "SIMULATION,";
                    GenreAdd += mSimulation;
                } else {
                    GenreAdd = without(GenreAdd, mSimulation);
                }
            }
        });

        strategy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mStrategy = "STRATEGY,";
                    GenreAdd += mStrategy;
                } else {
                    GenreAdd = without(GenreAdd, mStrategy);
                }
            }
        });

        survivalHorror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mSurvivalHorror = "SURVIVALHORROR,";
                    GenreAdd += mSurvivalHorror;
                } else {
                    GenreAdd = without(GenreAdd, mSurvivalHorror);
                }
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are empty when no toggle is on. In that case the user stays on
                // this screen and sees a dialog instead.
                if(FilterAdd.equals("") && GenreAdd.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(FiltersActivity.this);
                    // The button only dismisses the dialog, so the toggles and both strings are
                    // kept and the user can add a filter and press Apply again.
                    builder.setMessage("Please select at least one filter").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                } else {
                    Intent filterIntent = new Intent(FiltersActivity.this, SearchActivity.class);
                    // The extra keys "FilterQuery" and "GenreQuery" are what connects this screen
                    // to SearchActivity. Renaming either one here means changing the reader too.
                    filterIntent.putExtra("FilterQuery", FilterAdd);
                    filterIntent.putExtra("GenreQuery", GenreAdd);
                    startActivity(filterIntent);
                    // The extras already hold the current string values. Java strings cannot
                    // change, so clearing the fields afterwards does not affect what
                    // SearchActivity receives.
                    finish();
                    FilterAdd="";
                    GenreAdd="";
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without starting SearchActivity drops the collected strings along with
                // this activity.
                finish();

            }
        });
    }

    /**
     * The list without the given comma-terminated label (a whole label: "RTS," leaves "SPORTS,").
     */
    private static String without(String list, String label) {
        // A comma is added in front so that every label in the list, including the first, is
        // preceded by a comma and can only match as a whole. For example, list "ACTION,RPG," and
        // label "RPG," give ",ACTION,RPG,", which becomes ",ACTION," after the replace and
        // "ACTION," after substring(1). A missing label leaves the list as it was, and an empty
        // list returns "".
        return ("," + list).replace("," + label, ",").substring(1);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The resume call and the pause call in onPause report this screen's lifecycle to the
        // AppsFlyer SDK, and the two are kept in pairs.
        AppsFlyerLib.onActivityResume(FiltersActivity.this);
        // Clearing the toggles here fires each checked toggle's listener with isChecked false,
        // which removes its label, so the visible state and FilterAdd and GenreAdd reset together.
        xboxOne.setChecked(false);
        // Toggles that are already unchecked fire no listener, so unchecking all of them is
        // harmless and only removes labels that are actually present.
        ps4.setChecked(false);
        wiiU.setChecked(false);

        xbox360.setChecked(false);
        ps3.setChecked(false);
        wii.setChecked(false);

        xbox.setChecked(false);
        ps2.setChecked(false);
        psp.setChecked(false);

        nintendo.setChecked(false);
        nintendoXl.setChecked(false);

        // The genre toggles are cleared the same way, which empties GenreAdd. Returning to this
        // screen therefore always starts with no filters selected.
        action.setChecked(false);
        adventure.setChecked(false);
        racing.setChecked(false);
        rpg.setChecked(false);
        sports.setChecked(false);
        shooter.setChecked(false);
        arcade.setChecked(false);
        exercise.setChecked(false);
        fighting.setChecked(false);
        fps.setChecked(false);
        music.setChecked(false);
        platformer.setChecked(false);
        puzzle.setChecked(false);
        rts.setChecked(false);
        simulation.setChecked(false);
        strategy.setChecked(false);
        survivalHorror.setChecked(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Nothing else is saved at pause, because onResume clears every selection anyway.
        AppsFlyerLib.onActivityPause(FiltersActivity.this);
    }
}
