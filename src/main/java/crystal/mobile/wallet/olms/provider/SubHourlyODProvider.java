/*
 * Lists subordinates' hourly on-duty requests that still await action, read from the subordinate
 * hourly database with a fixed SQL filter. Each ApiSubHourlyOD row is added directly as a
 * dashboard card.
 */
package crystal.mobile.wallet.olms.provider;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.ArrayList;
import java.util.List;

public class SubHourlyODProvider implements IDashboardItemProvider {
    Context context;

    public static final String PROVIDER_ID = "54129930-b434-4fe7-9ed4-9abaa2f22fb7";

    public SubHourlyODProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        OnDutyService service = new OnDutyService(context);

        List<ApiSubHourlyOD> subHourlyOD = null;
        try {

            // The filter keeps rows with status "P" (Pending) or "F" (Forwarded) and
            // RequestedCancel 0. Unlike the datewise query, it has no condition on a Cancelled
            // column.
            subHourlyOD = service.getSubordinateHourlyODDatabase()
                    .getList(
                            service.getSubordinateHourlyODDatabase()
                                    .getReadableDatabase(),
                            "RequestedCancel = 0 AND (Status = 'P' OR Status = 'F')",
                            null, null, null);

        } catch (Exception e) {
            // A query failure is printed and leaves the list null, and the method then returns an
            // empty card list.
            e.printStackTrace();
        }

        List<AbstractDashboardCard> cardList = new ArrayList<AbstractDashboardCard>();
        if (subHourlyOD != null && subHourlyOD.size() > 0) {
            for (ApiSubHourlyOD item : subHourlyOD) {
                if (item == null)
                    continue;

                cardList.add(item);
            }
        }

        return cardList;
    }
}
