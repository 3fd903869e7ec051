/*
 * Supplies the dashboard with the user's own permission requests from
 * PermissionService.getMyPermissionForDashboard, adding each ApiMyPermission directly as a card.
 * Any selection of which requests to show is left to that service call.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.services.PermissionService;

import java.util.ArrayList;
import java.util.List;

public class MinePermissionProvider implements IDashboardItemProvider {

	Context context;
	public static final String PROVIDER_ID = "A84DCF4E-48A7-41D7-AE17-D79DA7D96EAC";

	public MinePermissionProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {
		PermissionService service = new PermissionService(context);
		List<ApiMyPermission> myPermissionList = service.getMyPermissionForDashboard();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();

		// A null or empty result yields an empty list, and null entries are skipped.
		if (myPermissionList != null && myPermissionList.size() > 0) {

			for (ApiMyPermission mp : myPermissionList) {
				if(mp == null)
					continue;

				cardList.add(mp);
			}
		}

		return cardList;
	}
}
