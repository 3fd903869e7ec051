/*
 * Lists pending or forwarded regularization requests whose manager is the employee id from
 * CardDashboardFragment.getToEmployeeId, read from the subordinate deviation database. Each row is
 * added directly as a dashboard card.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;

import java.util.ArrayList;
import java.util.List;

public class SubRegularizationProvider implements IDashboardItemProvider {
	Context context;

	public static final String PROVIDER_ID = "a3b12df6-ff35-4866-8605-b088b2bba67f";

	public SubRegularizationProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		DeviationService service = new DeviationService(context);

		// The id is appended to the SQL text, so an id of 42 gives " (Status = 'P' OR Status =
		// 'F') AND ManagerId = 42". Unlike the other subordinate queries, this one has no
		// RequestedCancel condition.
		String cs = " (Status = 'P' OR Status = 'F') AND ManagerId = "
				+ CardDashboardFragment.getToEmployeeId(context);

		List<ApiSubRegularization> subDeviation = null;
		try {
			subDeviation = service.getSubordinateDeviationDatabase().getList(
					service.getSubordinateDeviationDatabase()
							.getReadableDatabase(), cs, null, null, null);

		} catch (Exception e) {
			// A query failure is printed and leaves the list null, so an empty card list is
			// returned.
			e.printStackTrace();
		}

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
		if (subDeviation != null && subDeviation.size() > 0) {
			for (ApiSubRegularization item : subDeviation) {
				if (item == null)
					continue;

				cardList.add(item);
			}
		}

		return cardList;
	}
}
