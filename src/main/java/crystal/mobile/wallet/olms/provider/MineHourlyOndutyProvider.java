/*
 * Supplies the dashboard with the user's own hourly on-duty requests from
 * OnDutyService.getMyHourlyODForDashboard, one card per record. Each ApiMyHourlyOD is added
 * directly as an AbstractDashboardCard.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.ArrayList;
import java.util.List;

public class MineHourlyOndutyProvider implements IDashboardItemProvider {
	Context context;
	public static final String PROVIDER_ID = "A571F6C8-54B4-4813-9901-5639AB73DDB0";

	public MineHourlyOndutyProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		OnDutyService service = new OnDutyService(context);

		List<ApiMyHourlyOD> myHourlyOND = service.getMyHourlyODForDashboard();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();

		// A null or empty result yields an empty list, and null entries are skipped, so the
		// returned list is never null and holds no null cards.
		if (myHourlyOND != null && myHourlyOND.size() > 0) {

			for (ApiMyHourlyOD odItem : myHourlyOND) {
				if (odItem == null) {
					continue;
				}

				cardList.add(odItem);
			}
		}

		return cardList;

	}
}
