/*
 * Submits app feedback to Firebase, attaching the device's copied log file when one is available.
 * uploadFile uploads the log to Storage under "logs/" and shows the percentage in a progress
 * dialog. Once the upload succeeds and its download URL resolves, it writes a Feedback record to
 * the Realtime Database at feedback/<associateCode>/<pushKey>. With no log file, the record is
 * written at once with a null file path. Feedback gathers device, app and account details when it
 * is constructed.
 */
package crystal.mobile.wallet.ui.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import crystal.mobile.wallet.core.log.LogUtil;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.SuccessListener;
import crystal.mobile.wallet.util.Helper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirebaseService {
    /**
     * Shared by showProgress, hideProgress and getProgress, so at most one upload dialog is
     * referenced at a time.
     */
    private ProgressDialog progressDialog;

    private Context context;

    private StorageReference storageReference;
    private DatabaseReference dbReference;

    public FirebaseService(Context context) {
        this.context = context;
        storageReference = FirebaseStorage.getInstance().getReference();
        dbReference = FirebaseDatabase.getInstance().getReference("feedback");
    }

    public void uploadFile(String associateName, String associateCode, float designRating, float lookFeelRating, float performanceRating,
                           String improvement, String suggestions, SuccessListener successListener) {

        // push().getKey() makes a unique child key on the client without writing anything, and the
        // same key is used whether or not a file is uploaded.
        String uploadId = dbReference.push().getKey();
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());
        // For a name N and a code C the path is "logs/N_C_<timestamp>", with the timestamp in
        // year-month-day_hour:minute:second form.
        final StorageReference ref = storageReference.child("logs/" + associateName + "_" + associateCode + "_" + timeStamp);
        File file = LogUtil.copyLogsToSDCard(context);

        // If no log file could be copied, nothing is uploaded and the record is stored without a
        // file path. The success listener and the preference below still run.
        if (file != null) {
            showProgress();

            // getUriForFile needs a FileProvider declared with this authority whose configured
            // paths cover the copied file, or it throws.
            ref.putFile(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            hideProgress();
                            Toast.makeText(context, "Uploaded", Toast.LENGTH_SHORT).show();

                            // The database record is written only after the download URL resolves,
                            // so a failed URL lookup leaves the file stored but no record.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    Feedback feedback = new Feedback(associateName, associateCode, designRating, lookFeelRating, performanceRating, improvement, suggestions, uri.toString());
                                    dbReference.child(associateCode).child(uploadId).setValue(feedback);
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // An upload failure writes no database record.
                            hideProgress();
                            Toast.makeText(context, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot snapshot) {
                            // Example: 512 of 2048 bytes gives 25.0, shown as "Uploaded 25%"; the
                            // cast truncates, so 99.9 shows as 99.
                            double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                            // getProgress opens a new dialog if none is currently held.
                            getProgress().setMessage("Uploaded " + (int) progress + "%");
                        }
                    });
        } else {
            Feedback feedback = new Feedback(associateName, associateCode, designRating, lookFeelRating, performanceRating, improvement, suggestions, null);
            dbReference.child(associateCode).child(uploadId).setValue(feedback);
        }
        // Runs right after the upload is started, before it completes, so the listener hears
        // nothing of the upload's outcome.
        successListener.onSuccess();
        PreferenceHelper.setPreference(context, "ShowFeedback", true);
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, null, "Uploading...", true, true);
        // This overrides the cancelable flag passed to show, so the back key cannot dismiss the
        // dialog.
        progressDialog.setCancelable(false);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ProgressDialog getProgress() {
        if (progressDialog != null) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(context, null, "Uploading...", true, true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Public fields are what setValue stores, and the no-argument constructor lets the Firebase
     * database map records back into this class.
     */
    public class Feedback {

        public String name, associateCode, OS_Version, OS_Api_Level, appVersion, model, manufacturer, improvement, suggestions, date, filePath, baseUrl;
        public int companyId;
        public float designRating, lookFeelRating, performanceRating;

        public Feedback() {
        }

        public Feedback(String name, String associateCode, float designRating, float lookFeelRating, float performanceRating,
                        String improvement, String suggestions, String filePath) {
            this.name = name;
            this.associateCode = associateCode;
            baseUrl = CoreAppLoginService.getSingleton().getBaseURL();
            // Falls back to -1 when no CompanyId preference is stored.
            companyId = PreferenceHelper.getPreferenceInt(context, "CompanyId", -1);
            appVersion = Helper.getVersionName(context);

            this.designRating = designRating;
            this.lookFeelRating = lookFeelRating;
            this.performanceRating = performanceRating;

            this.improvement = improvement;
            this.suggestions = suggestions;

            // Uses slashes and a space, unlike the storage path timestamp in uploadFile.
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Combines the kernel version from os.version with the incremental build, and the
            // release name with the SDK level in parentheses.
            OS_Version = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            OS_Api_Level = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";

            this.filePath = filePath;

            model = Build.MODEL + " (" + Build.PRODUCT + "), " + Build.MANUFACTURER;
            manufacturer = Build.MANUFACTURER;
        }
    }
}
