// Stands in for the native media player (YoukuNativePlayer). It decodes nothing: it reads the
// playlist it is given (#EXTINF durations and START_TIME in ms, then the segment URL), fetches the
// segment a playback or seek begins in, moves its position with the clock at the set speed, and
// raises the callbacks a player listens to: prepared, first frame (info 3), buffering (701/702),
// position ticks, seek complete, completion, and errors (1, -1004) when a segment can't be fetched.
// An ASS subtitle file it is given is read on a worker thread: its styles go out as a header
// event, each of its lines when the position reaches the line's start.
// Its panorama controls keep what they are given; it renders no panorama.
package com.youku.uplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.nativeplayer.Profile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerProxy {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<String>();
    private final List<Integer> durations = new ArrayList<Integer>();
    private int duration;
    private int position;
    private long startedAt = -1;
    private double speed = 1;
    private boolean prepared;
    private boolean released;
    private boolean rendered;
    private OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnInfoListener infoListener;
    private OnCurrentPositionUpdateListener positionListener;
    private OnSubtitleListener subtitleListener;
    private final List<AssSubtitle> lines = new ArrayList<AssSubtitle>();
    private final List<Integer> lineStarts = new ArrayList<Integer>();
    private int nextLine;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int pos = getCurrentPosition();
            if (pos >= duration) {
                position = duration;
                startedAt = -1;
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
                return;
            }
            while (nextLine < lines.size() && lineStarts.get(nextLine) <= pos) {
                subtitleListener.onSubtitleUpdate(lines.get(nextLine++));
            }
            if (positionListener != null) {
                positionListener.onCurrentPositionUpdate(pos, duration);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isHD2Supported() {
        return true;
    }

    public static boolean isHD3Supported() {
        return is3GRAM();
    }

    public static boolean is3GRAM() {
        return totalMemory() >= 3L << 30;
    }

    public static boolean is4GRAM() {
        return totalMemory() >= 4L << 30;
    }

    private static long totalMemory() {
        if (Profile.mContext == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) Profile.mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener l) {
        positionListener = l;
    }

    public void setDataSource(String playlist) {
        for (String line : playlist.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                String[] words = line.substring(8).split(" ");
                durations.add((int) Double.parseDouble(words[0]));
                if (words.length > 2 && "START_TIME".equals(words[1])) {
                    position = Integer.parseInt(words[2]);
                }
            } else if (!line.startsWith("#") && !line.isEmpty() && urls.size() < durations.size()) {
                urls.add(line.split(";")[0]);
            }
        }
        for (int d : durations) {
            duration += d;
        }
    }

    public void setSubtitle(final String url, OnSubtitleListener l) {
        subtitleListener = l;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> ass = new ArrayList<String>();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        ass.add(line);
                    }
                    in.close();
                } catch (Exception e) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            readAss(ass);
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends the styles as a header event and keeps the dialogue lines, in the order of the file. */
    private void readAss(List<String> ass) {
        List<String> format = null;
        List<AssSubtitle.AssStyle> styles = new ArrayList<AssSubtitle.AssStyle>();
        for (String line : ass) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon);
            if (key.equals("Format")) {
                format = new ArrayList<String>();
                for (String v : line.substring(colon + 1).split(",")) {
                    format.add(v.trim());
                }
                continue;
            }
            String[] values = line.substring(colon + 1).split(",", format == null ? -1 : format.size());
            if (key.equals("Style")) {
                AssSubtitle.AssStyle style = new AssSubtitle.AssStyle();
                style.name = values[format.indexOf("Name")].trim();
                style.fontName = values[format.indexOf("Fontname")].trim();
                style.fontSize = Float.parseFloat(values[format.indexOf("Fontsize")].trim());
                style.primaryColour = values[format.indexOf("PrimaryColour")].trim();
                styles.add(style);
            } else if (key.equals("Dialogue")) {
                AssSubtitle s = new AssSubtitle();
                int start = assTime(values[format.indexOf("Start")]);
                s.duration = assTime(values[format.indexOf("End")]) - start;
                s.styleType = values[format.indexOf("Style")].trim();
                s.text = values[format.indexOf("Text")].trim();
                lines.add(s);
                lineStarts.add(start);
            }
        }
        AssSubtitle header = new AssSubtitle();
        header.isHeader = true;
        header.style = styles.toArray(new AssSubtitle.AssStyle[0]);
        subtitleListener.onSubtitleUpdate(header);
        skipLines(getCurrentPosition());
    }

    /** h:mm:ss.cc in ms. */
    private static int assTime(String time) {
        String[] hms = time.trim().split(":");
        return (Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60) * 1000 + (int) Math.round(Double.parseDouble(hms[2]) * 1000);
    }

    private void skipLines(int ms) {
        nextLine = 0;
        while (nextLine < lines.size() && lineStarts.get(nextLine) < ms) {
            nextLine++;
        }
    }

    public void prepareAsync() {
        fetch(position, new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(MediaPlayerProxy.this);
                }
            }
        });
    }

    /** Reads the segment that holds ms on a worker thread, then runs done on the main thread. */
    private void fetch(int ms, final Runnable done) {
        int i = 0;
        for (int end = 0; i < durations.size() - 1 && ms >= end + durations.get(i); i++) {
            end += durations.get(i);
        }
        final String url = urls.isEmpty() ? null : urls.get(i);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        while (in.read(new byte[8192]) > 0) {
                        }
                        in.close();
                        ok = true;
                    }
                } catch (Exception e) {
                    ok = false;
                }
                final boolean fetched = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (fetched) {
                            done.run();
                        } else if (errorListener != null) {
                            errorListener.onError(null, 1, -1004);
                        }
                    }
                });
            }
        }).start();
    }

    public void start() {
        if (!prepared || released || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        if (!rendered) {
            rendered = true;
            info(3);
        }
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(tick);
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, duration));
        skipLines(position);
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        info(701);
        fetch(position, new Runnable() {
            @Override
            public void run() {
                if (startedAt >= 0) {
                    startedAt = SystemClock.uptimeMillis();
                }
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(null);
                }
                info(702);
            }
        });
    }

    public void setPlaySpeed(double s) {
        position = getCurrentPosition();
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        speed = s;
    }

    public void release() {
        pause();
        released = true;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (startedAt < 0) {
            return position;
        }
        return (int) Math.min(duration, position + (SystemClock.uptimeMillis() - startedAt) * speed);
    }

    int playerMode, vrType, gestureState, zoomState, voice, orientation;
    float panX, panY, zoomRatio;
    boolean binocular, gyroscopeActive;
    float[] gyroscope, rotationMatrix;

    public void switchPlayerMode(int mode, int vrType) { playerMode = mode; this.vrType = vrType; }
    public void panGuesture(int state, float x, float y) { gestureState = state; panX = x; panY = y; }
    public void pinchForZoom(int state, float ratio) { zoomState = state; zoomRatio = ratio; }
    public void resetPanoramic() { panX = panY = 0; zoomRatio = 1; }
    public void enableVoice(int enable) { voice = enable; }
    public void setBinocularMode(boolean on) { binocular = on; }
    public void setGyroscopeActive(boolean on) { gyroscopeActive = on; }
    public void setGyroscope(float x, float y, float z, float w) { gyroscope = new float[]{x, y, z, w}; }
    public void setInterfaceOrientation(int o) { orientation = o; }
    public void setRotationMatrix(int length, float[] matrix) { rotationMatrix = java.util.Arrays.copyOf(matrix, length); }

    private void info(int what) {
        if (infoListener != null) {
            infoListener.onInfo(null, what, 0);
        }
    }
}
