/*
 * Shows a map of the user's position, resolves a readable address for it and records in/out
 * attendance punches that are sent to a server through AttendanceTimeLogService. Fixes arrive two
 * ways: fused updates from a GoogleApiClient (onLocationChanged, then setCurrentLocation) and the
 * map's own my-location callback. The fragment is also the map's LocationSource, so fused fixes
 * drive the map's blue dot. Settings read from the local module-setting table decide which checks
 * punchNow applies, whether remarks are asked and which address lookup findAddress runs. A punch
 * is stored locally and the in/out flag flipped only after the server answers HTTP 200. A handler
 * loop reloads unsynced punches every ten seconds for the menu badge.
 */
package crystal.mobile.wallet.timeattendance.fieldpunch;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.ScreenHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CountBitmapDrawable;
import crystal.mobile.wallet.core.web.FieldPunchCompletedListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.SynchronizationThread;
import crystal.mobile.wallet.core.web.WebService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.web.ApiWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class FieldPunchFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource {
    /**
     * Log tag for this screen; onLocationChanged logs under the same literal text.
     */
    private static final String TAG = "FieldPunch";

    /**
     * Preference key for the persisted in/out state. isPunchIn reads it, and sendPunch writes it
     * only after a successful server reply.
     */
    public static final String VIRTUAL_IS_PUNCH_IN = "Virtual_IsPunchIn";
    /**
     * Entry-method code passed with every punch to submitGeoPunch.
     */
    public static final String ENTRY_METHOD_VIRTUAL_PUNCH = "V";
    /**
     * Codes stored in a punch's InOut field and compared in showInOut, the adapter and
     * showLastPunch.
     */
    public static final String IN_OUT_PUNCH_IN = "I";
    public static final String IN_OUT_PUNCH_OUT = "O";
    private SupportMapFragment fm;
    /**
     * Set after the camera first moves to the user's fix, so later fixes do not pull the camera
     * back. initMap clears it so a newly delivered map is centred again.
     */
    private boolean movedToMyLocation = false;
    private Handler handler;
    /**
     * Punches with Synced = 0 that still have a pending BackgroundPost. loadNotSyncedList clears
     * and refills the same list instance. Its size drives the menu badge.
     */
    private List<AttendanceFieldPunch> NotSyncedList;
    /**
     * Wall-clock milliseconds when findAddress last started. onMyLocationChange uses it to limit
     * lookups to one per 30 seconds. setGoogleGeoCoderAddress resets it to 0 after an IOException
     * so the next map fix retries at once.
     */
    private long lastAddressFound = 0;
    /**
     * Latest address text and geocoder result, written from lookup threads. sendPunch copies both.
     * An empty string means no address is known.
     */
    private String currentAddress = "";
    private Address currentAddressItem = null;
    private View topLayout;
    private TextView textLastAddress;
    private TextView textPunchTime;
    private TextView textPunchType;
    /**
     * 60,000 ms. A server address lookup repeats only after this much time or when the fix leaves
     * the last returned bounding box.
     */
    private static final int ADDR_MILLI_SEC_INTERVAL = 60 * 1000;

    private Button buttonInPunch;
    private Button buttonOutPunch;
    private View bottomLayout;
    private TextView textCurrentAddress;
    private GoogleMap googleMap;

    /**
     * Defaults to false when never written, so with a punch dated today but no saved state only
     * the In button is enabled.
     */
    public static boolean isPunchIn(Context context) {
        return PreferenceHelper.getPreferenceBoolean(context, VIRTUAL_IS_PUNCH_IN, false);
    }

    public static void setPunchIn(Context context, boolean isPunchIn) {
        PreferenceHelper.setPreference(context, VIRTUAL_IS_PUNCH_IN, isPunchIn);
    }

    private ArrayAdapter<String> inoutAdapter;
    /**
     * Today's most recent punch as shown in the banner. Only showLastPunch sets it, and only for a
     * punch dated today. While it is null, showInOut leaves the buttons as they are.
     */
    private AttendanceFieldPunch LastPunch;
    /**
     * Request code handed to startResolutionForResult and checked in onActivityResult.
     */
    protected static final int LOCATION_SETTINGS_RESOLUTIONS = 1000;

    /**
     * Latest fix from setCurrentLocation. sendPunch records this fix's coordinates. When it is
     * null the punch is sent with zero coordinates and an empty provider.
     */
    private Location currentLocation;

    /**
     * When the setting is on, loadSettings fetches the time slots and the buttons open the slot
     * dialog instead of punching directly.
     */
    private boolean Setting_UseVirtualPunchSettings;

    private boolean Setting_ValidateIMEI;
    private boolean Setting_AskRemarks;
    private boolean Setting_RemarksMandatory;
    /**
     * Held in milliseconds after loadSettings converts the configured minutes. 0 turns off the
     * fix-age check in punchNow.
     */
    private int Setting_TimeTolerance;
    /**
     * Largest allowed accuracy radius, compared with Location.getAccuracy, which is in metres. 0
     * turns off the check.
     */
    private int Setting_AccuracyTolerance;
    /**
     * Gates all three location checks in punchNow: fix present, fix age and accuracy.
     */
    private boolean Setting_LocationMandatory;
    /**
     * With Setting_UseGeoLocationAddress, makes onResume show the no-internet dialog when the
     * network is down.
     */
    private boolean Setting_InternetRequired = false;
    private boolean Setting_UseLastKnownLocation = false;
    private boolean Setting_UseGeoLocationAddress = false;
    private boolean Setting_RestrictPunchLocationAddress = false;
    /**
     * Sent with each punch and also adds the Approval Status menu item.
     */
    private boolean Setting_ApprovalRequired = false;

    /**
     * At most one progress dialog at a time. showProgress replaces it and hideProgress clears it.
     */
    private ProgressDialog progressDialog;
    private List<VirtualPunchSettings> virtualPunchSettingsList;

    /**
     * Bounding box of the last server-supplied address. While all four are 0 the box is the single
     * point (0,0), so locationJumped is true for almost any fix.
     */
    private double lastNELatitude = 0;
    private double lastNELongitude = 0;
    private double lastSWLatitude = 0;
    private double lastSWLongitude = 0;
    /**
     * Time of the last successful server address lookup. It is never set on failure, so a failed
     * lookup is retried on the next fix.
     */
    private long lastAddressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.virtual_punch_activity_layout, container, false);

        setUpView(view);

        return view;
    }

    /**
     * Wires the screen in order: permissions, Google API client and location request, views, map,
     * button handlers, settings, unsynced list, last-punch banner. When permissions are missing it
     * presses back and returns before any of this.
     */
    public void setUpView(View view) {
        if (!RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            getActivity().onBackPressed();
            return;
        }
        // The client is only built here; onStart connects it. createLocationRequest must run
        // before checkGPSOn or requestLocationUpdates reads mLocationRequest.
        buildGoogleApiClient();
        createLocationRequest();

        // Handler of the UI thread. It drives the unsynced-list polling loop, which onDestroyView
        // cancels.
        handler = new Handler();

        // Must exist before loadNotSyncedList reads its size.
        NotSyncedList = new ArrayList<>();

        bottomLayout = view.findViewById(R.id.bottomLayout);
        textCurrentAddress = view.findViewById(R.id.textCurrentAddress);
        buttonInPunch = view.findViewById(R.id.buttonInPunch);
        buttonOutPunch = view.findViewById(R.id.buttonOutPunch);

        textCurrentAddress.setText(getString(R.string.loading));

        topLayout = view.findViewById(R.id.topLayout);
        textLastAddress = view.findViewById(R.id.textLastAddress);
        textPunchTime = view.findViewById(R.id.textPunchTime);
        textPunchType = view.findViewById(R.id.textPunchType);

        textCurrentAddress.setText(getString(R.string.loading));
        // Both buttons start visible and enabled. showInOut then narrows which one can be pressed.
        buttonInPunch.setVisibility(View.VISIBLE);
        buttonOutPunch.setVisibility(View.VISIBLE);

        // The map is a child fragment inside this fragment's layout, so the child fragment manager
        // finds it.
        fm = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

        // The map arrives asynchronously. initMap needs it and also needs the views found above.
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                FieldPunchFragment.this.googleMap = googleMap;
                initMap(getActivity());
            }
        });

        // Covers the case where a map is already held when the view is built. On a first creation
        // the field is still null here.
        if (googleMap != null) {
            initMap(getActivity());
        }

        // Default handlers punch at once. A successful slot load in
        // loadVirtualPunchSettingViewAndcontrols replaces both.
        buttonInPunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punchNow(true);
            }
        });
        buttonOutPunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punchNow(false);
            }
        });

        // Must run before the menu is built and before onResume, which read the Setting_ fields.
        loadSettings();
        // Starts the self-rescheduling poll that runs until onDestroyView.
        loadNotSyncedList(getActivity(), null);
        // Passing null makes showLastPunch read the newest stored punch for this employee.
        showLastPunch(null);

        showInOut();
        // Set last, so continueLocationRequestProcess starts updates only after setup has
        // finished.
        hasLocationPermission = true;
    }

    /**
     * With no punch today nothing changes. Otherwise the saved flag enables exactly one button: In
     * when out, Out when in. If the last punch was an In and getTimeDifference gives 15 or more in
     * its own units, both buttons are enabled again. For example, a punch in leaves only Out
     * enabled until that difference reaches 15, and then In works too.
     */
    private void showInOut() {
        if (LastPunch == null)
            return;
        if (FieldPunchFragment.isPunchIn(getActivity())) {
            buttonInPunch.setEnabled(false);
            buttonOutPunch.setEnabled(true);
        } else {
            buttonInPunch.setEnabled(true);
            buttonOutPunch.setEnabled(false);
        }
        if (Integer.parseInt(DateTimeHelper.getTimeDifference(LastPunch.getInOutDateTime(), new Date())) >= 15) {
            if (LastPunch.getInOut().equals(IN_OUT_PUNCH_IN)) {
                buttonInPunch.setEnabled(true);
                buttonOutPunch.setEnabled(true);
            }
        }
    }

    /**
     * Finds the ApiMyInfo row whose AssociateId equals the stored UserId preference, or -1 when
     * that is absent. Returns an empty string when no row matches.
     */
    public String getUserIMEI() {
        ApiMyInfo apiMyInfo = DataSetHelper.getTableHelper(getContext(), WalletDatabase.class, ApiMyInfo.class)
                .getItem(null, "AssociateId = " + PreferenceHelper.getPreferenceInt(getContext(), "UserId", -1), null, null);
        return apiMyInfo == null ? "" : apiMyInfo.getIMEI();
    }


    //*******************************************Google MAp**************************************************//


    /**
     * Find the width and height of address layout after it will show up on screen
     */
    protected void initMap(Context context) {
        // Turns on the blue dot and makes this fragment its source, so the dot follows fused fixes
        // pushed through activate.
        googleMap.setMyLocationEnabled(true);
        googleMap.setLocationSource(this);
        movedToMyLocation = false;
        // Map fixes drive address lookups and the one-time camera move in onMyLocationChange.
        googleMap.setOnMyLocationChangeListener(this);
        // Re-applies padding on every layout pass so the camera centre and map controls sit
        // between the top banner and the bottom address panel, with 5 dp extra each. For example,
        // a 120 px banner, a 200 px panel and 5 dp = 10 px give padding of 130 px at the top and
        // 210 px at the bottom.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                googleMap.setPadding(0, topLayout.getHeight() + ScreenHelper.getDPToPixel(context, 5),
                        0, bottomLayout.getHeight() + ScreenHelper.getDPToPixel(context, 5));
            }
        });
    }

    /**
     * Connected in onStart and disconnected in onStop. Its callbacks come back to this fragment.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays false until setUpView completes. Location updates start only when it is true.
     */
    private boolean hasLocationPermission;

    /**
     * Registers this fragment for connection callbacks and failures and adds only the
     * LocationServices API. No connection is made here.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    // Google API Code Ended

    private void loadSettings() {
        // One query loads every field-punch setting for the module whose fixed id is passed as the
        // selection argument. Any setting missing from the table keeps its field default, false or
        // 0.
        List<ApiModuleSettingModel> objList = DataSetHelper.getTableHelper(getActivity(), WalletDatabase.class, ApiModuleSettingModel.class)
                .getList("Name IN ( \"Mobile_FieldPunch_ValidateIMEI\", \"Mobile_FieldPunch_AskRemarks\", \"Mobile_FieldPunch_RemarksMandatory\", \"Mobile_FieldPunch_TimeTolerance\", \"Mobile_FieldPunch_AccuracyTolerance\", \"Mobile_FieldPunch_InternetRequired\", \"Mobile_FieldPunch_UseLastKnownPosition\", \"Mobile_FieldPunch_Core_GeoLocation\", \"Mobile_FieldPunch_Restrict_PunchLocation\", \"Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings\", \"Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired\", \"Mobile_FieldPunch_LocationMandatory\" ) AND ModuleId = ?", new String[]{"ff1c1a44-2cf6-4335-9c76-4c9fea003a8e"}, null, null);
        // Names are matched exactly. Boolean settings are true only for "TRUE" in any letter case.
        for (ApiModuleSettingModel setting : objList) {
            if ("Mobile_FieldPunch_ValidateIMEI".equals(setting.getName())) {
                Setting_ValidateIMEI = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_AskRemarks".equals(setting.getName())) {
                Setting_AskRemarks = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_RemarksMandatory".equals(setting.getName())) {
                Setting_RemarksMandatory = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_TimeTolerance".equals(setting.getName())) {
                // Given in minutes, for example "5" becomes 5 * 60 * 1000 = 300,000 ms. A
                // non-numeric value is skipped and leaves the field unchanged.
                String stringValue = setting.getValue();
                try {
                    Setting_TimeTolerance = Integer.parseInt(stringValue);
                    Setting_TimeTolerance = Setting_TimeTolerance * 60 * 1000; //converting to miliseconds
                } catch (Exception ex) {
                }
            } else if ("Mobile_FieldPunch_AccuracyTolerance".equals(setting.getName())) {
                String stringValue = setting.getValue();
                try {
                    // A non-numeric value leaves the tolerance unchanged, 0 by default, which
                    // turns the accuracy check off.
                    Setting_AccuracyTolerance = Integer.parseInt(stringValue);
                } catch (Exception ex) {
                }
            } else if ("Mobile_FieldPunch_LocationMandatory".equals(setting.getName())) {
                String stringValue = setting.getValue();
                try {
                    // Boolean.parseBoolean is true only for "true" in any letter case, so any
                    // other value turns the location checks off.
                    Setting_LocationMandatory = Boolean.parseBoolean(stringValue);
                } catch (Exception ex) {
                    Setting_LocationMandatory = false;
                }
            } else if ("Mobile_FieldPunch_InternetRequired".equals(setting.getName())) {
                Setting_InternetRequired = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_UseLastKnownPosition".equals(setting.getName())) {
                Setting_UseLastKnownLocation = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_Core_GeoLocation".equals(setting.getName())) {
                Setting_UseGeoLocationAddress = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_Restrict_PunchLocation".equals(setting.getName())) {
                Setting_RestrictPunchLocationAddress = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings".equals(setting.getName())) {
                Setting_UseVirtualPunchSettings = "TRUE".equalsIgnoreCase(setting.getValue());
            } else if ("Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired".equals(setting.getName())) {
                Setting_ApprovalRequired = "TRUE".equalsIgnoreCase(setting.getValue());
            }
        }
        // The slot list is fetched asynchronously, so until it arrives the buttons keep their
        // direct-punch handlers.
        if (Setting_UseVirtualPunchSettings) {
            loadVirtualPunchSettingViewAndcontrols();
        }

    }

    private void loadVirtualPunchSettingViewAndcontrols() {

        // Asks the server for the time slots. Only a success changes the buttons.
        new AttendanceTimeLogService(getActivity()).getVirtualPunchSetting(new RequestListener<List<VirtualPunchSettings>>() {
            @Override
            public void onSuccess(String msg, List<VirtualPunchSettings> dataObj) {
                // Kept for displayVirtualPunchSettingViews, which shows nothing while this is null
                // or empty.
                virtualPunchSettingsList = dataObj;

                // From now on both buttons open the slot dialog. The flag passed decides whether a
                // slot punch is an In or an Out.
                buttonInPunch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayVirtualPunchSettingViews(true);
                    }
                });

                buttonOutPunch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayVirtualPunchSettingViews(false);
                    }
                });
            }

            @Override
            public void onError(String msg, int errorCode) {
                // On failure only a toast is shown and the direct-punch handlers stay in place.
                Util.showToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Builds a bottom-aligned dialog with one row per slot: its name, a time range and a button. A
     * slot whose time is over shows Punched or Missed. A slot open now shows Punch Now or Punched
     * and punches on tap. Any other slot shows the disabled text. With no slots loaded, pressing a
     * button does nothing.
     */
    private void displayVirtualPunchSettingViews(final boolean isPunchIn) {
        if (virtualPunchSettingsList != null && virtualPunchSettingsList.size() > 0) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.virtual_punch_time_setting_layout, null);
            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);

            for (final VirtualPunchSettings currentSetting : virtualPunchSettingsList) {
                View childView = layoutInflater.inflate(R.layout.virtual_punch_time_setting_child_layout, null);
                TextView title = (TextView) childView.findViewById(R.id.title);
                title.setText(currentSetting.getDisplayName());

                // The range reads "from - to" in 12-hour format. With only a to-time it becomes "
                // - to", and with neither it is empty.
                StringBuilder stringBuilder = new StringBuilder();
                if (currentSetting.getFromTime() != null) {
                    stringBuilder.append(DateTimeHelper.HH_MM_12_HOURS.format(currentSetting.getFromTime()));
                }
                if (currentSetting.getToTime() != null) {
                    stringBuilder.append(" - ");
                    stringBuilder.append(DateTimeHelper.HH_MM_12_HOURS.format(currentSetting.getToTime()));
                }
                TextView time1 = (TextView) childView.findViewById(R.id.time1);
                time1.setText(stringBuilder.toString());
                final Button button = (Button) childView.findViewById(R.id.btnPress);

                // An elapsed slot is labelled from its punched-today state. It gets no click
                // handler, and the enable check below disables it unless CanPunchNow is true.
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
                } else if (currentSetting.CanPunchNow()) {
                    // Open slots use blue text. A slot already punched today still gets a handler,
                    // so it can be punched again.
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
                            // The label changes to Punched only when punchNow reports the punch
                            // went ahead.
                            if (punchNow(currentSetting, isPunchIn)) {
                                button.setText(getString(R.string.punched));
                                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_done_white_24dp, 0);
                            }
                        }
                    });
                } else {
                    // Slots neither over nor open show the disabled label.
                    button.setTextColor(getContext().getResources().getColor(R.color.white));
                    button.setText(getString(R.string.diabled));
                }

                // Only a slot that can be punched now has an enabled button, whatever its label
                // says.
                if (currentSetting.CanPunchNow()) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
                layout.addView(childView);
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setView(view);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            // Gravity is set on the window attributes before show, which anchors the dialog at the
            // bottom of the screen.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            dialog.show();
        }
    }


    /**
     * The slot is stored as punched only when the checks in punchNow(boolean) let the punch go
     * ahead. Database errors are ignored.
     */
    private boolean punchNow(VirtualPunchSettings cp, boolean isPunch) {
        // A true result covers both an immediate send and an opened remarks dialog. In both cases
        // the slot is saved as punched here, before the server replies.
        if (!punchNow(isPunch))
            return false;
        // The slot is stamped with the current time and written to the local table with
        // insertOrUpdate.
        cp.setLastPunched(new Date());
        TableHelper<VirtualPunchSettings> tblCp = DataSetHelper.getTableHelper(getActivity(), WalletDatabase.class, VirtualPunchSettings.class);
        SQLiteDatabase db = null;
        try {
            db = tblCp.getWritableDatabase();
            tblCp.insertOrUpdate(db, cp);
        } catch (Exception ex) {

        } finally {
            if (db != null) {
                // The writable database is always closed, even when the write throws.
                db.close();
            }
        }
        return true;
    }

    /**
     * Non-cancellable dialog. OK opens the system settings screen. Cancel finishes the host
     * activity. A failure to build or show the dialog is only logged.
     */
    private void notifyUserInternetRequired() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.enable_internet));
            alert.setTitle(getString(R.string.no_internet));
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    redirectToSettingsPage();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            AlertDialog noInternetAlTert = alert.create();
            noInternetAlTert.show();
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Alert Dialog failed", ex);
        }
    }

    private void redirectToSettingsPage() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Needs the map to be ready. The location checks apply only when Setting_LocationMandatory is
     * set. A mock fix closes the screen. A punch with the same timestamp as the last one is
     * refused. Returns whether the punch went ahead.
     */
    protected boolean punchNow(boolean isPunchIn) {
        // Before the map is delivered, punches are refused with a please-wait toast.
        if (googleMap == null) {
            Util.showToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT);
            return false;
        }

        // Starts an asynchronous GPS-settings check that does not block. The fix used below is
        // whatever is already known.
        startLocationUpdates(true);

        // The fused provider's last fix, which may be null when none is cached.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Picks between the map's fix and the fused one using the condition below.
        Location loc = googleMap.getMyLocation();
        // use the map's location unless only the fused one exists or it is newer
        if ((loc != null || location == null) && (location == null || location.getTime() <= loc.getTime())) {
            // Worked cases: fused fix at t=1000 and map fix at t=1500 gives the map's fix. Fused
            // fix at t=2000 keeps the fused one. Map fix only gives the map's fix. Fused fix only
            // keeps the fused one. When both are null, location stays null.
            location = loc;
        }

        // Without this setting a punch goes ahead with no fix, and with a stale or inaccurate one.
        if (Setting_LocationMandatory) {
            if (location == null) {
                Util.showToast(getActivity(), getString(R.string.current_location), Toast.LENGTH_SHORT);
                return false;
            }
            if (Setting_TimeTolerance > 0) {
                // Age of the fix. With a 5-minute tolerance (300,000 ms), a fix 6 minutes old
                // (360,000 ms) is refused.
                long diff = System.currentTimeMillis() - location.getTime();
                if (diff > Setting_TimeTolerance) {
                    CrystalLog.e(TAG, "Setting_TimeTolerance => This location is very old. Please check GPS connectivity.");
                    Util.showToast(getActivity(), getString(R.string.old_location), Toast.LENGTH_SHORT);
                    return false;
                }
            }
            // With a 50 m tolerance, a fix reporting 80 m accuracy is refused, and one at 30 m
            // passes.
            if (Setting_AccuracyTolerance > 0 && location.getAccuracy() > Setting_AccuracyTolerance) {
                CrystalLog.e(TAG, "Setting_AccuracyTolerance => This location is not accurate. Please check GPS connectivity");
                Util.showToast(getActivity(), getString(R.string.location_inaccurate), Toast.LENGTH_SHORT);
                return false;
            }
        }
        // From API 18 the fix's own mock flag is used. Older devices read the global mock-location
        // setting, where any value other than "0" counts as mock.
        boolean isMock = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location != null)
                isMock = location.isFromMockProvider();
        } else {
            isMock = !Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }
        // Even when the fix is not flagged, the global setting is also checked. Errors reading or
        // comparing it are ignored and leave isMock false.
        if (!isMock) {
            try {
                isMock = !Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            } catch (Exception ex) {
                //Ignore
            }
        }

        // A mock fix stops the punch and finishes the host activity after a long toast.
        if (isMock) {
            CrystalLog.e(TAG, "MOCK LOCATION => Please, disable mock locations and try again after few minutes.");
            Util.showToast(getActivity(), getString(R.string.disable_mock_location), Toast.LENGTH_LONG);
            startLocationUpdates(true);
            getActivity().finish();
            return false;
        }

        String punchTimeText;
        try {

            // The punch time is taken once here and handed to the remarks dialog or to sendPunch.
            final Date punchTime = DateTimeHelper.getNow(true);

            if (LastPunch != null) {
                punchTimeText = DateTimeHelper.TimeFormat.format(LastPunch.getInOutDateTime());
                // Refused only when today's last punch time exactly equals this timestamp.
                if (LastPunch.getInOutDateTime().equals(punchTime)) {
                    Util.showToast(getActivity(), getString(R.string.punched_at) + punchTimeText, Toast.LENGTH_SHORT);
                    return false;
                }
            }
            // With remarks on, the dialog sends the punch later, yet this method still returns
            // true once the dialog is shown.
            if (Setting_AskRemarks) {
                askPunchRemarks(isPunchIn, punchTime);
            } else {
                sendPunch(isPunchIn, punchTime, "");
            }
            return true;

        } catch (Exception ex) {
            // Any exception while preparing the punch shows a generic toast and reports failure.
            Util.showToast(getActivity(), getString(R.string.unable_to_process_msg), Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * Builds a punch record from currentLocation and the latest address, then posts it while a
     * progress dialog is shown. The record is inserted locally, the in/out flag saved and the
     * banner refreshed only on HTTP 200. The record's InOutDateTime is read from the clock here,
     * when the punch is sent.
     */
    private void sendPunch(boolean isPunchIn, Date punchTime, String comment) {
        TableHelper<AttendanceFieldPunch> tblFP = WalletDatabase.getHelper(getActivity()).getTableHelper(AttendanceFieldPunch.class);
        final AttendanceFieldPunch fp = new AttendanceFieldPunch();
        // The record belongs to the employee id the dashboard provides, the same id showLastPunch
        // queries by.
        fp.setAssociateId(CardDashboardFragment.getToEmployeeId(getContext()));
        if (currentLocation != null) {
            CrystalLog.v(TAG, "Current location Values : (" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "); Time : " + new Date(currentLocation.getTime()));
            fp.setAccuracy(currentLocation.getAccuracy());
            fp.setAltitude(currentLocation.getAltitude());
            fp.setLatitude(currentLocation.getLatitude());
            fp.setLongitude(currentLocation.getLongitude());
            fp.setProvider(currentLocation.getProvider());
        } else {
            // Without a fused fix every coordinate field is 0 and the provider is empty.
            fp.setAccuracy(0);
            fp.setAltitude(0);
            fp.setLatitude(0);
            fp.setLongitude(0);
            fp.setProvider("");
        }
        final Address addressItem;
        // Copies the address text and geocoder result under the lock setGoogleGeoCoderAddress
        // uses, so both come from one geocoder lookup. The server lookups set only the text, so
        // the Address object can come from an earlier geocoder lookup.
        synchronized (this) {
            fp.setAddress(currentAddress);
            addressItem = currentAddressItem;
        }
        // Address parts are filled only from a geocoder result. Otherwise they stay unset on the
        // record.
        if (addressItem != null) {
            fp.setSubLocality(addressItem.getSubLocality());
            fp.setLocality(addressItem.getLocality());
            fp.setSubAdminArea(addressItem.getSubAdminArea());
            fp.setAdminArea(addressItem.getAdminArea());
            fp.setPostalCode(addressItem.getPostalCode());
            fp.setCountry(addressItem.getCountryName());
            fp.setRoute(addressItem.getThoroughfare());
        }
        fp.setInOut((isPunchIn ? IN_OUT_PUNCH_IN : IN_OUT_PUNCH_OUT));
        fp.setPunchDate(DateTimeHelper.getTodayDate());
        fp.setInOutDateTime(DateTimeHelper.getNow(true));
        fp.setRemarks(comment);
        // Starts unsynced. loadNotSyncedList marks it synced once no BackgroundPost for its log id
        // remains.
        fp.setSynced(false);


        CrystalLog.v(TAG, "Virtual Punching Values : (" + fp.getLatitude() + "," + fp.getLongitude() + ")Time: " + DateTimeHelper.getNow(true));
        // The progress dialog cannot be cancelled, so the screen waits for the server callback.
        showProgress("Syncing...");
        // Every field of the record is sent with the virtual entry method, the remarks and the
        // approval flag.
        new AttendanceTimeLogService(getActivity()).submitGeoPunch(fp.getInOutDateTime(),
                fp.getInOut(), fp.getLatitude(), fp.getLongitude(), fp.getAccuracy(), fp.getAddress(), fp.getProvider(),
                ENTRY_METHOD_VIRTUAL_PUNCH, fp.getSubLocality(), fp.getLocality(), fp.getSubAdminArea(),
                fp.getAdminArea(), fp.getPostalCode(), fp.getCountry(), fp.getRoute(), comment, Setting_ApprovalRequired, new FieldPunchCompletedListener() {
                    @Override
                    public void onRequestCompleted(String geoAttendanceLogId, int requestId, int statusCode, Object response, Header[] headers) {
                        // Runs for every reply. The status message is derived from the HTTP code.
                        hideProgress();
                        String statusMessage = WebService.getErrorMessage(getActivity(), statusCode);
                        CrystalLog.v("Post", "StatusCode-----" + statusCode);
                        CrystalLog.v("Post", statusMessage);
                        if (response != null) {
                            CrystalLog.v("Post", "Response ------ " + response);
                        }
                        // Only a 200 stores the server's log id, flips the in/out flag, inserts
                        // the row, shows the bottom panel after 2 s and refreshes the banner.
                        if (statusCode == HttpStatus.SC_OK) {
                            fp.setGeoAttendanceLogId(geoAttendanceLogId);
                            setPunchIn(getActivity(), isPunchIn);
                            tblFP.insert(null, fp);
                            updateCurrentStatus();
                            showLastPunch(fp);
                        }
                        // A dialog appears for every outcome, and dismissing it presses back,
                        // leaving the screen.
                        DialogHelper.showDialog(getActivity(), "Field Punch", statusMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FieldPunchFragment.this.getActivity().onBackPressed();
                            }
                        });
                    }

                });
    }

    /**
     * Re-reads rows with Synced = 0. Any row with no pending BackgroundPost for its log id is
     * marked synced and updated; the rest are kept. If the count changed, the banner and menu are
     * redrawn. It then reschedules itself, every 10 s by default. With a null context it skips the
     * reload but still reschedules. For example, three unsynced rows with one post finished leave
     * two, so the badge changes from 3 to 2.
     */
    public void loadNotSyncedList(Context context, Integer delayMills) {
        // The size before reloading decides whether the banner and menu need redrawing.
        int oldSize = NotSyncedList.size();
        if (context != null) {
            TableHelper<AttendanceFieldPunch> tblFP = WalletDatabase.getHelper(context).getTableHelper(AttendanceFieldPunch.class);

            final List<AttendanceFieldPunch> fieldPunchList = tblFP.getList("Synced = 0", null, null, null);
            if (fieldPunchList.size() > 0) {
                NotSyncedList.clear();
                for (AttendanceFieldPunch fp : fieldPunchList) {
                    // No pending post means the upload has finished, so the row is marked synced
                    // and dropped from the list.
                    if (BackgroundPost.getPost(getActivity(), fp.getGeoAttendanceLogId()) == null) {
                        fp.setSynced(true);
                        tblFP.update(null, fp);
                    } else {
                        NotSyncedList.add(fp);
                    }
                }

            } else {
                // An empty query result just empties the list.
                NotSyncedList.clear();
                NotSyncedList.addAll(fieldPunchList);
            }
            if (oldSize != NotSyncedList.size()) {
                showLastPunch(null);
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        // Null means the default 10,000 ms, and each scheduled run passes null, so the period
        // stays 10 s.
        if (delayMills == null) {
            delayMills = 10000;
        }
        final int delay = delayMills;
        // Posted on the fragment's handler, so onDestroyView's removeCallbacksAndMessages ends the
        // loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadNotSyncedList(getActivity(), null);
            }
        }, delay);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both ids are checked separately, and every item still reaches super.
        if (item.getItemId() == R.id.menuNotSynced) {
            onNotSyncedClick();
        }
        if (item.getItemId() == R.id.menuGeoPunchApprovalStatus) {
            showGeoPunchApprovalStatus();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNotSyncedClick() {
        try {
            // The adapter takes its own sorted copy, so the polling loop changing NotSyncedList
            // does not reorder the open dialog.
            GpsPunchAdapter adapter = new GpsPunchAdapter(getActivity(), NotSyncedList);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.punched_unsync));
            // A null listener makes the rows display-only.
            alert.setAdapter(adapter, null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.setCancelable(true);
            alert.show();
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Alert Dialog failed", ex);
        }
    }

    /**
     * Rebuilt after loadNotSyncedList calls supportInvalidateOptionsMenu. The badge item appears
     * only while unsynced punches exist.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (NotSyncedList != null && NotSyncedList.size() > 0) {
            CountBitmapDrawable bitmap = new CountBitmapDrawable(getResources(), R.mipmap.ic_sync_white_24dp);
            bitmap.setCount(NotSyncedList.size());
            MenuItem m = menu.add(0, R.id.menuNotSynced, 0,
                    "Unsync Punch");
            m.setIcon(bitmap);
            MenuItemCompat.setShowAsAction(m, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        // Reads the setting loaded in setUpView.
        if (Setting_ApprovalRequired) {
            menu.add(0, R.id.menuGeoPunchApprovalStatus, 0, "Approval Status");
        }
    }

    /**
     * List adapter over a copy of the given punches, ordered oldest first. Each row shows the
     * time, In or Out, the address (the unknown string when empty) and the remarks when present,
     * on alternating row colours.
     */
    public static class GpsPunchAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AttendanceFieldPunch> arrayData = new ArrayList<>();
        private Context context;

        public GpsPunchAdapter(Context context, List<AttendanceFieldPunch> arrayData) {
            this.context = context;
            this.arrayData.addAll(arrayData);
            // Sorts the copy in ascending order by punch date-time, leaving the caller's list
            // unchanged.
            Collections.sort(this.arrayData, new Comparator<AttendanceFieldPunch>() {
                @Override
                public int compare(AttendanceFieldPunch lhs, AttendanceFieldPunch rhs) {
                    return lhs.getInOutDateTime().compareTo(rhs.getInOutDateTime());
                }
            });
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public AttendanceFieldPunch getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids follow the sorted order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row. ViewHolderMap then serves the row's
            // TextViews.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
            }
            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            AttendanceFieldPunch fp = arrayData.get(position);

            holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS.format(fp.getInOutDateTime()).toUpperCase());
            holder.getTextView(R.id.textPunchType).setText(fp.getInOut().equals(IN_OUT_PUNCH_IN) ? context.getString(R.string.punch_in) : context.getString(R.string.punch_out));
            holder.getTextView(R.id.textPunchAddress).setText(fp.getAddress() == null || fp.getAddress().length() == 0 ? context.getString(R.string.unkown) : fp.getAddress());

            // Blank or whitespace-only remarks hide the remarks line, so recycled rows do not show
            // stale text.
            if (fp.getRemarks() == null || fp.getRemarks().trim().length() == 0) {
                holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(fp.getRemarks());
            }
            // Even positions get one colour and odd positions the other, for example rows 0 and 2
            // share a colour and row 1 differs.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }
    }

    /**
     * With null, reads this employee's newest punch by InOutDateTime. The banner and LastPunch
     * update only when that punch is dated today. Otherwise the banner is hidden and LastPunch
     * keeps its earlier value.
     */
    protected void showLastPunch(AttendanceFieldPunch fieldPunch) {
        if (fieldPunch == null) {
            TableHelper<AttendanceFieldPunch> tblFP = WalletDatabase.getHelper(getActivity()).getTableHelper(AttendanceFieldPunch.class);
            fieldPunch = tblFP.getItem(null, "AssociateId = ?", new String[]{CardDashboardFragment.getToEmployeeId(getContext()) + ""}, "InOutDateTime desc");
        }
        // Compared with today's date, so yesterday's last punch leaves the banner hidden and the
        // buttons unrestricted.
        if (fieldPunch != null && fieldPunch.getPunchDate().equals(DateTimeHelper.getTodayDate())) {
            LastPunch = fieldPunch;
            textLastAddress.setText(fieldPunch.getAddress());
            textPunchType.setText(fieldPunch.getInOut().equals(IN_OUT_PUNCH_IN) ? "Punch In" : "Punch Out");
            textPunchTime.setText(DateTimeHelper.TimeFormat.format(fieldPunch.getInOutDateTime()));
            topLayout.setVisibility(View.VISIBLE);
            showInOut();
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bottom panel after 2 s, using a new Handler rather than the fragment's polling
     * handler.
     */
    void updateCurrentStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    @Override
    public void onMyLocationChange(final Location location) {
        long currentTime = System.currentTimeMillis();
        // Map fixes trigger an address lookup at most once per 30 s. For example, fixes at 0 s, 20
        // s and 31 s start lookups at 0 s and 31 s.
        if (currentTime - lastAddressFound > 30 * 1000) {
            findAddress(location);
        }
        // Only the first fix after initMap moves the camera.
        if (movedToMyLocation)
            return;

        movedToMyLocation = true;
        if (googleMap != null) {
            // Zoom level 18 centres on the fix.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
        }
    }

    /**
     * Stamps the start time and runs the chosen lookup on a new thread. With punch location
     * restriction on, the server lookup is used and a failure disables punching. Otherwise,
     * without the server-address setting, the device geocoder is used. Otherwise the server lookup
     * is used and falls back to the geocoder.
     */
    private void findAddress(final Location location) {
        lastAddressFound = System.currentTimeMillis();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Setting_RestrictPunchLocationAddress) {
                    GetGeoCoderLocationAddress(location);
                } else if (!Setting_UseGeoLocationAddress) {
                    setGoogleGeoCoderAddress(location);
                } else {
                    GetCoreGeoLocationAddress(location);
                }
            }
        });
        thread.start();

    }

    private void setGoogleGeoCoderAddress(Location location) {
        List<android.location.Address> addresses;
        try {
            addresses = MapHelper.getAddress(getActivity(), location.getLatitude(), location.getLongitude());
            // Both fields change together under the lock sendPunch reads with. The first geocoder
            // match wins, and no match gives an empty address.
            synchronized (this) {
                currentAddressItem = addresses.size() > 0 ? addresses.get(0) : null;
                currentAddress = currentAddressItem != null ? MapHelper.getAddress(currentAddressItem) : "";
            }
        } catch (IOException ex) {
            // A failed lookup clears the address, and the 30 s throttle is reset so the next map
            // fix tries again.
            synchronized (this) {
                currentAddressItem = null;
                currentAddress = "";
            }
            lastAddressFound = 0;
        }
        // Views are touched only on the UI thread. An empty address is shown as "Unknown".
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
     * Calls the server only when more than 60 s have passed since the last successful server
     * address or the fix has left the last box. For example, with a box of latitudes 12.90 to
     * 12.95, a fix at 12.97 triggers a request even 10 s later. A failed or empty reply falls back
     * to the device geocoder.
     */
    private void GetCoreGeoLocationAddress(Location location) {
        final ApiWebService apiWebService = new ApiWebService(getActivity());
        try {
            long currentTime = System.currentTimeMillis();
            // Both tests fail for a fix inside the box within 60 s, so no request is made and the
            // shown address stays.
            if (currentTime - lastAddressTime > ADDR_MILLI_SEC_INTERVAL || locationJumped(location)) {
                apiWebService.getCoreGeoLocationAddress(location.getLatitude(), location.getLongitude(), new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int requestId, int statusCode, Object response, Header[] headers) {
                        if (statusCode == HttpStatus.SC_OK && response != null) {

                            // The listener treats a 200 reply as a SuccessJsonDataModel wrapping
                            // the address.
                            crystal.mobile.wallet.beans.Address address = ((SuccessJsonDataModel<crystal.mobile.wallet.beans.Address>) response).getData();

                            if (address != null) {
                                // A null address text is stored as an empty string so later equals
                                // checks and display work.
                                currentAddress = address.getAddress();

                                if (currentAddress == null)
                                    currentAddress = "";

                                // The returned box becomes the area in which further fixes reuse
                                // this address.
                                lastNELatitude = address.getNorthEastLatitude();
                                lastNELongitude = address.getNorthEastLongitude();
                                lastSWLatitude = address.getSouthWestLatitude();
                                lastSWLongitude = address.getSouthWestLongitude();
                                lastAddressTime = System.currentTimeMillis();
                                CrystalLog.v(TAG, "CoreGeoLocation Request: (" + location.getLatitude() + ", " + location.getLongitude() + ") " + currentAddress);

                                SynchronizationThread.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textCurrentAddress.setText(currentAddress.equals("") ? "Unknown" : currentAddress);
                                    }
                                });

                            } else {
                                // An empty payload is handled like a failed request.
                                setGoogleGeoCoderAddress(location);
                            }
                        } else {
                            setGoogleGeoCoderAddress(location);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Core GeoLocation Address error", ex);
        }
    }

    private void GetGeoCoderLocationAddress(Location location) {
        final ApiWebService apiWebService = new ApiWebService(getActivity());
        try {
            long currentTime = System.currentTimeMillis();
            // Same request and success handling as GetCoreGeoLocationAddress. Any failure or empty
            // payload goes to restrictPunch instead of the plain geocoder fallback.
            if (currentTime - lastAddressTime > ADDR_MILLI_SEC_INTERVAL || locationJumped(location)) {
                apiWebService.getCoreGeoLocationAddress(location.getLatitude(), location.getLongitude(), new RequestCompletedListener() {
                    @Override
                    public void onRequestCompleted(int requestId, int statusCode, Object response, Header[] headers) {
                        if (statusCode == HttpStatus.SC_OK && response != null) {

                            crystal.mobile.wallet.beans.Address address = ((SuccessJsonDataModel<crystal.mobile.wallet.beans.Address>) response).getData();

                            if (address != null) {
                                currentAddress = address.getAddress();

                                if (currentAddress == null)
                                    currentAddress = "";

                                lastNELatitude = address.getNorthEastLatitude();
                                lastNELongitude = address.getNorthEastLongitude();
                                lastSWLatitude = address.getSouthWestLatitude();
                                lastSWLongitude = address.getSouthWestLongitude();
                                lastAddressTime = System.currentTimeMillis();
                                CrystalLog.v(TAG, "GeoCoderLocation Request: (" + location.getLatitude() + ", " + location.getLongitude() + ") " + currentAddress);

                                SynchronizationThread.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textCurrentAddress.setText(currentAddress.equals("") ? "Unknown" : currentAddress);
                                    }
                                });

                            } else {
                                // An empty payload is handled like a failed request.
                                restrictPunch(location);
                            }
                        } else {
                            restrictPunch(location);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Core GeoLocation Address error", ex);
        }
    }

    /**
     * Fills the address from the device geocoder, shows the restricted-location message and
     * disables both punch buttons.
     */
    private void restrictPunch(Location location) {
        setGoogleGeoCoderAddress(location);
        CrystalLog.e(TAG, getString(R.string.restricted_location));
        Util.showToast(getActivity(), getString(R.string.restricted_location), Toast.LENGTH_LONG);
        buttonInPunch.setEnabled(false);
        buttonOutPunch.setEnabled(false);
    }

    /**
     * True when the fix lies outside the inclusive box from the last server address. Raw degrees
     * are compared, so the box must have its south-west corner below and left of its north-east
     * corner.
     */
    private boolean locationJumped(Location location) {
        return !(lastSWLatitude <= location.getLatitude() && location.getLatitude() <= lastNELatitude && lastSWLongitude <= location.getLongitude() && location.getLongitude() <= lastNELongitude);
    }

    private static final int REQUEST_PERMISSIONS_LOCATION = 51;

    /**
     * Google API callback methods
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A connection failure is only logged. No retry or resolution is attempted.
        Log.e(TAG, "Google API failed to connect. " + result.getErrorCode());
    }

    /**
     * With the last-known-location setting, the cached fused fix is used as the first fix at once.
     * Updates then start through the settings check.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.d(TAG, "Google API connected");
        if (Setting_UseLastKnownLocation) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                CrystalLog.v(TAG, "Last Known Location: (" + location.getLatitude() + "," + location.getLongitude() + "); Time: " + new Date(location.getTime()) + "; CurrentTime: " + new Date());
                setCurrentLocation(location);
            }
        }
        continueLocationRequestProcess();
    }

    /**
     * Called from onConnected and onResume. Updates start only after setUpView has finished, while
     * connected, and when not already requested. They begin through the GPS settings check.
     */
    public void continueLocationRequestProcess() {
        if (hasLocationPermission) {
            if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
                startLocationUpdates(true);
            }
        }
    }

    private void checkGPSOn() {
        Log.d(TAG, "Checking for GPS Settings");
        // Checks whether device settings can satisfy the same high-accuracy request used for
        // updates.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Asks for the settings dialog to be shown every time it is needed.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Log.d(TAG, "Received GPS result.");
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Status codes not handled here leave updates off.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location
                        // requests here.
                        startLocationUpdates(false);
                        break;
                    // The system dialog's answer comes back in onActivityResult. If the dialog
                    // cannot be launched, the host activity is finished.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getContext(), LOCATION_SETTINGS_RESOLUTIONS);
                        } catch (IntentSender.SendIntentException e) {
                            getActivity().finish();
                        }
                        break;
                    // When settings cannot be changed, updates are still requested.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings can't be fixed from here, so no dialog
                        // is shown; request updates anyway.
                        startLocationUpdates(false);
                        break;
                }
            }
        });
    }

    /**
     * Returns the host activity typed as Activity, which startResolutionForResult requires.
     */
    @Override
    public Activity getContext() {
        return getActivity();
    }

    /**
     * Updates stop whenever the screen pauses. Clearing mRequestingLocationUpdates lets onResume
     * start them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Connecting here leads to onConnected, which starts updates.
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
     * Cancels the unsynced-list poll so it stops touching views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Without permissions it returns silently. When an address lookup through the server or
     * internet is required and the network is down, the settings dialog is offered. Updates then
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!RequestUtilHelper.checkPermission(getActivity(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            return;
        }
        if ((Setting_UseGeoLocationAddress || Setting_InternetRequired) && !NetworkHelper.isNetworkAvailable(getActivity())) {
            notifyUserInternetRequired();
        }
        continueLocationRequestProcess();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Google API suspended: " + i);
    }

    /**
     * Updates are requested every 5 s and accepted as often as every 2 s.
     */
    private static final int LOCATION_INTERVAL = 5 * 1000;
    private static final int LOCATION_FASTEST_INTERVAL = 2 * 1000;

    private LocationRequest mLocationRequest;
    /**
     * Prevents continueLocationRequestProcess from registering updates twice.
     */
    private boolean mRequestingLocationUpdates;

    /**
     * High-accuracy request shared by the settings check and the update registration.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * With true, only the settings check runs, and it calls back with false to register updates.
     * With false, updates are registered at once.
     */
    protected void startLocationUpdates(boolean checkGPSon) {
        if (checkGPSon) {
            checkGPSOn();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            mRequestingLocationUpdates = true;
        }
    }

    /**
     * Removes this listener and allows a later restart.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mRequestingLocationUpdates = false;
    }


    /**
     * Each fused fix goes through setCurrentLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.v("FieldPunch", "Location: " + location.toString());
        setCurrentLocation(location);
    }

    /**
     * Stores the fix, starts an address lookup on every fused fix with no 30 s limit, forwards the
     * fix to the map's blue dot when the map has activated the source, and shows the bottom panel
     * after 2 s.
     */
    private void setCurrentLocation(Location location) {
        currentLocation = location;

        findAddress(location);

        if (currentLocation != null && mLocationChangedListener != null) {
            mLocationChangedListener.onLocationChanged(currentLocation);
        }

        new Handler().postDelayed(() -> bottomLayout.setVisibility(View.VISIBLE), 2 * 1000);

    }

    /**
     * When the settings dialog was declined, punching cannot proceed, so the host activity is
     * finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the request code originally supplied to startResolutionForResult()
        if (requestCode == LOCATION_SETTINGS_RESOLUTIONS && resultCode != Activity.RESULT_OK) {
            Util.showToast(getActivity(), getString(R.string.gps_required_to_punch), Toast.LENGTH_LONG);
            getActivity().finish();
        }
    }

    /**
     * Asks for remarks before sending. Cancel only shows a not-registered toast. With mandatory
     * remarks, blank text such as "   " shows a toast and keeps the dialog open. Any accepted text
     * is sent with the punch time chosen in punchNow.
     */
    public void askPunchRemarks(final boolean isPunchIn, final Date punchTime) {
        final Activity activity = getActivity();
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(isPunchIn ? getString(R.string.punch_in) : getString(R.string.punch_out));
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.virtual_punch_remarks_popup, null, false);
            final EditText editRemarks = (EditText) view.findViewById(R.id.editRemarks);
            alert.setView(view);

            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (activity != null) {
                        Util.showToast(activity, getString(R.string.punch_not_registered), Toast.LENGTH_SHORT);
                    }
                }
            });


            // Dismisses the dialog itself only after sending, so an early return keeps it on
            // screen.
            final DialogInterface.OnClickListener punchListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String remarks = editRemarks.getText().toString();
                    if (Setting_RemarksMandatory) {
                        if (remarks.trim().length() <= 0) {
                            if (activity != null) {
                                Util.showToast(activity, getString(R.string.enter_remark), Toast.LENGTH_SHORT);
                            }
                            return;
                        } else {
                            sendPunch(isPunchIn, punchTime, remarks);
                        }
                    } else {
                        sendPunch(isPunchIn, punchTime, remarks);
                    }
                    dialog.dismiss();
                }
            };
            alert.setPositiveButton(getString(R.string.punch), punchListener);
            alert.setCancelable(false);
            // The positive button exists only after show, so the click override below must come
            // after it.
            AlertDialog dialog = alert.show();
            dialog.setCanceledOnTouchOutside(false);
            // Replacing the default button handler stops the automatic dismissal, so the
            // mandatory-remarks check can hold the dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> punchListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Alert Dialog failed", ex);
        }
    }

    /**
     * Opens the approval status screen titled "Punch Status".
     */
    private void showGeoPunchApprovalStatus() {
        showFragment(new MyFieldPunchApprovalStatusActivity(), "Punch Status", true);
    }

    // Map location source

    private OnLocationChangedListener mLocationChangedListener;

    /**
     * Called by the map when it uses this fragment as its source. The current fix is pushed at
     * once so the dot shows without waiting for the next update.
     */
    @Override
    public void activate(OnLocationChangedListener mLocationChangedListener) {
        this.mLocationChangedListener = mLocationChangedListener;
        if (currentLocation != null) {
            mLocationChangedListener.onLocationChanged(currentLocation);
        }
    }

    /**
     * After this, setCurrentLocation stops forwarding fixes to the map.
     */
    @Override
    public void deactivate() {
        mLocationChangedListener = null;
    }

    /**
     * Dismisses any open dialog first, so only one progress dialog exists.
     */
    private void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), null, message, true, true);
        // Overrides the cancelable true passed above, so the user cannot dismiss it while the
        // punch is sent.
        progressDialog.setCancelable(false);
    }

    /**
     * Called from the server callback. It is a no-op when no dialog is open.
     */
    void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
