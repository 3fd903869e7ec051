/*
 * Lists subordinates' leave requests that are pending or forwarded and not requested for
 * cancellation, read from the subordinate leave database. Each ApiSubLeave row becomes a card
 * unchanged.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.services.LeaveRequestService;

import java.util.ArrayList;
import java.util.List;

public class SubLeaveProvider implements IDashboardItemProvider {
	Context context;
	public static final String PROVIDER_ID = "f9e4772c-fbb7-4e9f-8ee4-81ce12d55d6d";

	public SubLeaveProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		LeaveRequestService service = new LeaveRequestService(context);
		List<ApiSubLeave> subordinateList = null;

		try {
			// "P" and "F" are the RequestStatusEnum keys for Pending and Forwarded. A row whose
			// RequestedCancel is nonzero is left out even when pending.
			subordinateList = service.getSubordinateLeaveDatabase().getList(
					service.getSubordinateLeaveDatabase().getReadableDatabase(),
					"RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')",
					null, null, null);
		} catch (Exception e) {
			// A query failure is printed and leaves the list null, so an empty card list is
			// returned.
			e.printStackTrace();
		}

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
		if (subordinateList != null && subordinateList.size() > 0) {
			for (ApiSubLeave item : subordinateList) {
				if (item == null)
					continue;

				cardList.add(item);
			}
		}

		return cardList;
	}
}
