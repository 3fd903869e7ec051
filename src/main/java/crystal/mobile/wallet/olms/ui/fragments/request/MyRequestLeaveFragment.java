/*
 * Collects and submits a leave application from a form: leave type, start and end dates with a day
 * type for each end, a reason, an optional comp-off entry and uploaded attachments. Leave types
 * load asynchronously into a spinner behind a fixed placeholder row, and picking a type decides
 * whether the balance, comp-off and attachment sections are visible. Comp-off entries are fetched
 * for the current start date on the first tap of the comp-off field and cached until the start
 * date changes. An attachment goes from the system picker through onActivityResult,
 * getFileNameFromUri and getPath to uploadFile, which hands the server's names back to the
 * UploadField; onSave later reads them from that field into the FileName and SaveName arrays. The
 * fragment is its own callback for the submit request, and a single progressDialog field is shared
 * by the submit, comp-off, upload and download flows.
 */
package crystal.mobile.wallet.olms.ui.fragments.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.olms.beans.ApiLeaveAttachments;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.CompOffModel;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.olms.upload.UploadActionListener;
import crystal.mobile.wallet.olms.upload.UploadFileNameListener;
import crystal.mobile.wallet.olms.upload.field.UploadField;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;

import java.io.File;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RequestListener for the apply-leave call made in onSave, so onSuccess and onError at
 * the end of the class receive that result.
 */
public class MyRequestLeaveFragment extends Fragment implements RequestListener<ILeaveRequest> {
    private static final String TAG = "MyRequestLeaveFragment";

    /**
     * Leave type description that turns on the comp-off section, compared ignoring case in the
     * selection listener, onSave and valid.
     */
    private static final String COMP_OFF = "Comp off";
    /**
     * Set to false just before the apply call and to true in either result callback, so onSave can
     * tell whether the call already finished before it returns.
     */
    private boolean requestCompleted;
    /**
     * Null means the comp-off list has not been loaded for the current start date; tapping the
     * comp-off field then loads it, otherwise the cached list is shown.
     */
    private List<CompOffModel> compOffEntries = null;
    private DatePickerButton editStartDate, editEndDate;
    private Spinner spinnerEndDateType, spinnerTypeOfLeaves, spinnerStartDateType;
    private EditText editReason;
    private EditText editCompOff;
    private ProgressDialog progressDialog;
    private ArrayAdapter<LeaveDayTypeEnum> toDayTypeAdapter;
    private ArrayAdapter<LeaveDayTypeEnum> fromDayTypeAdapter;
    private ArrayAdapter<ApiAttendanceEventType> leaveEventsAdapter;
    private LeaveTypeService leaveTypeService;
    private ArrayAdapter<ApiLeaveType> leavetypeAdapter;
    LeaveRequestService leaveService;
    private View view;
    /**
     * Only read in the shown code; when true, comp-off rows cannot be picked and valid skips the
     * comp-off checks.
     */
    private boolean CompOffMultipleEnable;
    private View layoutCompOff, layoutbalanceLeave;
    /**
     * The comp-off entry chosen in the dialog; its id is sent with a comp-off request and its
     * start date is checked in valid.
     */
    private CompOffModel selectedCompOff;
    private TextView editOpening, editCredit, editBalance, textManager, usedLeaves;
    /**
     * Shared placeholder that always sits at index 0 of the leave type list; valid rejects a
     * request while it is selected.
     */
    private static final ApiLeaveType SELECT_LEAVE_TYPE = new ApiLeaveType();
    private LinearLayout mAttachmentContainer;
    private UploadField mUploadField;
    /**
     * Set per selected leave type from getNeedAttachment, and reset to false in onCreate.
     */
    boolean mAttachmentRequired;
    /**
     * Holds the UploadField callback between opening the file picker and the end of the upload,
     * because the picked file arrives later through onActivityResult.
     */
    UploadFileNameListener mUploadFileNameListener;
    /**
     * Request code that onActivityResult matches to recognize the file picker result.
     */
    private static final int PICK_FILE_REQUEST = 766;
    /**
     * Backing list of the leave type spinner: the placeholder first, then the visible types added
     * by mGetLeaveTypeListener.
     */
    private List<ApiLeaveType> leaveTypes = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each new fragment with attachments not required until a leave type that needs
        // them is selected.
        mAttachmentRequired = false;
        // Created here rather than in the view setup because the submit, comp-off, upload and
        // download calls all use this one service.
        leaveService = new LeaveRequestService(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_request_leave, container, false);
        // The placeholder is static, so these values are set again each time a view is created,
        // before setUpViews adds it to the list.
        SELECT_LEAVE_TYPE.setDescription("--SELECT--");
        SELECT_LEAVE_TYPE.setHasOpening(false);
        SELECT_LEAVE_TYPE.setClosingBalance(Double.parseDouble("0"));
        SELECT_LEAVE_TYPE.setOpeningBalance(Double.parseDouble("0"));
        SELECT_LEAVE_TYPE.setCreditDays(Double.parseDouble("0"));
        setUpViews(view, inflater);
        return view;
    }

    /**
     * Looks up the form views, fills the spinners, sets both dates to today and wires the click,
     * date, selection and upload callbacks.
     */
    private void setUpViews(View view, LayoutInflater inflater) {
        spinnerTypeOfLeaves = (Spinner) view.findViewById(R.id.spinnerTypeOfLeaves);
        editStartDate = (DatePickerButton) view.findViewById(R.id.editStartDate);
        editEndDate = (DatePickerButton) view.findViewById(R.id.editEndDate);
        spinnerStartDateType = (Spinner) view.findViewById(R.id.spinnerStartDateType);
        spinnerEndDateType = (Spinner) view.findViewById(R.id.spinnerEndDateType);
        editReason = (EditText) view.findViewById(R.id.editReason);
        editOpening = view.findViewById(R.id.editOpening);
        editCredit = view.findViewById(R.id.editCredit);
        usedLeaves = view.findViewById(R.id.usedLeaves);
        editBalance = view.findViewById(R.id.editBalance);
        layoutbalanceLeave = view.findViewById(R.id.layoutBalanceLeave);
        layoutCompOff = view.findViewById(R.id.layoutCompOff);
        textManager = view.findViewById(R.id.textmanager);
        ApiMyInfo  myInfo = getEmployeeInfo();
        // With no stored employee record, the user is told no manager is assigned and the fragment
        // is popped, though setup below still runs.
        if(getEmployeeInfo() != null) {
            String managerName = "Your leave would be approved by <b>" + myInfo.getManagerName() + "</b>";
            if(managerName.length() > 0) {
                textManager.setText(Html.fromHtml(managerName));
            } else {
                textManager.setText("-");
            }
        } else {
            Activity activity = getActivity();
            if(activity != null) {
                Util.showToast(getActivity(), getString(R.string.manager_not_assigned), Toast.LENGTH_LONG);
            }
            onCancel();
        }
        // A fresh list is built per view so that the asynchronous leave type result appends to the
        // list the current adapter is showing.
        leaveTypes = new ArrayList<>();
        leavetypeAdapter = new ArrayAdapter<ApiLeaveType>(getActivity(), R.layout.drop_down_selected_item, leaveTypes);
        leavetypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        spinnerTypeOfLeaves.setAdapter(leavetypeAdapter);
        leaveTypeService = new LeaveTypeService(getActivity());
        // The placeholder is inserted before the request starts, so the spinner shows it first and
        // the loaded types follow it.
        leaveTypes.add(0, SELECT_LEAVE_TYPE);
        leaveTypeService.getLeaveTypes(false, mGetLeaveTypeListener);
        fromDayTypeAdapter = new ArrayAdapter<LeaveDayTypeEnum>(getActivity(), R.layout.drop_down_selected_item,
                LeaveDayTypeEnum.values());
        fromDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        spinnerStartDateType.setAdapter(fromDayTypeAdapter);
        // Both day-type spinners start on the first LeaveDayTypeEnum value, which valid treats as
        // position 0 for the end date.
        spinnerStartDateType.setSelection(0);

        toDayTypeAdapter = new ArrayAdapter<LeaveDayTypeEnum>(getActivity(), R.layout.drop_down_selected_item,
                LeaveDayTypeEnum.values());
        toDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
        spinnerEndDateType.setAdapter(toDayTypeAdapter);
        spinnerEndDateType.setSelection(0);


        // Both dates default to the current moment, so a request for today alone passes the date
        // checks without touching the pickers.
        editStartDate.setDate(Calendar.getInstance().getTime());
        editEndDate.setDate(Calendar.getInstance().getTime());

        view.findViewById(R.id.buttonApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        editCompOff = (EditText) view.findViewById(R.id.editCompOff);
        // The comp-off field is made clickable but not editable, so its text can only come from
        // the comp-off dialog.
        editCompOff.setClickable(true);
        editCompOff.setFocusableInTouchMode(false);
        editCompOff.setKeyListener(null);
        editCompOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads comp-off entries on the first tap; later taps reuse the cached list until
                // the start date changes.
                if(compOffEntries != null) {
                    showCompOffDialog();
                } else {
                    loadCompOff();
                }
            }


        });

        editStartDate.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date newDate) {
                Date fromDate = editStartDate.getDate();
                Date toDate = editEndDate.getDate();
                if (toDate == null) {
                    // An empty end date takes on the new start date.
                    editEndDate.setDate(fromDate);
                } else if (toDate.before(fromDate)) {
                    // an end date before the start date is left unchanged
                }
                // Comp-off entries are fetched for a given start date, so changing that date drops
                // the cached list and any chosen entry, forcing a reload on the next tap.
                compOffEntries = null;
                selectedCompOff = null;
                editCompOff.setText("");
            }

        });
        editEndDate.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date newDate) {
                editEndDate.setDate(newDate);
            }
        });

        spinnerTypeOfLeaves.setOnItemSelectedListener(leaveSelectedListener);
        mAttachmentContainer = (LinearLayout) view.findViewById(R.id.attachment_container);
        // The UploadField asks the fragment to pick and upload a file or to open a stored one;
        // both callbacks are routed to the methods below.
        mUploadField = new UploadField(getContext(), new UploadActionListener() {
            @Override
            public void uploadFile(final UploadFileNameListener listener) {
                // Stored so that uploadFile can report the server's names back to this field once
                // the picked file is uploaded.
                mUploadFileNameListener = listener;
                showUploadPicker(listener);
            }

            @Override
            public void downloadFile(String saveName) {
                downloadFileFromServer(saveName);
            }
        });
        mAttachmentContainer.addView(mUploadField.getView(inflater, mAttachmentContainer));
    }

    /**
     * Adds only the types whose getIsVisible is true after the placeholder, then refreshes the
     * spinner; on error the list keeps just the placeholder.
     */
    private RequestListener<List<ApiLeaveType>> mGetLeaveTypeListener = new RequestListener<List<ApiLeaveType>>() {
        @Override
        public void onSuccess(String message, List<ApiLeaveType> response) {
            for (ApiLeaveType apiLeaveType: response) {
                if(apiLeaveType.getIsVisible()) {
                    leaveTypes.add(apiLeaveType);
                }
            }
            leavetypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String message, int responseCode) {
            Log.d(TAG, "Could not load leave Type: " + message);
        }
    };

    /**
     * Updates the form each time a leave type is picked, including the placeholder at position 0.
     */
    private AdapterView.OnItemSelectedListener leaveSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The placeholder row hides the balance section; a real type shows it unless its
            // hasOpening is false, checked below.
            if (position == 0) {
                layoutbalanceLeave.setVisibility(View.GONE);
            } else {
                layoutbalanceLeave.setVisibility(View.VISIBLE);
            }

            ApiLeaveType selectedLeaveType = leavetypeAdapter.getItem(position);
            // Only a type whose description equals "Comp off", ignoring case, shows the comp-off
            // field.
            if(selectedLeaveType.getDescription().equalsIgnoreCase(COMP_OFF)) {
                layoutCompOff.setVisibility(View.VISIBLE);
            } else {
                layoutCompOff.setVisibility(View.GONE);
            }
            if(!selectedLeaveType.getHasOpening()) {
                layoutbalanceLeave.setVisibility(View.GONE);
            }
            // Opening, credit and closing balances are shown in the default locale's number
            // format, so 2.5 may appear as "2,5" in some locales.
            editOpening.setText(NumberFormat.getInstance().format(selectedLeaveType.getOpeningBalance()));
            editCredit.setText(NumberFormat.getInstance().format(selectedLeaveType.getCreditDays()));
            editBalance.setText(NumberFormat.getInstance().format(selectedLeaveType.getClosingBalance()));
            // A null used-leaves value leaves the previous text in place.
            if(selectedLeaveType.getUsedLeaves() != null) {
                usedLeaves.setText(NumberFormat.getInstance().format(selectedLeaveType.getUsedLeaves()));
            }

            // Any attachments already picked are cleared on every type change, and the container
            // is shown only for types that need an attachment.
            if(selectedLeaveType.getNeedAttachment()) {
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mUploadField.clearData();
                mAttachmentRequired = true;
            } else {
                mAttachmentContainer.setVisibility(View.GONE);
                mUploadField.clearData();
                mAttachmentRequired = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Fetches a stored attachment by its save name and opens it with an app chosen from the file's
     * type.
     */
    private void downloadFileFromServer(String saveName) {
        // The context is captured once so the callbacks can still build messages and intents with
        // it.
        final Context context = getContext();
        showProgress(context.getResources().getString(R.string.please_wait));
        leaveService.DownloadFile(saveName, -1, new RequestListener<File>() {
            @Override
            public void onSuccess(String message, File response) {
                if(getActivity() == null) {
                    return;
                }
                hideProgress();
                try {
                    Intent intent = FileTypeHelper.getIntentForFile(context, response);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Util.showToast(context, context.getResources().getString(R.string.no_app_to_view_file), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                if(context == null) {
                    return;
                }
                hideProgress();
                Util.showToast(context, message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Opens a chooser for any file type; the result returns to onActivityResult under
     * PICK_FILE_REQUEST, and the listener is already kept in mUploadFileNameListener.
     */
    private void showUploadPicker(UploadFileNameListener listener) {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    /* UPLOAD FILE */
    private void uploadFile(String path, String fileName) {
        // Uploads the file at path under fileName and shows the uploading progress dialog until a
        // result arrives.
        showProgress(getActivity().getResources().getString(R.string.progress_bar_uploading));
        leaveService.UploadFile(fileName, path, new RequestListener<Attachment>() {
            @Override
            public void onSuccess(String message, Attachment response) {
                // Nothing is reported back unless a field listener is waiting and the server
                // returned an attachment.
                if(mUploadFileNameListener != null && response != null) {
                    if(getActivity() == null) {
                        return;
                    }
                    hideProgress();
                    Util.showToast(getActivity(), getActivity().getResources().getString(R.string.progress_bar_file_uploaded), Toast.LENGTH_SHORT);
                    // Only an ApiLeaveAttachments response is copied into a plain Attachment with
                    // its file name and save name and passed to the waiting UploadField.
                    if(response instanceof ApiLeaveAttachments) {
                        Attachment attachmentBean = new Attachment();
                        ApiLeaveAttachments apiLeaveAttachments = (ApiLeaveAttachments) response;
                        attachmentBean.setFileName(apiLeaveAttachments.getFileName());
                        attachmentBean.setSaveName(apiLeaveAttachments.getSaveName());
                        mUploadFileNameListener.UploadedFile(attachmentBean);
                    }
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                if(getActivity() == null) {
                    return;
                }
                hideProgress();
                Util.showToast(getActivity(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Turns a picked URI into a file system path: document URIs from external storage, downloads
     * or media are first mapped to a path or a queryable content URI, then content URIs are
     * queried for their DATA column and file URIs give their own path; anything else yields null.
     */
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {
        // DocumentsContract exists only from API 19 (KitKat), so older devices skip straight to
        // the scheme checks.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs are resolved to a queryable content URI on API 19+
        try {
            if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // For example a document id "primary:Documents/a.pdf" splits into "primary"
                    // and "Documents/a.pdf", and the second part is joined onto the external
                    // storage directory.
                    final String[] split = docId.split(":");
                    return (Environment.getExternalStorageDirectory() + "/" + split[1]);
                } else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a number and appended to the public downloads
                    // content URI; a non-numeric id throws and the catch below returns
                    // uri.getPath().
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // For example a media id "image:42" gives type "image", switching the query to
                    // the images table with selection "_id=?" and argument "42".
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("image".equals(type)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selection = "_id=?";
                    selectionArgs = new String[]{split[1]};
                }
            }
        } catch (Exception e) {
            // Any failure while reading the document id falls back to the raw path of the URI.
            return uri.getPath();
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            final String[] projection = {MediaStore.Images.Media.DATA};
            try {
                // The query uses the selection built above for media documents, and none for other
                // content URIs.
                final Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                try {
                    final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                } finally {
                    // The cursor is closed even when the column is missing; exceptions here,
                    // including a null cursor, land in the catch below and lead to null.
                    cursor.close();
                }
            } catch (Exception ex) {
                // Unsupported Uri: fall through and return null
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful file picker result is handled; cancelling the chooser does nothing.
        if (requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                //no data present
                return;
            }

            Uri selectedFileUri = data.getData();
            String fileName = getFileNameFromUri(selectedFileUri);
            // Without a display name, a name is built from the clock: for example a millisecond
            // count of 20000020 gives 20000020 % 10000007 = 6, so the file is named "Temp_6".
            if(StringUtil.isNullOrWhitespace(fileName)) {
                int rng = 10000007;
                long tempNumber = System.currentTimeMillis() % rng;
                fileName = "Temp_" + tempNumber;
            }

            try {
                // The path comes from getPath and the name from getFileNameFromUri, and both go to
                // uploadFile.
                String path = getPath(getActivity(), selectedFileUri);
                uploadFile(path, fileName);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private String getFileNameFromUri(Uri uri) {
        String fileName = null;
        String uriString = uri.toString();
        File myFile = new File(uriString);
        String path = myFile.getAbsolutePath();

        if (uriString.startsWith("content://")) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = getActivity().getContentResolver();
                cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The cursor is closed in the finally block whether or not a row is found.
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uriString.startsWith("file://")) {
            fileName = myFile.getName();
        }
        return fileName;
    }

    private void showCompOffDialog() {
        // An empty result from the server means no comp-off days remain, so the user gets a toast
        // and no dialog.
        if(compOffEntries.size() == 0) {
            showToast(getString(R.string.comp_off_over));
            return;
        }
        try {
            // The adapter adds a total row after the entries, so the dialog lists one more row
            // than there are entries.
            Adapter adapter = new Adapter(compOffEntries);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.comp_off));
            // When multiple comp-off is enabled, rows only show balances; otherwise a tap stores
            // the chosen entry and shows its start date in the field.
            if(CompOffMultipleEnable) {
                builder.setAdapter(adapter, null);
            } else {
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int from) {
                        selectedCompOff = compOffEntries.get(from);
                        editCompOff.setText(DateTimeHelper.DateFormat.format(selectedCompOff.getCompOffStartDate()));
                    }

                });
            }


            builder.setNegativeButton(getString(R.string.cancel), null);
            // The dialog can only be closed by picking a row or pressing cancel.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    private void onCancel() {
        closeFragment();
    }

    private void closeFragment() {
        // Leaving goes through the activity's back handling, which is also how the fragment closes
        // after a successful submit.
        getActivity().onBackPressed();
    }

    /**
     * Lists comp-off entries followed by one bold total row; for example balances 1.0 and 0.5 give
     * three rows, the last showing the total 1.5.
     */
    public class Adapter extends BaseAdapter {

        private List<CompOffModel> compOff;
        private LayoutInflater inflater;
        private double total;

        public Adapter(List<CompOffModel> compOff) {
            this.compOff = compOff;
            inflater = LayoutInflater.from(getActivity());
            // The total is summed once at construction, so it reflects the list as passed in.
            total = 0;
            for (CompOffModel c : compOff) {
                total += c.getCompOffBalance();
            }
        }
        @Override
        public int getCount() {
            // One extra position for the total row, which getItem returns as null.
            return compOff.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public CompOffModel getItem(int position) {
            if (position < compOff.size()) {
                return compOff.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // The total row is never selectable, and no row is when multiple comp-off is enabled.
            if(CompOffMultipleEnable || getItem(position) == null) {
                return false;
            }
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            CompOffModel compOffModel = getItem(position);
            int type = 0;
            // Type 1 marks the total row and type 0 an entry, matching the two view types reported
            // above.
            if (compOffModel == null) {
                type = 1;
            }
            return type;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Entries and the total row share the compoff_list_item layout.
                view = inflater.inflate(R.layout.compoff_list_item, parent, false);
            }
            CompOffModel compOffModel = getItem(position);
            ViewHolderMap vh = ViewHolderMap.getViewHolder(view);
            if (compOffModel != null) {

                // An entry shows its start date with a short weekday name, its expiry date on a
                // second line and its remaining balance.
                String compOffDay = String.valueOf(DateFormat.format("EEE", compOffModel.getCompOffStartDate()));
                String formattedSrtDate = DateTimeHelper.DATE_FORMAT.format(compOffModel.getCompOffStartDate());
                String formattedExpDate = DateTimeHelper.DATE_FORMAT.format(compOffModel.getExpiryDate());
                vh.getTextView(R.id.textCompStrtDate).setText( formattedSrtDate + " (" + compOffDay + ")" + "\nExpiry: " + formattedExpDate);
                vh.getTextView(R.id.textCompDays).setText("" + compOffModel.getCompOffBalance());
            } else {
                vh.getTextView(R.id.textCompStrtDate).setText(getString(R.string.total));
                vh.getTextView(R.id.textCompDays).setText("" + total);
                vh.getTextView(R.id.textCompStrtDate).setTypeface(Typeface.DEFAULT_BOLD);
                vh.getTextView(R.id.textCompDays).setTypeface(Typeface.DEFAULT_BOLD);
            }
            return view;
        }
    }

    /**
     * Validates the form, builds the JSON body of the leave request and sends it, showing a
     * progress dialog if the call has not already finished.
     */
    private void onSave() {
        if (!valid())
            return;
        Date startDate = editStartDate.getDate();
        Date endDate = editEndDate.getDate();
        LeaveDayTypeEnum fromDayTypeEnum = (LeaveDayTypeEnum) spinnerStartDateType.getSelectedItem();
        LeaveDayTypeEnum toDayTypeEnum = (LeaveDayTypeEnum) spinnerEndDateType.getSelectedItem();
        ApiLeaveType leaveType = (ApiLeaveType) spinnerTypeOfLeaves.getSelectedItem();
        String reason = editReason.getText().toString().trim();
        // 0 is sent when no comp-off entry is selected or the leave type is not comp-off.
        int compOffId = selectedCompOff == null || !leaveType.getDescription().equalsIgnoreCase(COMP_OFF) ? 0 : selectedCompOff.getCompOffEntryId();

        // File and save names are collected in the same order, so index i of FileName and SaveName
        // describe the same attachment.
        List<Attachment> attachments = mUploadField.getFieldValue();
        List<String> fileNamesList = new ArrayList<>();
        List<String> saveNamesList = new ArrayList<>();
        for (Attachment attachmentBean: attachments) {
            fileNamesList.add(attachmentBean.getFileName());
            saveNamesList.add(attachmentBean.getSaveName());
        }


        // Reset before the call so that a result delivered during ApplyLeave is seen below.
        requestCompleted = false;
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("LeaveDefinitionId", leaveType.getLeaveDefinitionId());
            jsonRequestBody.put("FromDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(startDate));
            jsonRequestBody.put("FromDayType", fromDayTypeEnum.getKey());
            jsonRequestBody.put("ToDate", DateTimeHelper.ISO_FORMAT_TYPE_2.format(endDate));
            jsonRequestBody.put("ToDayType", toDayTypeEnum.getKey());
            jsonRequestBody.put("EntryDate", DateTimeHelper.ISO_FORMAT.format(DateTimeHelper.getTodayDate()));
            jsonRequestBody.put("Remarks", reason);
            jsonRequestBody.put("CompoffId", compOffId);

            // The FileName and SaveName arrays are added only when there is at least one
            // attachment.
            if(fileNamesList.size() > 0) {
                JSONArray jsonArrayFiles = new JSONArray(fileNamesList);
                jsonRequestBody.put("FileName", jsonArrayFiles);
            }
            if(saveNamesList.size() > 0) {
                JSONArray jsonArraySaveNames = new JSONArray(saveNamesList);
                jsonRequestBody.put("SaveName", jsonArraySaveNames);
            }

        }catch (JSONException e) {
            // A JSON error is logged and whatever was already put into the body is still sent.
            CrystalLog.e(TAG, e.getMessage());
        }
        leaveService.ApplyLeave(jsonRequestBody, this);

        // If a result callback already ran during ApplyLeave, no dialog is opened, since nothing
        // would dismiss it later.
        if (!requestCompleted && progressDialog == null) {
            Activity activity = getActivity();
            if (activity != null) {
                // This dialog cannot be cancelled, so the user waits for the submit result.
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Fetches comp-off entries for the current start date, caches them and opens the selection
     * dialog.
     */
    private void loadCompOff() {
        Date startDate = editStartDate.getDate();
        if (startDate == null) {
            showToast(getString(R.string.enter_from_date));
            return;
        }

        // Reuses an open progress dialog; this one may be cancelled by back or by touching outside
        // it.
        if (progressDialog == null) {
            Activity activity = getActivity();
            if (activity != null) {
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading_compoff), true, true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
        leaveService.GetCompOffDays(startDate, new RequestListener<List<CompOffModel>>() {

            @Override
            public void onSuccess(String message, List<CompOffModel> response) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The response becomes the cache that later taps reuse until the start date
                // changes.
                compOffEntries = response;
                showCompOffDialog();
            }

            @Override
            public void onError(String message, int responseCode) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Errors are shown in a dialog titled with the comp-off label, and the cache stays
                // null so the next tap retries.
                DialogHelper.showDialog(getActivity(), COMP_OFF, message);
            }
        });
    }



    /**
     * Get employee information (like Manager Name) from database
     * @return - ApiMyInfo object
     */
    private ApiMyInfo getEmployeeInfo() {
        // Returns the first stored employee record, or null when the table is empty or the read
        // fails; the database helper is closed in every case.
        DataSetHelper<WalletDatabase> helper = null;
        ApiMyInfo myInfo = null;
        try {
            helper = WalletDatabase.getHelper(getActivity());
            List<ApiMyInfo> myInfos = helper.getTableHelper(ApiMyInfo.class).getList(null, null, null, null);
            if(myInfos != null && myInfos.size() >= 1) {
                myInfo = myInfos.get(0);
            }
        } catch (Exception err) {
            CrystalLog.e(TAG, "Error fetching MyInfo from db: " + err);
        } finally {
            if(helper != null) {
                helper.close();
            }
        }
        return myInfo;
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing a toast: leave
     * type, both dates, date order, half-day rules, reason, then the comp-off choice.
     */
    protected boolean valid() {

        Date startDate = editStartDate.getDate();
        Date endDate = editEndDate.getDate();
        LeaveDayTypeEnum fromDayTypeEnum = (LeaveDayTypeEnum) spinnerStartDateType.getSelectedItem();
        LeaveDayTypeEnum toDayTypeEnum = (LeaveDayTypeEnum) spinnerEndDateType.getSelectedItem();
        ApiLeaveType ApiLeaveType = (ApiLeaveType) spinnerTypeOfLeaves.getSelectedItem();
        String reason = editReason.getText().toString().trim();

        // Works by comparing against the placeholder object, the item at index 0.
        if (ApiLeaveType.equals(SELECT_LEAVE_TYPE)) {
            showToast(getString(R.string.select_leave_type));
            return false;
        }

        if (startDate == null) {
            showToast(getString(R.string.enter_from_date));
            return false;
        }

        if (endDate == null) {
            showToast(getString(R.string.enter_to_date));
            return false;
        }

        // Equal dates pass this check; only a start after the end is rejected.
        if (startDate.after(endDate)) {
            showToast(getString(R.string.from_date_less_to_date));
            return false;
        } else if (fromDayTypeEnum == LeaveDayTypeEnum.FIRST_HALF && toDayTypeEnum == LeaveDayTypeEnum.SECOND_HALF) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.select_full_day_first_half));
            }
            return false;
        } else if (fromDayTypeEnum == LeaveDayTypeEnum.FIRST_HALF && toDayTypeEnum != LeaveDayTypeEnum.FIRST_HALF) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.select_full_day_first_half));
            }
            return false;
        } else  if (fromDayTypeEnum == LeaveDayTypeEnum.FIRST_HALF && !startDate.equals(endDate)) {
            showToast(getString(R.string.select_full_day_first_half));
            return false;
        }  else if (fromDayTypeEnum == LeaveDayTypeEnum.SECOND_HALF && spinnerEndDateType.getSelectedItemPosition() == 0) {
            if (startDate.equals(endDate)) {
                showToast(getString(R.string.invalid_date));
            } else {
                showToast(getString(R.string.verify_selection));
            }
            return false;
        }
        // The reason is trimmed before this check, so a reason of only spaces is rejected.
        if(StringUtil.isNullOrEmpty(reason)) {
            showToast("Enter reason");
            return false;
        }

        if (!CompOffMultipleEnable && ApiLeaveType.getDescription().equalsIgnoreCase(COMP_OFF)) {
            if(selectedCompOff == null) {
                showToast(getString(R.string.select_compoff_date));
                return false;
            }
            // The chosen comp-off entry must start strictly before the leave start date; an equal
            // date is rejected too.
            if (!selectedCompOff.getCompOffStartDate().before(startDate)) {
                showToast(getString(R.string.from_date_grater_to_date));
                return false;
            }
        }
        return true;
    }

    /**
     * Skips the toast when the fragment is no longer attached to an activity.
     */
    private void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onSuccess(String message, ILeaveRequest response) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if(getActivity() == null) {
            return;
        }
        DialogHelper.showDialog(getActivity(), getActivity().getString(R.string.apply_leave)
                , getActivity().getString(R.string.leave_successful)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        closeFragment();
                    }
                });
    }

    @Override
    public void onError(String message, int responseCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if(getActivity() == null) {
            return;
        }
        DialogHelper.showDialog(getActivity(), getString(R.string.apply_leave), message);
    }

    /**
     * Replaces any open progress dialog with a new one that back can cancel but a touch outside
     * cannot.
     */
    private void showProgress(String message) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.Please_wait), message, true, true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses and forgets the shared dialog so the next show starts fresh.
     */
    private void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
