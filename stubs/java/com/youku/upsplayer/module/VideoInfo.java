// Stands in for the UPS client's parsed answer (the response's data node).
package com.youku.upsplayer.module;

public class VideoInfo {
    public Controller controller;
    public Video video;
    public Subtitle[] subtitles;
    public Dvd dvd;
    public Pay pay;
    public Fee fee;
    public Show show;
    public User user;
    public Trial trial;
    public Stream[] stream;
    public PlayError error;
    public Ups ups;
    public AfterVideoInfo after_video;

    public Controller getController() { return controller; }
    public Video getVideo() { return video; }
    public Subtitle[] getSubtitles() { return subtitles; }
    public Dvd getDvd() { return dvd; }
    public Pay getPay() { return pay; }
    public Fee getFee() { return fee; }
    public Show getShow() { return show; }
    public User getUser() { return user; }
    public Trial getTrial() { return trial; }
    public Stream[] getStream() { return stream; }
    public PlayError getError() { return error; }
    public Ups getUps() { return ups; }
    public AfterVideoInfo getAfterVideoStream() { return after_video; }
    public void setAfterVideoStream(AfterVideoInfo info) { after_video = info; }

    public static class Subtitle {
        public String url, subtitle_lang;
    }

    public static class Ups {
        public String psid, ups_client_netip;
    }
}
