/*
 * Lets a user file an attendance regularization for the single date passed in the fragment
 * arguments. Each resume asks LeaveTypeService for the visible leave types, with this fragment as
 * the listener, and onSuccess copies them into list, which feeds the day-status spinner. Choosing
 * a comp-off status reveals a field that fetches comp-off days for the date once, caches them, and
 * opens a picker dialog. Apply validates the form, builds a JSON body and posts it through
 * DeviationService. All three requests share the progressDialog field, and each callback dismisses
 * and clears it so the next request can show its own.
 */
package crystal.mobile.wallet.olms.ui.fragments.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiRegularization;
import crystal.mobile.wallet.olms.beans.CompOffModel;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.util.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegularizationFragment extends BaseFragment implements
		RequestListener<List<ApiLeaveType>> {

	private static final String TAG = RegularizationFragment.class
			.getSimpleName();
	private static final String COMP_OFF = "Comp off";
	/**
	 * Backing store for VisibleLeaveAdapter, which reads this list directly, so it must be changed
	 * in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<ApiLeaveType> list = new ArrayList<ApiLeaveType>();
	private boolean CompOffMultipleEnable;
	boolean ishr;
	boolean ismanager;
	int mEmployeeId;
	Date date;
	EditText mRemarks;
	String r_date;
	LinearLayout compOffContainer;
	private ProgressDialog progressDialog;
	private LeaveTypeService leaveService;
	private DeviationService deviationService;
	Spinner taken_as_spinner;
	Spinner day_status_spinner;
	private EditText editCompOff;
	Adapter compoffAdapter;
	private boolean requestCompleted;
	private CompOffModel selectedCompOff;
	/**
	 * Null until the first comp-off fetch succeeds; a non-null value, even an empty list, makes
	 * later clicks reuse it instead of fetching again.
	 */
	private List<CompOffModel> compOffEntries = null;
	private DatePickerButton select_date;
	VisibleLeaveAdapter leaveAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leaveService = new LeaveTypeService(getActivity());
		deviationService = new DeviationService(getActivity());
		// The "date" argument must match DateTimeHelper.DATE_FORMAT; on a parse failure the trace
		// is printed and date stays null.
		r_date = getArguments().getString("date");
		// Defaults to -1, and buildJsonData leaves EmployeeId out of the body for any value that
		// is not positive.
		mEmployeeId = getArguments().getInt("EmployeeId", -1);
		try {
			date = DateTimeHelper.DATE_FORMAT.parse(r_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but loadData shows the loading dialog only until the first answer
		// has arrived.
		loadData();
	}

	private void loadCompoffData() {
		Date mDate = date;
		// A dialog is created only when none is showing and the fragment is still attached to an
		// activity.
		if (progressDialog == null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				progressDialog = ProgressDialog.show(activity, null,
						getString(R.string.loading_compoff), true, true);
				progressDialog.setCanceledOnTouchOutside(true);
			}
		}
		LeaveRequestService leaveRequestService = new LeaveRequestService(
				getActivity());

		leaveRequestService.GetCompOffDays(mDate,
				new RequestListener<List<CompOffModel>>() {

					public void onSuccess(final String message,
							final List<CompOffModel> item) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						progressDialog = null;
						// The result is cached before the dialog opens, so later taps on the field
						// skip the network call.
						compOffEntries = item;
						showCompOffDialog();
					}

					public void onError(final String message, final int code) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						progressDialog = null;
						DialogHelper.showDialog(getActivity(), COMP_OFF, message);
					}
				});
	}

	private void loadData() {
		// The loading dialog is shown only when this call returns true and no earlier answer has
		// set requestCompleted.
		if (leaveService.getVisibleLeaveTypes(this)) {
			if (requestCompleted) {
				return;
			}
			if (progressDialog == null) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					progressDialog = ProgressDialog.show(activity, null,
							getString(R.string.loading), true, true);
					progressDialog.setCanceledOnTouchOutside(true);
				}
			}
		}
	}

	public void onSuccess(final String message, final List<ApiLeaveType> item) {
		// Set on success and on error alike, so later resumes never show the loading dialog again.
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Clearing and refilling in place keeps the adapter bound to the same list object.
		list.clear();
		for (ApiLeaveType leaveType : item) {
			list.add(leaveType);
		}
		leaveAdapter.notifyDataSetChanged();
	}

	public void onError(final String message, final int code) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), null, message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.regularization_fragment_layout, container, false);
		select_date = (DatePickerButton) contentView
				.findViewById(R.id.reg_date);
		select_date.setText(r_date);
		compOffContainer = (LinearLayout) contentView
				.findViewById(R.id.compensatory);
		// The field takes no keys and no focus, so a tap reaches only the click listener, which
		// fills it from the comp-off picker.
		editCompOff = ((EditText) contentView.findViewById(R.id.comp_off_value));
		editCompOff.setClickable(true);
		if (!CompOffMultipleEnable) {
			editCompOff.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_calendar, 0);
		} else {
			editCompOff.setHint(getString(R.string.view_compoff));
		}
		editCompOff.setFocusableInTouchMode(false);
		editCompOff.setKeyListener(null);
		editCompOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the cached entries when present; otherwise loadCompoffData fetches them
				// and opens the dialog in its success callback.
				if (compOffEntries != null) {
					showCompOffDialog();
				} else {
					loadCompoffData();
				}

			}
		});
		contentView.findViewById(R.id.buttonApply).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSave();
					}
				});
		contentView.findViewById(R.id.buttonCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancel();
					}
				});
		mRemarks = (EditText) contentView.findViewById(R.id.editRemarks);
		// Fixed order of the taken-as choices: first half, second half, full day.
		List<LeaveDayTypeEnum> take_asList = new ArrayList<>();
		take_asList.add(LeaveDayTypeEnum.FIRST_HALF);
		take_asList.add(LeaveDayTypeEnum.SECOND_HALF);
		take_asList.add(LeaveDayTypeEnum.FULL_DAY);
		taken_as_spinner = (Spinner) contentView
				.findViewById(R.id.taken_as_value);
		TakenAsAdapter adapter = new TakenAsAdapter(getActivity(),
				R.layout.regularization_day_status, inflater, take_asList);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		taken_as_spinner.setAdapter(adapter);
		day_status_spinner = (Spinner) contentView
				.findViewById(R.id.regularization_daystatus_value);
		leaveAdapter = new VisibleLeaveAdapter(getActivity(),
				R.layout.regularization_day_status, inflater);
		leaveAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		day_status_spinner.setAdapter(leaveAdapter);
		day_status_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
											   View view, int i, long l) {
						// Shows the comp-off field only while the chosen status's short name is a
						// comp-off code.
						ApiLeaveType item = (ApiLeaveType) day_status_spinner
								.getSelectedItem();
						if (isSelectedCompOff(item.getShortName())) {
							compOffContainer.setVisibility(View.VISIBLE);
						} else {
							compOffContainer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});


		return contentView;
	}

	/**
	 * Matches either "COF" or "Comp off", ignoring case, so "cof" also counts as comp off.
	 */
	private boolean isSelectedCompOff(String status){
		return status.equalsIgnoreCase("COF") || status.equalsIgnoreCase("Comp off");
	}

	private void onCancel() {
		closeFragment();
	}

	private void closeFragment() {
		// Closing goes through the activity's back handling rather than removing the fragment
		// directly.
		getActivity().onBackPressed();
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: day status, comp off when
	 * the status needs one, taken-as, then a non-empty reason.
	 */
	private boolean validateForm() {
		ApiLeaveType selected_day_status = (ApiLeaveType) day_status_spinner
				.getSelectedItem();
		if (selected_day_status == null) {
			Util.showToast(getActivity(), "Please select day status.",
					Toast.LENGTH_SHORT);
			return false;
		}

		if (isSelectedCompOff(selected_day_status.getShortName())
				&& selectedCompOff == null) {
			Util.showToast(getActivity(),
					"Please select comp off.", Toast.LENGTH_SHORT);
			return false;
		}

		LeaveDayTypeEnum take_as = (LeaveDayTypeEnum) taken_as_spinner
				.getSelectedItem();
		if (take_as == null) {
			Util.showToast(getActivity(), "Please select taken as.",
					Toast.LENGTH_SHORT);
			return false;
		}
		if (StringUtil.isNullOrEmpty(mRemarks.getText().toString())) {
			Util.showToast(getActivity(), "Please enter reason.",
					Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}


	private void onSave() {
			if (validateForm()) {
			ApiLeaveType selected_day_status = (ApiLeaveType) day_status_spinner
					.getSelectedItem();
			LeaveDayTypeEnum take_as = (LeaveDayTypeEnum) taken_as_spinner
					.getSelectedItem();
			Date date = this.date;
			String reason = mRemarks.getText().toString();
			// Sends a comp-off id only when one was picked and the current status is still comp
			// off; picking a comp off and then switching to another status leaves selectedCompOff
			// set but sends null.
			Integer compOffId = selectedCompOff == null
					|| !isSelectedCompOff(selected_day_status.getShortName()) ? null
					: selectedCompOff.getCompOffEntryId();
			int approverType = 1; // 2- Manager, 3- HR, otherwise 1
			// The manager flag is checked first, so if both flags are true the type is 2.
			if (ismanager)
				approverType = 2;
			else if (ishr)
				approverType = 3;
			JSONObject data = buildJsonData(mEmployeeId, date,
					selected_day_status.getShortName(), take_as.getKey(),
					reason, compOffId);
			// Replaces any dialog still showing with the "applying" one.
			showProgress();
			deviationService.ApplyDeviation(approverType, data,
					new RequestListener<ApiRegularization>() {

						@Override
						public void onSuccess(final String message,
								final ApiRegularization item) {
							hideProgress();
							Util.showToast(getActivity(), message,
									Toast.LENGTH_LONG);
							// Only success closes the form; on error the toast shows and the
							// entered data stays so the user can resubmit.
							closeFragment();
						}

						@Override
						public void onError(final String message, final int code) {
							hideProgress();
							Util.showToast(getActivity(), message,
									Toast.LENGTH_LONG);
						}
					});
		}
	}

	/**
	 * Builds the regularization body; the date is written in ISO_FORMAT_TYPE_2 rather than the
	 * display format used for parsing.
	 */
	private JSONObject buildJsonData(int mEmployeeId, Date date,
			String daystatus, String takenas, String reason, Integer compOffId) {
		JSONObject data = new JSONObject();
		try {
			if (mEmployeeId > 0)
				data.put("EmployeeId", mEmployeeId);
			data.put("Date", DateTimeHelper.ISO_FORMAT_TYPE_2.format(date));
			data.put("DisplayDate", "");
			data.put("DayStatus", daystatus);
			data.put("TakenAs", takenas);
			data.put("Reason", reason);
			// With Android's JSONObject a null value removes the key, so CompoffId is absent
			// rather than null when no comp off applies.
			data.put("CompoffId", compOffId);
		} catch (JSONException e) {
			// On a JSON error the message is logged and the object built so far is returned.
			CrystalLog.e(TAG, e.getMessage());
		}
		return data;
	}

	private void showToast(String message) {
		// Called from network callbacks, so the activity may already be gone; the toast is skipped
		// in that case.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Util.showToast(activity, message, Toast.LENGTH_SHORT);
		}
	}

	private void showCompOffDialog() {

		// An empty result shows a toast instead of a dialog.
		if (compOffEntries.size() == 0) {
			showToast(getString(R.string.comp_off_over));
		} else {
			try {
				Adapter adapter = new Adapter(compOffEntries);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getString(R.string.comp_off));
				// In multiple mode the list has no click listener and its rows report disabled, so
				// the dialog only displays entries and their total.
				if (CompOffMultipleEnable) {
					builder.setAdapter(adapter, null);
				} else {
					builder.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int id) {
									// The click index maps straight into compOffEntries because
									// the adapter's extra total row is last and disabled.
									selectedCompOff = compOffEntries.get(id);
									editCompOff.setText(DateTimeHelper.DateFormat
											.format(selectedCompOff
													.getCompOffStartDate()));
								}
							});
				}
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.setCancelable(false);
				builder.show();
			} catch (Exception e) {
				// Any failure while building or showing the dialog is logged and the dialog is
				// skipped.
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}

	}

	private void showProgress() {
		// Dismisses any dialog left from an earlier request before showing the new one, so only
		// one is tracked at a time.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(
				this.getActivity(),
				null,
				this.getActivity().getResources()
						.getString(R.string.applying_regularization), true,
				true);

	}

	/**
	 * Safe to call twice: the field is cleared after the first dismiss.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Lists each comp-off entry and then one extra bold total row; for balances 1.0 and 0.5
	 * getCount returns 3 and the last row shows 1.5.
	 */
	public class Adapter extends BaseAdapter {

		private List<CompOffModel> compOff;
		private LayoutInflater inflater;
		/**
		 * Summed once in the constructor, so it reflects the list as passed in and is not
		 * recomputed later.
		 */
		private double total;

		public Adapter(List<CompOffModel> compOffList) {
			compOff = compOffList;
			inflater = LayoutInflater.from(getActivity());
			total = 0;
			for (CompOffModel d : compOffList) {
				total = total + d.getCompOffBalance();
			}
		}

		@Override
		public int getCount() {
			// The extra position is the total row, for which getItem returns null.
			return compOff.size() + 1;
		}

		@Override
		public CompOffModel getItem(int i) {
			if (i < compOff.size())
				return compOff.get(i);
			return null;
		}

		@Override
		public boolean isEnabled(int position) {
			// Entry rows are selectable only in single mode; the total row never is.
			return !CompOffMultipleEnable && getItem(position) != null;
		}

		@Override
		public int getItemViewType(int i) {
			// Two view types keep the bold-styled total row from being recycled as an entry row,
			// whose typeface is never reset.
			return getItem(i) == null ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.compoff_list_item,
						viewGroup, false);

			}
			CompOffModel item = getItem(i);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

			if (item != null) {
				// Entry rows show the start and expiry dates with DATE_FORMAT and the remaining
				// balance.
				holder.getTextView(R.id.textCompStrtDate).setText(
						DateTimeHelper.DATE_FORMAT.format(item
								.getCompOffStartDate())
								+ " - "
								+ DateTimeHelper.DATE_FORMAT.format(item
										.getExpiryDate()));
				holder.getTextView(R.id.textCompDays).setText(
						"" + item.getCompOffBalance());
			} else {
				holder.getTextView(R.id.textCompStrtDate).setText(
						getString(R.string.total));
				holder.getTextView(R.id.textCompDays).setText(
						"" + total);

				holder.getTextView(R.id.textCompStrtDate).setTypeface(Typeface.DEFAULT_BOLD);
				holder.getTextView(R.id.textCompDays).setTypeface(Typeface.DEFAULT_BOLD);
			}
			return convertView;
		}

	}

	/**
	 * Keeps its own list and ignores ArrayAdapter's internal storage, so getCount and getItem must
	 * both read data.
	 */
	private class TakenAsAdapter extends ArrayAdapter<LeaveDayTypeEnum> {

		List<LeaveDayTypeEnum> data;
		private LayoutInflater inflater;

		public TakenAsAdapter(Context context, int textViewResourceId,
				LayoutInflater inflater, List<LeaveDayTypeEnum> data) {
			super(context, textViewResourceId);
			this.inflater = inflater;
			this.data = data;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public LeaveDayTypeEnum getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.regularization_day_status, parent, false);

			}
			LeaveDayTypeEnum item = getItem(position);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
			// Rows show each enum's getToString text.
			holder.getTextView(R.id.day_status_list).setText(item.getToString());
			return convertView;
		}

	}

	/**
	 * Reads the fragment's list field instead of ArrayAdapter storage, so it reflects whatever
	 * onSuccess last loaded once notified.
	 */
	private class VisibleLeaveAdapter extends ArrayAdapter<ApiLeaveType> {

		private LayoutInflater inflater;

		public VisibleLeaveAdapter(Context context, int textViewResourceId,
				LayoutInflater inflater) {
			super(context, textViewResourceId);
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ApiLeaveType getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.regularization_day_status, parent, false);
			}
			ApiLeaveType item = getItem(position);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
			// Shows the leave type's description, while validation and the request body use its
			// short name.
			holder.getTextView(R.id.day_status_list).setText(item.getDescription());
			return convertView;
		}

	}

}
