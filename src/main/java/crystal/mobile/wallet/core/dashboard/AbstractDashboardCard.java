package crystal.mobile.wallet.core.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.core.BaseNavigationViewActivity;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.util.ScreenHelper;

/**
 * Base of every dashboard card. Subclasses are database and JSON beans, so this class declares no
 * instance fields: the ORM and Gson would otherwise treat them as columns and keys.
 * getView draws the common frame (header, sub-header or action, body, footer); subclasses fill the
 * body and footer.
 */
public abstract class AbstractDashboardCard {
    /**
     * Sub-header codes. Any other sub-header is shown as plain text.
     */
    private static final String SUB_HEADER_MAIL = "MT";
    private static final String SUB_HEADER_POLL = "PT";
    private static final String SUB_HEADER_NONE = "NT";

    /**
     * 0 by default; 1 is the "Mine" summary, 2 the team list, 3 to 6 the own requests.
     */
    public abstract int getViewId();

    public abstract String getHeader(Context context);

    /**
     * "MT" adds a send-wishes action, "PT" a submit-vote action, "NT" nothing; anything else is
     * shown as text.
     */
    public abstract String getSubHeader();

    /**
     * Inflates into container with attachToRoot and returns the result, or null when the card has
     * no body to show.
     */
    public abstract View getBody(Context context, LayoutInflater inflater, ViewGroup container, CardDismissal dismissal);

    /**
     * Same convention as getBody; null means no footer.
     */
    public abstract View getFooter(Context context, ViewGroup root);

    /**
     * Unique per card class. Adapters use it as the view type and the dismissal code uses it to
     * pick the table.
     */
    public abstract int getItemTypeId();

    public abstract void onDismiss();

    public abstract void mailWish(Context context, CardDismissal dismissal);

    public abstract void onClick(Context context);

    /**
     * Builds the whole card. Only the header row takes taps (to onClick), so the rest of the card
     * leaves touches to the list, which needs them for swipe-to-dismiss and long presses.
     */
    public View getView(final Context context, final CardDismissal dismissal) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int padding = ScreenHelper.getDPToPixel(context, 8);

        CardView card = new CardView(context);
        card.setUseCompatPadding(true);
        card.setRadius(ScreenHelper.getDPToPixel(context, 4));
        card.setCardElevation(ScreenHelper.getDPToPixel(context, 2));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        card.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView header = new TextView(context);
        header.setText(getHeader(context));
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        headerRow.addView(header, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        headerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbstractDashboardCard.this.onClick(context);
            }
        });

        String subHeader = getSubHeader();
        if (SUB_HEADER_MAIL.equals(subHeader) || SUB_HEADER_POLL.equals(subHeader)) {
            Button action = new Button(context);
            action.setText(SUB_HEADER_MAIL.equals(subHeader) ? "Send wishes" : "Submit");
            // A focusable child would take item focus and clicks away from the list row.
            action.setFocusable(false);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mailWish(context, dismissal);
                }
            });
            headerRow.addView(action, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (!SUB_HEADER_NONE.equals(subHeader) && !TextUtils.isEmpty(subHeader)) {
            TextView subHeaderText = new TextView(context);
            subHeaderText.setText(subHeader);
            subHeaderText.setPadding(padding, 0, 0, 0);
            headerRow.addView(subHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout bodyContainer = new LinearLayout(context);
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(bodyContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        attachPart(bodyContainer, getBody(context, inflater, bodyContainer, dismissal));

        LinearLayout footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(footerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        attachPart(footerContainer, getFooter(context, footerContainer));

        return card;
    }

    /**
     * Opens fragment in the hosting navigation activity. addToBackStack sets the activity's withBack
     * flag for this transaction. Other contexts are ignored.
     */
    protected void showFragment(Context context, Fragment fragment, String title, boolean addToBackStack) {
        if (context instanceof BaseNavigationViewActivity) {
            BaseNavigationViewActivity activity = (BaseNavigationViewActivity) context;
            activity.withBack = addToBackStack;
            activity.showFragment(fragment, title);
        }
    }

    /**
     * A null part hides its container, dropping anything inflated into it before the card decided
     * it had nothing to show. A part returned unattached is added.
     */
    private static void attachPart(ViewGroup container, View part) {
        if (part == null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        } else if (part != container && part.getParent() == null) {
            container.addView(part);
        }
    }
}
