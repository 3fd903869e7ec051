/*
 * Supplies the dashboard with the user's own datewise on-duty requests, as returned by
 * OnDutyService.getMyDatewiseODForDashboard, one card per record. Each ApiMyDateWiseOD is itself
 * an AbstractDashboardCard, so it is added without conversion.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.ArrayList;
import java.util.List;

public class MineDatewiseOndutyProvider implements IDashboardItemProvider {
	Context context;
	public static final String PROVIDER_ID = "658F721C-3040-4D4A-8E84-CBB7D827982F";

	public MineDatewiseOndutyProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AbstractDashboardCard> getDataFromDB() {

		OnDutyService service = new OnDutyService(context);

		List<ApiMyDateWiseOD> myDatewiseOND = service.getMyDatewiseODForDashboard();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();

		// A null or empty result gives an empty list, and null entries are skipped, so the caller
		// never gets null or a null card.
		if (myDatewiseOND != null && myDatewiseOND.size() > 0) {

			for (ApiMyDateWiseOD odItem : myDatewiseOND) {
				if (odItem == null) {
					continue;
				}

				cardList.add(odItem);
			}
		}

		return cardList;
	}
}
