/*
 * Runs the sign-in: a tap starts the Facebook login and a Graph me request, whose callback stores
 * the Facebook id, name and email in fields; login then posts them to the API on a background
 * task. On success the task saves the token, user id, Facebook details and an expiry time to
 * preferences, opens MainActivity and finishes this screen; a failure shows a dialog and leaves
 * the user here.
 */
package com.bradevik.hanchu.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Sign-in screen: signs in with Facebook, logs in to the app's API with the Facebook id and email,
 * keeps the token, the user id and the Facebook details in their preferences and opens the home
 * screen.
 */
public class LoginActivity extends AppCompatActivity {

    Button facebookLogin;
    ProgressBar progressBar;
    /**
     * Set by the Graph callback and read by login and by LoginTask.onPostExecute, so they hold the
     * last account that answered.
     */
    String facebookId, facebookName, facebookEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        facebookLogin = (Button) findViewById(R.id.facebookLogin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email"));
                // The me request is built with whatever access token is current at the moment of
                // the tap.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // optString gives an empty string for a missing key, so an account
                                // without an email or id stops here with a dialog and no API call.
                                if (object == null || object.optString("id").equals("")
                                        || object.optString("email").equals("")) {
                                    showError("Your Facebook account did not give us your email. Please try again.");
                                    return;
                                }
                                facebookId = object.optString("id");
                                facebookName = object.optString("name");
                                facebookEmail = object.optString("email");
                                login("https://api.gamestore.example/api/auth/login");
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks the Graph API for only these three fields; id and email are required above,
                // while name is kept as given, even if empty.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    public void login(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("email", facebookEmail);
        requestPackage.setParam("facebookId", facebookId);
        requestPackage.setParam("loginType", "FACEBOOK");
        // The email is sent twice, as email and as username.
        requestPackage.setParam("username", facebookEmail);

        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second tap from starting a second task; onPostExecute turns
        // it back on for both the error and the success path.
        facebookLogin.setEnabled(false);
        LoginTask loginTask = new LoginTask();
        loginTask.execute(requestPackage);
    }

    public class LoginTask extends AsyncTask<RequestPackage, String, List<RegisterModel>> {

        @Override
        protected List<RegisterModel> doInBackground(RequestPackage... params) {
            // Runs off the main thread; a null body, from a failed request or a non-2xx status,
            // yields a null result and so the error dialog.
            String content = LoginHttpManagerHandler.getData(params[0]);
            if (content != null) {
                return JsonParser.parseToken(content);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RegisterModel> result) {
            progressBar.setVisibility(View.GONE);
            facebookLogin.setEnabled(true);

            if (result == null) {
                showError("We could not sign you in. Please try again.");
                return;
            }

            // Only the first model of the parsed list is read.
            save("HANCHU_TOKEN", result.get(0).getToken());
            save("HANCHU_USER_ID", result.get(0).getUserId());
            save("FACEBOOK_ID", facebookId);
            save("FACEBOOK_NAME", facebookName);
            save("FACEBOOK_EMAIL", facebookEmail);

            Calendar currentTime = Calendar.getInstance();
            // Expiry is now plus expiresIn seconds, stored as epoch milliseconds: a token with
            // 3600 granted at 12:00 expires at 13:00 that day.
            currentTime.add(Calendar.SECOND, result.get(0).getExpiresIn());
            SharedPreferences.Editor expiryEditor = getSharedPreferences("EXPIRY_TIME", Context.MODE_PRIVATE).edit();
            expiryEditor.putLong("EXPIRY_TIME", currentTime.getTime().getTime());
            expiryEditor.apply();

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return to it.
            finish();
        }
    }

    /**
     * Each value lives in a preferences file of the same name as its key.
     */
    private void save(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }
}
