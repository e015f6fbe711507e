/*
 * Plays one audio stream from the static url through a single MediaPlayer kept in static fields,
 * so the player, its state flags and the listener list outlive any one service instance.
 * onStartCommand creates the call-state listener once and calls startPlayer, which rebuilds the
 * player, starts asynchronous preparation and reports buffering. onPrepared then starts playback
 * and reports onStarted. Completion and errors tear the player down, report onStopped with a
 * reason and stop the service through serviceStopSelf, which drops the telephony registration
 * first. onDestroy reports KILLED and releases the last player on a background thread. Callers set
 * url and the listeners through the static members before starting the service.
 */
package com.belravel.common.android.radio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener
{
    /**
     * Static, so the phone listener and every service instance act on whichever player startPlayer
     * created last.
     */
    protected static MediaPlayer player = null;
    /**
     * Set true by startPlayer once url is non-null and cleared in onDestroy; the phone listener
     * ignores call-state changes while it is false.
     */
    public static boolean RUNNING = false;
    /**
     * Must be set before the service starts, because startPlayer stops the service at once when it
     * is null.
     */
    public static String url = null;
    public static int    RESOURCE_ID_URL;
    public static String  streamId = null;
    /**
     * PLAYING runs from onPrepared until completion, error, killPlayer or onDestroy; BUFFERING
     * runs from prepareAsync until onPrepared or a teardown.
     */
    public static boolean PLAYING = false;
    public static boolean BUFFERING = false;
    /**
     * Set on each onStartCommand; unregisterTelephonyListener looks up the TelephonyManager
     * through it, so it needs at least one start first.
     */
    private static Service mService = null;
    /**
     * Marks that the pause came from a ringing call, so only that pause is undone when the phone
     * goes idle again.
     */
    private static boolean pausedForCall = false;
    /**
     * Created once and kept static, so later starts reuse the same listener object for register
     * and unregister.
     */
    private static PhoneStateListener phoneListener;

    /**
     * Copy-on-write, so a listener can add or remove listeners from inside a callback without
     * disturbing the loop that is notifying it.
     */
    private static CopyOnWriteArrayList<RadioServiceListener> radioServiceListeners = null;

    /**
     * onBufferingStarted follows prepareAsync, onStarted follows onPrepared, and onStopped carries
     * COMPLETION, ERROR or KILLED.
     */
    public interface RadioServiceListener {
        void onStarted();
        void onStopped(RadioStoppageReason reason);
        void onBufferingStarted();
    }

    public enum RadioStoppageReason {
        COMPLETION, ERROR, KILLED
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID )
    {
        mService = this;

        // Setup phone listener so we can pause/resume playback when call is received/ceases
        if (phoneListener == null)
            phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (RUNNING == false)
                        return;

                    DLog.v("Radio", "Received stat callback for phone: " + state);
                    // Phone is ringing
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        try {
                            if (player != null && player.isPlaying()) {
                                pausedForCall = true;
                                player.pause();
                            }
                        } catch (IllegalStateException ise) {
                            DLog.v("Radio", "Caught ISE pausing player in phone Listener: " + ise.getMessage());
                            ise.printStackTrace();
                        }

                    }
                    // Call ended
                    else {
                        // Only IDLE resumes, and only after a call-triggered pause, so playback
                        // the user had stopped is not restarted by a call ending.
                        try {
                            if (state == TelephonyManager.CALL_STATE_IDLE && player != null) {
                                if (pausedForCall) {
                                    pausedForCall = false;
                                    player.start();
                                }
                            }
                        } catch (IllegalStateException ise) {
                            DLog.v("Radio", "Caught ISE pausing player in phone Listener: " + ise.getMessage());
                            ise.printStackTrace();
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

        startPlayer();
        // The system will not recreate this service after killing it, so url and the listeners
        // must be set again before another explicit start.
        return START_NOT_STICKY; //2
    }

    @Override
    public void onDestroy() {
        // Flags are cleared and listeners told KILLED before teardown, so observers see the stop
        // even if releasing the player is slow.
        RUNNING = false;
        PLAYING = false;
        BUFFERING = false;
        if (radioServiceListeners != null) {
            for (RadioServiceListener listener : radioServiceListeners) {
                if (listener != null)
                    listener.onStopped(RadioStoppageReason.KILLED);
            }
        }
        // The reference is captured because startPlayer may assign a new player to the static
        // field while the thread is still releasing this one.
        final MediaPlayer oldPlayer = player;
        Thread t = new Thread()
        {
            public void run()
            {
                // A null player gives NullPointerException and an already released one
                // IllegalStateException; both are swallowed so teardown finishes.
                try {oldPlayer.stop();} catch (IllegalStateException | NullPointerException e){}
                try { oldPlayer.release();} catch (IllegalStateException | NullPointerException e){}
            }
        };
        t.start();

        super.onDestroy();
    }


    @Override
    public void onPrepared(MediaPlayer player) {
        PLAYING = true;
        BUFFERING = false;
        // Starts the static player, the instance startPlayer registered this listener on.
        RadioService.player.start();
        if (radioServiceListeners != null) {
            for (RadioServiceListener listener : radioServiceListeners) {
                if (listener != null)
                    listener.onStarted();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        BUFFERING = false;
        DLog.v("Radio", "RadioService onError: what: " + what + " extra: " + extra);
        // Tears the player down before notifying, so listeners see a player that is no longer
        // running.
        killPlayer();
        if (radioServiceListeners != null) {
            for (RadioServiceListener listener : radioServiceListeners) {
                if (listener != null)
                    listener.onStopped(RadioStoppageReason.ERROR);
            }
        }
        serviceStopSelf();
        // Returning true stops MediaPlayer from also calling onCompletion. killPlayer clears
        // PLAYING here.
        return true; //true indicates we handled the error
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The same teardown order as onError: flags, kill, notify COMPLETION, then stop the
        // service.
        PLAYING = false;
        BUFFERING = false;
        killPlayer();
        if (radioServiceListeners != null) {
            for (RadioServiceListener listener : radioServiceListeners) {
                if (listener != null)
                    listener.onStopped(RadioStoppageReason.COMPLETION);
            }
        }
        serviceStopSelf(); //quit the service as we're done with it
    }


    /**
     * Stops and releases but leaves the field pointing at the released player, so a later stop or
     * release on it raises IllegalStateException, which the catches below absorb.
     */
    protected static void killPlayer()
    {
        BUFFERING = false;
        PLAYING = false;
        try {player.stop();} catch (IllegalStateException | NullPointerException e){}
        try { player.release();} catch (IllegalStateException | NullPointerException e){}
    }

    protected void startPlayer()
    {
        try {
            // Without a URL nothing is created and RUNNING stays false.
            if (url == null) {
                DLog.v("Url was found to be null. Calling stopSelf()");
                serviceStopSelf();
                return;
            }

            RUNNING = true;
            // Any previous player is torn down before the new one takes its place, so only one
            // instance holds the stream.
            if (player != null) {
                killPlayer();
                player = null;
            }
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnInfoListener(this);

            // setDataSource and prepareAsync can throw; the catch below then stops the service
            // without notifying listeners.
            player.setDataSource(url);
            player.prepareAsync(); // prepare async to not block main thread
            BUFFERING = true;
            if (radioServiceListeners != null) {
                for (RadioServiceListener listener : radioServiceListeners) {
                    if (listener != null)
                        listener.onBufferingStarted();
                }
            }
        }
        catch (Exception e) {
            DLog.v("Caught exception in startPlayer()");
            serviceStopSelf();
        }
        // Registration follows the try block on both the success and the failure path.
        registerTelephonyListener();
    }

    /**
     * Unregisters before stopSelf so the call-state listener stops receiving events once the
     * service is going away.
     */
    protected void serviceStopSelf() {
        unregisterTelephonyListener();
        super.stopSelf();
    }

    public void registerTelephonyListener() {
        // A device without telephony gives null here; playback then runs without call handling.
        TelephonyManager tm = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
        if (tm != null)
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        else
            DLog.v("Radio", "No Telephony Manager found in radio service");
    }

    public void unregisterTelephonyListener() {
        // Does nothing when the listener was never created.
        if (phoneListener != null) {
            TelephonyManager tm = ((TelephonyManager)mService.getSystemService(TELEPHONY_SERVICE));
            if (tm != null)
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            else
                DLog.v("Radio", "No Telephony Manager found in radio service");
        }
    }


    /**
     * Replaces the whole list; null entries are skipped, and the array itself must be non-null.
     */
    public static void setRadioListeners(RadioServiceListener... listeners) {
        if (radioServiceListeners == null)
            radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();

        // Clear out the listeners and add the new ones
        radioServiceListeners.clear();
        for (RadioServiceListener listener : listeners) {
            if (listener != null)
                radioServiceListeners.add(listener);
        }
    }

    /**
     * Same replacement as the varargs form, for a list; a null list throws NullPointerException in
     * the loop.
     */
    public static void setRadioListeners(ArrayList<RadioServiceListener> listeners) {
        if (radioServiceListeners == null)
            radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();

        // Clear out the listeners and add the new ones
        radioServiceListeners.clear();
        for (RadioServiceListener listener : listeners) {
            if (listener != null)
                radioServiceListeners.add(listener);
        }
    }

    /**
     * No null or duplicate check: a listener added twice is notified twice, and nulls are why
     * every notify loop checks each entry.
     */
    public static void addRadioListener(RadioServiceListener listener) {
        if (radioServiceListeners == null)
            radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
        radioServiceListeners.add(listener);
    }

    /**
     * Either way the list ends up existing and empty.
     */
    public static void clearRadioListeners() {
        if (radioServiceListeners == null)
            radioServiceListeners = new CopyOnWriteArrayList<RadioServiceListener>();
        else
            radioServiceListeners.clear();
    }

    /**
     * Removes one occurrence; a listener added twice needs two calls.
     */
    public static void removeRadioListener(RadioServiceListener listener) {
        if (radioServiceListeners == null)
            return;
        if (radioServiceListeners.contains(listener))
            radioServiceListeners.remove(listener);
    }

    public static boolean isRegisteredListener(RadioServiceListener listener) {
        if (radioServiceListeners == null)
            return false;
        return radioServiceListeners.contains(listener);
    }

}
