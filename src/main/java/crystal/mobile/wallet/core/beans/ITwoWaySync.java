package crystal.mobile.wallet.core.beans;

/**
 * A row synced both ways. toSync marks a local change still to be sent; its column is named by
 * TwoWaySync.toSyncColumn().
 */
public interface ITwoWaySync {

    void setToSync(boolean toSync);
}
