/*
 * Plays the selected station's stream through MultiPlayer in a foreground service with a
 * notification offering previous, stop or play, and next. Intents whose actions come from
 * Constants.ACTION drive it: start registers a headset receiver and begins playback, previous and
 * next move the stored last item id and restart, play restarts, and stop tears everything down.
 * The player callbacks, the headset receiver and onStartCommand share player, playState and
 * isError. Each state change is broadcast with action ACTION and a "methode" extra, and the
 * notification is posted again to match.
 */
package com.dorbeno.radio.radio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Constants;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.ui.MainActivity;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class ForegroundService extends Service {
    private final static String LOG_TAG = "ForegroundService";
    /**
     * Every broadcast this service sends uses this action and is told apart by its "methode"
     * extra; it is not the same string as Constants.ACTION.PLAY_ACTION.
     */
    public final static String ACTION = "PLAY_ACTION";
    private MultiPlayer player;
    private String TAG_STREAM_TITLE = "StreamTitle";
    private MusicIntentReceiver myReceiver;
    /**
     * Holds the last headset state seen, so a repeated broadcast with the same state does nothing.
     */
    private boolean isHendsConnect = false;
    /**
     * Set to BUFFERING_ACTION when the player starts, PLAY_ACTION once its audio track exists and
     * STOP_ACTION on an exception; stopRadio does not change it.
     */
    private String playState = Constants.ACTION.STOP_ACTION;
    /**
     * Set by playerException and cleared at the start of each playRadio; when no player exists,
     * RESUME_ACTION uses it to report either ERROR_ACTION or STOP_ACTION.
     */
    private boolean isError;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 for unplugged and 1 for plugged; a missing extra yields
                // -1 and falls to the default branch.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        if (isHendsConnect) {
                            Log.d(LOG_TAG, "Headset is unplugged");
                            // Unplugging stops playback only while a player exists and is not
                            // already stopped; the notification switches to the PAUSE form, whose
                            // button sends PLAY_ACTION, and the service stays in the foreground.
                            if (player != null && !playState.equals(Constants.ACTION.STOP_ACTION)) {
                                sendMessageToActivity(Constants.ACTION.STOP_ACTION);
                                setNofication(Constants.PLAY_TYPE.PAUSE);
                                stopRadio();
                            }
                            isHendsConnect = false;
                        }
                        break;
                    case 1:
                        if (!isHendsConnect) {
                            // Plugging in restarts playback only when no player exists; when a
                            // player is already running, only the flag is updated.
                            if (player == null) {
                                setNofication(Constants.PLAY_TYPE.PLAY);
                                sendMessageToActivity(Constants.ACTION.PREV_ACTION);
                                setPlayRadio();
                            }
                            Log.d(LOG_TAG, "Headset is plugged");
                            isHendsConnect = true;
                        }
                        break;
                    default:
                        Log.d(LOG_TAG, "I have no idea what the headset state is");
                }
            }
        }
    }

    private void setPlayRadio() {
        // The buffering state is reported before playRadio starts, because the stream opens
        // asynchronously and later states arrive only through the callbacks.
        sendMessageToActivity(Constants.ACTION.BUFFERING_ACTION);
        setNofication(Constants.PLAY_TYPE.BUFFERING);
        Log.i(LOG_TAG, playState);
        playRadio();
    }

    private void playRadio() {
        // Stopping first keeps at most one MultiPlayer alive, and clearing isError means a fresh
        // attempt no longer reports an old failure.
        stopRadio();
        isError = false;
        // The station comes from the id stored through HelperHandler; when it is null, no player
        // is created.
        Radio r = DataHelper.getItemById(this);
        if (r != null) {
            try {
                player = new MultiPlayer();

                Log.i(LOG_TAG, "---------MultiPlayer " + r.getStream());
                player.setPlayerCallback(new PlayerCallback() {
                    @Override
                    public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
                        Log.d(LOG_TAG, "playerPCMFeedBuffer int arg1: " + bufSizeMs + " int arg2:" + bufCapacityMs);
                    }

                    @Override
                    public void playerStarted() {
                        // Buffering lasts until playerAudioTrackCreated, which moves the state to
                        // PLAY_ACTION.
                        playState = Constants.ACTION.BUFFERING_ACTION;
                        sendMessageToActivity(Constants.ACTION.BUFFERING_ACTION);
                        setNofication(Constants.PLAY_TYPE.BUFFERING);
                    }

                    @Override
                    public void playerAudioTrackCreated(AudioTrack atrack) {
                        Log.d(LOG_TAG, "playerAudioTrackCreated");
                        playState = Constants.ACTION.PLAY_ACTION;
                        setNofication(Constants.PLAY_TYPE.PLAY);
                        sendMessageToActivity(Constants.ACTION.PLAY_ACTION);

                        Log.d(LOG_TAG, "playerStarted");
                    }

                    @Override
                    public void playerStopped(int perf) {
                    }

                    @Override
                    public void playerException(Throwable t) {
                        playState = Constants.ACTION.STOP_ACTION;
                        isError = true;
                        // Dropping the player makes a later RESUME_ACTION report ERROR_ACTION
                        // through isError, until the next playRadio clears it.
                        stopRadio();
                        sendMessageToActivity(Constants.ACTION.ERROR_ACTION);
                        setNofication(Constants.PLAY_TYPE.PAUSE);
                        Log.d(LOG_TAG, "playerException");
                    }

                    @Override
                    public void playerMetadata(String key, String value) {
                        // Only the "StreamTitle" key, compared without regard to case, is
                        // forwarded, and only when the value is longer than three characters. For
                        // example, "Artist - Song" is sent as TITLE_ACTION with a "title" extra,
                        // while "abc" is dropped.
                        if (key != null && key.toLowerCase().compareTo(TAG_STREAM_TITLE.toLowerCase()) == 0 && value != null && value.length() > 3) {
                            Intent msgIntent = new Intent();
                            msgIntent.setAction(ACTION);
                            msgIntent.putExtra("methode", Constants.ACTION.TITLE_ACTION);
                            msgIntent.putExtra("title", value);
                            sendBroadcast(msgIntent);
                        }
                    }
                });
                Log.i(LOG_TAG, "play" + r.getStream());
                // playAsync returns at once, and success or failure arrives later through the
                // callback above.
                player.playAsync(r.getStream());
            } catch (Exception e) {
                // A failure while creating or starting the player is only logged, so no new state
                // is broadcast.
                Log.i(LOG_TAG, "addPlayer " + e.toString());
            }
        }

    }

    private void stopRadio() {
        Log.i(LOG_TAG, "---------stopRadio ");
        // The null check lets playRadio, the receiver and stopService call this whether or not
        // anything is playing.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    private void setPreviousRadio() {
        // Storing the chosen station's id first lets playRadio, the notification and the adapter's
        // highlight all pick up the new station. The activity then gets NEXT_ACTION, the same as
        // for next.
        Radio r = DataHelper.getPreviousItem(this);
        HelperHandler.setLastItemId(this, r.getId());
        setPlayRadio();
        sendMessageToActivity(Constants.ACTION.NEXT_ACTION);
    }

    private void setNextRadio() {
        Radio r = DataHelper.getNextItem(this);
        HelperHandler.setLastItemId(this, r.getId());
        setPlayRadio();
        sendMessageToActivity(Constants.ACTION.NEXT_ACTION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates a sticky service, and that case does
        // nothing here.
        if (intent != null) {
            if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                Log.i(LOG_TAG, "Received Start Foreground Intent ");
                // While a player exists, a repeated start neither re-registers the receiver nor
                // restarts the stream.
                if (player == null) {
                    // A receiver from an earlier start, stopped by unplugging or an error, is
                    // replaced.
                    if (myReceiver != null) {
                        unregisterReceiver(myReceiver);
                    }
                    myReceiver = new MusicIntentReceiver();
                    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                    registerReceiver(myReceiver, filter);
                    setPlayRadio();
                }

            } else if (intent.getAction().equals(Constants.ACTION.RESUME_ACTION)) {

                // RESUME_ACTION only reports the current state back and leaves playback unchanged.
                if (player != null) {
                    switch (playState) {
                        case Constants.ACTION.PLAY_ACTION:
                            sendMessageToActivity(Constants.ACTION.PLAY_ACTION);

                            break;
                        case Constants.ACTION.STOP_ACTION:
                            sendMessageToActivity(Constants.ACTION.STOP_ACTION);
                            break;
                        case Constants.ACTION.BUFFERING_ACTION:
                            sendMessageToActivity(Constants.ACTION.BUFFERING_ACTION);
                            break;
                    }
                } else {
                    if (isError) {
                        sendMessageToActivity(Constants.ACTION.ERROR_ACTION);
                    } else {
                        sendMessageToActivity(Constants.ACTION.STOP_ACTION);
                    }
                }

            } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {

                setPreviousRadio();

            } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {

                // This restarts the current station from the beginning, because playRadio always
                // stops the old player; the PAUSE notification's button sends this action.
                setPlayRadio();

            } else if (intent.getAction().equals(Constants.ACTION.STOP_ACTION)) {

                stopService();

            } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {

                setNextRadio();

            } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                stopService();

            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is when
        // the null intent above arrives.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if a start-foreground intent was handled earlier.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        Log.i(LOG_TAG, "In onDestroy");
    }

    private void stopService() {

        stopRadio();
        sendMessageToActivity(Constants.ACTION.STOP_ACTION);
        // Removes the notification and leaves foreground state; stopSelf then ends the service,
        // and onDestroy unregisters the receiver.
        stopForeground(true);
        stopSelf();

    }

    private void sendMessageToActivity(String methode) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(ACTION);
        msgIntent.putExtra("methode", methode);
        sendBroadcast(msgIntent);
    }

    private void setNofication(Constants.PLAY_TYPE pt) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The three service PendingIntents share request code 0 but differ by action, so they stay
        // distinct; the middle one's action switches between STOP and PLAY from call to call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, ForegroundService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent stopIntent = new Intent(this, ForegroundService.class);
        String stateText = "";
        int imgResource = 0, imgStopResorce = 0;
        // PLAY and BUFFERING show a stop button that sends STOP_ACTION. PAUSE shows the
        // error_cannot_play text and a play icon that sends PLAY_ACTION. The label stays "Stop" in
        // every case.
        if (Constants.PLAY_TYPE.PLAY == pt) {
            stopIntent.setAction(Constants.ACTION.STOP_ACTION);
            stateText = this.getString(R.string.playing);
            imgResource = R.drawable.status_play;
            imgStopResorce = R.drawable.status_stop;
        } else if (Constants.PLAY_TYPE.BUFFERING == pt) {
            stateText = this.getString(R.string.buffering);
            stopIntent.setAction(Constants.ACTION.STOP_ACTION);
            imgResource = R.drawable.status_play;
            imgStopResorce = R.drawable.status_stop;
        } else if (Constants.PLAY_TYPE.PAUSE == pt) {
            stateText = this.getString(R.string.error_cannot_play);
            stopIntent.setAction(Constants.ACTION.PLAY_ACTION);
            imgResource = R.drawable.status_stop;
            imgStopResorce = R.drawable.status_play;
        }

        PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        Intent nextIntent = new Intent(this, ForegroundService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        // The notification title is the current station's name, read through the same stored id
        // that playRadio uses.
        Radio r = DataHelper.getItemById(this);

        String NOTIFICATION_CHANNEL_ID = "";
        // Notification channels exist from API 26 on; below that the empty channel id is passed to
        // the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createChannel();
        }

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(r.getName())
                .setContentText(stateText)
                .setSmallIcon(imgResource)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(R.drawable.status_back,
                        "Previous", ppreviousIntent)
                .addAction(imgStopResorce, "Stop",
                        pstopIntent)
                .addAction(R.drawable.status_next, "Next", pnextIntent)
                .setWhen(0)
                .build();
        // The same notification id is used on every call, so each state change replaces the
        // notification instead of adding another.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notification);
    }


    @TargetApi(26)
    @NonNull
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "snap map channel";
        String description = "snap map fake location ";
        int importance = NotificationManager.IMPORTANCE_LOW;

        // The first argument is the channel id, which is returned to the builder, and the second
        // is the name the user sees; creating it again with the same id does not add a second
        // channel.
        NotificationChannel mChannel = new NotificationChannel(name, description, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a NotificationManager the service asks to stop, yet the id is still returned
            // and setNofication still calls startForeground.
            stopSelf();
        }

        return name;
    }
}
