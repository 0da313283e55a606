/*
 * Lets a seller choose a pickup address and a day, books a courier pickup for an order, and
 * records that booking against the order. onCreate reads the token, user id and Facebook name and
 * email from shared preferences. It then starts three background GETs: the order, which holds the
 * buyer address and item, the user's saved addresses, and the item's game details. Tapping an
 * address row copies its text into the seller fields, and a day button sets pickupDate and posts a
 * JSON booking once both addresses are known. A non-null booking result leads to a PUT on the
 * order's pickup schedule, then a confirmation dialog whose OK loads bank accounts and closes the
 * screen.
 */
package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.activities.login.AppControllerActivity;
import com.bradevik.hanchu.core.ConstantsAppCompact;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.ParcelledHttpManagerHandler;
import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.models.BankModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.OrderModel;
import com.bradevik.hanchu.models.ParcelledModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields written both by click handlers and by AsyncTask callbacks. The
 * seller fields stay null until an address row is tapped, and the Buyer fields stay null until the
 * order loads; the day buttons test both before booking.
 */
public class SchedulePickupActivity extends ConstantsAppCompact {

    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    ProgressDialog progress;
    /**
     * sharedpreferences is reassigned in onCreate, first to the token file and then to the user-id
     * file, so only the second stays referenced.
     */
    SharedPreferences sharedpreferences,fbEmailSharedpref,fbNameSharedpref;

    RelativeLayout dropDownLayout,addAddressLayout,editAddressLayout,bankLayout;
    TextView savedAddressCount;
    ProgressBar gameProgress;
    NetworkImageView gameImage;
    TextView gameTitle,price,platform;
    RatingBar gameRating;
    Button today,tomorrow,dayAfterTomorrow;

    List<OrderModel> orderModels;
    List<AddressModel> addressModelList;
    List<ParcelledModel> parcelledModels;
    RecyclerView recyclerView;
    List<ErrorModel> errorModels;
    List<BankModel> bankModels;

    /**
     * OrderIdFromAlert and OrderItemIdFromAlert come from the launching intent or from the saved
     * bundle. They go into the order, item and pickup-schedule URLs.
     */
    String hanchuUserId,tokenKey,OrderIdFromAlert,OrderItemIdFromAlert,BuyerName,BuyerCountry,
           BuyerState,BuyerFullAddress,BuyerCity,BuyerPinCode,BuyerPhone,facebookName,facebookEmail;
    String sellerFullAddress,sellerPinCode,sellerCountry,sellerCity,sellerState,sellerName,sellerPhone;
    /**
     * pickupDate is set to one of the three formatted day strings just before a booking is posted.
     * The same value is sent again in the schedule PUT, so both requests carry the same day.
     */
    String pickupDate,todayString,tomorrowAsString,ParclledBookingId,dayAfterAsString;
    String itemId,scheduleId;
    int quantity;

    private List<GameDetailModel> gameDetailModels;
    /**
     * Taken from the application controller when the activity object is constructed; gameImage
     * uses it to fetch the cover picture.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_pickup_layout);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        today = (Button)findViewById(R.id.today);
        tomorrow = (Button)findViewById(R.id.tomorrow);
        dayAfterTomorrow = (Button)findViewById(R.id.dayAfterTomorrow);
        dropDownLayout = (RelativeLayout)findViewById(R.id.dropDownLayout);
        addAddressLayout = (RelativeLayout)findViewById(R.id.addAddressLayout);
        editAddressLayout = (RelativeLayout)findViewById(R.id.editAddressLayout);
        savedAddressCount = (TextView)findViewById(R.id.savedAddressCount);
        gameProgress = (ProgressBar)findViewById(R.id.gameProgress);
        gameImage = (NetworkImageView)findViewById(R.id.gameImage);
        gameTitle = (TextView)findViewById(R.id.gameTitle);
        price = (TextView)findViewById(R.id.price);
        gameRating=(RatingBar)findViewById(R.id.gameRating);
        platform=(TextView)findViewById(R.id.platform);

        // The token and the user id each sit in their own preference file under a key of the same
        // name; a missing value reads as an empty string.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        tokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");
        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");
        fbEmailSharedpref = getSharedPreferences("FACEBOOK_EMAIL", Context.MODE_PRIVATE);
        facebookEmail = fbEmailSharedpref.getString("FACEBOOK_EMAIL", "");
        fbNameSharedpref = getSharedPreferences("FACEBOOK_NAME", Context.MODE_PRIVATE);
        facebookName = fbNameSharedpref.getString("FACEBOOK_NAME", "");

        // Adding one DAY_OF_YEAR twice to the same Calendar yields tomorrow and the day after.
        // Calendar carries the change across month and year ends.
        Calendar calendar = Calendar.getInstance();
        Date dateToday = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR,1);
        Date dateTomorrow = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR,1);
        Date dateDayAfter = calendar.getTime();
        // SimpleDateFormat built without a locale uses the device default, so the short month name
        // follows the device language.
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        todayString = dateFormat.format(dateToday);
        tomorrowAsString = dateFormat.format(dateTomorrow);
        dayAfterAsString = dateFormat.format(dateDayAfter);

        // On a fresh start the ids come from the intent extras, and with no extras at all both
        // stay null. After recreation they are read from the bundle that onSaveInstanceState
        // filled.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras == null)
            {
                OrderIdFromAlert= null;
                OrderItemIdFromAlert= null;
            }
            else
            {
                OrderIdFromAlert= extras.getString("OrderIdFromAlert");
                OrderItemIdFromAlert= extras.getString("OrderItemIdFromAlert");
            }
        }
        else
        {
            OrderIdFromAlert= (String) savedInstanceState.getSerializable("OrderIdFromAlert");
            OrderItemIdFromAlert= (String) savedInstanceState.getSerializable("OrderItemIdFromAlert");
        }

        // The three loads run as separate AsyncTasks and each fills its own fields when it
        // finishes. Booking code does not assume they are done: the day buttons check
        // BuyerFullAddress before posting.
        getBuyerAddress("https://api.swapshop.example/api/order/"+OrderIdFromAlert);
        // The same address list is also loaded in onResume, which runs right after onCreate, so a
        // first start requests it twice.
        getAddress(String.format("https://api.swapshop.example/api/user/%s/address/",hanchuUserId));
        requestGameData("https://api.swapshop.example/api/item/"+ OrderItemIdFromAlert);

        // Toggles the address drop-down between VISIBLE and GONE on each tap.
        editAddressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dropDownLayout.getVisibility() == View.VISIBLE)
                {
                    dropDownLayout.setVisibility(View.GONE);
                    dropDownLayout.animate().translationY(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                }
                else
                {
                    dropDownLayout.setVisibility(View.VISIBLE);
                    dropDownLayout.animate().translationYBy(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                }
            }
        });

        // Opens the screen for adding a pickup address; the new entry shows up when onResume
        // reloads the list on return.
        addAddressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SchedulePickupActivity.this, AddPickupAddressActivity.class);
                startActivity(intent);
            }
        });

        addAddressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SchedulePickupActivity.this, AddPickupAddressActivity.class);
                startActivity(intent);
            }
        });

        // pickupDate has to be assigned before postBookings, because the JSON body reads it. The
        // guard needs both a tapped address row (sellerFullAddress) and a loaded order
        // (BuyerFullAddress); without them only an OK alert is shown.
        today.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(sellerFullAddress!=null && BuyerFullAddress!=null)
                {
                    pickupDate=todayString;
                    postBookings("https://www.parcelled.in/api/v1/bookings");
                }
                else
                {
                    AlertDialog.Builder builder= new AlertDialog.Builder(SchedulePickupActivity.this);
                    builder.setMessage("Please select address first")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Same flow as the today button, with tomorrow's date string.
        tomorrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(sellerFullAddress!=null && BuyerFullAddress!=null)
                {
                    pickupDate=tomorrowAsString;
                    postBookings("https://www.parcelled.in/api/v1/bookings");
                }
                else
                {
                    AlertDialog.Builder builder= new AlertDialog.Builder(SchedulePickupActivity.this);
                    builder.setMessage("Please select address first")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Same flow as the today button, with the string for two days ahead.
        dayAfterTomorrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(sellerFullAddress!=null && BuyerFullAddress!=null)
                {
                    pickupDate=dayAfterAsString;
                    postBookings("https://www.parcelled.in/api/v1/bookings");
                }
                else
                {
                    AlertDialog.Builder builder= new AlertDialog.Builder(SchedulePickupActivity.this);
                    builder.setMessage("Please select address first")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * Builds a fresh layout manager and adapter on every address load instead of updating the old
     * ones. Rows highlighted earlier lose their border, while the seller fields keep the last
     * tapped address.
     */
    protected void updateRecycler()
    {
        layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addressAdapter adapter = new addressAdapter(addressModelList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds saved addresses to rows and is itself the click listener for whole rows. Selecting a
     * row reads the address back from that row's TextViews, not from the list.
     */
    public class addressAdapter extends RecyclerView.Adapter<addressAdapter.ViewHolder> implements View.OnClickListener
    {
        /**
         * Keeps the list reference it was given; updateRecycler passes in the activity's current
         * addressModelList.
         */
        private List<AddressModel> addressModelList;

        public addressAdapter(List<AddressModel> addressModelList)
        {
            this.addressModelList = addressModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the row itself once the holder
            // is returned.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_picker_address, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // The tap on the whole row goes to the adapter's onClick; the edit and delete buttons
            // get their own listeners in onBindViewHolder.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i)
        {
            // final so the edit and delete listeners below can capture this row's address.
            final AddressModel address = addressModelList.get(i);
            viewHolder.id.setText(address.get_id());
            viewHolder.name.setText(address.getName());
            viewHolder.fullAddress.setText(address.getFullAddress());
            viewHolder.city.setText(address.getCity());
            viewHolder.country.setText(address.getCountry());
            viewHolder.state.setText(address.getState());
            viewHolder.pineCode.setText(address.getPinCode());
            viewHolder.phone.setText(address.getPhone());

            // Passes every address field to the edit screen as a separate string extra; the list
            // reloads in onResume when the user returns.
            viewHolder.edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(v.getContext(), EditAddressActivity.class);
                    intent.putExtra("Id",address.get_id());
                    intent.putExtra("Name",address.getName());
                    intent.putExtra("FullAddress",address.getFullAddress());
                    intent.putExtra("City",address.getCity());
                    intent.putExtra("State",address.getState());
                    intent.putExtra("PinCode",address.getPinCode());
                    intent.putExtra("Country",address.getCountry());
                    intent.putExtra("Phone",address.getPhone());
                    v.getContext().startActivity(intent);
                }
            });

            // Asks for confirmation first. YES sends the DELETE, and NO has an empty handler, so
            // the dialog just closes.
            viewHolder.deleteAddress.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder= new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Are you sure...")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    String AddressId=address.get_id();
                                    // The address id is appended to the user's address collection
                                    // path; for example, user "u1" and address "a9" give
                                    // .../user/u1/address/a9.
                                    deleteAddress(String.format("https://api.swapshop.example/api/user/%s/address/",hanchuUserId)+AddressId);
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    });
                    builder.show();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The list is non-null here because updateRecycler only runs after addressTask has
            // checked it.
            return addressModelList.size();
        }

        /**
         * Marks the tapped row with a green border and copies its visible text into the seller
         * fields. Only the text is copied, not the address id. sellerName is filled here, but the
         * booking body uses facebookName for the consignor name.
         */
        @Override
        public void onClick(View v)
        {
            // The cast relies on the root view of the row layout being a ViewGroup.
            ViewGroup view = (ViewGroup) v;

            RelativeLayout addressInfoLayout=(RelativeLayout)view.findViewById(R.id.addressInfoLayout);
            addressInfoLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.borders_green, null));

            TextView fullAddress=(TextView)view.findViewById(R.id.fullAddress);
            TextView city=(TextView)view.findViewById(R.id.city);
            TextView country=(TextView)view.findViewById(R.id.country);
            TextView name=(TextView)view.findViewById(R.id.name);
            TextView phone=(TextView)view.findViewById(R.id.phone);
            TextView pinCode=(TextView)view.findViewById(R.id.pinCode);
            TextView state=(TextView)view.findViewById(R.id.state);

            // Once these are set, sellerFullAddress is non-null and the day buttons stop showing
            // the select-address alert.
            sellerFullAddress=fullAddress.getText().toString();
            sellerCity=city.getText().toString();
            sellerCountry=country.getText().toString();
            sellerName=name.getText().toString();
            sellerPhone=phone.getText().toString();
            sellerPinCode=pinCode.getText().toString();
            sellerState=state.getText().toString();
        }

        /**
         * Looks up each row view once per inflated row so binding does not search the view tree
         * again; pineCode is bound to R.id.pinCode.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView id, name, fullAddress, city, country, state, pineCode, phone;
            public Button edit;
            public ImageButton deleteAddress;

            public ViewHolder(View itemView)
            {
                super(itemView);
                id = (TextView) itemView.findViewById(R.id.id);
                name = (TextView) itemView.findViewById(R.id.name);
                fullAddress = (TextView) itemView.findViewById(R.id.fullAddress);
                city = (TextView) itemView.findViewById(R.id.city);
                country = (TextView) itemView.findViewById(R.id.country);
                state = (TextView) itemView.findViewById(R.id.state);
                pineCode = (TextView) itemView.findViewById(R.id.pinCode);
                phone = (TextView) itemView.findViewById(R.id.phone);
                edit = (Button) itemView.findViewById(R.id.edit);
                deleteAddress = (ImageButton) itemView.findViewById(R.id.deleteAddress);

            }
        }
    }

    /**
     * Authenticated GET for the order given by OrderIdFromAlert; the result fills the consignee
     * half of the booking.
     */
    public void getBuyerAddress(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(tokenKey);

        buyerAddressTask buyerAddressTask= new buyerAddressTask();
        buyerAddressTask.execute(requestPackage);
    }

    public class buyerAddressTask extends AsyncTask<RequestPackage,String,List<OrderModel>>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected List<OrderModel> doInBackground(RequestPackage... params)
        {
            // Runs on a worker thread. When getData returns null, the field keeps its old value,
            // which is null on the first load, and that value is returned.
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null)
            {
                orderModels= JsonParser.parseOrder(content);
            }
            return orderModels;
        }

        @Override
        protected void onPostExecute(List<OrderModel> orderModels)
        {
            // Reads only the first order in the list. Quantity, schedule id and item id are stored
            // next to the buyer address.
            SchedulePickupActivity.this.orderModels=orderModels;
            if(orderModels!=null)
            {
                BuyerName=orderModels.get(0).getName();
                BuyerCountry=orderModels.get(0).getCountry();
                BuyerState=orderModels.get(0).getState();
                BuyerFullAddress=orderModels.get(0).getFullAddress();
                BuyerCity=orderModels.get(0).getCity();
                BuyerPinCode=orderModels.get(0).getPinCode();
                BuyerPhone=orderModels.get(0).getContactNumber();
                quantity=orderModels.get(0).getQuantity();
                scheduleId=orderModels.get(0).getScheduleId();
                // itemId is later sent as parent_order.order_id in the booking body.
                itemId=orderModels.get(0).getItem();
            }
        }
    }

    /**
     * Called from onCreate, from onResume and after a delete succeeds, so the list and count track
     * server changes.
     */
    public void getAddress(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(tokenKey);

        addressTask addressTask= new addressTask();
        addressTask.execute(requestPackage);
    }

    public class addressTask extends AsyncTask<RequestPackage,String,List<AddressModel>>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected List<AddressModel> doInBackground(RequestPackage... params)
        {
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null)
            {
                // The field is written from the worker thread and written again on the UI thread
                // in onPostExecute.
                addressModelList= JsonParser.parseAddress(content);
            }
            return addressModelList;
        }

        @Override
        protected void onPostExecute(List<AddressModel> addressModelList)
        {
            SchedulePickupActivity.this.addressModelList=addressModelList;
            if (addressModelList != null) {
                // The count shown is the list size as text; three saved addresses show "3".
                String count = String.valueOf(SchedulePickupActivity.this.addressModelList.size());
                savedAddressCount.setText(count);
                updateRecycler();
            }
        }
    }

    // Escapes a value for use inside a JSON string literal; null stays null.
    private static String escapeJson(String value)
    {
        if(value==null)
        {
            return null;
        }
        // Backslashes are escaped first so the escapes added afterwards are not doubled. For
        // example, a"b becomes a\"b; escaping quotes first and backslashes second would turn it
        // into a\\\"b. A null input returns null, which the caller's concatenation then writes as
        // the text null.
        return value.replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n").replace("\r","\\r");
    }

    public void postBookings(String uri)
    {
        // Falls back to the category "Games" when the title is empty, for example when the game
        // details have not loaded yet.
        String gameDetailTitle = gameTitle.getText().toString();
        if(gameDetailTitle.isEmpty() || gameDetailTitle.equals(""))
        {
            gameDetailTitle="Games";
        }

        // The body is built by string concatenation, and every string value goes through
        // escapeJson. The buyer is the consignee and the tapped address is the consignor, with the
        // Facebook name and email. The item count, courier partner and pickup window are fixed
        // values.
        String input="{\n" +
                "  \"booking_items\": [\n" +
                "    {\n" +
                "      \"category\": \""+escapeJson(gameDetailTitle)+"\",\n" +
                "      \"qty\":1\n" +
                "    }\n" +
                "  ],\n" +
                "  \"consignee\": {\n" +
                "    \"address\": \""+escapeJson(BuyerFullAddress)+"\",\n" +
                "    \"city\": \""+escapeJson(BuyerCity)+"\",\n" +
                "    \"country\": \""+escapeJson(BuyerCountry)+"\",\n" +
                "    \"name\": \""+escapeJson(BuyerName)+"\",\n" +
                "    \"phone\": \""+escapeJson(BuyerPhone)+"\",\n" +
                "    \"pincode\": \""+escapeJson(BuyerPinCode)+"\",\n" +
                "    \"state\": \""+escapeJson(BuyerState)+"\"\n" +
                "  },\n" +
                "  \"consignor\": {\n" +
                "    \"address\": \""+escapeJson(sellerFullAddress)+"\",\n" +
                "    \"city\": \""+escapeJson(sellerCity)+"\",\n" +
                "    \"country\": \""+escapeJson(sellerCountry)+"\",\n" +
                "    \"name\": \""+escapeJson(facebookName)+"\",\n" +
                "    \"phone\": \""+escapeJson(sellerPhone)+"\",\n" +
                "    \"pincode\": \""+escapeJson(sellerPinCode)+"\",\n" +
                "    \"state\": \""+escapeJson(sellerState)+"\",\n" +
                "    \"email\": \""+escapeJson(facebookEmail)+"\"\n" +
                "  },\n" +
                "  \"booking_courier_partner\": \"Express\",\n" +
                "  \"time_pickup_start\": 1130,\n" +
                "  \"time_pickup_end\": 1200,\n" +
                "  \"date_pickup\":\""+escapeJson(pickupDate)+"\",\n" +
                "  \"parent_order\": {\n" +
                "  \"order_id\":\""+escapeJson(itemId)+"\"\n" +
                "  }\n" +
                "}";

        // Unlike the other requests this one sets no token, and it is sent through
        // ParcelledHttpManagerHandler rather than HttpManagerHandler.
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("POST");
        requestPackage.setUri(uri);
        requestPackage.setData(input);

        // Cleared because doInBackground returns this field when the request fails; without the
        // reset, an earlier booking's result would be taken as a new success and scheduled again.
        parcelledModels=null;
        postBookingsTask postBookingsTask= new postBookingsTask();
        postBookingsTask.execute(requestPackage);
    }

    public class postBookingsTask extends AsyncTask<RequestPackage,String,List<ParcelledModel>>
    {
        @Override
        protected void onPreExecute()
        {
            // Modal, non-cancelable wait dialog kept in the shared progress field, so onDestroy
            // can dismiss it if the screen closes mid-request.
            progress= ProgressDialog.show(SchedulePickupActivity.this,"","Please wait...",true);
        }

        @Override
        protected List<ParcelledModel> doInBackground(RequestPackage... params)
        {
            String content = ParcelledHttpManagerHandler.getData(params[0]);
            if(content!=null)
            {
                parcelledModels= JsonParser.parseParcelled(content);
            }
            return parcelledModels;
        }

        @Override
        protected void onPostExecute(List<ParcelledModel> parcelledModels)
        {
            // Dismissed before the result is checked, so the dialog also closes when the booking
            // fails.
            progress.dismiss();
            SchedulePickupActivity.this.parcelledModels=parcelledModels;
            if(parcelledModels!=null)
            {
                // Takes the booking id from the first result; putBookingsId sends it to the order
                // as shipperBookingId.
                ParclledBookingId=parcelledModels.get(0).getBooking_id();

                // The order and item ids fill the path; for example, "o1" and "i2" give
                // .../order/o1/item/i2/pickup/schedule.
                putBookingsId(String.format("https://api.swapshop.example/api/order/%s/item/%s/pickup/schedule",
                        OrderIdFromAlert,OrderItemIdFromAlert));
            }
        }
    }

    /**
     * Sends the chosen date, the seller's address text and the courier booking id as request
     * parameters along with the token. All three must be set by the steps before it.
     */
    public void putBookingsId(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("PUT");
        requestPackage.setUri(uri);
        requestPackage.setParam("pickupDate",pickupDate);
        requestPackage.setParam("pickupAddress",sellerFullAddress);
        requestPackage.setParam("shipperBookingId",ParclledBookingId);
        requestPackage.setToken(tokenKey);

        putBookingsIdTask putBookingsIdTask= new putBookingsIdTask();
        putBookingsIdTask.execute(requestPackage);
    }

    /**
     * The response string is not examined. The confirmation dialog appears whatever getData
     * returned, null included.
     */
    public class putBookingsIdTask extends AsyncTask<RequestPackage,String,String>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(RequestPackage... params)
        {
            return HttpManagerHandler.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            AlertDialog.Builder builder= new AlertDialog.Builder(SchedulePickupActivity.this);
            builder.setMessage("Schedule pickup confirmed. Please keep your product ready")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // OK starts the bank-account check, and its callback finishes this
                            // screen.
                            getBank(String.format("https://api.swapshop.example/api/user/%s/bankaccount/",hanchuUserId));
                        }
                    });
            builder.show();
        }
    }

    private void requestGameData(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(tokenKey);

        gameDataTask gameDataTask= new gameDataTask();
        gameDataTask.execute(requestPackage);
    }

    private class gameDataTask extends AsyncTask<RequestPackage, String, List<GameDetailModel>>
    {
        @Override
        protected void onPreExecute()
        {
            // Stays visible until onPostExecute hides it, whether or not data arrived.
            gameProgress.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected List<GameDetailModel> doInBackground(RequestPackage... params)
        {
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null) {
                gameDetailModels = JsonParser.parseGameDetails(content);
            }
            return gameDetailModels;
        }

        @Override
        protected void onPostExecute(List<GameDetailModel> gameDetailModels)
        {
            gameProgress.setVisibility(ProgressBar.INVISIBLE);
            SchedulePickupActivity.this.gameDetailModels=gameDetailModels;
            if(gameDetailModels!=null)
            {
                // The price gets a rupee sign and a space in front of the value's text; 499 shows
                // as "₹ 499".
                price.setText("\u20B9 "+String.valueOf(gameDetailModels.get(0).getPrice()));
                platform.setText(gameDetailModels.get(0).getPlatform());
                // This title is later read by postBookings as the booking category.
                gameTitle.setText(gameDetailModels.get(0).getName());
                gameRating.setRating(gameDetailModels.get(0).getGameRating());

                //Loading image
                gameImage.setImageUrl(gameDetailModels.get(0).getCoverImage(), imageLoader);
                // Shown if the cover URL fails to load.
                gameImage.setErrorImageResId(R.drawable.hanchu_icon);
            }
        }
    }

    public void deleteAddress(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("DELETE");
        requestPackage.setUri(uri);
        requestPackage.setToken(tokenKey);

        // Cleared for the same reason as parcelledModels: on failure doInBackground returns the
        // field, and an old value would be read as success.
        errorModels=null;
        deleteAddressTask deleteAddressTask= new deleteAddressTask();
        deleteAddressTask.execute(requestPackage);
    }

    public class deleteAddressTask extends AsyncTask<RequestPackage,String,List<ErrorModel>>
    {
        @Override
        protected void onPreExecute()
        {
            // Uses the same progress field as the booking dialog, so onDestroy can dismiss it too.
            progress= ProgressDialog.show(SchedulePickupActivity.this,"","Deleting address please wait..",true);

        }

        @Override
        protected List<ErrorModel> doInBackground(RequestPackage... params)
        {
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null)
            {
                errorModels= JsonParser.parseErrorResponse(content);
            }
            return errorModels;
        }

        @Override
        protected void onPostExecute(List<ErrorModel> result)
        {
            progress.dismiss();
            errorModels=result;
            // Any non-null parse result counts as success; the toast is shown and the list and
            // count are reloaded.
            if(result!=null)
            {
                Toast.makeText(getApplicationContext(), "Successfully deleted", Toast.LENGTH_LONG).show();
                getAddress(String.format("https://api.swapshop.example/api/user/%s/address/",hanchuUserId));
            }
        }
    }

    /**
     * Keeps the order and item ids for the recreated screen, which reads them back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written with putString and read in onCreate with getSerializable plus a cast, which
        // works because String is Serializable.
        outState.putString("OrderIdFromAlert", OrderIdFromAlert);
        outState.putString("OrderItemIdFromAlert", OrderItemIdFromAlert);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so addresses added or edited on other screens appear on return.
        getAddress(String.format("https://api.swapshop.example/api/user/%s/address/",hanchuUserId));
        // Analytics resume and pause calls are paired across onResume and onPause.
        AppsFlyerLib.onActivityResume(this);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    /**
     * Closes a booking's or delete's dialog with its screen, so its window does not outlive it.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(progress!=null)
        {
            progress.dismiss();
        }
    }

    // Reads the seller's bank accounts back (parseBank), so the request is a GET.
    public void getBank(String uri)
    {
        RequestPackage requestPackage= new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(tokenKey);

        getBankTask getBankTask= new getBankTask();
        getBankTask.execute(requestPackage);
    }

    private class getBankTask extends AsyncTask<RequestPackage, String, List<BankModel>>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected List<BankModel> doInBackground(RequestPackage... params)
        {
            String content = HttpManagerHandler.getData(params[0]);
            if(content!=null) {
                // Runs on the worker thread. If the response is null, bankModels keeps its old
                // value, which is null on the first call, and the callback then sends the user to
                // ConfirmBankActivity.
                bankModels = JsonParser.parseBank(content);
            }
            return bankModels;
        }

        @Override
        protected void onPostExecute(List<BankModel> bankModels)
        {
            gameProgress.setVisibility(ProgressBar.INVISIBLE);
            SchedulePickupActivity.this.bankModels=bankModels;
            // With no bank result or no account yet, the user is sent to ConfirmBankActivity. In
            // both branches this screen finishes, so the back button does not return to it.
            if(bankModels==null || bankModels.isEmpty())
            {
                Intent intent =new Intent(SchedulePickupActivity.this,ConfirmBankActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                finish();
            }
        }
    }
}
