/*
 * Loads either the user's own profile or another employee's profile through ProfileService, then
 * turns it into the sub-pages that the SubMenuFragment base offers. Arguments from create choose
 * the target, and an employee id of zero or less means the user's own profile. On resume, the own
 * profile is first refreshed by a ManualSync when its last sync is more than an hour old and the
 * network is up. Otherwise, and after that sync ends either way, loadData requests the profile
 * behind a progress dialog. onSuccess stores the result, and buildList adds one item per tab the
 * profile's settings allow before the base class shows the default page.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.ui.fragments.SubMenuFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoadProfileFragment extends SubMenuFragment implements RequestListener<ApiProfile> {
	
	/**
	 * Argument keys written by create(int, String, boolean) and read back in onCreate.
	 */
	private static final String EMPLOYEE_NAME = "Employee_Name";
	private static final String EMPLOYEE_ID = "Employee_ID";
    private static final String IS_MANAGER = "IS_Manager";

	Context mContext;
	ProfileService service;
	ProgressDialog progressDialog = null;
	/**
	 * Left at -1 when no id argument is given; every branch in this class treats any value of zero
	 * or less as "own profile".
	 */
	int employeeId = -1;
	String employeeName = null;
    boolean isManager = false;
	ApiProfile profile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept for dialogs and toasts; the cast below requires the host to be
		// a FragmentActivity.
		this.mContext = getActivity();
		FragmentActivity activity = (FragmentActivity) mContext;
		service = new ProfileService(activity);

        if (getArguments() != null && getArguments().containsKey(EMPLOYEE_NAME))
            employeeName = getArguments().getString(EMPLOYEE_NAME);

        if (getArguments() != null && getArguments().containsKey(EMPLOYEE_ID))
            employeeId = getArguments().getInt(EMPLOYEE_ID);

        if (getArguments() != null && getArguments().containsKey(IS_MANAGER))
            isManager = getArguments().getBoolean(IS_MANAGER);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

        // Only used in the own-profile branch below; another employee's profile is always loaded
        // directly.
        Date lastSync = service.getMyProfileLastSync();
        if(employeeId <= 0) {
            // refresh own profile when the last sync is older than one hour
            if(DateTimeHelper.isManualRefreshRequired(lastSync, 3600000L) && NetworkHelper.isNetworkAvailable(mContext)) {
                // Both ManualSync callbacks end in loadData, so the profile is still loaded
                // whether the refresh succeeds or fails.
                onRefreshClicked();
            } else {
                loadData();
            }
        } else {
            loadData();
        }
	}
	
	@Override
	public void onPause() {
		// The dialog is dismissed and cleared so that the next loadData or refresh creates a new
		// one instead of reusing this one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onPause();
	}

	public void loadData() {
        // Without permissions, or once detached, nothing is requested and no dialog is shown.
        if (getContext() == null || !RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            return;
        }
		// A dialog left up by onRefreshClicked is reused rather than stacked; the last two
		// arguments make it indeterminate and cancelable.
		if (progressDialog == null && mContext != null) {
			progressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true, true);
		}
		if(progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(true);
		}
		// This fragment is the listener for both requests, so either one ends in onSuccess or
		// onError.
		if (employeeId <= 0) {
			service.getMyProfile(this);
		} else {
			service.getAssociateProfile(employeeId, isManager, this);
		}
	}

    private void onRefreshClicked() {
        Context context = getActivity().getApplicationContext();
        // Resolved before the sync starts, because getString on a fragment needs it to be attached
        // and the later failure callback cannot rely on that.
        final String refreshFailedText = getString(R.string.unable_to_refresh);
        ManualSync manualSync = new ManualSync(context) {
            @Override
            protected void syncCompleted() {
                // Both callbacks clear the dialog, so the loadData call that follows opens a fresh
                // "loading" dialog.
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                loadData();
            }

            @Override
            protected void syncFailed() {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showToast(refreshFailedText);
                loadData();
            }
        };

        List<SyncTask> syncTaskList = new ArrayList<>();
        // A task is added only for the own profile; for another employee the list stays empty.
        if (employeeId <= 0) {
            syncTaskList.add(service.getMyProfileSyncHelper().getSyncTask(context, manualSync, false));
        }
        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(syncTaskList);
    }

    private void showToast(String text) {
        if(mContext != null) {
            Util.showToast(mContext, text, Toast.LENGTH_SHORT);
        }
    }

	@Override
	public void onSuccess(String tag, ApiProfile result) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// A null result leaves any earlier profile and its list untouched and only shows a toast.
		if (result != null) {
			this.profile = result;
			buildList();
		} else {
			if (mContext != null) {
				Util.showToast(mContext, mContext.getString(R.string.unable_to_load_profile), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onError(String tag, int errCode) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// The request tag is passed to DialogHelper as the dialog's message; errCode is not used
		// here.
		DialogHelper.showDialog(mContext, null, tag);
	}

	@Override
	protected void buildList() {
		// Cleared first so a repeated success rebuilds the list instead of adding duplicate items.
		reportList.clear();
		if (profile != null) {
			HashMap<String, SettingsItem> settings = profile.getSettings();
			// getString needs the fragment to be attached; when it is not, no items are added, but
			// the adapter below is still set with the empty list.
			if (isAdded()) {
				// Tabs are added in this fixed order, each only when isViewableInSettings allows
				// its key, and each item gets its own fragment built from the same profile.
				if (HelperUtils.isViewableInSettings(settings, "Tab_CompanyInfo")) {
					reportList.add(new Item(getString(R.string.company), CompanyDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_StatutoryInfo")) {
					reportList.add(new Item(getString(R.string.statutory), StatutoryDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_BankDetails")) {
					reportList.add(new Item(getString(R.string.bank), BankDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_SalaryDetails")) {
					reportList.add(new Item(getString(R.string.salary), SalaryDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_Assets")) {
					reportList.add(new Item(getString(R.string.assets), AssetDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_AcademicQualification")) {
					reportList.add(new Item(getString(R.string.qualification), AcademicQualificationProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_PreviousEmployment")) {
					reportList.add(new Item(getString(R.string.previous_employment), PreviousEmployementProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_PersonalDetails")) {
					reportList.add(new Item(getString(R.string.personal_details), PersonalDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_FamilyDetails")) {
					reportList.add(new Item(getString(R.string.family_details), FamilyDetailsProfileFragment.create(profile)));
				}

				if (HelperUtils.isViewableInSettings(settings, "Tab_NewFields")) {
					reportList.add(new Item(getString(R.string.new_fileds), NewFieldsProfileFragment.create(profile)));
				}

				if (HelperUtils.isViewableInSettings(settings, "Tab_EmployeeReview")) {
					reportList.add(new Item(getString(R.string.employee_review), EmployeeReviewProfileFragment.create(profile)));
				}

				if (HelperUtils.isViewableInSettings(settings, "Tab_Others")) {
					reportList.add(new Item(getString(R.string.other), OtherDetailsProfileFragment.create(profile)));
				}
				if (HelperUtils.isViewableInSettings(settings, "Tab_DocumentsUpload")) {
					reportList.add(new Item(getString(R.string.documents), DocumentsProfileFragment.create(profile)));
				}
			}
			setSpinnerAdapter();
			showDefaultFragment();
		}
	}

    /**
     * Passes no arguments, so employeeId stays -1 and the own profile is loaded.
     */
    public static LoadProfileFragment create() {
        return new LoadProfileFragment();
    }

	/**
	 * A positive employee id selects getAssociateProfile with the given isManager flag; zero or
	 * less falls back to the own profile. The name is only stored in employeeName.
	 */
	public static LoadProfileFragment create(int employee, String name, boolean isManager) {
		LoadProfileFragment fragment = new LoadProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EMPLOYEE_NAME, name);
		bundle.putInt(EMPLOYEE_ID, employee);
        bundle.putBoolean(IS_MANAGER, isManager);
		fragment.setArguments(bundle);
		return fragment;
	}

}
