package app.values;

/**
 * The two edges of an animated span.
 */
public class EdgeState {

    private int startEdge;
    private int endEdge;

    public void setStartEdge(int startEdge) {
        this.startEdge = startEdge;
    }

    public void setEndEdge(int endEdge) {
        this.endEdge = endEdge;
    }
}
