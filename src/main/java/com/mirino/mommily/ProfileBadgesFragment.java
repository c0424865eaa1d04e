/*
 * Shows badge progress for seven place categories on a profile screen. The fragment inflates its
 * layout and binds one progress bar, image and text view per category in initViews. Once the
 * activity exists, it parses a JSON badge list taken from its arguments and routes each badge to
 * its category's views by category id. Views must be bound before the parse runs, and the
 * lifecycle order of onCreateView before onActivityCreated provides that. A category with progress
 * above zero switches to its earned icon and shows the badge title; otherwise only its bar is set.
 */
package com.mirino.mommily;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Badge;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ProfileBadgesFragment extends Fragment {
    /**
     * Keys for the two optional strings that newInstance stores and onCreate reads back; the badge
     * JSON travels under a separate key, "badgesJson".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Context mContext;

    private String mParam1;
    private String mParam2;

    /**
     * One bar, text view and image per category; each set is bound by initViews and then written
     * by updateBadgeProgress through the same category switch.
     */
    ProgressBar pbBabyChanger, pbBabyNeeds, pbBreastfeeding, pbEarlyLearning, pbEvents, pbPlaygrounds, pbOther ;
    TextView tvBabyChanger, tvBabyNeeds, tvBreastfeeding, tvEarlyLearning, tvEvents, tvPlaygrounds, tvOther;
    ImageView ivBabyChanger, ivBabyNeeds, ivBreastfeeding, ivEarlyLearning, ivEvents, ivPlaygrounds, ivOther;
    /**
     * Puts both values in the arguments bundle so they survive the system re-creating the
     * fragment, which calls the empty constructor and restores the arguments.
     */
    public static ProfileBadgesFragment newInstance(String param1, String param2) {
        ProfileBadgesFragment fragment = new ProfileBadgesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileBadgesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context outlives the activity and is used here only to load badge
        // drawables in updateBadgeProgress.
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_profile_badges, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field is already bound. The arguments must hold
        // the badge list as a JSON string under "badgesJson"; newInstance does not write that key,
        // so whoever creates the fragment adds it.
        updateBadgeProgress(getArguments().getString("badgesJson"));
    }

    /**
     * Parses the JSON into Badge objects with Gson and applies each one to its category's views.
     * Gson returns null for a null or empty string, and the null check below then leaves the
     * screen unchanged.
     */
    private void updateBadgeProgress(String json) {

        Gson gson = new Gson();
        List<Badge> badges = gson.fromJson(json, new TypeToken<List<Badge>>() {
        }.getType());
        if (badges != null) {
            for (Badge badge : badges) {
                // The numeric id becomes a string because the case labels are String constants
                // from CategoryHelper; an id that matches no label leaves every view untouched.
                String categoryId = String.valueOf(badge.Category.Id);
                switch (categoryId) {
                    case CategoryHelper.CATEGORY_BABY_NEEDS:
                        // Example: a baby-needs badge with Progress 40 sets the bar to 40
                        // (ProgressBar clamps to its range), swaps in the earned icon and shows
                        // the title. With Progress 0 the bar is set to 0, and the icon and text
                        // keep their layout defaults. If two badges share a category, the later
                        // one in the list wins.
                        pbBabyNeeds.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivBabyNeeds.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_babyneeds_badge2));
                            tvBabyNeeds.setText(badge.Title);
                        }
                        break;
                    case CategoryHelper.CATEGORY_BREASTFEEDING:
                        pbBreastfeeding.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivBreastfeeding.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_breastfeeding_badge2));
                            tvBreastfeeding.setText(badge.Title);
                        }
                        break;
                    case CategoryHelper.CATEGORY_BABY_CHANGING:
                        pbBabyChanger.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivBabyChanger.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_babychanger_badge2));
                            tvBabyChanger.setText(badge.Title);
                        }
                        break;
                    case CategoryHelper.CATEGORY_PLAYGROUNDS:
                        pbPlaygrounds.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivPlaygrounds.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_playgrounds_badge2));
                            tvPlaygrounds.setText(badge.Title);
                        }

                        break;
                    case CategoryHelper.CATEGORY_OTHER_LIFESTYLE:
                        pbOther.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivOther.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_other_badge2));
                            tvOther.setText(badge.Title);
                        }
                        break;
                    case CategoryHelper.CATEGORY_EARLY_LEARNING:
                        pbEarlyLearning.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivEarlyLearning.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_earlylearning_badge2));
                            tvEarlyLearning.setText(badge.Title);
                        }
                        break;
                    case CategoryHelper.CATEGORY_EVENTS:
                        pbEvents.setProgress(badge.Progress);
                        if (badge.Progress > 0) {
                            ivEvents.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_events_badge2));
                            tvEvents.setText(badge.Title);
                        }
                        break;
                }
            }



        }
    }
    /**
     * Looks up every view in the freshly inflated layout; each cast assumes that the view with
     * that id in fragment_profile_badges is of that type.
     */
    private void initViews(View view) {
        pbBabyChanger = (ProgressBar)view.findViewById(R.id.badge_babychanger_progress);
        pbBabyNeeds = (ProgressBar)view.findViewById(R.id.badge_babyneeds_progress);
        pbBreastfeeding = (ProgressBar)view.findViewById(R.id.badge_breastfeeding_progress);
        pbEarlyLearning = (ProgressBar)view.findViewById(R.id.badge_earlylearning_progress);
        pbEvents = (ProgressBar)view.findViewById(R.id.badge_events_progress);
        pbPlaygrounds = (ProgressBar)view.findViewById(R.id.badge_playgrounds_progress);
        pbOther = (ProgressBar)view.findViewById(R.id.badge_other_progress);

        ivBabyChanger = (ImageView)view.findViewById(R.id.badge_babychanger_image);
        ivBabyNeeds = (ImageView)view.findViewById(R.id.badge_babyneeds_image);
        ivBreastfeeding = (ImageView)view.findViewById(R.id.badge_breastfeeding_image);
        ivEarlyLearning = (ImageView)view.findViewById(R.id.badge_earlylearning_image);
        ivEvents = (ImageView)view.findViewById(R.id.badge_events_image);
        ivPlaygrounds = (ImageView)view.findViewById(R.id.badge_playgrounds_image);
        ivOther = (ImageView)view.findViewById(R.id.badge_other_image);

        tvBabyChanger = (TextView)view.findViewById(R.id.badge_babychanger_text);
        tvBabyNeeds = (TextView)view.findViewById(R.id.badge_babyneeds_text);
        tvBreastfeeding = (TextView)view.findViewById(R.id.badge_breastfeeding_text);
        tvEarlyLearning = (TextView)view.findViewById(R.id.badge_earlylearning_text);
        tvEvents = (TextView)view.findViewById(R.id.badge_events_text);
        tvPlaygrounds = (TextView)view.findViewById(R.id.badge_playgrounds_text);
        tvOther = (TextView)view.findViewById(R.id.badge_other_text);



    }
}
