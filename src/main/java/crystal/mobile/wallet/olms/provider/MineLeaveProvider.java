/*
 * Supplies the dashboard with the user's own leave requests from
 * LeaveRequestService.getMyLeaveForDashboard, adding each ApiMyLeave directly as a card. No
 * filtering happens here beyond skipping nulls.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.services.LeaveRequestService;

import java.util.ArrayList;
import java.util.List;

public class MineLeaveProvider implements IDashboardItemProvider {

	Context context;
	public static final String PROVIDER_ID = "74494238-5A90-490E-9D63-0AB4329D2B19";

	public MineLeaveProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		LeaveRequestService service = new LeaveRequestService(context);
		List<ApiMyLeave> myleaveList = service.getMyLeaveForDashboard();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();

		// A null or empty result yields an empty list rather than null.
		if (myleaveList != null && myleaveList.size() > 0) {

			for (ApiMyLeave ml : myleaveList) {
				if(ml == null)
					continue;

				cardList.add(ml);
			}
		}

		return cardList;
	}

}
