/*
 * Translates the category ids "1" to "7" into display names, drawable icons and color resources,
 * and turns display names back into ids. It also reads category fields stored as comma-separated
 * id lists. The three forward lookups fall back to breastfeeding for an unknown id, while the
 * reverse lookup returns "". A null argument to any switch-based method throws
 * NullPointerException, as Java requires for a switch on a String.
 */
package com.mirino.mommily.Helper;

import com.mirino.mommily.R;

public class CategoryHelper{
    public static final String CATEGORY_BABY_NEEDS = "1";
    public static final String CATEGORY_BREASTFEEDING = "2";
    public static final String CATEGORY_BABY_CHANGING = "3";
    public static final String CATEGORY_PLAYGROUNDS = "4";
    public static final String CATEGORY_OTHER_LIFESTYLE = "5";
    public static final String CATEGORY_EARLY_LEARNING = "6";
    public static final String CATEGORY_EVENTS = "7";

    /**
     * Private display names used in both directions, so getCategoryString and getCategoryId must
     * stay in step with one another.
     */
    private static final String STRING_BNS = "Baby Needs Stores";
    private static final String STRING_BS = "Breastfeeding Stations";
    private static final String STRING_BCS = "Baby Changing Stations";
    private static final String STRING_P = "Playgrounds";
    private static final String STRING_OLN = "Other Lifestyle Needs";
    private static final String STRING_ELC = "Early Learning Centers";
    private static final String STRING_E = "Events";

    /**
     * Returns the first token without trimming. Example: "4,1" gives "4", and "" gives "" because
     * splitting an empty string yields one empty token.
     */
    public static String getFirstCategory(String categories){
        String[] categoryArray = categories.split(",");
        return categoryArray[0];
    }

    /**
     * Matches whole tokens exactly. "1,4" contains "4", but "14" does not contain "1", and "1, 4"
     * does not contain "4" because the space stays in the token.
     */
    public static boolean hasCategory(String categories, String hasCategory){
        boolean result = false;
        String[] categoryArray = categories.split(",");
        for(String category : categoryArray){
            if(category.equals(hasCategory)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * An unknown id such as "9" maps to "Breastfeeding Stations", so a display name alone can't
     * show whether the id was valid.
     */
    public static String getCategoryString(String category){
        String result;
        switch (category){
            case CATEGORY_BABY_NEEDS:
                result = STRING_BNS;
                break;
            case CATEGORY_BABY_CHANGING:
                result = STRING_BCS;
                break;
            case CATEGORY_BREASTFEEDING:
                result = STRING_BS;
                break;
            case CATEGORY_EARLY_LEARNING:
                result = STRING_ELC;
                break;
            case CATEGORY_EVENTS:
                result = STRING_E;
                break;
            case CATEGORY_OTHER_LIFESTYLE:
                result = STRING_OLN;
                break;
            case CATEGORY_PLAYGROUNDS:
                result = STRING_P;
                break;
            default:
                result = STRING_BS;
                break;
        }
        return result;
    }

    public static int getCategoryIcon(String category){
        // The default is set before the switch, so the breastfeeding case and any unmatched id
        // both keep it.
        int returnIcon = R.drawable.ic_contextual_breastfeeding_color;
        switch (category){
            case CATEGORY_BABY_CHANGING:
                returnIcon = R.drawable.ic_contextual_babychanging_color;
                break;
            case CATEGORY_BABY_NEEDS:
                returnIcon = R.drawable.ic_contextual_babyneeds_color;
                break;
            case CATEGORY_BREASTFEEDING:
                //default is already breastfeeding
                break;
            case CATEGORY_EARLY_LEARNING:
                returnIcon = R.drawable.ic_contextual_earlylearning_color;
                break;
            case CATEGORY_EVENTS:
                returnIcon = R.drawable.ic_contextual_events_color;
                break;
            case CATEGORY_OTHER_LIFESTYLE:
                returnIcon= R.drawable.ic_contextual_other_color;
                break;
            case CATEGORY_PLAYGROUNDS:
                returnIcon = R.drawable.ic_contextual_playgrounds_color;
                break;
        }
        return returnIcon;
    }

    public static int getCategoryColor(String category){
        // Returns a color resource id, not a color value; callers must resolve it through the
        // resources before drawing with it.
        int returnColor = R.color.mommily_breastfeeding;
        switch (category){
            case CATEGORY_BABY_CHANGING:
                returnColor = R.color.mommily_babychanging;
                break;
            case CATEGORY_BABY_NEEDS:
                returnColor = R.color.mommily_babyneeds;
                break;
            case CATEGORY_BREASTFEEDING:
                //default is already breastfeeding
                break;
            case CATEGORY_EARLY_LEARNING:
                returnColor = R.color.mommily_earlylearning;
                break;
            case CATEGORY_EVENTS:
                returnColor = R.color.mommily_events;
                break;
            case CATEGORY_OTHER_LIFESTYLE:
                returnColor= R.color.mommily_otherlifestyle;
                break;
            case CATEGORY_PLAYGROUNDS:
                returnColor = R.color.mommily_playgrounds;
                break;
        }
        return returnColor;
    }

    /**
     * Needs the exact display string, including case. A round trip keeps valid ids, for example
     * "3" gives "Baby Changing Stations" and then "3", but an unknown id "9" comes back as "2".
     */
    public static String getCategoryId(String category){
        String result = "";

        switch (category){
            case CategoryHelper.STRING_BNS:
                result = CategoryHelper.CATEGORY_BABY_NEEDS;
                break;
            case CategoryHelper.STRING_BCS:
                result = CategoryHelper.CATEGORY_BABY_CHANGING;
                break;
            case CategoryHelper.STRING_BS:
                result = CategoryHelper.CATEGORY_BREASTFEEDING;
                break;
            case CategoryHelper.STRING_E:
                result = CategoryHelper.CATEGORY_EVENTS;
                break;
            case CategoryHelper.STRING_ELC:
                result = CategoryHelper.CATEGORY_EARLY_LEARNING;
                break;
            case CategoryHelper.STRING_OLN:
                result = CategoryHelper.CATEGORY_OTHER_LIFESTYLE;
                break;
            case CategoryHelper.STRING_P:
                result = CategoryHelper.CATEGORY_PLAYGROUNDS;
                break;
        }

        return result;
    }
}
