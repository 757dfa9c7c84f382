package app.reader;

public interface Positionable {

    /**
     * Shared constant for implementers; nothing in this interface uses it.
     */
    public final static int LIMIT=10000;
    /**go to position p in file
     * @param p the position in file
     */
    public void seek(long p);
    /** the current position in the file
     * @return the current position
     */
    public long getPosition();
}
