// Replacement for the aacdecoder library's stream player, which no registry serves. It really
// reads the HTTP stream and its ICY metadata and writes the audio bytes to an AudioTrack, but it
// decodes nothing: the bytes are taken as 16-bit stereo PCM at 44.1 kHz. Callbacks arrive on the
// main thread; after stop() only playerStopped does.
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int BYTES_PER_MS = SAMPLE_RATE * 4 / 1000;
    private static final Pattern METADATA = Pattern.compile("(\\w+)='(.*?)';");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerCallback callback;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }).start();
    }

    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void play(String url) {
        long start = System.currentTimeMillis();
        AudioTrack track = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            report(new Runnable() {
                public void run() {
                    callback.playerStarted();
                }
            });
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            // The AudioTrack capacity is fixed here at four times the platform minimum, while the
            // library takes its buffer capacity in milliseconds as a constructor argument.
            final int capacity = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 4;
            final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, capacity,
                    AudioTrack.MODE_STREAM);
            track = audioTrack;
            report(new Runnable() {
                public void run() {
                    callback.playerAudioTrackCreated(audioTrack);
                }
            });
            track.play();
            DataInputStream in = new DataInputStream(connection.getInputStream());
            byte[] buffer = new byte[capacity];
            int untilMetadata = metaInt;
            while (!stopped) {
                final int n = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length);
                if (n < 0) {
                    break;
                }
                track.write(buffer, 0, n);
                report(new Runnable() {
                    public void run() {
                        // The size reported here is only the chunk just read, turned into
                        // milliseconds at 176 bytes per ms (17640 bytes give 100 ms), not the
                        // audio still buffered as in the library; the capacity is the whole
                        // AudioTrack buffer in the same unit.
                        callback.playerPCMFeedBuffer(true, n / BYTES_PER_MS, capacity / BYTES_PER_MS);
                    }
                });
                untilMetadata -= n;
                if (metaInt > 0 && untilMetadata == 0) {
                    byte[] metadata = new byte[in.readUnsignedByte() * 16];
                    in.readFully(metadata);
                    Matcher m = METADATA.matcher(new String(metadata, "UTF-8"));
                    while (m.find()) {
                        final String key = m.group(1), value = m.group(2);
                        report(new Runnable() {
                            public void run() {
                                callback.playerMetadata(key, value);
                            }
                        });
                    }
                    untilMetadata = metaInt;
                }
            }
        } catch (final Exception e) {
            report(new Runnable() {
                public void run() {
                    callback.playerException(e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (track != null) {
                track.stop();
                track.release();
            }
            final int ms = (int) (System.currentTimeMillis() - start);
            handler.post(new Runnable() {
                public void run() {
                    callback.playerStopped(ms);
                }
            });
        }
    }

    /** Posts a callback to the main thread, where it runs unless the player was stopped by then. */
    private void report(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    call.run();
                }
            }
        });
    }
}
