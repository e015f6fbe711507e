/*
 * Builds the app's SSO settings from a parsed XML tree and answers lookups on them. The
 * constructor reads each Feature, Workflow and Account child of the root; each Workflow reads its
 * Steps, and each Step reads its Buttons and Extras. Features refer to workflows by type only, so
 * getWorkflowForFeature maps a feature id to a WorkflowType and then uses that type's name to find
 * the stored workflow. The workflow classes are Serializable, which lets a Workflow travel as an
 * intent extra.
 */
package com.belravel.nba.mobile.accounts.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The single-sign-on config of the app: which features need an account (and through which
 * workflow), the steps of each workflow, and the accounts a user can link.
 *
 * <pre>
 * &lt;SSOConfig&gt;
 *   &lt;Feature Id="STH_HUB" Workflow="TICKETMASTER"/&gt;
 *   &lt;Workflow Type="BELRAVEL_LOGIN"&gt;
 *     &lt;Step Id="login" Title=".." Description=".."&gt;
 *       &lt;Button Id="register" Label=".." YCUrl=".."/&gt; &lt;Extra Key="show_name" Value="true"/&gt;
 *     &lt;/Step&gt;
 *   &lt;/Workflow&gt;
 *   &lt;Account Type="FACEBOOK" ButtonLabel=".." Description=".." UnlinkTitle=".." UnlinkMessage=".." Permissions="email"/&gt;
 * &lt;/SSOConfig&gt;
 * </pre>
 */
public class SSOConfigData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum WorkflowType
    {
        /**
         * These names match a Feature's Workflow attribute and a Workflow's Type attribute after
         * trimming and upper-casing.
         */
        BELRAVEL_LOGIN, TICKETMASTER, VERITIX, VERITIX2, ONESPORT, CLEENG, FF_LOGIN, INVISION, SPORTSGROUND_LOGIN, FACEBOOK, UNKNOWN;

        /**
         * For example, " veritix2 " becomes VERITIX2. Null, or a name with no matching constant,
         * becomes UNKNOWN, so a parsed type is never null.
         */
        public static WorkflowType fromString(String s)
        {
            if (s == null)
                return UNKNOWN;
            try {
                return valueOf(s.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * Gives the key used in the workflows map; a null type gives "".
         */
        public static String toString(WorkflowType type)
        {
            return type == null ? "" : type.name();
        }
    }

    /**
     * Features that may sit behind a sign-in; a feature id the app does not know is UNKNOWN.
     */
    public enum SSOFeatureType
    {
        STH_HUB, STH_EXCLUSIVES, STH_BARCODE, SSO_WEB, PROMOTIONS_WEB, CARDS, UNKNOWN;

        /**
         * Same rules as WorkflowType.fromString: the id is trimmed and upper-cased, and null or no
         * match gives UNKNOWN.
         */
        public static SSOFeatureType fromString(String s)
        {
            if (s == null)
                return UNKNOWN;
            try {
                return valueOf(s.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * One button of a step: its label and the YCUrl it leads to, both stored as read.
     */
    public static class WorkflowButton implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String label;
        public String ycUrl;

        public WorkflowButton(Node n)
        {
            label = n.getAttributeWithName("Label");
            ycUrl = n.getAttributeWithName("YCUrl");
        }
    }

    public static class WorkflowStepConfig implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String id;
        public String title;
        public String description;
        public HashMap<String, WorkflowButton> buttons = new HashMap<String, WorkflowButton>();
        /** Step settings; "true" and "false" become Booleans, anything else stays a String. */
        public HashMap<String, Object> extraData = new HashMap<String, Object>();

        /**
         * Buttons are keyed by their Id, so a later Button with the same Id replaces the earlier
         * one; the same holds for Extras that share a Key.
         */
        public WorkflowStepConfig(Node n)
        {
            id = n.getAttributeWithName("Id");
            title = n.getAttributeWithName("Title");
            description = n.getAttributeWithName("Description");
            for (Node b : n.getChildrenWithName("Button"))
                buttons.put(b.getAttributeWithName("Id"), new WorkflowButton(b));
            for (Node e : n.getChildrenWithName("Extra"))
            {
                String value = e.getAttributeWithName("Value");
                // The match ignores case: Value="TRUE" stores Boolean.TRUE, while Value="yes"
                // stores the String "yes".
                if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
                    extraData.put(e.getAttributeWithName("Key"), Boolean.valueOf(value));
                else
                    extraData.put(e.getAttributeWithName("Key"), value);
            }
        }
    }

    public static class Workflow implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public WorkflowType type;
        public HashMap<String, WorkflowStepConfig> steps = new HashMap<String, WorkflowStepConfig>();

        public Workflow(Node n)
        {
            // fromString never returns null, so the switch in getAuthenticationType always has a
            // type to work with.
            type = WorkflowType.fromString(n.getAttributeWithName("Type"));
            for (Node s : n.getChildrenWithName("Step"))
            {
                WorkflowStepConfig step = new WorkflowStepConfig(s);
                // Steps are keyed by their Id, which is what getStepConfig looks up; when two
                // steps share an Id, only the last one is kept.
                steps.put(step.id, step);
            }
        }

        /** The step of this name, or null if the workflow has none. */
        public WorkflowStepConfig getStepConfig(String name)
        {
            return steps.get(name);
        }

        /** The account service that signs a user in for this workflow. */
        public AuthenticationType getAuthenticationType()
        {
            // Most workflow names match a service name, but FF_LOGIN maps to FIVE_HUNDRED_FRIENDS
            // and SPORTSGROUND_LOGIN maps to SPORTSGROUND. UNKNOWN falls to the default.
            switch (type)
            {
                case TICKETMASTER: return AuthenticationType.TICKETMASTER;
                case VERITIX: return AuthenticationType.VERITIX;
                case VERITIX2: return AuthenticationType.VERITIX2;
                case ONESPORT: return AuthenticationType.ONESPORT;
                case CLEENG: return AuthenticationType.CLEENG;
                case FF_LOGIN: return AuthenticationType.FIVE_HUNDRED_FRIENDS;
                case INVISION: return AuthenticationType.INVISION;
                case SPORTSGROUND_LOGIN: return AuthenticationType.SPORTSGROUND;
                case FACEBOOK: return AuthenticationType.FACEBOOK;
                case BELRAVEL_LOGIN: return AuthenticationType.BELRAVEL;
                default: return AuthenticationType.UNKNOWN;
            }
        }
    }

    public static class AuthAccount implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public AuthenticationType type;
        public String buttonLabel;
        public String description;
        public String unlinkDialogTitle;
        public String unlinkDialogMessage;
        public List<String> permissions = new ArrayList<String>();

        public AuthAccount(Node n)
        {
            type = AuthenticationType.fromString(n.getAttributeWithName("Type"));
            buttonLabel = n.getAttributeWithName("ButtonLabel");
            description = n.getAttributeWithName("Description");
            unlinkDialogTitle = n.getAttributeWithName("UnlinkTitle");
            unlinkDialogMessage = n.getAttributeWithName("UnlinkMessage");
            String perms = n.getAttributeWithName("Permissions");
            // The list is split on commas without trimming: "email,user_friends" gives two clean
            // entries, while "email, user_friends" keeps the leading space in the second. An empty
            // attribute leaves the list empty.
            if (perms != null && perms.length() > 0)
                permissions = new ArrayList<String>(Arrays.asList(perms.split(",")));
        }
    }

    /** Feature id to the workflow that signs the user in for it. */
    public HashMap<String, WorkflowType> features = new HashMap<String, WorkflowType>();
    /** Workflow type name to workflow. */
    public HashMap<String, Workflow> workflows = new HashMap<String, Workflow>();
    /**
     * Linkable accounts in config order; getAuthAccount returns the first one of a given type.
     */
    public ArrayList<AuthAccount> accounts = new ArrayList<AuthAccount>();

    public SSOConfigData(Node root)
    {
        // A Feature whose Workflow name is not known still gets an entry, mapped to UNKNOWN.
        for (Node f : root.getChildrenWithName("Feature"))
            features.put(f.getAttributeWithName("Id"), WorkflowType.fromString(f.getAttributeWithName("Workflow")));
        for (Node w : root.getChildrenWithName("Workflow"))
        {
            Workflow workflow = new Workflow(w);
            // Workflows are keyed by type name, so two Workflows of the same type keep only the
            // last. Every unknown type shares the key "UNKNOWN".
            workflows.put(WorkflowType.toString(workflow.type), workflow);
        }
        for (Node a : root.getChildrenWithName("Account"))
            accounts.add(new AuthAccount(a));
    }

    /** The workflow that a feature goes through, or null if the feature needs no sign-in. */
    public Workflow getWorkflowForFeature(String featureId)
    {
        WorkflowType type = features.get(featureId);
        // For example, Feature STH_HUB with Workflow TICKETMASTER: features gives TICKETMASTER,
        // and its name is the key of the stored workflow. A feature mapped to a type that has no
        // Workflow element also gives null.
        return type == null ? null : workflows.get(WorkflowType.toString(type));
    }

    /**
     * Scans the accounts in order; returns null when no Account of that type was configured.
     */
    public AuthAccount getAuthAccount(AuthenticationType type)
    {
        for (AuthAccount account : accounts)
            if (account.type == type)
                return account;
        return null;
    }
}
