/*
 * Getters for the five fields that ApiTOSyncDelete and ApiWalletSyncDelete both implement.
 */
package crystal.mobile.wallet.beans;

import java.util.UUID;

public interface ISyncDelete {
    Integer getCompanyId();

    Integer getAssociateId();

    UUID getUniqueId();

    Integer getIntId();

    String getTableName();
}
