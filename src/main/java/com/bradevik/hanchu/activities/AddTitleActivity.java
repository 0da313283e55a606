/*
 * Lets a seller list a game: it shows the chosen title and platform, takes up to three camera
 * photos, uploads them, and posts a listing with price, remarks, visibility and disc quality.
 * Title, game id and platform arrive as intent extras, and when an id is present each resume
 * fetches game details as XML into fields that postGame later sends. A photo goes from a capture
 * method to onActivityResult, which decodes and Base64-encodes it, then to an upload task whose
 * result fills image1, image2 or image3 with the returned location. The add button reads those
 * slots, and the post result decides whether the screen stays open or returns to MainActivity.
 */
package com.bradevik.hanchu.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.GameProfileDetailsModel;
import com.bradevik.hanchu.models.ImageResponseModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;
import com.bradevik.hanchu.parsers.xmlParser.GameProfileXMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Form state lives in fields shared by the UI callbacks and the inner AsyncTasks; their
 * onPostExecute methods run on the main thread and write results back into these fields.
 */
public class AddTitleActivity extends ConstantsAppCompact{
    /**
     * Folder created under the public Pictures directory for captured photos; also used as the log
     * tag when that folder cannot be made.
     */
    private static final String IMAGE_DIRECTORY_NAME = "Hanchu Images";
    /**
     * getOutputMediaFile names a file only for this type; any other value returns null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for the runtime permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * File the camera app writes to. Each capture method overwrites it before launching the
     * camera, and onActivityResult decodes whatever file it names at that moment, so all three
     * photo slots share this one field.
     */
    private Uri imageUri;
    /**
     * Returns a new, not yet existing file in the photo folder, creating the folder first if
     * needed; it returns null when mkdirs fails or the type is not MEDIA_TYPE_IMAGE.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

      // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // mkdirs returns false when the folder could not be created; the caller then shows a
            // toast and skips the camera.
            if (!mediaStorageDir.mkdirs()){
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The name is "Hanchu_" plus the date and time to the second, giving a pattern like
        // Hanchu_<yyyyMMdd>_<HHmmss>.jpg.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "Hanchu_" + timeStamp + ".jpg");
        }
        return mediaFile;
    }

    TextView gameTitle , platformTextView;
    /**
     * Parsed game details from the last GameDBTask run; written from the background thread and
     * again in onPostExecute.
     */
    List<GameProfileDetailsModel> gameDetailsList;
    /**
     * Title, game id and platform chosen on the previous screen; an empty or null id means the
     * title was entered by hand.
     */
    String GameTitleForAddTitle , GameIdForAddTitle ,PlatformForAddTitle;

    /**
     * Game details sent with the listing, filled from the GameDBTask result or from
     * setDefaultValuesForGameDetails.
     */
    public String GameTitle, Publisher, Overview, ReleaseDate, ESRB, genre,
            Youtube, Developer, Rating;
    /**
     * Cover image sent when there is no game id to build a box art address from.
     */
    static final String BOX_ART_PLACEHOLDER_URL ="https://assets.marketplace.example/static_assets/placeholder.png";
    /**
     * image1 to image3 hold the locations returned by the uploads, not the photos themselves;
     * Visibility and DiscQuality are set by postGame just before posting.
     */
    public String image1, image2, image3, Visibility,DiscQuality;
    EditText storyOfThings;
    EditText setPrice;
    TextView accountTextView;
    ToggleButton publicToggleButton, privateToggleButton,excellent , good , moderate;

    /**
     * Auth token attached to every upload and to the listing post.
     */
    String TokenKey;
    SharedPreferences sharedpreferences;
    Button addIt , cancel;

    ImageView frontCoverGameImage;

    ImageButton help;
    /**
     * JPEG bytes of each captured photo as Base64, sent as the "image" parameter of the matching
     * upload.
     */
    String image1DataBase64,image2DataBase64,image3DataBase64;

    ProgressBar progressBar;

    /**
     * One spinner per photo slot, visible while that slot's upload runs.
     */
    ProgressBar imageProgress1, imageProgress2, imageProgress3;

    /**
     * Tapping a card starts the camera for that slot: front cover, disc or back cover.
     */
    CardView frontCoverCardView, diskCardView, backCoverCardView;

    /**
     * Seller id sent as the listing "owner"; totalAmount is the price minus the fee, shown to the
     * seller.
     */
    String hanchuUserId, totalAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_title);

        platformTextView = (TextView) findViewById(R.id.platformTextView);

        // Acquire Token
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", MODE_PRIVATE);
        // An empty string stands for a missing token.
        TokenKey = (sharedpreferences.getString("HANCHU_TOKEN", ""));

        gameTitle = (TextView) findViewById(R.id.gameTitle);
        storyOfThings = (EditText) findViewById(R.id.storyOfThings);
        setPrice = (EditText) findViewById(R.id.setPrice);
        accountTextView = (TextView) findViewById(R.id.accountTextView);
        publicToggleButton = (ToggleButton) findViewById(R.id.publicToggleButton);
        privateToggleButton = (ToggleButton) findViewById(R.id.privateToggleButton);

        excellent = (ToggleButton) findViewById(R.id.excellent);
        good = (ToggleButton) findViewById(R.id.good);
        moderate = (ToggleButton) findViewById(R.id.moderate);

        addIt = (Button) findViewById(R.id.addIt);
        cancel = (Button) findViewById(R.id.cancel);
        help = (ImageButton) findViewById(R.id.help);
        imageProgress1 = (ProgressBar) findViewById(R.id.imageProgress1);
        imageProgress2 = (ProgressBar) findViewById(R.id.imageProgress2);
        imageProgress3 = (ProgressBar) findViewById(R.id.imageProgress3);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        imageProgress1.setVisibility(View.INVISIBLE);
        imageProgress2.setVisibility(View.INVISIBLE);
        imageProgress3.setVisibility(View.INVISIBLE);

        //frontCoverGameImage
        frontCoverGameImage = (ImageView) findViewById(R.id.frontCoverGameImage);

        frontCoverCardView = (CardView) findViewById(R.id.frontCoverCardView);
        diskCardView = (CardView) findViewById(R.id.diskCardView);
        backCoverCardView = (CardView) findViewById(R.id.backCoverCardView);

        // The same preferences field is reused for a second file, so after this line it points at
        // the user id file and not the token file.
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", MODE_PRIVATE);
        hanchuUserId = (sharedpreferences.getString("HANCHU_USER_ID", ""));

        // A fresh start reads the extras; a missing extras bundle leaves all three values null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                GameTitleForAddTitle= null;
                GameIdForAddTitle = null;
                PlatformForAddTitle = null;

            } else {
                GameTitleForAddTitle = extras.getString("GameTitleForAddTitle");
                GameIdForAddTitle = extras.getString("GameIdForAddTitle");
                PlatformForAddTitle = extras.getString("PlatformForAddTitle");


            }
        } else {
            GameTitleForAddTitle = (String) savedInstanceState.getSerializable("GameTitleForAddTitle");
            GameIdForAddTitle = (String) savedInstanceState.getSerializable("GameIdForAddTitle");
            PlatformForAddTitle = (String) savedInstanceState.getSerializable("PlatformForAddTitle");

        }

        // After recreation onRestoreInstanceState fills these two views again if they are still
        // empty.
        platformTextView.setText(PlatformForAddTitle);

        gameTitle.setText(GameTitleForAddTitle);

        setPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty price field shows a credit of 0 instead of parsing.
                if (setPrice.getText().toString().equals("")) {

                    accountTextView.setText("Your account will be credited with " + "\u20b9" + "0");

                } else {

                    // The credit is the entered price minus 100, so a price of 500 shows 400 and a
                    // price of 60 shows -40.
                    int mSetPrice = Integer.parseInt(setPrice.getText().toString());
                    totalAmount = String.valueOf(mSetPrice - 100);
                    accountTextView.setText("Your account will be credited with " + "\u20b9" +totalAmount);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Click Listener for imageView . Opens camera
        frontCoverCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 100 routes the result to the front cover slot.
                captureFrontDisk();

            }
        });

        //Click Listener for imageView . Opens camera
        diskCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 101 routes the result to the disc slot.
                captureDisk();

            }
        });

        //Click Listener for imageView . Opens camera
        backCoverCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 102 routes the result to the back cover slot.
                captureBackCover();

            }
        });

        addIt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Price and remarks are required for both visibilities.
                String mPrice = setPrice.getText().toString();
                String mStory = storyOfThings.getText().toString();

                // A public listing needs at least one uploaded image location. image1 to image3
                // are set only after an upload returns, so a capture still uploading does not
                // count. A listing that is not private goes out as public, so the check applies.
                if(!privateToggleButton.isChecked()){
                    if(image1 == null && image2 == null && image3 == null){

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddTitleActivity.this);

                        builder.setMessage("Please capture at least one image").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }else if (mPrice.isEmpty() || mStory.isEmpty()){

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddTitleActivity.this);

                        builder.setMessage("Please enter all fields").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                    }else{
                        // Disabling the button blocks a second post; addTitleTask's onPostExecute
                        // enables it again.
                        addIt.setClickable(false);
                        postGame("https://api.marketplace.example/api/item");
                    }
                }else {
                    // A private listing may be posted without any photo.
                    if (mPrice.isEmpty() || mStory.isEmpty()){

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddTitleActivity.this);

                        builder.setMessage("Please enter all fields").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                    }else{
                        addIt.setClickable(false);
                        postGame("https://api.marketplace.example/api/item");
                    }
                }
            }
        });

        // Asks before leaving; YES opens MainActivity and finishes so this form is not left under
        // it, NO only closes the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setMessage("Are you sure?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(AddTitleActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            }
        });

        // Checking one toggle clears the other, so at most one of the pair is on. Both can still
        // be off at once.
        publicToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) privateToggleButton.setChecked(false);

            }
        });

        privateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) publicToggleButton.setChecked(false);

            }
        });

        //Toggle Buttons
        excellent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Returning on uncheck matters because setChecked(false) on the other buttons
                // calls their listeners with false, which then do nothing; checking one quality
                // clears the other two, though all three may be off.
                if (!isChecked) return;
                good.setChecked(false);
                moderate.setChecked(false);

            }
        });

        good.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) return;
                excellent.setChecked(false);
                moderate.setChecked(false);

            }
        });

        moderate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) return;
                good.setChecked(false);
                excellent.setChecked(false);

            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows an untitled dialog from the disc quality layout; its OK button only
                // dismisses it.
                final Dialog dialog = new Dialog(AddTitleActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.disk_quality_dialog);

                Button ok = (Button) dialog.findViewById(R.id.ok);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        });

        // Check if app has required permissions
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks run only on Android M and above; older versions grant them
            // at install.
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            List<String> permissions = new ArrayList<String>();
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Only permissions not yet granted are requested, and no prompt appears when all four
            // are held.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSIONS);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The results are only logged; capture and upload are not blocked by a denial here.
        switch(requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                for(int i = 0; i < permissions.length; i++) {
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }

                break;

            default:

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    /**
     * Sends a GET with the game id as the "id" parameter and runs GameDBTask on it; onResume calls
     * it only when the id is non-empty.
     */
    public void requestData(String uri) {
        String GameId = GameIdForAddTitle;

        if(!GameIdForAddTitle.isEmpty()) {
            RequestPackage p = new RequestPackage();
            p.setMethod("GET");
            p.setUri(uri);
            p.setParam("id", GameId);

            GameDBTask g = new GameDBTask();

            g.execute(p);
        }

    }

    // download game task
    public class GameDBTask extends
            AsyncTask<RequestPackage, String, List<GameProfileDetailsModel>> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Fetches the response text and parses it as XML into GameProfileDetailsModel entries off
         * the main thread.
         */
        @Override
        protected List<GameProfileDetailsModel> doInBackground(
                RequestPackage... params) {

            String content = HttpManagerHandler.getData(params[0]);

            gameDetailsList = GameProfileXMLParser.parseFeed(content);

            return gameDetailsList;
        }

        @Override

        protected void onPostExecute(List<GameProfileDetailsModel> result) {

            dropdownList.clear();
            gameDetailsList = result;

            // Defaults are set first so any field missing from the result, or a null or empty
            // result, leaves "Not Available" and a rating of "0".
            setDefaultValuesForGameDetails();

            if (result != null & CollectionUtils.isNotEmpty(result)) {

                // Only the first entry is used; the title is copied even when null, while every
                // other field keeps its default when the getter returns null.
                GameTitle = result.get(0).getGameTitle();
                if (result.get(0).getPublisher() != null)
                    Publisher = result.get(0).getPublisher();
                if (result.get(0).getOverview() != null)
                    Overview = result.get(0).getOverview();
                if (result.get(0).getReleaseDate() != null)
                    ReleaseDate = result.get(0).getReleaseDate();
                if (result.get(0).getESRB() != null)
                    ESRB = result.get(0).getESRB();
                if (result.get(0).getGenre() != null)
                    genre = result.get(0).getGenre();
                if (result.get(0).getYoutube() != null)
                    Youtube = result.get(0).getYoutube();
                if (result.get(0).getDeveloper() != null)
                    Developer = result.get(0).getDeveloper();
                if (result.get(0).getRating() != null)
                    Rating = result.get(0).getRating();

            }
        }
    }

    /**
     * The photo Uri is saved so a capture result arriving after recreation can still find its
     * file, and the slots keep locations from uploads that already finished.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("image_uri", imageUri);

        outState.putString("GameId", GameIdForAddTitle);
        outState.putString("GameTitle", GameTitleForAddTitle);
        outState.putString("Platform", PlatformForAddTitle);
        outState.putString("image1", image1);
        outState.putString("image2", image2);
        outState.putString("image3", image3);
        outState.putString("Publisher", Publisher);
        outState.putString("Overview", Overview);
        outState.putString("ESRB", ESRB);
        outState.putString("genre", genre);
        outState.putString("Rating", Rating);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getString with the current value as default keeps a field unchanged when its key is
        // absent.
        imageUri = savedInstanceState.getParcelable("image_uri");

        GameIdForAddTitle = savedInstanceState.getString("GameId", GameIdForAddTitle);
        GameTitleForAddTitle = savedInstanceState.getString("GameTitle", GameTitleForAddTitle);
        PlatformForAddTitle = savedInstanceState.getString("Platform", PlatformForAddTitle);
        image1 = savedInstanceState.getString("image1", image1);
        image2 = savedInstanceState.getString("image2", image2);
        image3 = savedInstanceState.getString("image3", image3);
        Publisher = savedInstanceState.getString("Publisher", Publisher);
        Overview = savedInstanceState.getString("Overview", Overview);
        ESRB = savedInstanceState.getString("ESRB", ESRB);
        genre = savedInstanceState.getString("genre", genre);
        Rating = savedInstanceState.getString("Rating", Rating);

        // The views are filled only when empty, so text already shown is not replaced.
        if (gameTitle.getText().toString().equals("")) {
            gameTitle.setText(GameTitleForAddTitle);
        }
        if (platformTextView.getText().toString().equals("")) {
            platformTextView.setText(PlatformForAddTitle);
        }
    }

    /**
     * Checks for a camera, names a new file in imageUri and starts the camera with code 100; with
     * no file name the method returns without launching, since getOutputMediaFileUri already
     * showed a toast.
     */
    private void captureFrontDisk() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // create Intent to take a picture and return control to the calling
            // application

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            if (imageUri == null) return;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name

            // start the image capture Intent
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(getApplicationContext(), "Camera Not Supported",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as captureFrontDisk, with code 101 for the disc slot.
     */
    private void captureDisk() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // create Intent to take a picture and return control to the calling
            // application

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            if (imageUri == null) return;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name

            // start the image capture Intent
            startActivityForResult(intent, 101);
        } else {
            Toast.makeText(getApplicationContext(), "Camera Not Supported",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as captureFrontDisk, with code 102 for the back cover slot.
     */
    private void captureBackCover() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // create Intent to take a picture and return control to the calling
            // application

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            if (imageUri == null) return;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name

            // start the image capture Intent
            startActivityForResult(intent, 102);
        } else {
            Toast.makeText(getApplicationContext(), "Camera Not Supported",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the new file as a file Uri for the camera's EXTRA_OUTPUT.
     */
    public Uri getOutputMediaFileUri(int type) {
        // A failure in getOutputMediaFile gives null, and the camera is then not started.
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            Toast.makeText(getApplicationContext(), "Unable to save the photo", Toast.LENGTH_SHORT).show();
            return null;
        }
        return Uri.fromFile(mediaFile);
    }

    /**
     * Each branch decodes the file named by imageUri the same way and differs only in its slot:
     * 100 fills the front cover, 101 the disc, 102 the back cover. A cancelled capture matches no
     * branch, so the slot keeps its earlier photo and location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == RESULT_OK) {
            // successfully captured the image display it in image view
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image
            options.inSampleSize = 10;

            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The reduced bitmap is re-encoded as JPEG at quality 100 before Base64 encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byte_arr = bytes.toByteArray();
            image1DataBase64 = Base64.encodeToString(byte_arr,
                    Base64.DEFAULT);

            ImageView image = (ImageView) findViewById(R.id.frontCoverGameImage);
            image.setImageBitmap(bitmap);

            // The upload starts at once; image1 gets a value only when uploadImageTask1 returns a
            // result.
            getResponseImage1("https://api.marketplace.example/api/upload");


        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // successfully captured the image display it in image view
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image
            options.inSampleSize = 10;

            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byte_arr = bytes.toByteArray();
            image2DataBase64 = Base64.encodeToString(byte_arr,
                    Base64.DEFAULT);

            ImageView image = (ImageView) findViewById(R.id.diskGameImage);
            image.setImageBitmap(bitmap);

            // image2 is set only once uploadImageTask2 returns a result.
            getResponseImage2("https://api.marketplace.example/api/upload");


        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // successfully captured the image display it in image view
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image
            options.inSampleSize = 10;

            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byte_arr = bytes.toByteArray();
            image3DataBase64 = Base64.encodeToString(byte_arr,
                    Base64.DEFAULT);

            ImageView image = (ImageView) findViewById(R.id.backCoverGameImage);
            image.setImageBitmap(bitmap);

            // image3 is set only once uploadImageTask3 returns a result.
            getResponseImage3("https://api.marketplace.example/api/upload");


        }

    }

    private void postGame(String uri) {

        // With neither toggle checked, the listing is sent as "Public". The image check in addIt
        // runs for it as well.
        if(publicToggleButton.isChecked()){
            Visibility = "Public";
        }else if(privateToggleButton.isChecked()){
            Visibility = "Private";
        }else {
            Visibility = "Public";

        }

        // Quality codes are 3 for excellent, 2 for good and 1 for moderate; with none checked, 2
        // is sent.
        if(excellent.isChecked()){
            DiscQuality =  "3";
        }else if(good.isChecked()){
            DiscQuality ="2";
        }else if(moderate.isChecked()){
            DiscQuality = "1";
        }else {
            DiscQuality ="2";
        }

        // Each image slot still null is sent as an empty string, since a capture was skipped or
        // its upload has not finished.
        if (image1 == null) {
            image1 = "";
        }

        if (image2 == null) {
            image2 = "";
        }

        if (image3 == null) {
            image3 = "";
        }

        // Title and platform are read from the views, so what is sent matches what the screen
        // shows.
        String mGameTitle = gameTitle.getText().toString();
        String mVisibility = Visibility;
        String mPrice = setPrice.getText().toString();
        String mStoryOfThings = storyOfThings.getText().toString();
        String mDiscQuality = DiscQuality;
        String mSeller = hanchuUserId;

        String mPlatform = platformTextView.getText().toString();

        // Blank values go out as empty strings and not as null parameters.
        if (Publisher == null)
            Publisher = "";
        if (Overview == null)
            Overview = "";
        if (ESRB == null)
            ESRB = "";
        if (genre == null)
            genre = "";
        if (Rating == null)
            Rating = "";


        RequestPackage p = new RequestPackage();

        String mImageCover = BOX_ART_PLACEHOLDER_URL ;
        // With an id the cover is a box art address ending in the id followed by "-1.jpg", so id
        // 42 ends in "42-1.jpg". Without one the placeholder stays, the detail fields are reset to
        // "Not Available" over the blanks set above, and manualTitleEntry marks the title as typed
        // in.
        if(GameIdForAddTitle != null && !GameIdForAddTitle.isEmpty()) {
            mImageCover = "http://thegamesdb.net/banners/boxart/thumb/original/front/" + GameIdForAddTitle + "-1.jpg";
        } else {
            setDefaultValuesForGameDetails();
            p.setParam("manualTitleEntry" , "true");
        }

        String mPublisher = Publisher;
        String mOverview = Overview;
        String mESRB = ESRB;
        String mGenres = genre;
        String mRating = Rating;


        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("owner", mSeller);
        p.setParam("censorRating", mESRB);
        p.setParam("rating", mRating);
        p.setParam("name", mGameTitle);
        p.setParam("description", mOverview);

        p.setParam("genre", mGenres);
        p.setParam("category", mPlatform);
        p.setParam("coverImage", mImageCover);

        p.setParam("publisher", mPublisher);

        p.setParam("remarks", mStoryOfThings);

        p.setParam("visibility", mVisibility);
        p.setParam("itemQuality", mDiscQuality);
        p.setParam("price", mPrice);

        // Photo locations go out as indexed form fields; an empty slot is sent as an empty string.
        p.setParam("images[0][link]", image1);
        p.setParam("images[1][link]", image2);
        p.setParam("images[2][link]", image3);


        p.setToken(TokenKey);

            // The post runs off the main thread; the reply is handled in
            // addTitleTask.onPostExecute.
            addTitleTask task = new addTitleTask();
            task.execute(p);


    }

    // post title task
    private class addTitleTask extends
            AsyncTask<RequestPackage, String, List<ErrorModel>> {
        @Override
        protected void onPreExecute() {
            // The spinner stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {

            // The shared field is cleared first, so a request with no content returns null and not
            // an earlier reply.
            ErrorResponse = null;
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                ErrorResponse = JsonParser.parseErrorResponse(content);
            }


            return ErrorResponse;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {

            progressBar.setVisibility(View.INVISIBLE);
            ErrorResponse = result;

            // The button is enabled again whatever the outcome, so a failed post can be retried.
            addIt.setClickable(true);

            if (result != null) {
                // Only the first entry is read. An error message leaves the form open for another
                // try, while a success message leads to MainActivity when OK is pressed.
                if (result.get(0).isError()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AddTitleActivity.this);
                    builder.setCancelable(false);

                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                        }
                                    });

                    builder.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AddTitleActivity.this);
                    builder.setCancelable(false);

                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                            Intent i = new Intent(
                                                    AddTitleActivity.this,
                                                    MainActivity.class);
                                            startActivity(i);
                                            finish();

                                        }
                                    });

                    builder.show();
                }

            } else {

                // No parsed reply gives a generic message, and OK returns to MainActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AddTitleActivity.this);
                builder.setCancelable(false);

                builder.setMessage("Something went wrong. Please try cleaning up"
                        + " the application cache memory.")
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Intent i = new Intent(
                                                AddTitleActivity.this,
                                                MainActivity.class);
                                        startActivity(i);
                                        finish();

                                    }
                                });
                builder.show();
            }
        }
    }

    /**
     * Pressing the back button
     * */
    @Override
    public void onBackPressed() {

        // Back asks for confirmation in place of leaving at once; YES opens MainActivity and
        // finishes, NO dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AddTitleActivity.this);

        builder.setMessage("Are you sure?")
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(
                                        AddTitleActivity.this,
                                        MainActivity.class);

                                startActivity(intent);

                                finish();
                            }
                        }).setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });

        builder.show();

    }

    /**
     * Last parsed reply of the listing post, written by addTitleTask from both its background and
     * main-thread steps.
     */
    List<ErrorModel> ErrorResponse;
    /**
     * Shared by all three upload tasks, so it holds whichever upload wrote it last.
     */
    List<ImageResponseModel> imageResponseModels;

    /**
     * Posts the front cover's Base64 data under "image" with the token; onActivityResult sets
     * image1DataBase64 before calling it.
     */
    public void getResponseImage1(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("image", image1DataBase64);

        p.setToken(TokenKey);

        uploadImageTask1 task = new uploadImageTask1();
        task.execute(p);
    }

    /**
     * Same as getResponseImage1 for the disc photo.
     */
    public void getResponseImage2(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("image", image2DataBase64);

        p.setToken(TokenKey);

        uploadImageTask2 task = new uploadImageTask2();
        task.execute(p);
    }

    /**
     * Same as getResponseImage1 for the back cover photo.
     */
    public void getResponseImage3(String uri) {

        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(uri);
        p.setParam("image", image3DataBase64);

        p.setToken(TokenKey);

        uploadImageTask3 task = new uploadImageTask3();
        task.execute(p);
    }

    // upload image task1
    public class uploadImageTask1 extends
            AsyncTask<RequestPackage, String, List<ImageResponseModel>> {
        @Override
        protected void onPreExecute() {
            // The front cover spinner shows until onPostExecute hides it.
            imageProgress1.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ImageResponseModel> doInBackground(
                RequestPackage... params) {

            // All three upload tasks write this shared field. It is cleared first, so a failed
            // upload returns null and not the list another task left in it.
            imageResponseModels = null;
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                imageResponseModels = JsonParser
                        .parseImageResponse(content);
            }

            return imageResponseModels;
        }

        @Override

        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress1.setVisibility(View.INVISIBLE);
            imageResponseModels = result;

            if (result != null) {

                // The first entry's location becomes image1, which the add button counts and
                // postGame sends.
                image1 = result.get(0).getLocation();

            }
        }
    }

    // upload image task2
    public class uploadImageTask2 extends
            AsyncTask<RequestPackage, String, List<ImageResponseModel>> {
        @Override
        protected void onPreExecute() {
            imageProgress2.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ImageResponseModel> doInBackground(
                RequestPackage... params) {

            // Cleared first, as in uploadImageTask1, so a failed upload returns null.
            imageResponseModels = null;
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                imageResponseModels = JsonParser
                        .parseImageResponse(content);
            }

            return imageResponseModels;
        }

        @Override

        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress2.setVisibility(View.INVISIBLE);
            imageResponseModels = result;

            if (result != null) {

                // The first entry's location becomes image2.
                image2 = result.get(0).getLocation();


            }
        }
    }

    // upload image task3
    public class uploadImageTask3 extends
            AsyncTask<RequestPackage, String, List<ImageResponseModel>> {
        @Override
        protected void onPreExecute() {
            imageProgress3.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ImageResponseModel> doInBackground(
                RequestPackage... params) {

            // Cleared first, as in uploadImageTask1, so a failed upload returns null.
            imageResponseModels = null;
            String content = HttpManagerHandler.getData(params[0]);

            if (content != null) {
                imageResponseModels = JsonParser
                        .parseImageResponse(content);
            }

            return imageResponseModels;
        }

        @Override

        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress3.setVisibility(View.INVISIBLE);
            imageResponseModels = result;

            if (result != null) {

                // The first entry's location becomes image3.
                image3 = result.get(0).getLocation();



            }
        }
    }

    /**
     * Cleared on each GameDBTask result.
     */
    List<String> dropdownList = new ArrayList<>();

    @Override
    public void onResume() {

        super.onResume();

        // This runs on every resume, including the return from the camera, so game details are
        // fetched again each time and overwrite the detail fields.
        if(GameIdForAddTitle!= null && !GameIdForAddTitle.isEmpty()) {
            requestData("http://thegamesdb.net/api/GetGame.php");
        }
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the resume call in onResume for the AppsFlyer library.
        AppsFlyerLib.onActivityPause(this);
    }

    /**
     * Fallback details: every text field becomes "Not Available" and the rating becomes "0".
     * GameDBTask applies them before copying its result, and postGame applies them for a title
     * typed in by hand.
     */
    private void setDefaultValuesForGameDetails() {
        Publisher = "Not Available";
        Overview = "Not Available";
        ReleaseDate = "Not Available";
        ESRB = "Not Available";
        genre = "Not Available";
        Youtube = "Not Available";
        Developer = "Not Available";
        Rating = "0";
    }

}
