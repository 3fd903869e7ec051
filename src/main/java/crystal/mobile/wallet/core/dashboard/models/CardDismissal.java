package crystal.mobile.wallet.core.dashboard.models;

import android.widget.BaseAdapter;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;

import java.util.List;

/**
 * Ties a drawn card to the live list and adapter that show it. A card that finishes an action
 * removes itself with list.remove(position) and then refreshes adapter. Both screens' adapters
 * extend BaseAdapter, so either can be passed.
 */
public class CardDismissal {
    public List<AbstractDashboardCard> list;
    public BaseAdapter adapter;
    public int position;

    public CardDismissal(List<AbstractDashboardCard> list, BaseAdapter adapter, int position) {
        this.list = list;
        this.adapter = adapter;
        this.position = position;
    }
}
