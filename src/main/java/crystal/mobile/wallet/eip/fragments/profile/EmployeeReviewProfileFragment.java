/*
 * Shows an associate's employee reviews as cards: one per named review, each listing dated
 * remarks. The profile passed to create is read in onCreate, and onCreateView binds
 * cardsContainer. onResume, after the permission check, rebuilds all cards through
 * loadEmployeeReviewInfo, or shows the no-records layout when no card was added.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.EmployeeReview;
import crystal.mobile.wallet.eip.beans.profile.EmployeeReviewItem;

import java.util.List;

public class EmployeeReviewProfileFragment extends Fragment {
    public static final String TAG = "EmployeeReviewProfileFragment";

    private static final String PROFILE = "AssociateProfile";
    private ApiProfile mProfile= null;

    /**
     * Parent of the review cards; emptied and refilled on every resume.
     */
    LinearLayout cardsContainer;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_emp_review, container, false);

        setUpView();

        return view;
    }

    private void setUpView() {
        cardsContainer = (LinearLayout) view.findViewById(R.id.cards_container);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            loadEmployeeReviewInfo();
        }
    }
    public static EmployeeReviewProfileFragment create(ApiProfile profile) {
        EmployeeReviewProfileFragment fragment = new EmployeeReviewProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadEmployeeReviewInfo() {
        List<EmployeeReview> empReviews = mProfile.getEmployeeReviews().getEmployeeReviews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The container is cleared first so that repeated resumes do not stack duplicate cards.
        cardsContainer.removeAllViews();
        boolean isACardAdded = false;

        for (int i = 0; i < empReviews.size(); i++) {
            EmployeeReview review = empReviews.get(i);
            // A review without a name is skipped entirely.
            if (!StringUtil.isNullOrEmpty(review.getEmployeeReviewName())) {
                View card = inflater.inflate(R.layout.profile_emp_review_card, cardsContainer, false);

                TextView cardTitle = (TextView) card
                        .findViewById(R.id.profile_emp_review_card_title);
                cardTitle.setText(review.getEmployeeReviewName());

                LinearLayout container = card.findViewById(R.id.profile_emp_reviews_container);

                List<EmployeeReviewItem> reviewItems = review.getItems();

                // A card is added only when its review has at least one item, even if every item
                // is then filtered out, in which case it shows just its title. Example: three
                // items where one lacks remarks give a card with two entries.
                if (reviewItems != null && reviewItems.size() > 0) {

                    for (int j = 0; j < reviewItems.size(); j++) {
                        EmployeeReviewItem reviewItem = reviewItems.get(j);
                        // An entry needs both a date and non-empty remarks.
                        if (reviewItem.getDate() != null && !StringUtil.isNullOrEmpty(reviewItem.getRemarks())) {
                            // Inflated against the container to get its layout params but not
                            // attached, so the addView below adds it exactly once.
                            View reviewCard = inflater.inflate(R.layout.profile_emp_review_entry, container, false);
                            TextView date = (TextView) reviewCard.findViewById(R.id.date);
                            date.setText(DateTimeHelper.MMM_DD_YYYY.format(reviewItem.getDate()));
                            TextView remark = (TextView) reviewCard.findViewById(R.id.remark);
                            remark.setText(reviewItem.getRemarks());
                            container.addView(reviewCard);
                        }

                    }

                    cardsContainer.addView(card);
                    isACardAdded = true;
                }
            }
        }
        // The no-records view appears when no review had both a name and at least one item.
        if (!isACardAdded) {
            View noRecords = inflater.inflate(R.layout.no_records_found, cardsContainer, false);
            cardsContainer.addView(noRecords);
        }
    }
}
