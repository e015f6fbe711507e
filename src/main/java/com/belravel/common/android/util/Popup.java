/*
 * Builds and shows Android alert dialogs from any thread. Each helper configures an
 * AlertDialog.Builder or a ForcedAlertDialog on the calling thread, then hands the show step to
 * the UI thread through a supplied Handler or Activity.runOnUiThread. Buttons run caller Runnables
 * or click listeners, and the share helpers map list positions to Shareable calls. The action,
 * plain and forced helpers read the static POPPING flag at call time and return without showing
 * anything when it is false. A BadTokenException at show time, raised when the dialog's window
 * token is no longer valid, is silently dropped, and any other exception is logged.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.social.twitter.Shareable;

public class Popup
{
	

    
    /**
     * Handler form with a single button: the neutral label and Runnable are passed as null, so at
     * most the positive button can appear.
     */
    public static void actionPopup(Context context, Handler handler, String title, String message, final Runnable runnable, String positiveText)
    {
    	actionPopup(context, handler, title, message, runnable, positiveText, null, null);
    }
    
	/**
	 * Each button is added only when both its label and its Runnable are non-null, so a non-null
	 * positiveText with a null option_1 gives no positive button. Clicking a button runs its
	 * Runnable, and AlertDialog then dismisses itself. A null handler throws NullPointerException
	 * to the caller, unlike the popup variants that catch it.
	 */
	public static void actionPopup(Context context, Handler handler, String title, String message, final Runnable option_1, String positiveText, final Runnable option_2, String neutralText)
	{
        // Checked before the builder is made, so nothing is built or shown while popups are
        // disabled.
        if (!POPPING)
        {
            return;
        }
        
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(title);
		ab.setMessage(message);
		if (positiveText != null && option_1 != null)
		{
			ab.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int i)
				{
					option_1.run();
				}
			});
		}
		if (neutralText != null && option_2 != null)
		{
			ab.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int i)
				{
					option_2.run();
				}
			});
		}
		// The builder is filled on the caller's thread, but create().show() runs on the handler's
		// thread, so the handler must belong to a thread that can show windows, normally the main
		// thread.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
			    try
			    {
			        // BadTokenException arrives here when the owning window is gone, for example
			        // after its activity has finished, and is dropped without logging.
			        ab.create().show();
			    }
			    catch (WindowManager.BadTokenException b)
			    {
			        
			    }
			    catch (Exception e)
			    {
			        DLog.v("CAUGHT EXCEPTION THROING POPUP");
			    }
			}
		});
	}

    /**
     * Full three-button form that the other Activity overloads delegate to. Each of the positive,
     * neutral and negative buttons appears only when both its label and its Runnable are non-null.
     * runOnUiThread runs the show immediately when already on the UI thread and queues it
     * otherwise.
     */
    public static void actionPopup(final Activity activity, String title, String message, final Runnable option_1, String positiveText, final Runnable option_2, String neutralText, final Runnable option_3, String negativeText)
    {
        if (!POPPING)
        {
            return;
        }
        
        final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(title);
        ab.setMessage(message);
        if (positiveText != null && option_1 != null)
        {
            ab.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    option_1.run();
                }
            });
        }
        
        // The negative button is set before the neutral one, but AlertDialog places buttons by
        // role, not by call order.
        if (negativeText != null && option_3 != null)
        {
            ab.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    option_3.run();
                }
            });
        }
        
        if (neutralText != null && option_2 != null)
        {
            ab.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    option_2.run();
                }
            });
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ab.create().show();
                }
                catch (WindowManager.BadTokenException b)
                {
                    
                }
                catch (Exception e)
                {
                    DLog.v("CAUGHT EXCEPTION THROING POPUP");
                }
            }
        });
    }  
	
    /**
     * Passes nulls for the negative pair, so at most positive and neutral buttons appear.
     */
    public static void actionPopup(Activity activity, String title, String message, final Runnable option_1, String positiveText, final Runnable option_2, String neutralText)
    {
    	actionPopup(activity, title, message, option_1, positiveText, option_2, neutralText, null, null);
    }
	
	
	/**
	 * Single positive button, with every other pair null; for example actionPopup(a, t, m, r,
	 * "Retry") shows one Retry button that runs r.
	 */
	public static void actionPopup(Activity activity, String title, String message, final Runnable option_1, String positiveText)
    {
        actionPopup(activity, title, message, option_1, positiveText, null, null, null, null);
    }
	
    /**
     * Informational dialog whose OK button only closes it: the listener body is empty, and
     * AlertDialog dismisses on any button click.
     */
    public static void popup(Activity activity, String title, String message)
	{
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                
            }
        };

        popup(activity, listener, title, message);
	}
    
    /**
     * OK closes the dialog and then finishes the given activity, so the message stays on screen
     * until the user acknowledges it.
     */
    public static void popupAndFinish(final Activity activity, String title, String message)
	{        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                activity.finish();
                
            }
        };

        popup(activity, listener, title, message);        
	}
    
    /**
     * OK calls NavigationManager.popActivity rather than finishing the activity itself.
     */
    public static void popupAndPop(Activity activity, String title, String message)
	{
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                NavigationManager.popActivity();
            }
        };

        popup(activity, listener, title, message);
	}
	
	/**
	 * Shared worker for the OK-only Activity dialogs. The button label is fixed to OK, and
	 * alertHandler receives the click. A NullPointerException anywhere in building or posting, for
	 * example from a null activity, is logged and the popup is skipped instead of propagating.
	 */
	public static void popup(Activity activity, final DialogInterface.OnClickListener alertHandler, String title, String message)
	{
	    try
	    {
    	    final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
    
    		// The flag is tested only after the builder exists, so a builder is still constructed
    		// while popups are disabled.
    		if (!POPPING)
            {
    		    return;
            }
            
            ab.setTitle(title);
    		ab.setMessage(message);
    		ab.setPositiveButton("OK", alertHandler);
    		activity.runOnUiThread(
    				new Runnable()
    				{
    					@Override
    					public void run()
    					{
    					    try
    					    {
    					        ab.create().show();
    					    }
    					    catch (WindowManager.BadTokenException b)
    					    {
    					        
    					    }
    					    catch (Exception e)
    					    {
    					        DLog.v("CAUGHT EXCEPTION THROING POPUP");
    					    }

    					}
    				}
    				
    		);
	    }
	    catch (NullPointerException e)
	    {
	        DLog.v("Caught null pointer in Popup.popup");	        
	    }

	}
	
    /**
     * Handler counterpart of the plain OK dialog: the same empty listener, shown on the handler's
     * thread.
     */
    public static void popup(Context context, Handler handler, String title, String message)
    {        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                
            }
        };

        popup(context, handler, listener, title, message);
    }
	

    /**
     * Works like the Activity worker but posts to the handler, so a null handler ends in the
     * logged NullPointerException rather than a crash.
     */
    public static void popup(Context context, final Handler handler, final DialogInterface.OnClickListener alertHandler, String title, String message)
    {
        try
        {
            final AlertDialog.Builder ab = new AlertDialog.Builder(context);
    
            if (!POPPING)
            {
                return;
            }
            
            ab.setTitle(title);
            ab.setMessage(message);
            ab.setPositiveButton("OK", alertHandler);
            handler.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                ab.create().show();
                            }
                            catch (WindowManager.BadTokenException b)
                            {
                                
                            }
                            catch (Exception e)
                            {
                                DLog.v("CAUGHT EXCEPTION THROING POPUP");
                            }
    
                        }
                    }
                    
            );
        }
        catch (NullPointerException e)
        {
            DLog.v("Caught null pointer in Popup.popup");           
        }

    } 

    /**
     * Offers the four standard share targets. Their order must match indexes 0 to 3 of the switch
     * in the three-argument overload.
     */
    public static void sharePopup(Activity context, Shareable share)
	{
		// determine what sharing options to include
		
		TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		CharSequence[] choices = {"Facebook", "Twitter", "Email", "Text Message"};
		
		sharePopup(context, share, choices);
	}
    

	/**
	 * Single-choice list with nothing preselected (-1), so the first tap both selects and acts.
	 * The switch works on positions, not labels, so a custom choices array must put Facebook,
	 * Twitter, Email and Text Message at indexes 0 to 3, and any further item only dismisses.
	 * Unlike the action and plain helpers, this method does not read POPPING.
	 */
	public static void sharePopup(final Activity context, final Shareable share, CharSequence[] choices)
	{
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);

		ab.setTitle("Share via");
		
		ab.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
                switch (item)
                {
                case 0:
                    share.shareOnFacebook();
                    break;
                case 1:
                    share.shareOnTwitter();
                    break;
                case 2:
                    share.shareInEmail();
                    break;
                case 3:
                    // check whether the device has telephony at all
                    TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // Devices without a phone radio report PHONE_TYPE_NONE, and they get an
                    // explanatory popup instead of the text-message share.
                    if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                    {
                        Popup.popup(context, "No Text Message Application", "Sorry, but your device is unable to send text messages");
                    }
                    else
                    {
                        share.shareInTextMessage();
                    }
                    
                    break;
                    
                    
                default:
                    break;
                }
                // Needed because tapping a single-choice list item, unlike tapping a button, does
                // not close an AlertDialog by itself.
                dialog.dismiss();
            }
        });
		
		context.runOnUiThread(
    			       new Runnable()
    			       {
    			           public void run()
    			           {
    			               try
    			               {
    			               // ab.show() creates and displays the dialog in one call, here on
    			               // the UI thread.
    			               ab.show();
    			               }
    	                       catch (WindowManager.BadTokenException b)
    	                       {
    	                           
    	                       }
    	                       catch (Exception e)
    	                       {
    	                           DLog.v("CAUGHT EXCEPTION THROING POPUP");
    	                       }
    			           }
    			       }
    			    );
		
	}
    

    /**
     * Same layout and flow as sharePopup with a fifth item: index 4 hands off to
     * saver.saveImage(), and the text-message entry keeps its telephony check.
     */
    public static void shareOrSavePopup(final Activity context, final Shareable share, final ImageSaver saver)
    {
        CharSequence[] choices = {"Facebook", "Twitter", "Email", "Text Message", "Save Image"};
        
        final AlertDialog.Builder ab = new AlertDialog.Builder(context);

        ab.setTitle("Share via");
        
        ab.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
                switch (item)
                {
                case 0:
                    share.shareOnFacebook();
                    break;
                case 1:
                    share.shareOnTwitter();
                    break;
                case 2:
                    share.shareInEmail();
                    break;
                case 3:
                    // check whether the device has telephony at all
                    TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                    {
                        Popup.popup(context, "No Text Message Application", "Sorry, but your device is unable to send text messages");
                    }
                    else
                    {
                        share.shareInTextMessage();
                    }
                    
                    break;
                    
                case 4:
                    saver.saveImage();
                    
                    break;
                    
                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        
        context.runOnUiThread(
                       new Runnable()
                       {
                           public void run()
                           {
                               try
                               {
                               ab.show();
                               }
                               catch (WindowManager.BadTokenException b)
                               {
                                   
                               }
                               catch (Exception e)
                               {
                                   DLog.v("CAUGHT EXCEPTION THROING POPUP");
                               }
                           }
                       }
                    );
        
    }
    

    /**
     * This overload lists only Facebook and Twitter, at indexes 0 and 1, and has no save entry.
     */
    public static void shareOrSavePopup(final Activity context, final Shareable share)
    {
        CharSequence[] choices = {"Facebook", "Twitter"};
        
        
        final AlertDialog.Builder ab = new AlertDialog.Builder(context);

        ab.setTitle("Share via");
        
        ab.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
                switch (item)
                {
                case 0:
                    share.shareOnFacebook();
                    break;
                    
                case 1:
                    share.shareOnTwitter();
                    break;
                        
                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        
        context.runOnUiThread(
                       new Runnable()
                       {
                           public void run()
                           {
                               try
                               {
                               ab.show();
                               }
                               catch (WindowManager.BadTokenException b)
                               {
                                   
                               }
                               catch (Exception e)
                               {
                                   DLog.v("CAUGHT EXCEPTION THROING POPUP");
                               }
                           }
                       }
                    );
        
        
    }
    

    /**
     * Canned OK-only messages built on popup(Activity, ...), so they honour POPPING and swallow
     * show failures the same way.
     */
    public static void serverError(Activity context)
	{
		popup(context, "Server error", "Error contacting server.  Please try again later");
	}
    
    public static void wifiError(Activity context)
    {
        popup(context, "Wifi error", "You do not appear to be connected to a wifi network.  Please check your wifi settings and try again");
    }



    /** Toggle this value to disable/enable popups from executing
	 * 
	 */
	public static boolean POPPING = true;
	
	/**
	 * Dialog that ignores dismiss() until setClicked(true) has been called and ignores back
	 * presses, so the only way out is a button whose listener sets the flag first. Because
	 * cancel() and outside touches also end in dismiss(), they are blocked as well.
	 */
	public static class ForcedAlertDialog extends AlertDialog
	{
		private boolean clicked = false;
		public void setClicked(boolean c)
		{
			clicked = c;
		}
		public ForcedAlertDialog(Context ctx)
		{
			super(ctx);
			clicked = false;
		}
		
		@Override
		public void dismiss()
		{
			// AlertDialog calls dismiss() after every button click, and this gate lets that call
			// through only once a listener has marked the click.
			if (clicked)
			{
				super.dismiss();
			}
		}
		
		@Override
		public void onBackPressed()
		{
			//do nothing, since we can't close
		}
	}

	/**
	 * Shows a ForcedAlertDialog with up to three buttons, each added only when its label and
	 * Runnable are both non-null. If no pair qualifies, the dialog has no button and, with back
	 * and dismiss blocked, stays on screen.
	 */
	public static void forcedPopup(Activity activity, String title, String message, final Runnable option_1, String positiveText,
			final Runnable option_2, String neutralText, final Runnable option_3, String negativeText)
	{
		if (!POPPING)
		{
			return;
		}

		final ForcedAlertDialog ad= new ForcedAlertDialog(activity);

		ad.setTitle(title);
		ad.setMessage(message);
		if (positiveText != null && option_1 != null)
		{
			ad.setButton(ForcedAlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int i)
				{
					// The flag is set before the option runs, so the automatic dismiss that
					// follows the click is allowed to close the dialog; the other two buttons do
					// the same.
					ad.setClicked(true);
					option_1.run();
				}
			});
		}

		if (negativeText != null && option_3 != null)
		{
			ad.setButton(ForcedAlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int i)
				{
					ad.setClicked(true);
					option_3.run();
				}
			});
		}

		if (neutralText != null && option_2 != null)
		{
			ad.setButton(ForcedAlertDialog.BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int i)
				{
					ad.setClicked(true);
					option_2.run();
				}
			});
		}
		// The dialog is built directly rather than through a Builder, so show() both creates and
		// displays it on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ad.show();
				}
				 catch (WindowManager.BadTokenException b)
				{

				}
				 catch (Exception e)
				{
				    DLog.v("CAUGHT EXCEPTION THROING POPUP");
				}
			}
		});
	}
}
