/*
 * Supplies the user's own aggregate records as dashboard cards, in date order with null entries
 * removed. Records come from AggregateDataService, and a null or empty result gives an empty list
 * rather than null.
 */
package crystal.mobile.wallet.dashboard.providers;

import android.content.Context;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyAggregateProvider implements IDashboardItemProvider {
    public static final String PROVIDER_ID = "F5DFEDF3-97B8-4846-9719-FCECDE7399F3";
    Context context;

    public MyAggregateProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {

        AggregateDataService aggregateService = new AggregateDataService(this.context);
        List<ApiMyAggregateData> tempMyAggList = aggregateService.getMyAggregateForDashboard();
        List<AbstractDashboardCard> myAggList = new ArrayList<>();

        if(tempMyAggList != null && tempMyAggList.size() > 0) {

            // The service's list is sorted in place, so the order of that list changes before the
            // non-null records are copied into the card list.
            Collections.sort(tempMyAggList, new Comparator<ApiMyAggregateData>() {
                @Override
                public int compare(ApiMyAggregateData o1, ApiMyAggregateData o2) {
                    // Only the sign of the long difference is used. A record at time 1000 against
                    // one at 5000 gives diff -4000 and returns -1, so the earlier record comes
                    // first. Returning the sign avoids casting the long difference to int.
                    long diff = o1.getDate().getTime() - o2.getDate().getTime();
                    //sort aggregation records by date, oldest first
                    if (diff == 0) {
                        return 0;
                    } else if (diff < 0) {
                        return -1;
                    } else
                        return 1;
                }
            });

            //---add all non-null records
            for (ApiMyAggregateData myAggRecord : tempMyAggList) {
                if (myAggRecord != null)
                    myAggList.add(myAggRecord);
            }
        }

        return myAggList;
    }
}
