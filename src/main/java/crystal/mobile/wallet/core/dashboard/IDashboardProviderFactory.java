package crystal.mobile.wallet.core.dashboard;

import java.util.List;

/**
 * Implemented by each package's dashboard.DashboardProviderFactory, which DashboardService builds by
 * reflection through a public (Context) constructor.
 */
public interface IDashboardProviderFactory {

    List<IDashboardItemProvider> getProviders();
}
