package com.nokia.mid.sound;

/**
 * Stand-in for the phone's speaker behind the Nokia Sound API, which no registry serves: it keeps
 * the data and whether it plays, nothing more.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    byte[] data;
    boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
