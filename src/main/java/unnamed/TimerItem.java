/*
 * Draws an elapsed-time counter as "minutes:seconds", centred across its width. Each paint formats
 * the previous elapsedTicks value and then recomputes it from startTime, so the text shows the
 * time as of the previous paint. A startTime of 0 means timing starts on the first paint;
 * setStartTime can set it in advance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimerItem extends BaseWidget {
    private long elapsedTicks;
    private String timeText;
    private int mode;
    private Font font;
    private boolean opaque;
    private int color;
    private long startTime;

    public TimerItem() {
        super("Counter");
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.timeText = "00:00:00";
        this.mode = 0;
        this.opaque = true;
        this.color = 16777215;
        this.startTime = 0L;
    }

    final boolean isFocusable() {
        return false;
    }

    protected final int computeHeight() {
        return 1;
    }

    protected final int computeWidth() {
        // The width comes from the fixed "00:00:00" text, not from the string actually drawn.
        return this.font.stringWidth(this.timeText);
    }

    protected final void paintContent(Graphics g, int width, int height) {
        if (!this.opaque) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }

        // elapsedTicks holds milliseconds scaled by 100
        int millis = (int)(this.elapsedTicks / 100L);
        // Worked example: elapsedTicks 7,500,000 gives 75,000 ms, 75 s and 1 minute, so the text
        // is "01:" followed by 75 % 60, which gives "01:15".
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        String text = "";
        // From 60 minutes on, the full minute count is printed, so 75 minutes shows as "75:".
        if (minutes >= 60) {
            text = new StringBuffer().append(text).append(minutes).append(":").toString();
        } else if (minutes > 0) {
            if (minutes >= 10) {
                text = new StringBuffer().append(minutes).append(":").toString();
            } else {
                text = new StringBuffer().append("0").append(minutes).append(":").toString();
            }
        } else {
            text = new StringBuffer().append(text).append("00:").toString();
        }

        // Seconds are printed without a leading zero, so 5 seconds shows as "00:5".
        if (seconds >= 59) {
            if (seconds >= 60) {
                text = new StringBuffer().append(text).append(seconds % 60).toString();
            } else {
                text = new StringBuffer().append(text).append(seconds).toString();
            }
        } else if (seconds > 0) {
            text = new StringBuffer().append(text).append(seconds).toString();
        } else {
            text = new StringBuffer().append(text).append("0").toString();
        }

        g.setColor(this.color);
        // The anchor is TOP|LEFT, so this x offset centres the text across the width.
        g.drawString(text, (width - this.font.stringWidth(text)) / 2, 0, Graphics.TOP | Graphics.LEFT);
        // The first paint starts the clock when no start time was set.
        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        }

        this.elapsedTicks = (System.currentTimeMillis() - this.startTime) * 100L;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
