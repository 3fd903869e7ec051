package crystal.mobile.wallet.core.dashboard;

import java.util.List;

/**
 * One source of dashboard cards. getDataFromDB reads the local database only and returns an empty
 * list, never null, when there is nothing to show.
 */
public interface IDashboardItemProvider {

    List<AbstractDashboardCard> getDataFromDB();
}
