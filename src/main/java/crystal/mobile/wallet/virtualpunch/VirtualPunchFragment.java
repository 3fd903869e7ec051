/*
 * Lets a field employee record a geo-tagged in or out punch from a map screen. setUpView builds
 * the location client and request, wires up the map, loads module settings from the local database
 * and starts a poll of unsynced punches. The lifecycle callbacks then connect the client and
 * request fused updates, which feed the map dot, currentLocation and a background address lookup.
 * punchNow picks the freshest location, applies the tolerance and mock-location checks and hands
 * off to sendPunch, which submits the punch, stores it locally and refreshes the status views. The
 * last direction is kept in a shared preference, and the options menu shows a badge while punches
 * wait to sync.
 */
package crystal.mobile.wallet.virtualpunch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.VirtualPunchSettings;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.BackgroundPost;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.ScreenHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CountBitmapDrawable;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.web.ApiWebService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

/**
 * Acts as its own LocationSource for the map, so the blue dot follows locations from the fused
 * client instead of the map's default provider. It also receives the map's my-location changes and
 * the GoogleApiClient connection events.
 */
public class VirtualPunchFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource {

    private static final String TAG = "VirtualPunch";
    /**
     * Entry-method code passed with each punch that sendPunch submits.
     */
    public static final String ENTRY_METHOD_VIRTUAL_PUNCH = "V";
    /**
     * Direction codes stored in VirtualPunch.inOut. showLastPunch and GpsPunchAdapter label a row
     * as punch in only when it equals "I"; any other value shows as punch out.
     */
    public static final String IN_OUT_PUNCH_IN = "I";
    public static final String IN_OUT_PUNCH_OUT = "O";
    /**
     * Shared-preference key holding whether the latest punch from this screen was an In. It
     * outlives the fragment and decides the default spinner choice.
     */
    public static final String VIRTUAL_IS_PUNCH_IN = "Virtual_IsPunchIn";
    private static final int REQUEST_PERMISSIONS_LOCATION = 51;

    /**
     * Defaults to false, so on a device that has never punched the spinner starts on In.
     */
    public static boolean isPunchIn(Context context) {
        return PreferenceHelper.getPreferenceBoolean(context, VIRTUAL_IS_PUNCH_IN, false);
    }

    public static void setPunchIn(Context context, boolean value) {
        PreferenceHelper.setPreference(context, VIRTUAL_IS_PUNCH_IN, value);
    }

    /**
     * Opens the approval-status screen. It is reachable only through the menu item that
     * onCreateOptionsMenu adds when approval is required.
     */
    private void showGeoPunchApprovalStatus() {
        MyGeoPunchApprovalStatusActivity frag = new MyGeoPunchApprovalStatusActivity();

        showFragment(frag, "Punch Status", true);
    }


    /**
     * Cleared in initMap and set by the first onMyLocationChange, so the camera zooms to the user
     * once per map setup and then leaves panning to the user.
     */
    private boolean movedToMyLocation = false;
    private View bottomLayout;
    private ArrayAdapter<String> inoutAdapter;

    /**
     * Wall-clock millis of the last address request. onMyLocationChange starts a new lookup only
     * after 30 s, and a geocoder IOException resets this to 0 so the next location retries at
     * once.
     */
    private long lastAddressFound = 0;

    /**
     * Latest resolved address text and geocoder result. They are written from worker threads and
     * read by sendPunch inside synchronized(this); an empty string means nothing has been resolved
     * yet.
     */
    private String currentAddress = "";
    private Address currentAddressItem = null;

    private SupportMapFragment fm;
    private Location currentLocation;
    private Handler handler;

    /**
     * Local punches whose background post is still pending. The same list object is refilled in
     * place, and both the menu badge count and the unsynced dialog read it.
     */
    private List<VirtualPunch> NotSyncedList;

    private Spinner spinnerInOut;
    private TextView textCurrentAddress;
    private Button buttonPunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and can add the unsynced badge and the approval item.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.virtual_punch_activity_layout, container, false);
        setUpView(rootView);
        return rootView;
    }

    /**
     * All the fields the other methods rely on are set up only when permissions are granted.
     * Otherwise the screen is backed out of and hasLocationPermission stays false, which keeps
     * continueLocationRequestProcess from requesting updates.
     */
    public void setUpView(View rootView) {

        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {

            // The client and request must exist before onStart connects, and before checkGPSOn
            // builds its settings request from mLocationRequest.
            buildGoogleApiClient();
            createLocationRequest();

            handler = new Handler();
            NotSyncedList = new ArrayList<>();

            bottomLayout = rootView.findViewById(R.id.bottomLayout);
            bottomLayout.setVisibility(View.VISIBLE);
            textCurrentAddress = (TextView) rootView.findViewById(R.id.textCurrentAddress);
            buttonPunch = (Button) rootView.findViewById(R.id.buttonPunch);

            textCurrentAddress.setText(getString(R.string.loading));

            spinnerInOut = (Spinner) rootView.findViewById(R.id.spinnerInOut);
            topLayout = rootView.findViewById(R.id.topLayout);

            textLastAddress = (TextView) rootView.findViewById(R.id.textLastAddress);
            textPunchTime = (TextView) rootView.findViewById(R.id.textPunchTime);
            textPunchType = (TextView) rootView.findViewById(R.id.textPunchType);


            spinnerInOut.setVisibility(View.VISIBLE);

            buttonPunch = (Button) rootView.findViewById(R.id.buttonPunch);
            buttonPunch.setVisibility(View.VISIBLE);
            textCurrentAddress.setText(getString(R.string.loading));
            // Stays disabled until startLocationUpdates actually registers for fused updates.
            buttonPunch.setEnabled(false);


            // Position 0 is In and position 1 is Out; punchNow maps position 0 to inout = true.
            inoutAdapter = new ArrayAdapter<>(getActivity(), R.layout.drop_down_selected_item, new String[]{"In", "Out"});
            inoutAdapter.setDropDownViewResource(R.layout.drop_down_item);
            spinnerInOut.setAdapter(inoutAdapter);

            fm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // The map arrives asynchronously. initMap needs googleMap, topLayout and bottomLayout,
            // and all of them are assigned by then.
            fm.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    VirtualPunchFragment.this.googleMap = googleMap;
                    initMap(getActivity());
                }
            });

            // googleMap is an instance field, so when the view is rebuilt on the same fragment, a
            // map already held is set up at once without waiting for the callback.
            if (googleMap != null) {
                initMap(getActivity());
            }

            buttonPunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    punchNow();
                }
            });

            // Settings load before the poll and the status refresh. loadSettings may later replace
            // the punch button's click handler set just above.
            loadSettings();
            loadNotSyncedList(getActivity(), null);

            // Order matters: updateCurrentStatus selects the opposite of the stored direction,
            // then showLastPunch may force In when there is no punch dated today.
            updateCurrentStatus();
            showLastPunch(null);

            // Set last, after every view field exists, because onResume and onConnected only
            // request location once this is true.
            hasLocationPermission = true;

        } else {
            getActivity().onBackPressed();
        }

    }

    private boolean hasLocationPermission;


    /**
     * Routes the map's my-location layer through this fragment's LocationSource, and sends its
     * change events back to onMyLocationChange.
     */
    protected void initMap(Context context) {

        googleMap.setMyLocationEnabled(true);
        googleMap.setLocationSource(this);
        movedToMyLocation = false;
        googleMap.setOnMyLocationChangeListener(this);

        // The listener stays registered, so the padding is recomputed on every layout pass.
        // Example: a 120 px top bar with 5 dp = 15 px (density 3) gives a top padding of 135 px.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // keep the map content clear of the top and bottom overlays

                googleMap.setPadding(0, topLayout.getHeight() + ScreenHelper.getDPToPixel(context, 5), 0, bottomLayout.getHeight() + ScreenHelper.getDPToPixel(context, 5));

            }
        });
    }

    /**
     * Only the location API is added; connect and disconnect follow onStart and onStop.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Module settings filled by loadSettings. A setting missing from the table, or one that fails
     * to parse, keeps the default shown here (false or 0).
     */
    private boolean Setting_ValidateIMEI;
    private boolean Setting_AskRemarks;
    private boolean Setting_RemarksMandatory;
    /**
     * Held in milliseconds once loadSettings scales the stored minutes value; 0 turns off the age
     * check in punchNow.
     */
    private int Setting_TimeTolerance;
    /**
     * Compared with Location.getAccuracy(), which is in metres; 0 turns off the check.
     */
    private int Setting_AccuracyTolerance;
    private boolean Setting_InternetRequired = false;
    private boolean Setting_UseLastKnownLocation = false;
    private boolean Setting_UseGeoLocationAddress = false;
    private boolean Setting_UseVirtualPunchSettings;
    private boolean Setting_ApprovalRequired = false;
    private boolean Setting_LocationMandatory;


    private void loadSettings() {
        // Fetches all eleven settings in one query, filtered by module id; each row is then
        // matched by its exact name, and a later duplicate row overwrites an earlier one.
        List<ApiModuleSettingModel> settings = DataSetHelper.getTableHelper(getActivity(), WalletDatabase.class, ApiModuleSettingModel.class).getList("Name IN ( \"Mobile_FieldPunch_ValidateIMEI\", \"Mobile_FieldPunch_AskRemarks\", \"Mobile_FieldPunch_RemarksMandatory\", \"Mobile_FieldPunch_TimeTolerance\", \"Mobile_FieldPunch_AccuracyTolerance\", \"Mobile_FieldPunch_InternetRequired\", \"Mobile_FieldPunch_UseLastKnownPosition\", \"Mobile_FieldPunch_Core_GeoLocation\", \"Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings\", \"Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired\", \"Mobile_FieldPunch_LocationMandatory\" ) AND ModuleId = ?", new String[]{"e4e5b55d-9734-4a01-9e93-534f94994e5d"}, null, null);
        for (ApiModuleSettingModel setting : settings) {
            if ("Mobile_FieldPunch_ValidateIMEI".equals(setting.getName())) {
                // A boolean setting counts as true only for the text TRUE in any letter case; any
                // other value, including null, gives false.
                Setting_ValidateIMEI = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_AskRemarks".equals(setting.getName())) {
                Setting_AskRemarks = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_RemarksMandatory".equals(setting.getName())) {
                Setting_RemarksMandatory = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_TimeTolerance".equals(setting.getName())) {
                String value = setting.getValue();
                try {
                    // Converts minutes to milliseconds: a value of 5 becomes 5 × 60000 = 300000. A
                    // non-number throws before the assignment and leaves the previous value.
                    Setting_TimeTolerance = Integer.parseInt(value);
                    Setting_TimeTolerance *= ADDR_MILLI_SEC_INTERVAL;
                } catch (Exception e) {

                }
                continue;
            }
            if ("Mobile_FieldPunch_AccuracyTolerance".equals(setting.getName())) {
                String value = setting.getValue();
                try {
                    // A non-number leaves the previous value, which is 0 on a fresh fragment and
                    // turns the check off.
                    Setting_AccuracyTolerance = Integer.parseInt(value);
                } catch (Exception e) {

                }
                continue;
            }

            if ("Mobile_FieldPunch_LocationMandatory".equals(setting.getName())) {
                String value = setting.getValue();
                try {
                    // Boolean.parseBoolean gives true only for "true" in any case, and false for
                    // anything else, including null.
                    Setting_LocationMandatory = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    Setting_LocationMandatory = false;
                }
                continue;
            }
            if ("Mobile_FieldPunch_InternetRequired".equals(setting.getName())) {
                Setting_InternetRequired = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_UseLastKnownPosition".equals(setting.getName())) {
                Setting_UseLastKnownLocation = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_Core_GeoLocation".equals(setting.getName())) {
                Setting_UseGeoLocationAddress = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings".equals(setting.getName())) {
                Setting_UseVirtualPunchSettings = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }
            if ("Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired".equals(setting.getName())) {
                Setting_ApprovalRequired = "TRUE".equalsIgnoreCase(setting.getValue());
                continue;
            }

        }
        // Runs after the loop so the flag reflects the final matching row. When the flag is on,
        // the punch button is rewired once the slot list arrives.
        if (Setting_UseVirtualPunchSettings) {
            loadVirtualPunchSettingViewAndcontrols();
        }
    }

    /**
     * Reads the cached profile row for the stored UserId (-1 when unset) and returns an empty
     * string when no row matches.
     */
    public String getUserIMEI() {
        ApiMyInfo content = DataSetHelper.getTableHelper(getContext(), WalletDatabase.class, ApiMyInfo.class).getItem(null, "AssociateId = " + PreferenceHelper.getPreferenceInt(getContext(), "UserId", -1), null, null);
        return content == null ? "" : content.getIMEI();
    }


    private List<VirtualPunchSettings> virtualPunchSettingsList;


    /**
     * Asynchronous: until onSuccess runs, the button still calls punchNow directly. On success the
     * spinner is hidden and the button opens the slot dialog instead; on error only a toast is
     * shown and the plain punch flow stays.
     */
    private void loadVirtualPunchSettingViewAndcontrols() {
        TimeLogService service = new TimeLogService(getActivity());
        service.getVirtualPunchSetting(new RequestListener<List<VirtualPunchSettings>>() {
            @Override
            public void onSuccess(String message, List<VirtualPunchSettings> value) {
                virtualPunchSettingsList = value;
                spinnerInOut.setVisibility(View.GONE);
                buttonPunch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayVirtualPunchSettingViews();
                    }
                });

            }

            @Override
            public void onError(String message, int statusCode) {
                Util.showToast(getContext(), message, Toast.LENGTH_SHORT);
            }
        });


    }

    /**
     * Builds one row per time slot; a null or empty list shows nothing. Past the slot a row reads
     * Punched or Missed, inside it Punch now or Punched with a click that punches, and otherwise
     * it shows disabled text.
     */
    private void displayVirtualPunchSettingViews() {
        if (virtualPunchSettingsList != null && virtualPunchSettingsList.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.virtual_punch_time_setting_layout, null);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            for (final VirtualPunchSettings currentSetting : virtualPunchSettingsList) {
                View childView = inflater.inflate(R.layout.virtual_punch_time_setting_child_layout, null);
                TextView title = (TextView) childView.findViewById(R.id.title);
                title.setText(currentSetting.getDisplayName());
                // A from-time alone gives just that time, a to-time alone gives " - " plus the
                // time, and both give "from - to".
                StringBuilder text = new StringBuilder();
                if (currentSetting.getFromTime() != null) {
                    text.append(DateTimeHelper.HH_MM_12_HOURS.format(currentSetting.getFromTime()));
                }
                if (currentSetting.getToTime() != null) {
                    text.append(" - ").append(DateTimeHelper.HH_MM_12_HOURS.format(currentSetting.getToTime()));
                }
                TextView time = (TextView) childView.findViewById(R.id.time1);
                time.setText(text.toString());
                final Button button = (Button) childView.findViewById(R.id.btnPress);
                if (currentSetting.IsTimeOver()) {
                    if (currentSetting.IsPunchedToday()) {
                        button.setText(getString(R.string.punched));
                        button.setTextColor(getContext().getResources().getColor(R.color.white));
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_done_white_24dp, 0);
                    } else {
                        button.setText(getString(R.string.missed));
                        button.setTextColor(getContext().getResources().getColor(R.color.white));
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close_white_24dp, 0);
                    }
                } else if (currentSetting.CanPunchNow()) { // In Side Time
                    button.setTextColor(getContext().getResources().getColor(R.color.text_color_blue));
                    if (currentSetting.IsPunchedToday()) {
                        button.setText(getString(R.string.punched));
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_done_white_24dp, 0);
                    } else {
                        button.setText(getString(R.string.punch_now));
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (punchNow(currentSetting)) {
                                button.setText(getString(R.string.punched));
                                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_done_white_24dp, 0);
                            }
                        }
                    });
                } else { // Out of window time
                    button.setTextColor(getContext().getResources().getColor(R.color.white));
                    button.setText(getString(R.string.diabled));
                }
                // Only CanPunchNow decides whether a row is enabled, so rows past or outside their
                // slot can't be clicked, whatever their label says.
                if (currentSetting.CanPunchNow()) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
                container.addView(childView);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // The window attributes are changed after create so the dialog sits at the bottom of
            // the screen.
            dialog.getWindow().getAttributes().gravity = (Gravity.BOTTOM);
            dialog.show();

        }
    }

    /**
     * LastPunched is saved only when the punch goes ahead, and a failed save is ignored. The in/out
     * direction still comes from the hidden spinner, which updateCurrentStatus keeps set.
     */
    private boolean punchNow(VirtualPunchSettings currentSettings) {
        if (!punchNow())
            return false;
        currentSettings.setLastPunched(new Date());
        // The row is written with insertOrUpdate on its own writable database, which is closed in
        // finally whether or not the write threw.
        TableHelper virtualPunchSettingsTable = DataSetHelper.getTableHelper(getActivity(), WalletDatabase.class, VirtualPunchSettings.class);
        SQLiteDatabase database = null;
        try {
            database = virtualPunchSettingsTable.getWritableDatabase();
            virtualPunchSettingsTable.insertOrUpdate(database, currentSettings);
        } catch (Exception e) {
            // the punch goes ahead even if the setting could not be saved
        } finally {
            if (database != null)
                database.close();
        }
        // Returning true lets the caller relabel the slot button as Punched.
        return true;
    }

    /**
     * Blocking dialog: OK opens the system settings, and Cancel closes the whole activity.
     */
    private void notifyUserInternetRequired() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.enable_internet));
            builder.setTitle(getString(R.string.no_internet));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    redirectToSettingsPage();
                }

            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    private void redirectToSettingsPage() {
        // Opens the general system settings screen, not a network-specific page.
        Intent setupIntent = new Intent("android.settings.SETTINGS");
        startActivity(setupIntent);
    }

    /**
     * Returns false when it stopped the punch: no map yet, a failed location check, a mock
     * location, a repeated time or an exception. Returns true once the punch was sent or the
     * remarks dialog was shown.
     */
    protected boolean punchNow() {
        if (googleMap == null) {
            Util.showToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT);
            return false;
        }

        // Re-checks the location settings on each press. The check is asynchronous, so this punch
        // uses whatever location is already at hand.
        startLocationUpdates(true);
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        Location myLocation = googleMap.getMyLocation();
        // use the map's location unless the fused one is newer or the map has none
        if ((myLocation != null || location == null) && (location == null || location.getTime() <= myLocation.getTime())) {
            // Example: fused location at t=1000 and map location at t=1200 uses the map's; fused
            // at t=1500 keeps the fused one. A null map location keeps the fused one, and a null
            // fused location takes the map's, which may be null too.
            location = myLocation;
        }

        // Only this branch validates the location and copies it into currentLocation. When
        // location isn't mandatory, sendPunch uses whatever currentLocation the fused updates
        // left, or zeros if there is none.
        if (Setting_LocationMandatory) {


            if (location == null) {
                Util.showToast(getActivity(), getString(R.string.current_location), Toast.LENGTH_SHORT);
                return false;
            } else {
                if (Setting_TimeTolerance > 0) {
                    // Example with a 5-minute tolerance (300000 ms): a location taken 6 minutes
                    // ago is 360000 ms old, and the punch is refused.
                    if (System.currentTimeMillis() - location.getTime() > Setting_TimeTolerance) {
                        CrystalLog.e(TAG, "Setting_TimeTolerance => This location is very old. Please check GPS connectivity.");
                        Util.showToast(getActivity(), getString(R.string.old_location), Toast.LENGTH_SHORT);
                        return false;
                    }

                }
                if (Setting_AccuracyTolerance > 0) {
                    // Example: with a tolerance of 50, a reported accuracy of 65 m refuses the
                    // punch and 40 m passes.
                    if (location.getAccuracy() > Setting_AccuracyTolerance) {
                        CrystalLog.e(TAG, "Setting_AccuracyTolerance => This location is not accurate. Please check GPS connectivity");
                        Util.showToast(getActivity(), getString(R.string.location_inaccurate), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
                currentLocation = location;
            }
        }

        // Checks the location's own mock flag first, then the system mock setting; either one
        // blocks the punch.
        boolean isMockLocationOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location != null) {
                isMockLocationOn = location.isFromMockProvider();
            }
        } else {
            String mockLocation = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            isMockLocationOn = !mockLocation.equals("0");
        }
        if (!isMockLocationOn) {
            // fall back to the system mock location setting
            try {
                String mockLocation = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isMockLocationOn = !mockLocation.equals("0");
            } catch (Exception e) {
                // in case of an exception it's not mock location
            }
        }

        // A mock location ends the screen: the activity finishes after the toast.
        if (isMockLocationOn) {
            CrystalLog.e(TAG, "MOCK LOCATION => Please, disable mock locations and try again after few minutes.");
            Util.showToast(getActivity(), getString(R.string.disable_mock_location), Toast.LENGTH_LONG);

            startLocationUpdates(true);
            getActivity().finish();
            return false;
        }

        try {
            // Position 0 (In) gives true.
            boolean inout = spinnerInOut.getSelectedItemPosition() == 0 ? true : false;
            Date punchDateTime = DateTimeHelper.getNow(false);

            // LastPunch is today's latest punch, as set by showLastPunch. A punch with an
            // identical timestamp is treated as a repeat and refused.
            if (LastPunch != null && LastPunch.getDateTime().equals(punchDateTime)) {
                Util.showToast(getActivity(), getString(R.string.punched_at) + DateTimeHelper.TimeFormat.format(punchDateTime), Toast.LENGTH_SHORT);
                return false;
            } else if (Setting_AskRemarks) {

                // The punch is sent only when the dialog's Punch button is accepted, yet punchNow
                // still returns true at this point.
                askPunchRemarks(inout, punchDateTime);

            } else {
                sendPunch(inout, punchDateTime, "");
            }
            return true;
        } catch (Exception ex) {
            Util.showToast(getActivity(), getString(R.string.unable_to_process_msg), Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * Builds a VirtualPunch row from the current location and address, submits it, then records it
     * locally as unsynced. The submit returns a request id, which loadNotSyncedList later uses to
     * tell whether the background post is still pending.
     */
    private void sendPunch(boolean inout, Date punchDateTime, String text) {

        TableHelper tableHelper = WalletDatabase.getHelper(getActivity()).getTableHelper(VirtualPunch.class);
        VirtualPunch entry = new VirtualPunch();
        entry.setEmployeeId(CardDashboardFragment.getToEmployeeId(getContext()));
        final String address;
        final Address addressItem;
        // Copied under the same lock that setGoogleGeoCoderAddress writes them with.
        synchronized (this) {
            address = currentAddress;
            addressItem = currentAddressItem;
        }
        entry.setAddress(address);
        if (currentLocation != null) {
            CrystalLog.v(TAG, "Current location Values : (" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "); Time : " + new Date(currentLocation.getTime()));
            entry.setAccuracy(currentLocation.getAccuracy());
            entry.setAltitude(currentLocation.getAltitude());
            entry.setLatitude(currentLocation.getLatitude());
            entry.setLongitude(currentLocation.getLongitude());
            entry.setProvider(currentLocation.getProvider());
        } else {
            entry.setAccuracy(0d);
            entry.setAltitude(0d);
            entry.setLatitude(0d);
            entry.setLongitude(0d);
            entry.setProvider("");
        }
        // Address parts come only from a geocoder result; when there is none, they are left unset
        // on the entry.
        if (addressItem != null) {
            entry.setSubLocality(addressItem.getSubLocality());
            entry.setLocality(addressItem.getLocality());
            entry.setSubAdminArea(addressItem.getSubAdminArea());
            entry.setAdminArea(addressItem.getAdminArea());
            entry.setPostalCode(addressItem.getPostalCode());
            entry.setCountry(addressItem.getCountryName());
            entry.setRoute(addressItem.getThoroughfare());

        }

        entry.setInOut(inout ? IN_OUT_PUNCH_IN : IN_OUT_PUNCH_OUT);
        entry.setPunchDate(DateTimeHelper.getTodayDate());
        entry.setPunchDateTime(punchDateTime);
        // A fresh random id per punch keeps each local row distinct, even for two punches at the
        // same timestamp.
        entry.setPunchId(UUID.randomUUID());
        entry.setRemarks(text);
        entry.setSynced(false);


        CrystalLog.v(TAG, "Virtual Punching Values : (" + entry.getLatitude() + "," + entry.getLongitude() + ")");
        entry.setRequestId(new TimeLogService(getActivity()).submitGeoPunch(entry.getPunchDateTime(), entry.getInOut(), entry.getLatitude(), entry.getLongitude(), entry.getAccuracy(), entry.getAddress(), entry.getProvider(), ENTRY_METHOD_VIRTUAL_PUNCH, entry.getSubLocality(), entry.getLocality(), entry.getSubAdminArea(), entry.getAdminArea(), entry.getPostalCode(), entry.getCountry(), entry.getRoute(), text, Setting_ApprovalRequired));

        // Saved before updateCurrentStatus so the spinner flips: after an In punch the preference
        // is true and the spinner moves to Out.
        VirtualPunchFragment.setPunchIn(getActivity(), inout);

        // Stored with Synced false, so the next loadNotSyncedList picks it up while its post is
        // pending.
        tableHelper.insert(null, entry);

        updateCurrentStatus();
        showLastPunch(entry);
        // Re-checks the sync state after 3 s. This replaces the pending poll, which then continues
        // every 10 s.
        loadNotSyncedList(getActivity(), 3000);
    }

    /**
     * One minute in milliseconds. It scales the time tolerance and spaces out server address
     * lookups.
     */
    private static final int ADDR_MILLI_SEC_INTERVAL = 60 * 1000;

    /**
     * Matches local unsynced punches against pending background posts, then reschedules itself. A
     * row whose post no longer exists is marked synced in the database. The badge and the
     * last-punch view refresh only when the pending count changes, for example from 2 to 1.
     */
    public void loadNotSyncedList(final Context context, Integer delay) {

        int size = NotSyncedList.size();

        // With no activity the database step is skipped, but the next poll is still scheduled.
        if (context != null) {

            TableHelper punches = WalletDatabase.getHelper(context).getTableHelper(VirtualPunch.class);
            List<VirtualPunch> list = punches.getList("Synced = 0", null, null, null);
            if (list.size() > 0) {
                NotSyncedList.clear();
                for (VirtualPunch punch : list) {
                    BackgroundPost post = BackgroundPost.getPost(getActivity(), punch.getRequestId());
                    if (post == null) {
                        punch.setSynced(true);
                        punches.update(null, punch);
                    } else {
                        NotSyncedList.add(punch);
                    }
                }
            } else {
                NotSyncedList.clear();
                NotSyncedList.addAll(list);
            }

            if (size != NotSyncedList.size()) {
                showLastPunch(null);
                // Makes onCreateOptionsMenu run again so the badge count matches.
                getActivity().supportInvalidateOptionsMenu();
            }

        }

        if (delay == null) {
            delay = 10000;
        }
        // Clearing every pending callback first keeps a single poll chain, so a 3 s poll from
        // sendPunch replaces the queued 10 s one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNotSyncedList(getActivity(), null);
            }
        }, delay);
    }

    /**
     * Falls through to the superclass after handling either item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuNotSynced) {
            onNotSyncedClick();
        }
        if (item.getItemId() == R.id.menuGeoPunchApprovalStatus) {
            showGeoPunchApprovalStatus();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter copies and sorts the list, so the dialog's rows stay fixed even if a poll
     * refills NotSyncedList while it is open.
     */
    private void onNotSyncedClick() {
        try {
            GpsPunchAdapter adapter = new GpsPunchAdapter(getActivity(), NotSyncedList);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.punched_unsync));
            builder.setAdapter(adapter, null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);
            builder.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The badge item is added only while punches are pending, and the count is drawn on the
        // sync icon.
        if (NotSyncedList.size() > 0) {
            CountBitmapDrawable icon = new CountBitmapDrawable(getResources(), R.mipmap.ic_sync_white_24dp);
            icon.setCount(NotSyncedList.size());

            MenuItem notSync = menu.add(0, R.id.menuNotSynced, 0, "Unsync Punch");
            notSync.setIcon(icon);
            MenuItemCompat.setShowAsAction(notSync, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        if (Setting_ApprovalRequired) {
            menu.add(0, R.id.menuGeoPunchApprovalStatus, 0, "Approval Status");
        }
    }


    /**
     * Lists punches oldest first by their date-time, with rows alternating between the even and
     * odd colours by position.
     */
    public static class GpsPunchAdapter extends BaseAdapter {
        private Context context;
        private List<VirtualPunch> arrayData = new ArrayList<>();
        private LayoutInflater inflater;


        public GpsPunchAdapter(Context context, List<VirtualPunch> arrayData) {
            this.context = context;
            // Copying into its own list keeps the sort from reordering the caller's list.
            this.arrayData.addAll(arrayData);
            Collections.sort(this.arrayData, new Comparator<VirtualPunch>() {
                @Override
                public int compare(VirtualPunch lhs, VirtualPunch rhs) {
                    return lhs.getDateTime().compareTo(rhs.getDateTime());
                }
            });
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public VirtualPunch getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
            }

            VirtualPunch log = arrayData.get(position);

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            TextView textTime = holder.getTextView(R.id.text_timeLog);
            textTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(log.getDateTime()).toUpperCase());
            TextView textInOut = holder.getTextView(R.id.textPunchType);
            textInOut.setText(log.getInOut().equals(IN_OUT_PUNCH_IN) ? context.getString(R.string.punch_in) : context.getString(R.string.punch_out));
            TextView textAddress = holder.getTextView(R.id.textPunchAddress);
            textAddress.setText((log.getAddress() == null || log.getAddress().length() == 0) ? context.getString(R.string.unkown) : log.getAddress());
            // Blank or whitespace-only remarks hide the view. Because rows are recycled, the else
            // branch must make it visible again.
            if (log.getRemarks() == null || log.getRemarks().trim().length() == 0) {
                holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(log.getRemarks());
            }
            // Positions 0, 2, 4 and so on take the even colour.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }

            return convertView;
        }


    }


    private GoogleMap googleMap;

    private View topLayout;

    private TextView textLastAddress;

    private TextView textPunchTime;

    private TextView textPunchType;

    /**
     * Today's latest punch as last shown; punchNow compares against it to refuse repeats.
     */
    private VirtualPunch LastPunch;

    /**
     * With null, loads this employee's newest punch by punchDateTime. The top panel shows only a
     * punch dated today; otherwise it is hidden and, if the stored direction is In, the spinner is
     * set back to In.
     */
    protected void showLastPunch(VirtualPunch vp) {
        if (vp == null) {
            vp = WalletDatabase.getHelper(getActivity()).getTableHelper(VirtualPunch.class).getItem(null, "EmployeeId = ?", new String[]{"" + CardDashboardFragment.getToEmployeeId(getContext())}, "punchDateTime desc");

        }

        if (vp != null && vp.getPunchDate().equals(DateTimeHelper.getTodayDate())) {
            LastPunch = vp;
            textLastAddress.setText(vp.getAddress());
            textPunchType.setText(vp.getInOut().equals("I") ? "Punch In" : "Punch Out");
            textPunchTime.setText(DateTimeHelper.TimeFormat.format(vp.getPunchDateTime()));
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);

            if (VirtualPunchFragment.isPunchIn(getActivity())) {
                spinnerInOut.setSelection(0);
            }

        }

    }

    /**
     * Defaults the spinner to the opposite of the last stored direction: In stored selects Out,
     * and anything else selects In.
     */
    private void updateCurrentStatus() {
        if (VirtualPunchFragment.isPunchIn(getActivity())) {
            spinnerInOut.setSelection(1);
        } else {
            spinnerInOut.setSelection(0);
        }
    }

    /**
     * Called by the map for its my-location updates. Address lookups are throttled to one per 30
     * s, and the camera moves only on the first call after initMap, zooming to level 18.
     */
    @Override
    public void onMyLocationChange(Location location) {

        if (System.currentTimeMillis() - lastAddressFound > 30000) {
            findAddress(location);
        }

        if (movedToMyLocation) {
            return;
        }
        movedToMyLocation = true;
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
        }
    }

    /**
     * Stamps the request time before the thread starts, so further locations within 30 s don't
     * launch more lookups from onMyLocationChange. setCurrentLocation calls this on every fused
     * location regardless of that stamp.
     */
    private void findAddress(final Location location) {
        lastAddressFound = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag selects the server lookup; otherwise the platform geocoder runs on this
                // worker thread.
                if (!Setting_UseGeoLocationAddress) {
                    setGoogleGeoCoderAddress(location);
                } else {
                    GetCoreGeoLocationAddress(location);
                }
            }
        }).start();
    }

    /**
     * Runs on a worker thread or in a request callback. It takes the first geocoder match and
     * formats it with MapHelper; an empty list or an IOException gives an empty address.
     */
    private void setGoogleGeoCoderAddress(final Location location) {
        Address addressItem;
        String address;
        try {
            List<Address> addressList = MapHelper.getAddress(getActivity(), location.getLatitude(), location.getLongitude());
            addressItem = addressList.size() > 0 ? addressList.get(0) : null;
            address = addressItem != null ? MapHelper.getAddress(addressItem) : "";
        } catch (IOException e) {
            address = "";
            addressItem = null;
            lastAddressFound = 0;
        }
        // The timestamp, text and item change together under the lock. Example: after a t=2000
        // result has been applied, a late t=1500 one returns here without touching the fields.
        synchronized (this) {
            // A result for an older fix than the one already applied is dropped.
            if (location.getTime() < lastAddressLocationTime) {
                return;
            }
            lastAddressLocationTime = location.getTime();
            currentAddressItem = addressItem;
            currentAddress = address;
        }

        // The label is updated on the UI thread, and an empty address shows Unknown.
        SynchronizationThread.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (textCurrentAddress != null) {
                    textCurrentAddress.setText(currentAddress.equals("") ? "Unknown" : currentAddress);
                }
            }
        });
    }

    /**
     * Location time of the last applied geocoder result, used to reject results from threads that
     * finish out of order.
     */
    private long lastAddressLocationTime = 0;

    /**
     * Bounding box of the last server-resolved address; all zeros until the first success.
     */
    private double lastNELatitude = 0, lastNELongitude = 0, lastSWLatitude = 0, lastSWLongitude = 0;

    private long lastAddressTime = 0;

    /**
     * Calls the server only when the last success is over a minute old or the location has left
     * the last bounding box; otherwise the current address stands. A failed or empty response
     * falls back to the platform geocoder.
     */
    private void GetCoreGeoLocationAddress(final Location location) {
        ApiWebService service = new ApiWebService(getActivity());
        try {
            if (System.currentTimeMillis() - lastAddressTime > ADDR_MILLI_SEC_INTERVAL || locationJumped(location)) {
                service.getCoreGeoLocationAddress(location.getLatitude(), location.getLongitude(), new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int requestCode, int responseCode, Object object, Header[] headers) {
                        if (responseCode != HttpURLConnection.HTTP_OK || object == null) {
                            setGoogleGeoCoderAddress(location);
                        } else {
                            SuccessJsonDataModel successJsonDataModel = (SuccessJsonDataModel) object;
                            crystal.mobile.wallet.beans.Address address = (crystal.mobile.wallet.beans.Address) successJsonDataModel.getData();
                            if (address != null) {
                                // Only the text and bounds are taken from the server result.
                                // currentAddressItem is left as it was, so sendPunch's address
                                // parts still come from the last geocoder result.
                                currentAddress = address.getAddress();
                                if (currentAddress == null)
                                    currentAddress = "";
                                lastNELatitude = address.getNorthEastLatitude();
                                lastNELongitude = address.getNorthEastLongitude();
                                lastSWLatitude = address.getSouthWestLatitude();
                                lastSWLongitude = address.getSouthWestLongitude();
                                lastAddressTime = System.currentTimeMillis();

                                SynchronizationThread.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textCurrentAddress.setText(currentAddress.equals("") ? "Unknown" : currentAddress);
                                    }
                                });
                            } else {
                                setGoogleGeoCoderAddress(location);
                            }
                        }
                    }


                });

            }
        } catch (Exception e) {
            CrystalLog.e(TAG, "Core GeoLocation Address error", e);
        }

    }

    // true when the location lies outside the bounds of the last resolved address
    private boolean locationJumped(Location location) {

        // Example: box SW (12.90, 77.50) to NE (12.92, 77.52); a location at (12.93, 77.51) lies
        // north of it and counts as jumped. With the initial all-zero box, any location off (0, 0)
        // counts as jumped.
        return !(lastSWLatitude <= location.getLatitude())
                || !(location.getLatitude() <= lastNELatitude)
                || !(lastSWLongitude <= location.getLongitude())
                || !(location.getLongitude() <= lastNELongitude);
    }

    private GoogleApiClient mGoogleApiClient;


    /**
     * Requests location updates from the FusedLocationApi, checking the location settings first when asked to.
     */
    protected void startLocationUpdates(boolean checkSetting) {
        // Without the check, this registers the fragment for fused updates, marks it as requesting
        // and enables the punch button. With the check, it runs checkGPSOn, which calls back here
        // with false when the settings allow it.
        if (!checkSetting) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mRequestingLocationUpdates = true;
            buttonPunch.setEnabled(true);
        } else {
            checkGPSOn();
        }

    }

    /**
     * Clearing the flag lets continueLocationRequestProcess request updates again after onResume.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mRequestingLocationUpdates = false;
    }

    /**
     * Request code used for the location-settings resolution and matched in onActivityResult.
     */
    protected final static int LOCATION_SETTINGS_RESOLUTIONS = 1000;

    /**
     * Asks the settings API whether mLocationRequest can be met. SUCCESS and
     * SETTINGS_CHANGE_UNAVAILABLE both start updates, RESOLUTION_REQUIRED shows the system dialog,
     * and a failure to launch it closes the activity. Other status codes do nothing.
     */
    private void checkGPSOn() {
        Log.d(TAG, "Checking for GPS Settings");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // always show the dialog to turn location on
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Log.d(TAG, "Received GPS result.");
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {

                    // All location settings are satisfied. The client can
                    // initialize location requests here.
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates(false);
                        break;

                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Ask to turn on GPS automatically
                        try {
                            status.startResolutionForResult(getContext(), LOCATION_SETTINGS_RESOLUTIONS);
                        } catch (IntentSender.SendIntentException e) {
                            getActivity().finish();
                        }
                        break;


                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The settings cannot be fixed from here, so request updates anyway.
                        startLocationUpdates(false);
                        break;
                }
            }
        });
    }


    /**
     * Returns the Activity type because startResolutionForResult needs an Activity.
     */
    @Override
    public Activity getContext() {
        return getActivity();
    }

    /**
     * Stops updates while paused; onResume restarts them through continueLocationRequestProcess.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }

    }

    /**
     * Connecting is asynchronous; onConnected follows and continues the location request.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Stops the unsynced poll so it won't run against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Re-checks permissions and the network each time the screen returns. Settings are loaded in
     * setUpView, which runs before onResume, so the flags read here are already set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RequestUtilHelper.checkPermission(getActivity(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {

            if ((Setting_UseGeoLocationAddress || Setting_InternetRequired) && !NetworkHelper.isNetworkAvailable(getActivity())) {
                notifyUserInternetRequired();
            }

            continueLocationRequestProcess();

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.e(TAG, "Google API failed to connect. " + connectionResult.getErrorCode());
    }

    /**
     * With UseLastKnownPosition on, the cached fused location is applied at once, so the map and
     * the address have something before fresh updates arrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Google API connected");
        if (Setting_UseLastKnownLocation) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                CrystalLog.v(TAG, "Last Known Location: (" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "); Time: " + new Date(lastLocation.getTime()) + "; CurrentTime: " + new Date());
                setCurrentLocation(lastLocation);
            }
        }

        continueLocationRequestProcess();
    }

    /**
     * Called from both onResume and onConnected because either may happen last. It requests
     * updates only with permission, a connected client and no request already active.
     */
    public void continueLocationRequestProcess() {
        if (hasLocationPermission && mGoogleApiClient.isConnected()) {
            if (!mRequestingLocationUpdates)
                startLocationUpdates(true);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google API suspended: " + i);
    }


    private LocationRequest mLocationRequest;

    /**
     * Whether location updates have been requested from the FusedLocationApi.
     */
    private boolean mRequestingLocationUpdates;

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(5000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(2000);

        // checkGPSOn asks the settings API to satisfy this same high-accuracy request.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.v(TAG, "Location: " + location.toString());

        setCurrentLocation(location);
    }

    /**
     * Single entry point for new fused locations: it stores the location, starts an address lookup
     * without the 30 s throttle, and pushes the location to the map's layer when that layer is
     * active.
     */
    private void setCurrentLocation(Location location) {
        currentLocation = location;

        findAddress(location);

        if (currentLocation != null && mLocationChangedListener != null) {
            mLocationChangedListener.onLocationChanged(currentLocation);
        }
    }

    /**
     * A declined settings dialog closes the screen, since punching needs location turned on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SETTINGS_RESOLUTIONS) {

            if (resultCode != Activity.RESULT_OK) {
                Util.showToast(getActivity(), getString(R.string.gps_required_to_punch), Toast.LENGTH_LONG);
                getActivity().finish();
            }

        }
    }


    /**
     * The punch time is fixed when the user pressed Punch, not when the dialog is confirmed. The
     * dialog can't be dismissed by back or an outside touch, and Cancel shows a not-registered
     * toast.
     */
    public void askPunchRemarks(final boolean inout, final Date punchDateTime) {
        final Activity activity = getActivity();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(inout ? getString(R.string.punch_in) : getString(R.string.punch_out));

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.virtual_punch_remarks_popup, null, false);
            final EditText editRemarks = (EditText) view.findViewById(R.id.editRemarks);

            builder.setView(view);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity != null) {
                        Util.showToast(activity, getString(R.string.punch_not_registered), Toast.LENGTH_SHORT);
                    }
                }
            });
            // This empty listener is replaced after show, which keeps the dialog from closing on
            // its own so that a missing mandatory remark can keep it open.
            builder.setPositiveButton(getString(R.string.punch), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String remarks = editRemarks.getText().toString();
                    // With remarks mandatory, whitespace-only text is refused and the dialog stays
                    // open; otherwise any text, even empty, is sent.
                    if (Setting_RemarksMandatory) {
                        if (remarks.trim().length() <= 0) {
                            if (activity != null) {
                                Util.showToast(activity, getString(R.string.enter_remark), Toast.LENGTH_SHORT);
                            }
                        } else {
                            sendPunch(inout, punchDateTime, remarks);
                            dialog.dismiss();
                        }
                    } else {
                        sendPunch(inout, punchDateTime, remarks);
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }


    /**
     * Set by the map while its location layer is active and cleared on deactivate;
     * setCurrentLocation forwards each new location through it.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;

    /**
     * Pushes the last known location immediately, so the dot appears without waiting for the next
     * update.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mLocationChangedListener = onLocationChangedListener;
        if (currentLocation != null) {
            mLocationChangedListener.onLocationChanged(currentLocation);
        }
    }

    @Override
    public void deactivate() {
        mLocationChangedListener = null;
    }

}
