/*
 * A vertical layout, pinned to the bottom centre, that inflates two text lines from a layout
 * resource. showText fills the first line and hides the second. showFirstText and showSecondText
 * set one line each and leave the other as it is, and clear hides both. Each shown line takes its
 * font, colour and size through showLine.
 */
package com.youku.player2.plugin.baseplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.oneplayer.core.R;
import com.youku.uplayer.AssSubtitle;

/**
 * Two subtitle lines at the bottom of the player, each in its ASS style's colour, font and size
 * (larger in full screen). A wide movie keeps them lower, in its black band.
 */
public class SubtitleLayout extends LinearLayout {
    private final TextView firstLine;
    private final TextView secondLine;
    private boolean fullScreen;

    public SubtitleLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.player2_subtitle, this);
        firstLine = (TextView) findViewById(R.id.subtitle_first_line);
        secondLine = (TextView) findViewById(R.id.subtitle_second_line);
        // Starts with the non-movie bottom padding of 24 dp.
        setIsMovie(false);
    }

    public void clear() {
        firstLine.setVisibility(GONE);
        secondLine.setVisibility(GONE);
    }

    public void setFullScreen(boolean fullScreen) {
        // Affects only lines shown after this call. Visible text keeps its size until it is shown
        // again.
        this.fullScreen = fullScreen;
    }

    public void setIsMovie(boolean isMovie) {
        // Converts dp to pixels with the display density. At density 3, 8 dp becomes 24 px; the
        // cast truncates any fraction.
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isMovie ? 8 : 24, getResources().getDisplayMetrics());
        setPadding(0, 0, 0, bottom);
    }

    public void showText(String text, AssSubtitle.AssStyle style) {
        showLine(firstLine, text, style);
        secondLine.setVisibility(GONE);
    }

    public void showFirstText(String text, AssSubtitle.AssStyle style) {
        showLine(firstLine, text, style);
    }

    public void showSecondText(String text, AssSubtitle.AssStyle style) {
        showLine(secondLine, text, style);
    }

    /** Without a style the line is white in the system font. */
    private void showLine(TextView line, String text, AssSubtitle.AssStyle style) {
        line.setText(text);
        line.setVisibility(VISIBLE);
        // The font path comes from the style's font name. With no style, or no file at that path,
        // the default typeface is used.
        String font = style == null ? null : SubtitleUtils.getFontPath(style.fontName);
        line.setTypeface(SubtitleUtils.fileExists(font) ? Typeface.createFromFile(font) : Typeface.DEFAULT);
        // The ASS colour is rewritten as hex for parseColor, which throws IllegalArgumentException
        // on text it cannot read.
        line.setTextColor(style == null ? Color.WHITE : Color.parseColor(SubtitleUtils.assColorToHex(style.primaryColour)));
        // Sizes are in sp and scaled by 0.7 outside full screen. With no style that gives 20 in
        // full screen and 14 otherwise.
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, (style == null ? 20 : style.fontSize) * (fullScreen ? 1f : 0.7f));
    }
}
