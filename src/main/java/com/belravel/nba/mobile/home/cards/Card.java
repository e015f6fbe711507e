/*
 * Builds a home-screen card description from an XML card node by reading its type, content and
 * background enums, header, layout, views, buttons, data entries and style, then marks it hidden
 * when key values are unusable. Views and buttons are kept only when pickValidUrl finds a URL the
 * resolver supports for the given context, so the arrays hold just entries that can be opened.
 * nodeToCardList runs the node constructor over each Card child of the Cards element and drops
 * hidden cards. The event and inline-ad constructors skip parsing entirely, and equality and
 * hashing both key on analyticsId.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/**
 * This class serves as the custom object for card API parameters and data to
 * pass through card creation
 *
 */
public class Card {

    /**
     * switch(CardType) for selection of card formatting
     */
    public enum CardType {Grid, CustomPhoto, Table, Carousel, Pager, Single, MenuSection}

    ;
    /**
     * switch(BackgroundType) for white/dark formatting
     */
    public enum BackgroundType {Default, None}

    ;

    /**
     * switch(ContentType) for what screen to display
     */
    public enum ContentType {
        Schedule, GameStats, Media, Views, Highlights, LiveCameras, Players, Playoffs, Draft, MenuItem
    }


    /**
     * These three are null when the matching attribute names no enum constant, which later sets
     * hideCard instead of aborting the parse.
     */
    public CardType cardType;
    public ContentType contentType;
    public BackgroundType backgroundType;

    /**
     * is the card full width
     */
    public boolean isFullWidth;

    /**
     * position read from the InlinePosition attribute
     */
    public int inlinePosition;

    /**
     * Holds only views whose type parsed and whose URL resolved, in XML order; stays null when the
     * node has no Views child.
     */
    public View[] views;
    /**
     * Holds only buttons whose pickValidUrl succeeded; stays null when the node has no Buttons
     * child.
     */
    public Button[] buttons;
    public Header header;
    /**
     * Stays false unless a Layout child supplies SplitEqually.
     */
    public boolean splitEqually;

    /**
     * wraps the InternalName string in the Card ApiData
     */
    public String accessibilityString = "";

    public String analyticsId;

    public String id;
    public String path;

    /**
     * Set by the node constructor when an enum failed to parse, when a Views card has no usable
     * view, or when a Players or GameStats card has neither ID nor Path; nodeToCardList leaves
     * such cards out.
     */
    public boolean hideCard = false;
    public String imageURL;

    /**
     * Read from the Data entry whose Key is numItems, defaulting to 0 when that entry has no
     * Value.
     */
    public int mediaListItemCount;
    /**
     * Value attribute of the Data entry keyed moreYCUrl.
     */
    public String mediaListMoreLink;

    public String mChildBackgroundType;

    /**
     * True when at least one kept view is GameFlow, GameMatchup, ShotTracker or Standings.
     */
    public boolean containsStats = false;

    public boolean isEvent;
    public VenueEvent event;

    /**
     * Holds the ad data. If isInlineAd is true, this is an inline ad card
     */
    public AdsData.Ad ad;

    public boolean isInlineAd;

    public Card() {
    }

    public Card(Node cardNode, Context context) {
        try {
            // valueOf throws IllegalArgumentException for a name that matches no constant exactly;
            // the catch leaves the field null so the card is hidden further down instead of the
            // whole list failing.
            cardType = CardType.valueOf(cardNode.getAttributeWithName("Type"));
        } catch (IllegalArgumentException e) {
            cardType = null;
            e.printStackTrace();
        }
        try {
            contentType = ContentType.valueOf(cardNode.getAttributeWithName("ContentType"));

            // Players content forces the carousel format whatever Type said, but only when
            // ContentType parsed.
            if (contentType == ContentType.Players) {
                cardType = CardType.Carousel;
            }


        } catch (IllegalArgumentException e) {
            contentType = null;
            e.printStackTrace();
        }

        accessibilityString = cardNode.getTextForChild("InternalName");

        boolean hasAttribute = cardNode.hasAttributeWithName("BackgroundType");
        boolean attributeEqualsEmpty = cardNode.getAttributeWithName("BackgroundType").equals("");


        isFullWidth = cardNode.getBooleanAttributeWithName("FullWidth");

        // A missing InlinePosition yields 0.
        inlinePosition = cardNode.getIntAttributeWithName("InlinePosition", 0);


        // A missing or empty BackgroundType falls back to Default; only a non-empty value that
        // names no constant leaves null and hides the card.
        if (hasAttribute && !attributeEqualsEmpty) {
            try {
                backgroundType = BackgroundType.valueOf(cardNode.getAttributeWithName("BackgroundType"));
            } catch (IllegalArgumentException e) {
                backgroundType = null;
                e.printStackTrace();
            }
        } else {
            backgroundType = BackgroundType.Default;

        }

        analyticsId = cardNode.getTextForChild("AnalyticsID");

        // Parameters is read without a presence check; its ID and Path are passed to each View and
        // feed the Players/GameStats hide rule below.
        Node parameters = cardNode.getChildWithName("Parameters");

        id = parameters.getTextForChild("ID");
        path = parameters.getTextForChild("Path");

        DLog.v("hideCard", "Parameters.id = " + id + " Parameters.path = " + path);

        Node cardHeader = cardNode.getChildWithName("Header");
        header = new Header(cardHeader);

        if (cardNode.hasChildWithName("Layout")) {
            Node layout = cardNode.getChildWithName("Layout");
            splitEqually = layout.getBooleanChildWithName("SplitEqually");
        }

        if (cardNode.hasChildWithName("Views")) {
            ArrayList<View> tempViews = new ArrayList<View>();
            Node viewsNode = cardNode.getChildWithName("Views");
            ArrayList<com.belravel.common.android.xml.Node> viewNodes = viewsNode.getChildrenWithName("View");
            for (com.belravel.common.android.xml.Node viewNode : viewNodes) {
                // Each view receives the card id and is kept only if its type parsed and
                // pickValidUrl accepts a URL for this context.
                View v = new View(viewNode, id);
                DLog.v("CARDS", "checking ycurls for card: " + id + "/" + analyticsId);
                if (v.type != null && v.pickValidUrl(context)) {
                    tempViews.add(v);

                    if (v.type == View.ViewType.GameFlow || v.type == View.ViewType.GameMatchup || v.type == View.ViewType.ShotTracker || v.type == View.ViewType.Standings) {
                        containsStats = true;
                    }

                    // In AFL builds a kept standings view also widens the card to full width,
                    // overriding the FullWidth attribute.
                    if (Config.isAFLApp() && v.type == View.ViewType.Standings) {
                        isFullWidth = true;
                    }
                }
            }

            // An empty list gives a zero-length array rather than null, which the Views hide rule
            // treats the same as no Views child.
            views = new View[tempViews.size()];
            views = tempViews.toArray(views);

        }

        if (cardNode.hasChildWithName("Buttons")) {
            ArrayList<Button> tempButtons = new ArrayList<Button>();
            Node buttonsNode = cardNode.getChildWithName("Buttons");
            ArrayList<Node> buttonNodes = buttonsNode.getChildrenWithName("Button");
            for (Node buttonNode : buttonNodes) {
                Button b = new Button(buttonNode);
                if (b.pickValidUrl(context)) {
                    tempButtons.add(b);
                }
            }

            buttons = new Button[tempButtons.size()];
            buttons = tempButtons.toArray(buttons);

        }

        // These checks run after views are built because the Views rule depends on how many views
        // survived URL checking.
        if (cardType == null || contentType == null || backgroundType == null) {
            hideCard = true;
            DLog.v("hideCard", "cardType = " + cardType + " contentType = " + contentType + " backgroundType = " + backgroundType);
        }
        // For example, three View nodes all rejected by pickValidUrl leave a zero-length array and
        // hide a Views card.
        if (contentType == ContentType.Views && (views == null || views.length == 0)) {
            hideCard = true;
            DLog.v("hideCard", "ContentType = Views and views == null = " + (views == null));
        }
        // Hidden only when both ID and Path are empty; either one alone keeps the card visible.
        if ((contentType == ContentType.Players || contentType == ContentType.GameStats) && "".equals(id) && "".equals(path)) {
            hideCard = true;
            DLog.v("hideCard", "ContentType = " + contentType + " and id = " + id);
        }

        if (cardNode.hasChildWithName("ImageURL")) {
            imageURL = cardNode.getTextForChild("ImageURL");
        }

        if (cardNode.hasChildWithName("Data")) {
            Node data = cardNode.getChildWithName("Data");
            ArrayList<Node> entryNodes = data.getChildrenWithName("Entry");

            // Entries are matched by Key, and a later entry with the same Key overwrites an
            // earlier one.
            for (Node n : entryNodes) {

                if ("numItems".equals(n.getAttributeWithName("Key"))) {
                    mediaListItemCount = n.getIntAttributeWithName("Value", 0);

                }

                if ("moreYCUrl".equals(n.getAttributeWithName("Key"))) {
                    mediaListMoreLink = n.getAttributeWithName("Value");


                }


            }
        }

        if (cardNode.hasChildWithName("Style")) {
            Node style = cardNode.getChildWithName("Style");
            if (style.hasChildWithName("ChildBackgroundType")) {
                mChildBackgroundType = style.getTextForChild("ChildBackgroundType");
            }

        }

    }

    /**
     * Event cards carry only the venue event; the enums stay null and hideCard stays false because
     * none of the node checks run.
     */
    public Card(VenueEvent event) {
        isEvent = true;
        this.event = event;
    }

    /**
     * Constructor for inline ad cards
     *
     * @param ad   the ad data
     * @param isIA whether this is an inline ad card
     */
    public Card(AdsData.Ad ad, boolean isIA) {
        this.ad = ad;
        this.isInlineAd = isIA;
    }

    /**
     * Two cards are equal when they are the same object or their non-null analyticsId references
     * are identical; the check uses ==, not String.equals.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Card) {
            Card c = (Card) obj;
            super.equals(c);
            if (this == c)
                return true;
            if (this.analyticsId != null && this.analyticsId == c.analyticsId)
                return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals: cards sharing an analyticsId reference hash alike, and cards without
     * one use the identity hash.
     */
    public int hashCode() {
        if (analyticsId == null)
            return super.hashCode();
        return analyticsId.hashCode();
    }


    /**
     * class for Card Header API parameters
     */
    public class Header {
        public String title;
        public String description;
        public String iconUrl;
        public String analyticsId;


        public Header(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public Header(String title, String description, String iconUrl) {
            this(title, description);
            this.iconUrl = iconUrl;
        }

        /**
         * Each field comes from the same-named child text; analyticsId is set only here, never by
         * the string constructors.
         */
        public Header(Node node) {
            this.title = node.getTextForChild("Title");
            this.description = node.getTextForChild("Description");
            this.iconUrl = node.getTextForChild("IconURL");
            this.analyticsId = node.getTextForChild("IconAnalyticsId");
        }
    }

    /**
     * Inner non-static class, so each Button, like each Header, is tied to an enclosing Card
     * instance.
     */
    public class Button {
        public String title;
        public String URL;
        public String analyticsId;
        public String[] urls;

        /**
         * URL holds the single URL child, while an optional URLs child lists alternatives that
         * pickValidUrl tries in order.
         */
        public Button(Node buttonNode) {
            this.title = buttonNode.getTextForChild("Title");
            this.URL = buttonNode.getTextForChild("URL");
            this.analyticsId = buttonNode.getTextForChild("AnalyticsID");
            if (buttonNode.hasChildWithName("URLs")) {
                Node urls = buttonNode.getChildWithName("URLs");
                ArrayList<Node> urlNodes = urls.getChildrenWithName("URL");
                this.urls = new String[urlNodes.size()];
                for (int i = 0; i < urlNodes.size(); i++) {
                    this.urls[i] = urlNodes.get(i).text;
                }
            }
        }

        /**
         * Adopts the first entry of urls the resolver supports, overwriting URL; if urls is null
         * or none match, the result is whether the original URL is supported. Example: urls [a, b]
         * with only b supported sets URL to b and returns true.
         */
        public boolean pickValidUrl(Context context) {

            if (urls != null) {
                for (String url : urls) {
                    if (YCUrlResolver.get().isYCUrlSupported(new YCUrl(url), context)) {
                        this.URL = url;
                        return true;
                    }

                }
            }

            return YCUrlResolver.get().isYCUrlSupported(new YCUrl(URL), context);
        }

    }

    /**
     * Expects root to have a Cards child; the result keeps XML order minus hidden cards, so an
     * input with every card hidden gives an empty list.
     */
    public static ArrayList<Card> nodeToCardList(Node root, Context context) {
        ArrayList<Card> cards = new ArrayList<Card>();
        ArrayList<Node> cardNodes = root.getChildWithName("Cards").getChildrenWithName("Card");
        for (Node n : cardNodes) {
            Card c = new Card(n, context);
            if (!c.hideCard)
                cards.add(c);
        }
        return cards;
    }
}
