/*
 * Shows one employee's shift calendar inside the HR reports. AbstractShiftFragment handles the
 * page layout and rendering. This subclass supplies page data from AggregateDataService for the
 * stored employee and a time-log dialog for that employee. It also hides the employee-independent
 * parts: the last-sync label, the refresh action and the sync tasks.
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
import crystal.mobile.wallet.olms.ui.fragments.base.AbstractShiftFragment;

import java.util.Date;

public class HRShiftFragment extends AbstractShiftFragment {
	public final static String EMPLOYEE = "Employee";
	private AggregateDataService service;
	private ApiEmployeeInfo employee;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AggregateDataService(getActivity());		
		// The employee comes from the Bundle written by createfragment. Without it, onCreateView
		// and loadPageData would fail on a null employee.
		employee = (ApiEmployeeInfo) getArguments().getSerializable(EMPLOYEE);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Runs after super.onCreateView has built the view.
		showEmployeeName(employee.getAssociateName());
		hideLastSync();
		return view;
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The refresh action is removed after the base class has inflated its menu, otherwise
		// there would be nothing to remove.
		menu.removeItem(R.id.action_refresh);
	}
	
	
	@Override
	public void onDateClicked(Date date) {
		
	}
	
	@Override
	protected boolean loadPageData(Date fromDate, Date toDate) {

		// Passes the service's boolean result straight back to the base class.
		return service.getHRDataInRange(employee.getEmployeeId(), fromDate, toDate, this);
	}
	
	@Override
	protected AbstractDayTimeLogDialog getTimeLogDialog(
			IAggregateData aggregateData) {
		return new AbstractDayTimeLogDialog.HREmployeeDayTimeLogDialog(getActivity(), employee.getEmployeeId(), aggregateData);
	}
	
	public static HRShiftFragment createfragment(ApiEmployeeInfo employee) {
		HRShiftFragment ret = new HRShiftFragment();
		Bundle arg = new Bundle();
		arg.putSerializable(EMPLOYEE, employee);
		ret.setArguments(arg);
		return ret;
	}


	@Override
	protected Date getLastSyncDate() {
		// Returns null here and from getRefreshTask, consistent with the hidden last-sync label
		// and the removed refresh action.
		return null;
	}
	@Override
	protected SyncTask[] getRefreshTask(Context context, ManualSync syncer) {
		return null;
	}
}
