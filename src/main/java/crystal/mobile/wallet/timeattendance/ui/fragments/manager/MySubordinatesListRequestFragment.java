/*
 * Lists the manager's subordinates through the shared list base class. Picking one opens a
 * RequestEntryFragment built from that person's associate id, code and name, so a request can be
 * entered on their behalf.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.manager;

import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.timeattendance.ui.fragments.request.RequestEntryFragment;
import crystal.mobile.wallet.ui.fragments.AbstractMySubordinatesListFragment;

public class MySubordinatesListRequestFragment extends AbstractMySubordinatesListFragment {
    @Override
    protected void onClick(ApiMySubordinate subordinate) {
        showFragment(RequestEntryFragment.createFragment(subordinate.getAssociateId(),subordinate.getAssociateCode(),
                subordinate.getAssociateName()),"",true);
    }
}
