/*
 * Loads the signed-in user's profile from the server with a GET, shows it next to the Facebook
 * name, picture and cover, and sends gender, age, phone and chosen consoles back with a PUT.
 * onCreate reads the token and user id from shared preferences, and both requests use them.
 * userData runs userTask, whose onPostExecute fills the views. The Save button calls
 * updateUserData, which copies views and fields into a RequestPackage and runs updateUserDataTask;
 * that task shows the server's first message and then opens MainActivity. consoleList is shared:
 * the console dialog's toggles fill it, Save will not send while it is empty, and updateUserData
 * turns it into indexed parameters.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.UserModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.viewHandlers.RoundedNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All fields are package-visible and set from onCreate, the click listeners and the tasks'
 * main-thread callbacks, so they form state shared between the screen, its dialogs and the two
 * requests.
 */
public class UserProfileSettingsActivity extends Constants {

    //UI Elements
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout coordinatorLayout;
    RoundedNetworkImageView userProfilePic;
    TextView userName;
    RatingBar userRating;
    TextView email;
    TextView console;
    TextView phone;
    LinearLayout phoneLayout;
    Button save;
    Button skip;
    RadioButton male;
    RadioButton female;
    RadioButton other;
    NumberPicker age;
    Switch notificationsSwitch;
    LinearLayout consoleLayout;
    /**
     * Set when the activity object is built, before onCreate, so
     * AppControllerActivity.getInstance() must already return an instance by then.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    NetworkImageView userProfileCover;
    /**
     * Only the Graph callback sets this, so it is null unless that response held a cover object.
     */
    String facebookCover;

    //Console Dialog
    ToggleButton xboxOne;
    ToggleButton ps4;
    ToggleButton wiiU;
    ToggleButton xbox360;
    ToggleButton ps3;
    ToggleButton wii;
    ToggleButton xbox;
    ToggleButton ps2;
    ToggleButton psp;
    ToggleButton nintendo;
    ToggleButton nintendoXl;
    Button ok;
    Button cancel;
    /**
     * Each of these holds its console's display name once that toggle is checked; unchecking
     * removes that same string from consoleList.
     */
    String mXboxOne;
    String mPs4;
    String mWiiU;
    String mXbox360;
    String mPs3;
    String mWii;
    String mXbox;
    String mPs2;
    String mPsp;
    String mNintendo;
    String mNintendoXl;
    String mNotification;

    //phone Dialog
    EditText phoneEditText;
    /**
     * Holds the phone dialog's text only until it is copied into the phone TextView;
     * updateUserData reads the TextView, not this field.
     */
    String mPhoneEditText;

    //User Data retrieval
    List<UserModel> userModels;
    String imageUrl;

    SharedPreferences sharedpreferences;
    String TokenKey;
    String hanchuUserId;
    // "" until a gender is picked or loaded, as the server gives a profile with none; a null
    // parameter could not be encoded and the save would not go out.
    String mGender = "";
    String mPhone;
    String mAge;
    ProgressDialog progress;
    List<ErrorModel> ErrorResponse;
    /**
     * Starts empty so Save's isEmpty check works before the console dialog is ever opened.
     */
    ArrayList<String> consoleList = new ArrayList<>();
    /**
     * Kept as fields so the listeners inside each dialog can dismiss it.
     */
    Dialog dialog;
    Dialog phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings);

        //Actual UI Referencing
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);
        userProfilePic = (RoundedNetworkImageView)findViewById(R.id.userProfilePic);
        userName = (TextView)findViewById(R.id.userName);
        userRating = (RatingBar)findViewById(R.id.userRating);
        email = (TextView)findViewById(R.id.email);
        console = (TextView)findViewById(R.id.console);
        phone = (TextView)findViewById(R.id.phone);
        phoneLayout = (LinearLayout)findViewById(R.id.phoneLayout);
        save = (Button)findViewById(R.id.save);
        skip = (Button)findViewById(R.id.skip);
        male = (RadioButton)findViewById(R.id.male);
        female = (RadioButton)findViewById(R.id.female);
        other = (RadioButton)findViewById(R.id.other);
        age = (NumberPicker)findViewById(R.id.age);
        notificationsSwitch = (Switch)findViewById(R.id.notificationsSwitch);
        // The switch cannot be toggled by tapping, and updateUserData sends "true" for
        // notifications whatever the switch shows.
        notificationsSwitch.setClickable(false);
        consoleLayout = (LinearLayout)findViewById(R.id.consoleLayout);
        userProfileCover = (NetworkImageView)findViewById(R.id.userProfileCover);

        //Shared Preference for retrieving the token key and user ID
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        // The picker allows ages 5 to 100, and with wrapping on, scrolling past 100 comes round to
        // 5.
        age.setMinValue(5);
        age.setMaxValue(100);
        age.setWrapSelectorWheel(true);

        // The request runs in the background, while the Facebook block below writes userName and
        // userProfilePic straight away; onPostExecute can only run once onCreate has returned, so
        // a loaded server profile replaces the Facebook name and picture.
        userData("https://api.profiles.example/api/user/" +hanchuUserId);

        //Facebook Profile Data
        Profile profile = Profile.getCurrentProfile();
        if ( isOnline() && profile != null ) {
            // Asks for a 500 by 500 picture; String.valueOf turns a null URI into the text "null".
            imageUrl = String.valueOf(profile.getProfilePictureUri(500, 500));
            String mUserName = String.valueOf(profile.getName());
            userName.setText(mUserName);
            userProfilePic.setImageUrl(imageUrl, imageLoader);
        }

        if ( isOnline() ) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if ( accessToken != null ) {
                // A Graph "me" request; the Bundle below limits it to the cover field.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if ( object != null ) {
                                    // optJSONObject gives null when there is no cover, and
                                    // optString gives "" when the cover has no source.
                                    final JSONObject cover = object.optJSONObject("cover");
                                    if ( cover != null ) {
                                        facebookCover = cover.optString("source");
                                    }
                                }

                                // Runs even when the response or cover was missing, passing
                                // facebookCover as it stands.
                                userProfileCover.setImageUrl(facebookCover, imageLoader);

                            }});
                Bundle parameters = new Bundle();
                parameters.putString("fields", "cover");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }


        consoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, so its toggles start in their layout state
                // rather than the last choices.
                dialog = new Dialog(UserProfileSettingsActivity.this);
                dialog.setTitle("Console");
                dialog.setContentView(R.layout.choose_console);
                dialog.setCanceledOnTouchOutside(false);

                // Replacing the list drops earlier picks; the console TextView keeps its old text
                // until OK is pressed again.
                consoleList = new ArrayList<String>();

                xboxOne = (ToggleButton)dialog.findViewById(R.id.xboxOne);
                ps4 = (ToggleButton)dialog.findViewById(R.id.ps4);
                wiiU = (ToggleButton)dialog.findViewById(R.id.wiiU);
                xbox360 = (ToggleButton)dialog.findViewById(R.id.xbox360);
                ps3 = (ToggleButton)dialog.findViewById(R.id.ps3);
                wii = (ToggleButton)dialog.findViewById(R.id.wii);
                xbox = (ToggleButton)dialog.findViewById(R.id.xbox);
                ps2 = (ToggleButton)dialog.findViewById(R.id.ps2);
                psp = (ToggleButton)dialog.findViewById(R.id.psp);
                nintendo = (ToggleButton)dialog.findViewById(R.id.nintendo);
                nintendoXl = (ToggleButton)dialog.findViewById(R.id.nintendoXl);
                ok = (Button)dialog.findViewById(R.id.ok);
                cancel = (Button)dialog.findViewById(R.id.cancel);

                //OK Button Listener
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK joins the picks one per line, each followed by a newline: ticking
                        // Xbox One and then PS4 shows "Microsoft Xbox One\nSony Playstation 4\n".
                        dialog.dismiss();
                        String mConsole="";

                        if(consoleList != null) {
                            for(int i=0; i<consoleList.size(); i++) {
                                mConsole += consoleList.get(i) + "\n";
                            }

                            console.setText(mConsole);
                        }
                    }
                });

                //Cancel Button Listener
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel empties the list, so Save refuses until a console is ticked
                        // again, even though the TextView may still show an older choice.
                        consoleList.clear();
                        dialog.dismiss();
                    }
                });

                // Checking a toggle adds its console to the list and unchecking removes it, so the
                // list holds each ticked console once, in the order they were ticked.
                xboxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mXboxOne = "Microsoft Xbox One";
                            consoleList.add(mXboxOne);
                        } else {
                            consoleList.remove(mXboxOne);
                        }
                    }
                });

                ps4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mPs4 = "Sony Playstation 4";
                            consoleList.add(mPs4);
                        } else {
                            consoleList.remove(mPs4);
                        }
                    }
                });

                wiiU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mWiiU = "Nintendo Wii U";
                            consoleList.add(mWiiU);
                        } else {
                            consoleList.remove(mWiiU);
                        }
                    }
                });

                xbox360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mXbox360 = "Microsoft Xbox 360";
                            consoleList.add(mXbox360);
                        } else {
                            consoleList.remove(mXbox360);
                        }
                    }
                });

                ps3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mPs3 = "Sony Playstation 3";
                            consoleList.add(mPs3);
                        } else {
                            consoleList.remove(mPs3);
                        }
                    }
                });

                wii.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mWii = "Nintendo Wii";
                            consoleList.add(mWii);
                        } else {
                            consoleList.remove(mWii);
                        }
                    }
                });

                xbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mXbox = "Microsoft Xbox";
                            consoleList.add(mXbox);
                        } else {
                            consoleList.remove(mXbox);
                        }
                    }
                });

                ps2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mPs2 = "Sony Playstation 2";
                            consoleList.add(mPs2);
                        } else {
                            consoleList.remove(mPs2);
                        }
                    }
                });

                psp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mPsp = "Sony PSP";
                            consoleList.add(mPsp);
                        } else {
                            consoleList.remove(mPsp);
                        }
                    }
                });

                nintendo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) {
                            mNintendo = "Nintendo 3DS";
                            consoleList.add(mNintendo);
                        } else {
                            consoleList.remove(mNintendo);
                        }
                    }
                });

                nintendoXl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b == true) { mNintendoXl = "Nintendo 3DS Xl";
                            consoleList.add(mNintendoXl);
                        } else {
                            consoleList.remove(mNintendoXl);
                        }
                    }
                });

                dialog.show();
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new phone dialog is built on each tap of the phone row.
                phoneDialog = new Dialog(UserProfileSettingsActivity.this);
                phoneDialog.setTitle("Phone");
                phoneDialog.setContentView(R.layout.user_phone_layout);
                phoneDialog.setCanceledOnTouchOutside(false);
                phoneEditText = (EditText)phoneDialog.findViewById(R.id.phoneEditText);
                // From here the field save points to the dialog's button; the listener that
                // onCreate set on the screen's Save button stays on that button.
                save = (Button)phoneDialog.findViewById(R.id.save);

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is copied as typed, with no check, and an empty entry clears
                        // the shown phone.
                        mPhoneEditText = phoneEditText.getText().toString();
                        phoneDialog.dismiss();
                        phone.setText(mPhoneEditText);
                    }
                });

                phoneDialog.show();
            }
        });

        //Save Button Listener
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one console must be ticked before anything is sent; otherwise only an
                // alert is shown.
                if(consoleList.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage ("Please select atleast one console")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
                else {
                    // Saves to the same user URL that was loaded, this time with PUT.
                    updateUserData("https://api.profiles.example/api/user/"+hanchuUserId);
                }
            }
        });

        // Skip asks for confirmation and then opens MainActivity and finishes without sending
        // anything.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileSettingsActivity.this);
                builder.setMessage ("Are you sure?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent (UserProfileSettingsActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    //User Data HttpTask Initialize
    public void userData(String uri) {
        // A GET carrying the stored token; the result comes back in userTask.onPostExecute.
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        userTask task = new userTask();
        task.execute(requestPackage);
    }

    //User Data HttpTask Update
    public void updateUserData(String uri) {
        // If no radio button is checked, mGender keeps its earlier value: "" (none), or the
        // server's value once the load has checked a button.
        if(male.isChecked() == true) {
            // The codes 1, 2 and 3 match the ones userTask reads back to check the radio buttons.
            mGender = "1";
        }
        else if(female.isChecked() == true) {
            mGender = "2";
        }
        else if(other.isChecked() == true) {
            mGender = "3";
        }

        // Reads the TextView, which holds either the server's phone or the value last saved in the
        // phone dialog.
        mPhone = phone.getText().toString();
        // The picker value goes out as decimal text, so an age of 25 is sent as "25".
        mAge = String.valueOf(age.getValue());

        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);

        // Notifications are always sent as "true".
        requestPackage.setParam("notifications", "true");
        requestPackage.setParam("gender", mGender);
        requestPackage.setParam("age", mAge);
        requestPackage.setParam("phone", mPhone);
        if(consoleList != null) {
            for(int i=0; i<consoleList.size(); i++) {
                // Each console becomes an indexed parameter in tick order: Xbox One then PS4 gives
                // consoles[0]="Microsoft Xbox One" and consoles[1]="Sony Playstation 4".
                requestPackage.setParam("consoles[" + i + "]", consoleList.get(i));
            }
        }

        // A new task is made on each save because an AsyncTask instance can only be executed once.
        updateUserDataTask task = new updateUserDataTask();
        task.execute(requestPackage);
    }

    //User Data Wrapper
    public class userTask extends AsyncTask<RequestPackage, String, List<UserModel>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<UserModel> doInBackground(RequestPackage... params) {

            // Runs off the main thread; a null result leaves userModels as it was.
            String content = HttpManagerHandler.getData(params[0]);

            if(content != null) {
                userModels = JsonParser.parseUser(content);
            }

            return userModels;
        }

        @Override
        protected void onPostExecute(List<UserModel> result) {
            userModels = result;
                if (userModels != null) {
                    // Only the first model in the list is shown.
                    userName.setText(result.get(0).getProfileName());
                    userProfilePic.setImageUrl(result.get(0).getProfilePicture(), imageLoader);
                    userRating.setRating(result.get(0).getRating());
                    email.setText(result.get(0).getEmail());
                    phone.setText(result.get(0).getPhone());
                    age.setValue(result.get(0).getAge());

                    // A gender other than "1", "2" or "3" checks no button, so mGender stays ""
                    // unless the user picks one.
                    if (result.get(0).getGender().equals("1"))
                        male.setChecked(true);
                    else if (result.get(0).getGender().equals("2"))
                        female.setChecked(true);
                    else if (result.get(0).getGender().equals("3"))
                        other.setChecked(true);

                }
        }
    }

    //User Update Wrapper
    private class updateUserDataTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled by the user and stays up until onPostExecute
            // dismisses it.
            progress = ProgressDialog.show(UserProfileSettingsActivity.this, "", "Please wait...", true);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            // Cleared first, so a failed request gives null and not the previous request's message.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(params[0]);

            if(content != null) {
                // The response is parsed into ErrorModel entries whether the server reports
                // success or failure.
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }
            return ErrorResponse;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {
            ErrorResponse = result;
            progress.dismiss();
            // With no parsed response the progress dialog closes and the user stays on this screen
            // with nothing shown.
            if(result != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileSettingsActivity.this);
                // Only the first message is shown, and pressing OK opens MainActivity and finishes
                // this screen whatever that message says.
                builder.setMessage(result.get(0).getMessage())
                        .setPositiveButton(UserProfileSettingsActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent (UserProfileSettingsActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.show();
            }
        }
    }
}
