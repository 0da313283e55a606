/*
 * Lets the user edit an existing listing. On creation it GETs the item by id and fills in the
 * title, platform, price, remarks, visibility and quality controls, and shows up to three stored
 * photo links. Tapping a photo card launches the camera with a new file. The photo is then
 * downsampled, JPEG-encoded to Base64 and POSTed to the upload endpoint, and the returned location
 * replaces image1, image2 or image3. Pressing Add checks that price and remarks are filled, then
 * PUTs every field plus the three links. Those link fields are shared by the initial GET, the
 * uploads and the PUT, so whichever wrote last decides what is sent.
 */
package com.bradevik.hanchu.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.ImageResponseModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Network work runs in AsyncTask inner classes. Their onPostExecute methods write results back
 * into this activity's fields and views on the main thread. The token and the user id come from
 * two private SharedPreferences files read in onCreate.
 */
public class EditTitleActivity extends ConstantsAppCompact {


    /**
     * Item id used to build both the GET and the PUT URLs. It comes from the launching intent or
     * from saved state, and is null when the intent carries no extras.
     */
    String GameIdFromLibraryAdapter;
    /**
     * Auth token attached to every request; an empty string when nothing is stored under the key.
     */
    String TokenKey;
    TextView gameTitle, platformTextView;
    ImageButton help;
    Button addIt,cancel;
    EditText storyOfThings,setPrice;
    TextView accountTextView;
    ToggleButton publicToggleButton, privateToggleButton;
    ProgressBar progressBar,imageProgress1,imageProgress2,imageProgress3;
    /**
     * The only type getOutputMediaFile builds a file for; any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Folder name under the public Pictures directory, also used as the log tag.
     */
    private static final String IMAGE_DIRECTORY_NAME = "Hanchu Images";
    /**
     * Set by postGame from the two visibility toggles just before the PUT is built.
     */
    public String Visibility;
    String hanchuUserId;

    Spinner visibility, platform;

    private Uri imageUri;
    /**
     * Links of the front cover, disc and back cover photos, sent as images[0], [1] and [2]. They
     * are filled from the GET result, replaced by each successful upload and saved across
     * re-creation.
     */
    public String image1,image2,image3;

    ToggleButton excellent,good,moderate;

    CardView frontCoverCardView,diskCardView,backCoverCardView;
    NetworkImageView frontCoverGameImage,diskGameImage,backCoverGameImage;
    ImageView frontImageView,diskImageView,backImageView;

    private List<GameDetailModel> gameDetailModels;
    SharedPreferences sharedpreferences;
    /**
     * Quality code "3", "2" or "1", chosen in postGame from the three quality toggles.
     */
    public String DiscQuality;
    Spinner currency;
    /**
     * Price minus 100 as text, recomputed on each edit of the price field and only shown in
     * accountTextView.
     */
    String totalAmount;
    List<ImageResponseModel> imageResponseModels;
    List<ErrorModel> ErrorResponse;

    /**
     * Shared Volley image loader used by the three NetworkImageViews; it is fetched when the
     * activity object is constructed, before onCreate runs.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();
    /**
     * Base64 JPEG bodies of the latest captures, read only when the matching upload request is
     * built. They are not written to the saved instance state.
     */
    String image1DataBase64,image2DataBase64,image3DataBase64;


    /**
     * Returns a new file for a captured image, or null if it can't be created
     */
    private static File getOutputMediaFile(int type) {
        // Only a File object is built here; the camera app writes the bytes to that path. Null
        // comes back both when the folder can't be made and when type isn't MEDIA_TYPE_IMAGE, and
        // getOutputMediaFileUri turns that null into a toast and a null Uri.
        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The name is Hanchu_ plus a timestamp at one-second resolution plus .jpg, formatted in
        // the default locale.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "Hanchu_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }
    /**
     * Binds the views, reads the token and user id, resolves the item id and starts the GET that
     * fills the form, then attaches all listeners. The GET's onPostExecute can only run after
     * onCreate returns, so its setChecked calls already reach the toggle listeners attached below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_title);

        platformTextView= (TextView) findViewById(R.id.platformTextView);

        // Token and user id live in separate preference files, each holding one key with the same
        // name as its file. After the second lookup, the sharedpreferences field points at the
        // user-id file.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        gameTitle= (TextView) findViewById(R.id.gameTitle);
        storyOfThings= (EditText) findViewById(R.id.storyOfThings);
        setPrice= (EditText) findViewById(R.id.setPrice);
        accountTextView= (TextView) findViewById(R.id.accountTextView);
        publicToggleButton= (ToggleButton) findViewById(R.id.publicToggleButton);
        privateToggleButton= (ToggleButton) findViewById(R.id.privateToggleButton);
        excellent= (ToggleButton) findViewById(R.id.excellent);
        good= (ToggleButton) findViewById(R.id.good);
        moderate= (ToggleButton) findViewById(R.id.moderate);
        addIt= (Button) findViewById(R.id.addIt);
        cancel= (Button) findViewById(R.id.cancel);
        help= (ImageButton) findViewById(R.id.help);

        imageProgress1= (ProgressBar) findViewById(R.id.imageProgress1);
        imageProgress2= (ProgressBar) findViewById(R.id.imageProgress2);
        imageProgress3= (ProgressBar) findViewById(R.id.imageProgress3);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The main bar stays hidden until gameTask starts. The three image bars stay visible until
        // the GET returns.
        progressBar.setVisibility(View.INVISIBLE);
        imageProgress1.setVisibility(View.VISIBLE);
        imageProgress2.setVisibility(View.VISIBLE);
        imageProgress3.setVisibility(View.VISIBLE);

        frontCoverGameImage= (NetworkImageView) findViewById(R.id.frontCoverGameImage);
        diskGameImage= (NetworkImageView) findViewById(R.id.diskGameImage);
        backCoverGameImage= (NetworkImageView) findViewById(R.id.backCoverGameImage);
        frontCoverCardView = (CardView) findViewById(R.id.frontCoverCardView);
        diskCardView = (CardView) findViewById(R.id.diskCardView);
        backCoverCardView = (CardView) findViewById(R.id.backCoverCardView);

        frontImageView= (ImageView) findViewById(R.id.frontImageView);
        diskImageView= (ImageView) findViewById(R.id.diskImageView);
        backImageView= (ImageView) findViewById(R.id.backImageView);

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");


        // A fresh launch takes the id from the intent extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                GameIdFromLibraryAdapter= null;
            } else {
                GameIdFromLibraryAdapter= extras.getString("GameIdFromLibraryAdapter");
            }
        } else {
            // On a re-creation the id is read back from the saved state (key "GameId", as
            // onSaveInstanceState writes it) instead of the launching intent.
            GameIdFromLibraryAdapter = (String) savedInstanceState.getSerializable("GameId");
        }

        // Loads the current listing; the values are applied in gameTask.onPostExecute.
        editTitleInfo("https://api.shop.example/api/item/" + GameIdFromLibraryAdapter);

        // Each card starts the camera with its own request code: 100 front, 101 disc, 102 back.
        // onActivityResult uses the code to pick the image slot.
        frontCoverCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureFrontDisk();
            }
        });
        diskCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureDisk();
            }
        });
        backCoverCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureBackCover();
            }
        });


        setPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows ₹0. Otherwise the typed price minus 100 is shown, e.g. 450
                // shows ₹350.
                if(setPrice.getText().toString().equals("")){
                    accountTextView.setText("Your account will be credited with ₹0");
                } else {
                    int mSetPrice = Integer.parseInt(setPrice.getText().toString());
                    totalAmount = String.valueOf(mSetPrice - 100);
                    accountTextView.setText("Your account will be credited with" + " ₹" + totalAmount);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so a second tap cannot send another PUT. It is re-enabled on
                // the validation path below or when the PUT returns.
                addIt.setClickable(false);
                String mPrice=setPrice.getText().toString();
                String mStory=storyOfThings.getText().toString();
                // Blocks the request when the price or the story is empty.
                if(mPrice.isEmpty() || mStory.isEmpty() ) {
                    Toast.makeText(getApplicationContext(),"Please Enter All Fields",Toast.LENGTH_LONG).show();
                    addIt.setClickable(true);
                } else {
                    postGame("https://api.shop.example/api/item/" + GameIdFromLibraryAdapter);
                }
            }
        });

        // Asks for confirmation; only Yes finishes the activity, and unsent edits are not sent.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setMessage("Are you sure?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();


            }
        });

        // Shows the disc-quality explanation layout in an untitled dialog, closed by its OK
        // button.
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(EditTitleActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.disk_quality_dialog);
                Button ok= (Button) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The public and private toggles act as a pair: checking one clears the other. Both can
        // be off; postGame then falls back to "Public".
        publicToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked guard stops a loop. Unchecking the private toggle calls its own
                // listener with false, and that call does nothing.
                if (isChecked) privateToggleButton.setChecked(false);
            }
        });
        privateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) publicToggleButton.setChecked(false);
            }
        });
        // The three quality toggles work the same way: checking one clears the other two. postGame
        // maps excellent/good/moderate to "3"/"2"/"1" and falls back to "2" when none is checked.
        excellent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returning on false means the unchecks made by the sibling listeners set off no
                // further changes.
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
    }

    /**
     * Builds an authenticated GET for the item and runs it on gameTask; the URI passed in already
     * ends with the item id.
     */
    private void editTitleInfo(String uri){
        RequestPackage requestPackage=new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        gameTask gameTask = new gameTask();
        gameTask.execute(requestPackage);
    }

    /**
     * Saves the pending camera Uri, so onActivityResult can still find the photo after the
     * activity is re-created while the camera is open. It also saves the item id and the three
     * links.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
        outState.putString("GameId",GameIdFromLibraryAdapter);
        outState.putString("image1",image1);
        outState.putString("image2",image2);
        outState.putString("image3",image3);
    }
    /**
     * Runs after onCreate. Each getString falls back to the current field value when its key is
     * absent. gameTask, started again in onCreate, later overwrites these links with the server's
     * when its result is non-null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("image_uri");
        GameIdFromLibraryAdapter = savedInstanceState.getString("GameId",GameIdFromLibraryAdapter);
        image1= savedInstanceState.getString("image1",image1);
        image2= savedInstanceState.getString("image2",image2);
        image3= savedInstanceState.getString("image3",image3);
    }

    /**
     * Capturing Camera Image will launch camera app requested image capture
     */
    private void captureFrontDisk() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file path is kept in the imageUri field because the photo is written to that
            // file rather than returned, and onActivityResult decodes it from there. A null Uri
            // ends the method after getOutputMediaFileUri has shown its toast.
            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (imageUri == null) return;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(getApplicationContext(),"Camera Not Supported",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow as captureFrontDisk, with request code 101 so the photo goes to the disc slot.
     */
    private void captureDisk() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (imageUri == null) return;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 101);
        } else {
            Toast.makeText(getApplicationContext(),"Camera Not Supported",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow again, with request code 102 for the back cover slot.
     */
    private void captureBackCover() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (imageUri == null) return;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 102);
        } else {
            Toast.makeText(getApplicationContext(),"Camera Not Supported",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creating file uri to store image, or null (and the camera is not started) if the file can't
     * be created
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            Toast.makeText(getApplicationContext(),"Unable to save the photo",Toast.LENGTH_SHORT).show();
            return null;
        }
        // Uri.fromFile gives a file Uri whose getPath is the absolute path that onActivityResult
        // decodes.
        return Uri.fromFile(mediaFile);
    }
    /**
     * Cancelled captures and unknown request codes fall through and do nothing. For each known
     * code the photo is decoded from imageUri at reduced size and re-encoded as JPEG at quality
     * 100. It is then Base64-encoded, previewed in that slot's ImageView and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == RESULT_OK) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 10 acts as 8. A 4000x3000
            // photo decodes to 500x375, which keeps the upload body small.
            options.inSampleSize = 10;
            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, and the string is posted with
            // them.
            image1DataBase64 = Base64.encodeToString(byteArray,
                    Base64.DEFAULT);
            frontImageView.setImageBitmap(bitmap);
            // The location the upload returns becomes image1; this local preview does not.
            getResponseImage1("https://api.shop.example/api/upload");

        }
        else if (requestCode == 101 && resultCode == RESULT_OK) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 10;
            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            image2DataBase64 = Base64.encodeToString(byteArray,
                    Base64.DEFAULT);
            diskImageView.setImageBitmap(bitmap);
            getResponseImage2("https://api.shop.example/api/upload");

        } else if (requestCode == 102 && resultCode == RESULT_OK) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 10;
            final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(),
                    options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            image3DataBase64 = Base64.encodeToString(byteArray,
                    Base64.DEFAULT);
            backImageView.setImageBitmap(bitmap);
            getResponseImage3("https://api.shop.example/api/upload");

        }
    }

    /**
     * Turns the toggle states into the visibility and quality strings, then builds a PUT from the
     * current form. The PUT carries owner, name, remarks, visibility, quality and price as typed,
     * with no check that the price is numeric.
     */
    private void postGame(String uri) {
        if(publicToggleButton.isChecked()){
            Visibility="Public";
        } else if(privateToggleButton.isChecked()){
            Visibility="Private";
        } else {
            Visibility="Public";
        }

        if(excellent.isChecked()) {
            DiscQuality = "3";
        } else if(good.isChecked()) {
            DiscQuality = "2";
        } else if(moderate.isChecked()) {
            DiscQuality = "1";
        } else {
            DiscQuality = "2";
        }

        final String mGameTitle=gameTitle.getText().toString();
        final String mVisibility=Visibility;
        final String mPrice=setPrice.getText().toString();
        final String mStoryOfThings=storyOfThings.getText().toString();
        final String mDiscQuality=DiscQuality;
        final String mSeller=hanchuUserId;

        final RequestPackage requestPackage=new RequestPackage();
        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setParam("owner", mSeller);
        requestPackage.setParam("name", mGameTitle);
        requestPackage.setParam("remarks", mStoryOfThings);
        requestPackage.setParam("visibility", mVisibility);
        requestPackage.setParam("itemQuality",mDiscQuality);
        requestPackage.setParam("price", mPrice);
        // The links are whatever image1 to image3 hold now. Each is the server link from gameTask
        // or the location from the last finished upload, so an upload still running leaves its
        // older link in the request.
        requestPackage.setParam("images[0][link]", image1);
        requestPackage.setParam("images[1][link]", image2);
        requestPackage.setParam("images[2][link]", image3);
        requestPackage.setToken(TokenKey);

        addTitleTask addTitletask=new addTitleTask();
        addTitletask.execute(requestPackage);
    }

    /**
     * Replaces the default back action with the same confirmation Cancel shows, using literal YES
     * and NO labels instead of string resources.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();


    }
    /**
     * Posts image1DataBase64 under the key image, so it must run after onActivityResult has filled
     * that field. uploadImageTask1 then stores the returned location in image1.
     */
    public void getResponseImage1(String uri)
    {
        RequestPackage requestPackage=new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("image", image1DataBase64);
        requestPackage.setToken(TokenKey);
        uploadImageTask1 uploadimageTask1 = new uploadImageTask1();
        uploadimageTask1.execute(requestPackage);
    }
    /**
     * Same as getResponseImage1, for the disc photo and image2.
     */
    public void getResponseImage2(String uri)
    {
        RequestPackage requestPackage=new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("image", image2DataBase64);
        requestPackage.setToken(TokenKey);
        uploadImageTask2 uploadimageTask2 = new uploadImageTask2();
        uploadimageTask2.execute(requestPackage);
    }
    /**
     * Same again, for the back cover photo and image3.
     */
    public void getResponseImage3(String uri)
    {
        RequestPackage requestPackage=new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setParam("image", image3DataBase64);
        requestPackage.setToken(TokenKey);
        uploadImageTask3 uploadimageTask3 = new uploadImageTask3();
        uploadimageTask3.execute(requestPackage);
    }


    /**
     * Fetches the item and parses it into a list; only the first entry is used to fill the form.
     */
    private class gameTask extends AsyncTask<RequestPackage, String, List<GameDetailModel>> {

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected List<GameDetailModel> doInBackground(RequestPackage... params) {

            // When the request gives no content, the field keeps any earlier list, and that list
            // is returned.
            String content= HttpManagerHandler.getData(params[0]);
            if(content!=null){

                gameDetailModels=JsonParser.parseGameDetails(content);
            }

            return gameDetailModels;
        }

        @Override
        protected void onPostExecute(List<GameDetailModel> result) {

            gameDetailModels=result;
            imageProgress1.setVisibility(View.GONE);
            imageProgress2.setVisibility(View.GONE);
            imageProgress3.setVisibility(View.GONE);

            if(result!=null){

                gameTitle.setText(result.get(0).getName());
                platformTextView.setText(result.get(0).getPlatform());
                setPrice.setText(String.valueOf(result.get(0).getPrice()));
                storyOfThings.setText(result.get(0).getRemarks());
                // Any visibility other than "Public" checks the private toggle.
                if (result.get(0).getVisibility().equals("Public")){
                    publicToggleButton.setChecked(true);
                    privateToggleButton.setChecked(false);
                } else {
                    privateToggleButton.setChecked(true);
                    publicToggleButton.setChecked(false);

                }
                // A quality code other than "3", "2" or "1" leaves all three toggles as they were.
                switch (result.get(0).getDiscQuality()){
                    case "3":
                        excellent.setChecked(true);
                        good.setChecked(false);
                        moderate.setChecked(false);
                        break;
                    case "2":
                        excellent.setChecked(false);
                        good.setChecked(true);
                        moderate.setChecked(false);
                        break;
                    case "1":
                        excellent.setChecked(false);
                        good.setChecked(false);
                        moderate.setChecked(true);
                        break;
                }

                // The placeholder ImageViews are hidden first and shown again only for slots whose
                // link is empty. An empty slot then shows the placeholder instead of a blank
                // NetworkImageView.
                frontImageView.setVisibility(View.GONE);
                diskImageView.setVisibility(View.GONE);
                backImageView.setVisibility(View.GONE);
                frontCoverGameImage.setImageUrl(result.get(0).getLink1(), imageLoader);
                // Keeping the stored link means postGame sends an untouched photo back unchanged.
                image1=result.get(0).getLink1();
                if(image1.isEmpty() || image1.equals("")){
                    frontImageView.setVisibility(View.VISIBLE);
                } else {
                    frontImageView.setVisibility(View.GONE);
                }
                diskGameImage.setImageUrl(result.get(0).getLink2(), imageLoader);
                image2=result.get(0).getLink2();
                if(image2.isEmpty() || image2.equals("")){
                    diskImageView.setVisibility(View.VISIBLE);
                } else {
                    diskImageView.setVisibility(View.GONE);
                }
                backCoverGameImage.setImageUrl(result.get(0).getLink3(), imageLoader);
                image3=result.get(0).getLink3();
                if(image3.isEmpty() || image3.equals("")){
                    backImageView.setVisibility(View.VISIBLE);
                } else {
                    backImageView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        }


    }

    /**
     * Posts one photo. When the response parses, the first entry's location becomes the new image1
     * and the view loads it from the server. The slot's spinner shows during the request and is
     * hidden whatever the outcome.
     */
    public class uploadImageTask1 extends AsyncTask<RequestPackage, String, List<ImageResponseModel>> {

        @Override
        protected void onPreExecute() {
            imageProgress1.setVisibility(View.VISIBLE);

        }
        @Override
        protected List<ImageResponseModel> doInBackground(RequestPackage... params) {
            // All three upload tasks write the same imageResponseModels field. It is cleared first,
            // so a task whose request returns null content returns null.
            imageResponseModels=null;
            String content= HttpManagerHandler.getData(params[0]);
            if(content!=null){

                imageResponseModels=JsonParser.parseImageResponse(content);
            }
            return imageResponseModels;
        }
        @Override
        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress1.setVisibility(View.INVISIBLE);
            imageResponseModels=result;
            // A null result, whether from no content or no parse, leaves image1 as it was, so
            // postGame sends the older link.
            if(result!=null) {
                image1 = result.get(0).getLocation();
                frontCoverGameImage.setImageUrl(image1, imageLoader);
            }
        }
    }

    /**
     * Same flow as uploadImageTask1 for the disc slot, writing image2 and using the second
     * spinner.
     */
    public class uploadImageTask2 extends AsyncTask<RequestPackage, String, List<ImageResponseModel>> {

        @Override
        protected void onPreExecute() {
            imageProgress2.setVisibility(View.VISIBLE);

        }
        @Override
        protected List<ImageResponseModel> doInBackground(RequestPackage... params) {
            imageResponseModels=null;
            String content= HttpManagerHandler.getData(params[0]);
            if(content!=null){

                imageResponseModels=JsonParser.parseImageResponse(content);
            }
            return imageResponseModels;
        }
        @Override
        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress2.setVisibility(View.INVISIBLE);
            imageResponseModels=result;
            if(result!=null) {
                image2 = result.get(0).getLocation();
                diskGameImage.setImageUrl(image2, imageLoader);
            }
        }
    }

    /**
     * Same flow for the back cover slot, writing image3 and using the third spinner.
     */
    public class uploadImageTask3 extends AsyncTask<RequestPackage, String, List<ImageResponseModel>> {

        @Override
        protected void onPreExecute() {
            imageProgress3.setVisibility(View.VISIBLE);

        }
        @Override
        protected List<ImageResponseModel> doInBackground(RequestPackage... params) {
            imageResponseModels=null;
            String content= HttpManagerHandler.getData(params[0]);
            if(content!=null){

                imageResponseModels=JsonParser.parseImageResponse(content);
            }
            return imageResponseModels;
        }
        @Override
        protected void onPostExecute(List<ImageResponseModel> result) {
            imageProgress3.setVisibility(View.INVISIBLE);
            imageResponseModels=result;
            if(result!=null) {
                image3 = result.get(0).getLocation();
                backCoverGameImage.setImageUrl(image3, imageLoader);
            }
        }
    }

    /**
     * Sends the PUT and parses the response as a list of messages. The first message is shown in a
     * dialog whose OK finishes the activity. A null result shows a toast and keeps the form open.
     */
    private class addTitleTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params) {
            String content= HttpManagerHandler.getData(params[0]);
            if(content!=null){

                ErrorResponse=JsonParser.parseErrorResponse(content);
            }
            return ErrorResponse;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result) {

            progressBar.setVisibility(View.INVISIBLE);
            ErrorResponse=result;
            // The Add button is clickable again, so a failed update can be sent once more.
            addIt.setClickable(true);
            // Any parsed response, whatever its message says, leads to the dialog and so to
            // closing the screen.
            if(result!=null){

                String error = result.get(0).getMessage();
                AlertDialog.Builder builder = new AlertDialog.Builder(EditTitleActivity.this);
                builder.setCancelable(false); // This blocks the 'BACK' button
                builder.setMessage(error)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                finish();

                            }
                        });
                builder.show();

            } else {
                Toast.makeText(getApplicationContext(),"Something went wrong. Please try again",Toast.LENGTH_LONG).show();
            }

        }


    }

    //Appsflyer//
    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to AppsFlyer so its session tracking follows this screen.
        AppsFlyerLib.onActivityResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the resume call above, so AppsFlyer sees when the screen stops being in
        // front.
        AppsFlyerLib.onActivityPause(this);
    }
}
