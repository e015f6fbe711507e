/*
 * Turns one onboarding config Node into a page: the Id attribute and the text of named child
 * elements are copied into public fields, and the Action text is matched to a PageActionType.
 * OnboardingConfig calls create once for each Item node that passes its platform and form-factor
 * checks.
 */
package com.belravel.common.android.onboarding;

import com.belravel.common.android.xml.Node;

/**
 * Class to represent an onboarding page as specified in the onboarding config
 */
public class OnboardingPage {
    public String id;
    public String imageUrl;
    public String title;
    public String description;
    public String instructions;
    public String actionButtonTitle;
    public String skipButtonTitle;
    public String actionString;
    public String termsTitle;
    public String termsLink;
    public int pageNumber;
    public PageActionType action;
    public String url;

    public static OnboardingPage create(Node node, int pageNumber) {
        OnboardingPage page = new OnboardingPage();
        page.id = node.getAttributeWithName("Id");
        // The raw Action text is kept even when it names no known type, in which case action below
        // is null.
        page.actionString = node.getTextForChild("Action");
        page.action = PageActionType.fromString(node.getTextForChild("Action"));
        page.imageUrl = node.getTextForChild("ImageUrl");
        page.title = node.getTextForChild("Title");
        // The two-character sequence backslash-n in the config text becomes a real line break, so
        // "Line1\nLine2" shows on two lines.
        page.description = node.getTextForChild("Description").replace("\\n", "\n");
        page.instructions = node.getTextForChild("Instructions");
        page.actionButtonTitle = node.getTextForChild("ActionButtonTitle");
        page.skipButtonTitle = node.getTextForChild("SkipButtonTitle");
        page.termsTitle = node.getTextForChild("TermsButtonTitle");
        page.termsLink = node.getTextForChild("TermsUrl");
        // OnboardingConfig passes the index among all Item nodes, including those it skipped, so
        // numbers can have gaps, such as 0, 2, 3.
        page.pageNumber = pageNumber;
        page.url = node.getTextForChild("URL");
        return page;
    }

    public enum PageActionType {
        SUBSCRIPTION,
        DISPLAY_ONLY,
        PUSH,
        GIMBAL,
        LOCATION,
        MICROPHONE,
        OPEN_URL,
        BEACON;

        //helper method to convert the string actions
        public static PageActionType fromString(String actionName) {
            // Exact, case-sensitive match against the constant names, so "push" or a null argument
            // returns null.
            for(PageActionType action : PageActionType.values()) {
                if(action.name().equals(actionName)) {
                    return action;
                }
            }
            return null;
        }
    }
}
