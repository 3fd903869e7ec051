/*
 * Supplies the dashboard with the user's time-log geo approval records from
 * TimeLogService.getTimeLogGeoApprovals, adding each one directly as a card. These are records of
 * the same ApiTimeLogApprovalModel class that the "olms.mytimegeoapproval" push target syncs.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;

import java.util.ArrayList;
import java.util.List;

public class MineTimeLogGeoProvider implements IDashboardItemProvider {
	
    public static final String PROVIDER_ID = "6226809d-1a99-42a0-98bc-74464d86296a";
	private Context context;

	public MineTimeLogGeoProvider(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public List<AbstractDashboardCard> getDataFromDB() {
		TimeLogService service = new TimeLogService(context);
		List<ApiTimeLogApprovalModel> timeLogGeoList = service.getTimeLogGeoApprovals();

		List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();

		// A null or empty result yields an empty list, and null entries are skipped, so the caller
		// never gets null.
		if (timeLogGeoList != null && timeLogGeoList.size() > 0) {

			for (ApiTimeLogApprovalModel mtlg : timeLogGeoList) {
				if(mtlg == null)
					continue;

				cardList.add(mtlg);
			}
		}

		return cardList;
	}

}
