// Stands in for the UPS dvd node: head and tail in ms, audio languages.
package com.youku.upsplayer.module;

public class Dvd {
    public String head, tail;
    public AudioLang[] audiolang;

    public static class AudioLang {
        public String langcode, vid;
    }
}
