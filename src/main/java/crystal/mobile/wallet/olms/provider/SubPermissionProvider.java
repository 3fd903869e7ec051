/*
 * Lists subordinates' permission requests that are pending or forwarded and not requested for
 * cancellation, read from the subordinate permission database. Each ApiSubPermission row becomes a
 * card unchanged.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.services.PermissionService;

import java.util.ArrayList;
import java.util.List;

public class SubPermissionProvider implements IDashboardItemProvider {
	Context context;
	public static final String PROVIDER_ID = "bc6b8857-7d52-43d8-ac81-94629c7eac79";

	public SubPermissionProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		PermissionService service = new PermissionService(context);
		List<ApiSubPermission> subPOD = null;
		try {

			// The WHERE clause is the same as the one for subordinate leave: status "P" or "F" and
			// RequestedCancel 0.
			subPOD = service.getSubordinatePODDatabase().getList(
					service.getSubordinatePODDatabase().getReadableDatabase(),
					"RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')",
					null, null, null);

		} catch (Exception e) {
			// A query failure is printed and leaves the list null, and the method then returns an
			// empty card list.
			e.printStackTrace();
		}

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
		if (subPOD != null && subPOD.size() > 0) {
			for (ApiSubPermission item : subPOD) {
				if (item == null)
					continue;

				cardList.add(item);
			}
		}

		return cardList;
	}
}
