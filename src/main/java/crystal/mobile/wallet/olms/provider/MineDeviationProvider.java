/*
 * Builds dashboard cards for the user's own regularization requests from
 * DeviationService.getMyDeviationForDashboard. A pending request is always shown, and any other
 * request is shown only if its date is not earlier than the cutoff.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.DeviationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MineDeviationProvider implements IDashboardItemProvider {

	Context context;

	public MineDeviationProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		DeviationService service = new DeviationService(context);
		List<ApiMyRegularization> allDeviations = service.getMyDeviationForDashboard();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
		if (allDeviations != null && allDeviations.size() > 0) {

			// The cutoff is computed once per call and compared with each record's date in epoch
			// milliseconds.
			Date dateBefore7Days = DateTimeHelper.getTodayDate(-7);
			for (ApiMyRegularization app : allDeviations) {
				// A record without a status is dropped before the status lookup.
				if (app == null || app.getStatus() == null) {
					continue;
				}

				// getLeaveStatus matches the key case-insensitively, so "p" also counts as
				// pending. Every other status, including UNKNOWN, falls to the date test, where a
				// record dated exactly at the cutoff is kept because the test is >=.
				if (RequestStatusEnum.PENDING == RequestStatusEnum
						.getLeaveStatus(app.getStatus())) {
					cardList.add(app);
				} else if (app.getDate().getTime() >= dateBefore7Days.getTime()) {
					cardList.add(app);
				}
			}
		}

		return cardList;
	}
}
