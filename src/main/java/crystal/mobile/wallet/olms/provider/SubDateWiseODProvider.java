/*
 * Lists subordinates' datewise on-duty requests that still await action, read straight from the
 * subordinate datewise database with a fixed SQL filter. Each ApiSubDateWiseOD row is added
 * directly as a dashboard card.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.ArrayList;
import java.util.List;

public class SubDateWiseODProvider implements IDashboardItemProvider {
    Context context;

    public static final String PROVIDER_ID = "c99d4917-58f0-4839-8ed4-6aaaa92f3e49";

    public SubDateWiseODProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        OnDutyService service = new OnDutyService(context);

        List<ApiSubDateWiseOD> subDateWiseODs = null;
        try {

            // The filter keeps rows with status "P" or "F", the keys RequestStatusEnum uses for
            // Pending and Forwarded, both marked intermediate. It also requires both Cancelled and
            // RequestedCancel to be 0. SQLite accepts "==" as equality.
            subDateWiseODs = service.getSubordinateDatewiseODDatabase()
                    .getList(
                            service.getSubordinateDatewiseODDatabase()
                                    .getReadableDatabase(),
                            "Cancelled == 0 AND RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')",
                            null, null, null);

        } catch (Exception e) {
            // A failure in the query is printed and leaves the list null, so the method returns an
            // empty card list instead of throwing.
            e.printStackTrace();
        }

        List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
        if (subDateWiseODs != null && subDateWiseODs.size() > 0) {
            for (ApiSubDateWiseOD item : subDateWiseODs) {
                if (item == null)
                    continue;

                cardList.add(item);
            }
        }

        return cardList;
    }
}
