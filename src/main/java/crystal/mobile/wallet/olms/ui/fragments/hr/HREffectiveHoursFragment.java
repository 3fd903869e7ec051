/*
 * Shows the effective-hours screen of AbstractEffectiveHoursFragment for one employee picked in an
 * HR view, rather than for the current user. createfragment stores the ApiEmployeeInfo in the
 * arguments under EMPLOYEE and onCreate reads it back, so the fragment must carry those arguments
 * before onCreateView uses the name. Each requested range is loaded from AggregateDataService by
 * employee id, with this fragment as listener. No local sync applies, so the refresh task and
 * last-sync date are null and the refresh menu item is removed.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractDayTimeLogDialog;
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractEffectiveHoursFragment;

import java.util.Date;

public class HREffectiveHoursFragment extends AbstractEffectiveHoursFragment {
	public static final String EMPLOYEE = "Employee";
	private AggregateDataService service;
	private ApiEmployeeInfo employee;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());
		// Must run before onCreateView, which reads the employee's name.
		employee = (ApiEmployeeInfo) getArguments()
				.getSerializable(EMPLOYEE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		showEmployeeName(employee.getAssociateName());
		hideLastSync();
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Drops the refresh action inherited from the parent menu, in line with the null refresh
		// task.
		menu.removeItem(R.id.action_refresh);
	}

	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData data) {
		// A day's time log opens in the HR variant, which is given this employee's id.
		return new AbstractDayTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(),
				employee.getEmployeeId(), data);
	}

	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync caller) {
		return null;
	}

	@Override
	protected boolean loadPageData(Date since, Date till) {
		// Passes on whatever the service returns; results come back through this fragment as
		// listener.
		return service.getHRDataInRange(employee.getEmployeeId(), since, till, this);
	}

	public static HREffectiveHoursFragment createfragment(ApiEmployeeInfo employee) {
		HREffectiveHoursFragment fragment = new HREffectiveHoursFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(EMPLOYEE, employee);
		fragment.setArguments(arguments);
		return fragment;
	}

	protected Date getLastSyncDate() {
		return null;
	}
}
