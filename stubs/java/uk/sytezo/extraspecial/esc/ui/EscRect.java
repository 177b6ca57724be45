// Replacement for the maker's EscRect (library not served): a screen rectangle and its splitting.
package uk.sytezo.extraspecial.esc.ui;

public record EscRect(int x, int y, int width, int height) {
    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public EscRect inset(EscInsets in) {
        return new EscRect(x + in.left(), y + in.top(),
                Math.max(0, width - in.left() - in.right()), Math.max(0, height - in.top() - in.bottom()));
    }

    /** Columns side by side, sized by weight, with gap pixels between; the last one takes the rounding. */
    public EscRect[] splitColumns(float[] weights, int gap) {
        float total = 0;
        for (float w : weights) {
            total += w;
        }
        int usable = Math.max(0, width - gap * (weights.length - 1));
        EscRect[] columns = new EscRect[weights.length];
        int cx = x;
        for (int i = 0; i < weights.length; i++) {
            int w = i == weights.length - 1 ? right() - cx : Math.round(usable * weights[i] / total);
            columns[i] = new EscRect(cx, y, w, height);
            cx += w + gap;
        }
        return columns;
    }

    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }
}
