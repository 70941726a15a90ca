/*
 * Runs the owner's home screen: a Google Map in one frame, with drawer rows that swap that frame
 * for list and form fragments, and a back button that steps between them by the value of
 * Constants.CurrentFragment. Startup goes onCreate, then getMapAsync, then onMapReady, which only
 * proceeds with fine-location permission; it keeps the map, connects the location client and
 * starts a Timer, and onConnected then centres the camera on the last fix and asks for nearby
 * ambulances once. Every 30 seconds the Timer posts the same POST to the main thread, and each
 * successful reply rebuilds the ambulance list, shares it through GlobalVariables.driverList and
 * redraws the markers, sliding each from its previous to its current position. The FCM token is
 * posted at startup until the server confirms it, and an expired session or the logout row clears
 * the login flag and returns to LoginActivity.
 */
package com.fenvetra.dial4242.owner;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddDriverDetails;
import com.fenvetra.dial4242.owner.Fragment.FragmentAddPolicy;
import com.fenvetra.dial4242.owner.Fragment.FragmentAddVehicleDetails;
import com.fenvetra.dial4242.owner.Fragment.FragmentDriverList;
import com.fenvetra.dial4242.owner.Fragment.FragmentInsuranceDetailsList;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.alexandroid.gps.GpsStatusDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for map, location, Play services, place and GPS callbacks; the
 * place-selection, connection-suspended, connection-failed and GPS-alert-cancelled callbacks have
 * empty bodies, and onLocationChanged only logs.
 */
public class MainMapActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks
        , View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        PlaceSelectionListener,GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,GpsStatusDetector.GpsStatusDetectorCallBack{
    private static final String TAG = MainMapActivity.class.getName();
    Context context;
    /**
     * The my-location button. initialize wires it to onClick, and the home row clicks it through
     * code to recentre the camera on the last fix.
     */
    public static ImageView my_location;
    /**
     * Centre pin drawn over the map; hidden whenever a list screen replaces the map and shown
     * again by the home row.
     */
    private ImageView dummyCurrentLoc;
    /**
     * Built first in initialize and then rebuilt in onCreate, so the instance that onMapReady
     * connects and onDestroy disconnects is the later one.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Holds the same drawer_layout view as mmDrawer; the home row and onNavigationItemSelected
     * close the drawer through this one, onClick's final step through mmDrawer.
     */
    private DrawerLayout mDrawer;
    /**
     * Preference file for the lifecycle status string written in onPause and onStop, and for the
     * trip_status read by the my-location button.
     */
    private static final String DRIVER_PREFERENCE = "driver";
    String Driver_longitude, Driver_latitude;
    /**
     * Request code that ties the fine-location request in checkLocationPermission to its branch in
     * onRequestPermissionsResult.
     */
    public  static final int MY_PERMISSIONS_REQUEST_LOCATION=99;
    /**
     * Set true by the GPS detector's status callback, whatever state it reports.
     */
    boolean shownow = false;
    Toolbar toolbar;
    NavigationView nvDrawer;
    Intent callUserIntent;
    /**
     * Preference file that supplies the auth token, token id and mobile number sent with requests,
     * and stores the fcmregistered and loggedIn flags.
     */
    final String OWNER_PREFERENCE = "owner";
    public static final int PERMISSION_REQUEST_CALL = 10;
    TextView version;
    private DrawerLayout mmDrawer;
    public LinearLayout home;
    private LinearLayout myInsurance, tripHistory, myVehicles;
    private LinearLayout logout,addDriver;
    ImageButton callButtonToolbar;
    /**
     * Latest position: the last fix read by resumeLocationUpdates or the my-location button, or
     * the camera centre written by onCameraIdle, whichever came last.
     */
    LatLng DriverLatLong;
    private GpsStatusDetector mGpsStatusDetector;
    /**
     * Null until onMapReady runs with location permission. The camera listeners, the client
     * connect and the Timer all start after it is assigned, so the camera moves and marker drawing
     * that follow from them find it set.
     */
    private GoogleMap mGoogleMap;
    SupportMapFragment sMapFragment = null;
    FragmentManager sFM = null;
    /**
     * Polling state. timer stays null until onMapReady first starts it, which keeps later
     * onMapReady runs from starting a second Timer; onDestroy cancels it.
     */
    Handler callNearAmbulanceHandler;
    Timer timer;
    TimerTask doAsynchronousTask;


    Dialog dialog;
    ArrayList<LatLng> MarkerPoints;
    LocationRequest mLocationRequest;
    /**
     * Request code of the GPS settings screen; onActivityResult passes only this code on to the
     * GPS detector.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x4;


    /**
     * False only between creation and the first onResume, so the first resume skips the GPS check
     * that onCreate and initialize have just made; each later resume, such as after returning from
     * the settings screen, checks again.
     */
    boolean activity_status = false;
    Marker drivermarker,ownerMarker;

    /**
     * True for two seconds after a first back press on the map; a second press inside that window
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Markers now on the map for nearby ambulances, kept so each successful reply can remove them
     * before drawing the new set.
     */
    private ArrayList<Marker> NearByAmbulanceMarkerArrayList = new ArrayList<>();
    Marker NearByAmbulanceMarker;
    /**
     * One options object is reused for every marker: position and icon are overwritten per
     * ambulance, so a type outside the four known ones keeps the icon set for the ambulance before
     * it, or the default icon if it comes first.
     */
    private MarkerOptions NearByAmbulanceMarkerOptions = new MarkerOptions();
    /**
     * Parsed reply list. After the first success GlobalVariables.driverList refers to this same
     * list object, so clearing either one empties both.
     */
    private ArrayList<NearestAmbulance> arrNearestAmbulanceList = new ArrayList<>();
    int index;
    int next;
    private float v;


    /**
     * Records that a GPS status answer arrived; the enabled value itself is not read.
     */
    @Override
    public void onGpsSettingStatus(boolean enabled) {
        shownow = true;
    }

    @Override
    public void onGpsAlertCanceledByUser() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // A new map starts on the map, not on the screen an earlier one left in the shared code.
        Constants.CurrentFragment = "";

        mmDrawer = findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        home = (LinearLayout) findViewById(R.id.id_home_nav_menu);
        myInsurance = (LinearLayout) findViewById(R.id.id_my_vehicles_insurance);
        tripHistory = (LinearLayout) findViewById(R.id.id_trip_nav_menu);
        myVehicles = (LinearLayout) findViewById(R.id.id_my_vehicles_nav_menu);
        logout = (LinearLayout) findViewById(R.id.id_logout_nav_menu);
        addDriver = (LinearLayout) findViewById(R.id.id_reg_driver);
        version = findViewById(R.id.version);

        version.setText("VERSION 4.0.1");

        // The detector and the map fragment are created before initialize, because initialize
        // calls checkGpsStatus and getMapAsync on them.
        mGpsStatusDetector = new GpsStatusDetector(this);
        mGpsStatusDetector.checkGpsStatus();

        sMapFragment = SupportMapFragment.newInstance();
        sMapFragment.getMapAsync(this);
        sFM = getSupportFragmentManager();

        // Looks up the views, builds the first location client and adds the map fragment; the same
        // add-or-show step is repeated just below.
        initialize();

        checkLocationPermission();
        if (!sMapFragment.isAdded()) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, sMapFragment).commit();
        } else {
            sFM.beginTransaction().show(sMapFragment).commit();
        }


        home.setOnClickListener(this);
        myInsurance.setOnClickListener(this);
        tripHistory.setOnClickListener(this);
        myVehicles.setOnClickListener(this);
        logout.setOnClickListener(this);
        addDriver.setOnClickListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mmDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {


            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The keyboard is hidden whenever the drawer opens. With nothing focused,
                // getCurrentFocus returns null, and the catch absorbs the resulting error.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        };
        mmDrawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        // Replaces the client built in initialize; both report to this activity, but only this one
        // is connected later.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        // Without usable Play services the activity finishes; a problem the user can resolve first
        // shows the system error dialog.
        if (!isGooglePlayServicesAvailable()) {
            Log.e("onCreate", "Google Play Services not available. Ending Test case.");
            finish();
        } else {
            Log.e("onCreate", "Google Play Services available. Continuing.");
        }
        // Any dialog left open is closed first so only one loading dialog shows. The first
        // nearby-ambulance response or error dismisses it. Offline, no dialog is shown.
        if (CommonMethods.isInternetAvailable(this)) {
            if (CommonMethods.isDialogShowing()) {
                CommonMethods.dismissDialog();
            }
            if (!CommonMethods.isDialogShowing()) {
                CommonMethods.showDialog(this, getString(R.string.plz_wait), getString(R.string.loading_driver_profile), false);
            }
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // The token is posted on every start until a Success reply stores fcmregistered as 1; an
        // offline start skips the post, and the next onCreate tries again.
        if(!SharedPref.getData(OWNER_PREFERENCE,"fcmregistered" ,this).equalsIgnoreCase("1")){
            if(CommonMethods.isInternetAvailable(this)) {
                saveFcmToken(FirebaseInstanceId.getInstance().getToken());
            }
        }
    }

    /**
     * Posts the owner's mobile number to the nearby-ambulances endpoint and draws the reply on the
     * map. Every reply or error dismisses the shared loading dialog. A Success reply replaces the
     * list and markers, a Failure with the message "No ambulance found" only clears them, and any
     * other reply leaves them as they were. A reply missing status or message throws before any
     * change and is only printed. Runs on the main thread, from the Timer's Handler and from
     * resumeLocationUpdates.
     */
    private void callForNearbyAmbulanceCall() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_NEARBY_AMBULANCES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Nearby Ambulance API response" + response);
                        // Dismissed on every reply, so the loading dialog opened in onCreate
                        // closes after the first one arrives.
                        CommonMethods.dismissDialog();
                        JSONObject result;
                        String status = "", errorString = "";
                        try {
                            result = new JSONObject(response);
                            status = result.getString("status");
                            errorString = result.getString("message");
                            NearestAmbulance nearestAmbulance;
                            if ((status != null) && (status.equalsIgnoreCase("Success"))) {
                                // The shared list, old markers and local list are all emptied
                                // before parsing, so entries dropped below cannot linger from the
                                // previous poll.
                                GlobalVariables.driverList.clear();
                                if (NearByAmbulanceMarkerArrayList.size() > 0) {
                                    for (Marker marker : NearByAmbulanceMarkerArrayList)
                                        marker.remove();
                                    NearByAmbulanceMarkerArrayList.clear();
                                }
                                if (arrNearestAmbulanceList != null) {
                                    arrNearestAmbulanceList.clear();
                                }
                                // A missing data array throws here, after the old markers are
                                // already gone, which leaves the map empty until the next poll
                                // succeeds.
                                JSONArray jsonArray = result.getJSONArray("data");
                                for(int i = 0 ; i<jsonArray.length();i++){
                                    // Each entry is parsed on its own: a missing field throws into
                                    // the empty catch below, and only that ambulance is dropped.
                                    try{
                                        nearestAmbulance = new NearestAmbulance();
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        JSONObject locationObject = object.getJSONObject("recentlocation");

                                        String latitude = locationObject.getString(Constants.Lat);
                                        String longitude = locationObject.getString(Constants.Long);
                                        String pre_latitude = locationObject.getString(Constants.PreLat);
                                        String pre_longitude = locationObject.getString(Constants.PreLong);
                                        // The type text picks the marker icon below; the separate
                                        // ambulance_type field is stored as the type id.
                                        String ambulance_type = object.getString(Constants.AmbulanceType);
                                        String ambulance_number = object.getString("ambulance_number");
                                        String driver_name = object.getString("full_name");
                                        String vehicle_type = object.getString("vehicle_type");
                                        String driver_id = object.getString("id");
                                        String ambulance_type_id = object.getString("ambulance_type");


                                        double latitudeD,longitudeD,preLatitudeD,preLongitudeD;
                                        // Coordinates arrive as strings. An entry whose four
                                        // values do not all parse as doubles is skipped, e.g. a
                                        // latitude of "abc" makes parseDouble throw and continue
                                        // moves on to the next index.
                                        try {
                                            latitudeD = Double.parseDouble(latitude);
                                            longitudeD = Double.parseDouble(longitude);
                                            preLatitudeD = Double.parseDouble(pre_latitude);
                                            preLongitudeD = Double.parseDouble(pre_longitude);
                                        }catch (Exception e){
                                            continue;
                                        }
                                        Log.d(TAG, "LATLNG : "+"( "+latitudeD+", "+longitudeD+") ; ( "+preLatitudeD+", "+preLongitudeD+") ");
                                        nearestAmbulance.setAmbulance_number(ambulance_number);
                                        nearestAmbulance.setDriverName(driver_name);
                                        nearestAmbulance.setVehicleType(vehicle_type);
                                        nearestAmbulance.setAmbulanceType(ambulance_type);
                                        nearestAmbulance.setDriverId(driver_id);
                                        nearestAmbulance.setAmbulanceTypeId(ambulance_type_id);
                                        nearestAmbulance.setPrelatitude(preLatitudeD);
                                        nearestAmbulance.setPrelongitude(preLongitudeD);
                                        nearestAmbulance.setLatitude(latitudeD);
                                        nearestAmbulance.setLongitude(longitudeD);

                                        arrNearestAmbulanceList.add(nearestAmbulance);
                                    }catch(Exception e){}
                                }
                                // Shares the list reference with other screens; later clears here
                                // affect what they see.
                                GlobalVariables.driverList = arrNearestAmbulanceList;

                                // Each marker is placed at the previous coordinates and then slid
                                // to the current ones, so a poll shows the movement between the
                                // two reported points.
                                for (NearestAmbulance ambObj : arrNearestAmbulanceList) {
                                    LatLng latLng = new LatLng(ambObj.getLatitude(),ambObj.getLongitude());
                                    LatLng preLatlng = new LatLng(ambObj.getPrelatitude(), ambObj.getPrelongitude());
                                    NearByAmbulanceMarkerOptions.position(preLatlng);
                                    // The type match ignores case, so "icu" and "ICU" both get the
                                    // ICU icon.
                                    if (ambObj.getAmbulanceType().equalsIgnoreCase("ICU")) {
                                        NearByAmbulanceMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_icu));
                                    } else if (ambObj.getAmbulanceType().equalsIgnoreCase("PEDIATRIC")) {
                                        NearByAmbulanceMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_pediatric));
                                    } else if (ambObj.getAmbulanceType().equalsIgnoreCase("DEADBODY")) {
                                        NearByAmbulanceMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_deadbody));
                                    } else if (ambObj.getAmbulanceType().equalsIgnoreCase("BASIC")) {
                                        NearByAmbulanceMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_basic));
                                    }
                                    NearByAmbulanceMarker = mGoogleMap.addMarker(NearByAmbulanceMarkerOptions);
                                    NearByAmbulanceMarker.setTag("1");
                                    NearByAmbulanceMarkerArrayList.add(NearByAmbulanceMarker);
                                    // Each slide takes 10 s, under the 30 s poll period, so a
                                    // marker normally finishes moving before the next reply
                                    // removes it.
                                    moveMarker(NearByAmbulanceMarker, preLatlng, latLng);
                                }

                            } else {
                                // Only the message "No ambulance found" (any case) clears the map;
                                // other failures keep the previous markers and list.
                                if (status != null && errorString != null && status.equalsIgnoreCase("Failure")) {
                                    if (errorString.equalsIgnoreCase("No ambulance found")) {
                                        if (arrNearestAmbulanceList != null)
                                            arrNearestAmbulanceList.clear();
                                        if (NearByAmbulanceMarkerArrayList.size() > 0) {
                                            for (Marker marker : NearByAmbulanceMarkerArrayList)
                                                marker.remove();
                                            NearByAmbulanceMarkerArrayList.clear();
                                        }
                                    }
                                }
                            }

                            // Checked after either branch, so an authorization failure under any
                            // status opens the session-expired dialog, whose OK logs out.
                            if (errorString != null && errorString.equalsIgnoreCase("Authorization failed")) {
                                showDialog("session_expire");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "callforNearbyAmbulanceCall ErrorResponse: " + volleyError);
                        CommonMethods.dismissDialog();
                        // Every error kind shows the same timeout toast; the type checks below do
                        // nothing further.
                        Toast.makeText(getApplicationContext(), "Connection time out...", Toast.LENGTH_LONG).show();
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        } else if (volleyError instanceof AuthFailureError) {
                        } else if (volleyError instanceof ServerError) {
                        } else if (volleyError instanceof NetworkError) {
                        } else if (volleyError instanceof ParseError) {
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value joins the stored token and token id with a colon, e.g. token
                // abc and id 7 give "abc:7", sent under the Constants.AuthToken key. Volley asks
                // for headers when it sends, so a changed login is picked up by the next poll.
                Map<String, String> headers = new HashMap<>();
                String combinedAuth = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, MainMapActivity.this) +":"
                                                                                    +SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, MainMapActivity.this);
                headers.put(Constants.AuthToken,combinedAuth);
                Log.e(TAG, "callforNearbyAmbulanceCall HEADER : " + headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body holds only the owner's stored mobile number; no coordinates are
                // sent with it.
                Map<String, String> map = new HashMap<>();
                String mobileNumber = SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No, MainMapActivity.this);
                map.put(Constants.MobileNumber, mobileNumber);
                Log.e(TAG, "callforNearbyAmbulanceCall PARAMS : " + map.toString());
                return map;
            }
        };

        // 20 s socket timeout and no retries: a slow poll fails once and the next Timer run tries
        // afresh instead of repeats piling up.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = CommonMethods.getRequestQueue(MainMapActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Slides one marker in a straight line from preLatLong to newLatLong over 10 s, turned to the
     * great-circle bearing between them. Each call starts its own animator, so all markers from
     * one reply move at the same time. An error inside a frame is swallowed and only that frame is
     * skipped.
     */
    private void moveMarker(final Marker marker, final LatLng preLatLong, final LatLng newLatLong) {
       final Handler handler = new Handler();
        index = -1;
        next = 1;

        // The animated fraction runs once from 0 to 1, linearly over 10000 ms; at 5 s it is 0.5.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(10000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        float rotation = marker.getRotation();
        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();

        Location location = new Location("gps");
        location.setLatitude(newLatLong.latitude);
        location.setLongitude(newLatLong.longitude);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    float v = valueAnimator.getAnimatedFraction();
                    // At fraction 0.5 from (10, 20) to (12, 24) the marker sits at (11, 22).
                    LatLng latLng = latLngInterpolator.interpolate(v, preLatLong, newLatLong);
                    marker.setPosition(latLng);
                    // Rotation depends only on the two end points, so it is the same value on
                    // every frame.
                    marker.setRotation((float) bearingBetweenLocations(preLatLong, newLatLong));
                    // Centre anchor and flat rendering make the icon turn about its middle and lie
                    // against the map, so it keeps its heading when the camera rotates.
                    marker.setAnchor(0.5f, 0.5f);
                    marker.setFlat(true);

                } catch (Exception e) {
                }
            }
        });

        valueAnimator.start();

    }


    /**
     * Initial great-circle bearing from latLng1 to latLng2, in degrees clockwise from north. From
     * (0, 0) to (0, 1): y = sin(dLon) > 0 and x = 0, so atan2 gives 90, east; to (0, -1) it gives
     * -90, and the (+360) % 360 step turns that into 270.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;
        double dLon = (long2 - long1);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;
        return brng;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The first resume only flips activity_status; later resumes recheck GPS, so a setting changed
     * elsewhere is caught on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (activity_status == true) {
            mGpsStatusDetector.checkGpsStatus();
        } else {
            activity_status = true;
        }
    }

    /**
     * Records the lifecycle step as a plain string in the driver preference file and keeps
     * activity_status true so the next onResume rechecks GPS.
     */
    protected void onPause() {
        super.onPause();
        SharedPref.putData(DRIVER_PREFERENCE, "status", "onPause", this);
        Log.e("status", "onPause");
        activity_status = true;
    }

    /**
     * Same record as onPause, with the value onStop.
     */
    protected void onStop() {
        super.onStop();
        SharedPref.putData(DRIVER_PREFERENCE, "status", "onStop", this);
        Log.e("status", "onStop");
        activity_status = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops further polls from being scheduled.
        if (timer != null)
            timer.cancel();
        // removeLocationUpdates needs a connected client, so it runs only then; disconnect runs
        // either way.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Closes the drawer and reports the item as handled; the drawer's rows are LinearLayouts
     * routed through onClick instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without the location permission the map is not kept and polling does not start. A later
        // getMapAsync, from the permission grant or the home menu, runs this check again.
        if (checkLocationPermission()) {
            // setMyLocationEnabled needs the location permission, which the enclosing check
            // guarantees here.
            mGoogleMap = googleMap;
            mGoogleMap.setMyLocationEnabled(true);
            // The built-in button is hidden; the my_location image does its job through onClick.
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            if (!checkLocationPermission())
                return;
            Log.e("onMapReady", "onMapReady called");
            // Registers this activity's camera listeners on the map that was just assigned.
            buildGoogleApiClient();
            // Connecting leads to onConnected, which centres the camera and sends the first nearby
            // request.
            mGoogleApiClient.connect();

            if(CommonMethods.isInternetAvailable(this)){
                // timer is null only before the first start, so repeat onMapReady calls from a
                // permission grant or the home row add no second Timer.
                if(timer == null)
                    callforNearbyAmbulanceTimerTask();
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.str_check_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs mGoogleMap set; it is called only from onMapReady after the assignment.
     */
    protected synchronized void buildGoogleApiClient() {

        mGoogleMap.setOnCameraMoveListener(this);
        mGoogleMap.setOnCameraMoveStartedListener(this);
        mGoogleMap.setOnCameraIdleListener(this);
    }

    /**
     * Centres the camera at zoom 12 on the last known fix, when there is one, and sends one nearby
     * request; then asks for location updates every 5 s at balanced power. Runs from onConnected
     * and 500 ms after the home row is tapped.
     */
    private void resumeLocationUpdates() {
        if (checkLocationPermission()) {
            Location location = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            if (location != null) {
                Driver_latitude = Double.toString(location.getLatitude());
                Driver_longitude = Double.toString(location.getLongitude());
                DriverLatLong = new LatLng(location.getLatitude(), location.getLongitude());

                // moveCamera jumps straight to the fix at zoom 12, without animation.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DriverLatLong, 12));

                // When an owner marker exists, clear() wipes every marker on the map, ambulance
                // markers included, before the request below redraws them.
                if(ownerMarker!=null){
                    ownerMarker.remove();
                    mGoogleMap.clear();
                }
                // The request runs only when a fix exists; with no last location, the Timer is the
                // only source of polls.
                if(CommonMethods.isInternetAvailable(this)){
                    callForNearbyAmbulanceCall();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.str_check_internet), Toast.LENGTH_LONG).show();
                }
            }
            // The home-menu path can run before the client connects. No fix is read then, and
            // updates are requested only once it is connected (onConnected runs this again).
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    /**
     * Fires after mGoogleApiClient.connect() in onMapReady.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
            resumeLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Fixes arrive about every 5 s from the request made in resumeLocationUpdates and are only
     * logged; the camera and stored coordinates do not follow them.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Location changed : " + location);
    }

    /**
     * Any status other than SUCCESS returns false; when the user can fix it, the Play services
     * error dialog is shown first, with request code 0.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 0).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it fires the system
     * request (both branches are the same) and returns false at once, so callers never wait for
     * the answer. A grant arrives in onRequestPermissionsResult, which then takes up the map.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A granted call permission only logs; the call itself waits for the next press of the call
     * button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CALL
                && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("PermissionsResult", "PERMISSION_NOT_GRANTED PERMISSION_REQUEST_CALL");
        } else if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The location grant takes up the map now, which starts the polling.
            sMapFragment.getMapAsync(this);
        }
    }


    @Override
    public void onCameraMove() {
        Log.e(TAG, "onCameraMove");

    }


    /**
     * Whenever the camera stops, its centre replaces DriverLatLong and the two string coordinates,
     * so after the user pans they hold the point under the centre pin rather than the GPS fix.
     * Panning to (10.5, 20.25) stores "10.5" and "20.25".
     */
    @Override
    public void onCameraIdle() {
        if (checkLocationPermission()) {
            DriverLatLong = mGoogleMap.getCameraPosition().target;
            Double lat = DriverLatLong.latitude;
            Double lng = DriverLatLong.longitude;

            Driver_latitude = lat.toString();
            Driver_longitude = lng.toString();
        }
    }

    /**
     * Wires the views and the map fragment for onCreate. Must run after sMapFragment and
     * mGpsStatusDetector exist, because it calls getMapAsync and checkGpsStatus on them.
     */
    public void initialize() {
        dummyCurrentLoc  = findViewById(R.id.ic_main_middle_pin);
        my_location      = findViewById(R.id.ic_mylocation);
        callButtonToolbar =  findViewById(R.id.callButtonToolbar);
        my_location.setOnClickListener(this);
        callButtonToolbar.setOnClickListener(this);
        mDrawer = findViewById(R.id.drawer_layout);
        nvDrawer = findViewById(R.id.nav_view);
        MarkerPoints = new ArrayList<>();
        // This client is replaced in onCreate right after initialize returns.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The map callback may be registered more than once; each registration leads to its own
        // onMapReady call, and the timer null check there keeps polling to a single Timer.
        sMapFragment.getMapAsync(this);
        sFM = getSupportFragmentManager();
        if (!sMapFragment.isAdded()) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, sMapFragment).commit();
        } else {
            sFM.beginTransaction().show(sMapFragment).commit();
        }
        mGpsStatusDetector.checkGpsStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "onActivityResult called");
        // Forwards only the GPS settings result, so the detector can report the state the user
        // chose.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            mGpsStatusDetector.checkOnActivityResult(requestCode, resultCode);
        }
    }

    /**
     * Handles the toolbar call button, the my-location button and each drawer row; every case ends
     * with the drawer closing below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callButtonToolbar:
                // ACTION_CALL dials at once and needs CALL_PHONE; without it the permission is
                // requested and nothing is dialled on this press.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100000"));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
                } else {
                    startActivity(callIntent);
                }
                break;
            case R.id.ic_mylocation:
                // GPS status is rechecked on each press, even when no fix is read afterwards.
                mGpsStatusDetector.checkGpsStatus();
                // onMapReady keeps the map before it connects the client, so a connected client
                // also means mGoogleMap is set.
                if (checkLocationPermission() && mGoogleApiClient.isConnected()) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (location != null) {
                        DriverLatLong = new LatLng(location.getLatitude(), location.getLongitude());
                        // The camera jumps to the fix first, then animates to zoom 12 below.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(DriverLatLong));
                        String driverStatus = SharedPref.getData(DRIVER_PREFERENCE, "trip_status", this);
                        Log.i(TAG, "driverStatus in onLocationChanged " + driverStatus);
                        if(drivermarker!=null){
                            drivermarker.remove();
                        }
                        Log.e("DriverLatLong", "" + DriverLatLong);
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
                    }
                }
                break;
            case R.id.id_home_nav_menu:
                // Back on the map is the double-back exit, whichever screen was open before.
                Constants.CurrentFragment = "10";
                dummyCurrentLoc.setVisibility(View.VISIBLE);
                my_location.setVisibility(View.VISIBLE);
                if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawers();
                }

                // Asking for the map again makes onMapReady run, which calls connect again and,
                // with polling already started, leaves the Timer alone.
                sMapFragment.getMapAsync(this);
                sFM = getSupportFragmentManager();
                if (!sMapFragment.isAdded()) {
                    sFM.beginTransaction().replace(R.id.mapFrameLayout, sMapFragment).commit();
                } else {
                    sFM.beginTransaction().show(sMapFragment).commit();
                }
                // The click runs the my-location case at once; it only moves the camera if the
                // client is already connected.
                my_location.performClick();
                // 500 ms later resumeLocationUpdates recentres at zoom 12 and, when a fix is
                // known, sends one extra nearby request on top of the Timer's.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeLocationUpdates();
                    }
                },500);

                break;

            // List rows hide the map controls and replace the map fragment in the frame; only the
            // home row brings the map back.
            case R.id.id_my_vehicles_nav_menu:
                dummyCurrentLoc.setVisibility(View.GONE);
                my_location.setVisibility(View.GONE);
                sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentVehiclesList()).commit();
                break;
            case R.id.id_reg_driver:
                dummyCurrentLoc.setVisibility(View.GONE);
                my_location.setVisibility(View.GONE);
                sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentDriverList()).commit();
                break;
            // Logout asks first; only the dialog's OK clears the login.
            case R.id.id_logout_nav_menu:
                showDialog("signout");

                break;

            case R.id.id_my_vehicles_insurance:
                dummyCurrentLoc.setVisibility(View.GONE);
                my_location.setVisibility(View.GONE);
                // Online the insurance list opens; offline the add-policy form opens instead, with
                // a connection toast.
                if (CommonMethods.isInternetAvailable(this))
                    sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentInsuranceDetailsList()).commit();
                else {
                    FragmentAddPolicy fragmentAddPolicy = new FragmentAddPolicy();
                    sFM.beginTransaction().replace(R.id.mapFrameLayout, fragmentAddPolicy).commit();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_check_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_trip_nav_menu:
                dummyCurrentLoc.setVisibility(View.GONE);
                my_location.setVisibility(View.GONE);
                sFM.beginTransaction().replace(R.id.mapFrameLayout, new TripHistoryFragment()).commit();
                break;

        }
        // Runs after every case, including the toolbar call button.
        mmDrawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Blanks the stored loggedIn flag, opens LoginActivity and finishes this screen so back cannot
     * return to it.
     */
    public void logoutApp() {
        SharedPref.putData(OWNER_PREFERENCE, "loggedIn", "", MainMapActivity.this);
        Intent i = new Intent(MainMapActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Builds a fresh dialog on each call. "signout" shows the sign-out question with Yes and No;
     * "session_expire" shows the session text with a single OK. OK logs out in both of those
     * modes; for any other value the layout's own text shows and OK only closes it.
     */
    public void showDialog(String dialog_call) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so back or a tap outside cannot dismiss it; one of its buttons must be
        // used.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_lay);
        TextView txtAlert = (TextView) dialog.findViewById(R.id.textalert);

        Button btnOK = (Button) dialog.findViewById(R.id.yesButton);
        Button btnNo = (Button) dialog.findViewById(R.id.noButton);
        if (dialog_call.equalsIgnoreCase("signout")) {
            txtAlert.setText(getResources().getString(R.string.str_signout));
        } else if (dialog_call.equalsIgnoreCase("session_expire")) {
            txtAlert.setText(getResources().getString(R.string.str_session));
            btnNo.setVisibility(View.GONE);
            btnOK.setText("OK");
        }

        // No only closes the dialog; it is hidden in the session_expire case.
        btnNo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (dialog.isShowing()) {
                     dialog.dismiss();
                 }
             }
         }
        );
        // OK dismisses the dialog before logging out, so it is not left showing over the finished
        // activity.
        btnOK.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         if (dialog.isShowing()) {
                                             dialog.dismiss();
                                         }
                                         if (dialog_call.equalsIgnoreCase("signout")) {
                                             logoutApp();
                                         } else if (dialog_call.equalsIgnoreCase("session_expire")) {
                                             logoutApp();
                                         }
                                     }

                                 }
        );
        dialog.show();
    }

    @Override
    public void onPlaceSelected(Place place) {
    }

    @Override
    public void onError(Status status) {

    }

    /**
     * Steps back by the value of Constants.CurrentFragment: "1" returns to the map through the
     * home row, while "2", "4", "7", "8" and "9" replace the frame with the insurance list, trip
     * history, driver list, add-driver form and add-vehicle form. Any other value, including ""
     * and "10", uses the double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (Constants.CurrentFragment.equalsIgnoreCase("1")) {
            Constants.CurrentFragment = "10";
            home.performClick();
        } else if (Constants.CurrentFragment.equalsIgnoreCase("2")) {
            // These replacements do not change CurrentFragment themselves.
            sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentInsuranceDetailsList()).commit();
        } else if (Constants.CurrentFragment.equalsIgnoreCase("4")) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, new TripHistoryFragment()).commit();
        } else if (Constants.CurrentFragment.equalsIgnoreCase("7")) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentDriverList()).commit();
        } else if (Constants.CurrentFragment.equalsIgnoreCase("8")) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentAddDriverDetails()).commit();
        }  else if (Constants.CurrentFragment.equalsIgnoreCase("9")) {
            sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentAddVehicleDetails()).commit();
        } else {
            // Second press inside the window: the default back action finishes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            // First press only arms the flag and shows the hint.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), "Please click back again to exit", Toast.LENGTH_SHORT).show();

            // Reset after 2000 ms: a second press at 1.5 s exits, while one at 2.5 s shows the
            // hint again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Posts platform, FCM token and app version with the same auth header as the nearby request; a
     * Success reply stores fcmregistered as 1 so later starts skip this call. Replies that are not
     * JSON are only printed.
     */
    private void saveFcmToken(final String FcmToken) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.OWNER_SAVE_FCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result;
                        String status = "", errorString = "";
                        Log.d("*** SAVE FCM API ***", "data ::: " + response);
                        try {
                            result = new JSONObject(response);
                            status = result.getString("status");
                            errorString = result.getString("message");
                            // Status match ignores case; any other status leaves the flag unset,
                            // so the next start posts again.
                            if (status.equalsIgnoreCase("Success")) {
                                SharedPref.putData(OWNER_PREFERENCE, "fcmregistered", "1", MainMapActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "ErrorResponse: " + volleyError);
                        // The error path dismisses the shared loading dialog, which may be the one
                        // onCreate opened for the nearby request.
                        CommonMethods.dismissDialog();
                        // Only timeout and no-connection errors show a toast; other kinds are just
                        // logged.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Connection time out...", Toast.LENGTH_LONG).show();
                         } else if (volleyError instanceof AuthFailureError) {
                        } else if (volleyError instanceof ServerError) {
                        } else if (volleyError instanceof NetworkError) {
                        } else if (volleyError instanceof ParseError) {
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String combinedAuth = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, MainMapActivity.this) +":"
                        +SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, MainMapActivity.this);
                params.put(Constants.AuthToken,combinedAuth);
                Log.d("params Headers", "params :--->" + params);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable accepts no null values, so FcmToken must be non-null here or put
                // throws NullPointerException.
                Map<String, String> params = new Hashtable<String, String>();
                {
                    params.put(Constants.PLATFORM, Constants.ANDROID);
                    params.put(Constants.FCM_TOKEN, FcmToken);
                    params.put("app_version", "4.0.1");
                }
                Log.d("param ", "params :--->" + params);
                return params;
            }
        };
        // Same policy as the nearby request: 20 s timeout, no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = CommonMethods.getRequestQueue(MainMapActivity.this);
        requestQueue.add(stringRequest);
    }
    /**
     * Starts polling: delay 0 and period 30000 ms put runs at 0, 30, 60 s and so on. The Timer
     * fires on its own thread, so each run posts to the Handler made here, bound to the calling
     * thread, which is the main thread when onMapReady calls this.
     */
    public void callforNearbyAmbulanceTimerTask() {
        callNearAmbulanceHandler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                callNearAmbulanceHandler.post(new Runnable() {
                    public void run() {
                        // A failure in one run is printed and does not cancel the Timer.
                        try {
                            callForNearbyAmbulanceCall();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 30000);
    }

    /**
     * Interpolates a heading from start to end along the shorter arc. Start 350, end 10: 10 - 350
     * = -340, normalised to 20, clockwise, so fraction 0.5 gives 360 % 360 = 0. Start 10, end 350:
     * normalised 340 is over 180, so it turns -20, and fraction 0.5 again gives 0.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        return (result + 360) % 360;
    }

    /**
     * Maps a fraction from 0 to 1 to a point between a and b; moveMarker uses the LinearFixed
     * form.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Linear blend with a longitude wrap, so a marker crossing the 180th meridian takes the
         * short way.
         */
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude is a plain linear blend: fraction 0.25 from 10 to 14 gives 11.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                // From longitude 170 to -170 the raw delta is -340; the wrap makes it 20, so
                // fraction 0.5 gives 180 rather than 0.
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

    }

}
