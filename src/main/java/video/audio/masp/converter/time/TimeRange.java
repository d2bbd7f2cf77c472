/*
 * Stores a label and a start and end position, all set through setters, and derives a length and
 * an emptiness check from the two positions.
 */
package video.audio.masp.converter.time;

/**
 * A labeled range with a start and an end position.
 */
public class TimeRange {

    private String label = null;

    private int offset = 0;
    private int start = 0;
    private int end = 0;


    public String getLabel() {
        return label;
    }

    public void setStart(int frame) {
        this.start = frame;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TimeRange() {

    }

    public int getStart() {
        return start;
    }

    public void setEnd(int endFrame) {
        this.end = endFrame;
    }

    /**
     * Negative when end lies before start; for example, start 10 and end 4 give -6.
     */
    public int getLength() {
        return this.end - this.start;
    }


    /**
     * False when the positions are equal, so a new range with both at 0 counts as empty.
     */
    public boolean isNonEmpty() {
        return this.end > this.start;
    }
}
