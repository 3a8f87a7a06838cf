// Stand-in for the canvas of a PdfDocument page: records text, lines, paths, rects and circles as PDF content-stream operators.
package stubs.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import java.util.Locale;

/** Page coordinates as on Android (origin top left); text in Helvetica (bold: Helvetica-Bold), WinAnsi encoded. */
class PdfPageCanvas extends Canvas {
    private static final int[] HELVETICA = {
        278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
        556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
        1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
        667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
        333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
        556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584};
    private static final int[] HELVETICA_BOLD = {
        278, 333, 474, 556, 556, 889, 722, 238, 333, 333, 389, 584, 278, 333, 278, 278,
        556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 333, 333, 584, 584, 584, 611,
        975, 722, 722, 722, 722, 667, 611, 778, 722, 278, 556, 722, 611, 833, 722, 778,
        667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 333, 278, 333, 584, 556,
        333, 556, 611, 556, 611, 556, 333, 611, 611, 278, 278, 556, 278, 889, 611, 611,
        611, 611, 389, 556, 333, 611, 556, 778, 556, 556, 500, 389, 280, 389, 584};
    private static final String SPECIAL = "€…•–—‘’“”";
    private static final int[] SPECIAL_CODES = {0x80, 0x85, 0x95, 0x96, 0x97, 0x91, 0x92, 0x93, 0x94};

    final int width;
    final int height;
    /**
     * Only the draw calls overridden here add to this stream, with coordinates exactly as passed.
     * Unlike Android's page canvas, other draws such as bitmaps leave nothing in the PDF, and
     * translate, scale or clip calls don't change the output.
     */
    final StringBuilder content = new StringBuilder();

    PdfPageCanvas(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        // Text is set in Helvetica or Helvetica-Bold whatever the Paint's typeface, unlike
        // Android, and a character outside WinAnsi comes out as '?'.
        boolean bold = paint.isFakeBoldText() || (paint.getTypeface() != null && (paint.getTypeface().getStyle() & Typeface.BOLD) != 0);
        float size = paint.getTextSize();
        int[] widths = bold ? HELVETICA_BOLD : HELVETICA;
        StringBuilder encoded = new StringBuilder("(");
        float units = 0;
        for (int i = 0; i < text.length(); i++) {
            int code = winAnsi(text.charAt(i));
            units += code >= 32 && code <= 126 ? widths[code - 32] : 556;
            if (code == '(' || code == ')' || code == '\\') encoded.append('\\').append((char) code);
            else if (code < 32 || code > 126) encoded.append(String.format(Locale.ROOT, "\\%03o", code));
            else encoded.append((char) code);
        }
        float textWidth = units * size / 1000f;
        if (paint.getTextAlign() == Paint.Align.CENTER) x -= textWidth / 2f;
        else if (paint.getTextAlign() == Paint.Align.RIGHT) x -= textWidth;
        content.append(color(paint.getColor())).append(" rg BT /").append(bold ? "F2 " : "F1 ").append(num(size))
                .append(" Tf ").append(num(x)).append(' ').append(num(height - y)).append(" Td ")
                .append(encoded).append(") Tj ET\n");
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        drawText(text.substring(start, end), x, y, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        content.append(color(paint.getColor())).append(" RG ").append(num(paint.getStrokeWidth())).append(" w ")
                .append(num(startX)).append(' ').append(num(height - startY)).append(" m ")
                .append(num(stopX)).append(' ').append(num(height - stopY)).append(" l S\n");
    }

    /** Stroked as lines between the path's points; a point with the previous one's fraction starts a new contour. */
    @Override
    public void drawPath(Path path, Paint paint) {
        float[] points = path.approximate(0.5f);
        content.append(color(paint.getColor())).append(" RG ").append(num(paint.getStrokeWidth())).append(" w ");
        for (int i = 0; i < points.length; i += 3) {
            content.append(num(points[i + 1])).append(' ').append(num(height - points[i + 2]))
                    .append(i == 0 || points[i] == points[i - 3] ? " m " : " l ");
        }
        // A path is always stroked, even with a FILL paint, which Android would fill.
        content.append("S\n");
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        content.append(color(paint.getColor())).append(paint.getStyle() == Paint.Style.STROKE ? " RG " : " rg ")
                .append(num(paint.getStrokeWidth())).append(" w ")
                .append(num(left)).append(' ').append(num(height - bottom)).append(' ')
                .append(num(right - left)).append(' ').append(num(bottom - top)).append(" re ").append(paintOp(paint)).append('\n');
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Override
    public void drawRect(Rect rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Override
    public void drawColor(int color) {
        content.append(color(color)).append(" rg 0 0 ").append(width).append(' ').append(height).append(" re f\n");
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        float y = height - cy;
        float k = radius * 0.5523f;
        content.append(color(paint.getColor())).append(paint.getStyle() == Paint.Style.STROKE ? " RG " : " rg ")
                .append(num(cx + radius)).append(' ').append(num(y)).append(" m ")
                .append(curve(cx + radius, y + k, cx + k, y + radius, cx, y + radius))
                .append(curve(cx - k, y + radius, cx - radius, y + k, cx - radius, y))
                .append(curve(cx - radius, y - k, cx - k, y - radius, cx, y - radius))
                .append(curve(cx + k, y - radius, cx + radius, y - k, cx + radius, y))
                .append(paintOp(paint)).append('\n');
    }

    private static String curve(float x1, float y1, float x2, float y2, float x3, float y3) {
        return num(x1) + " " + num(y1) + " " + num(x2) + " " + num(y2) + " " + num(x3) + " " + num(y3) + " c ";
    }

    private static String paintOp(Paint paint) {
        if (paint.getStyle() == Paint.Style.STROKE) return "S";
        return paint.getStyle() == Paint.Style.FILL_AND_STROKE ? "B" : "f";
    }

    private static String color(int argb) {
        // The alpha byte is dropped, so translucent colours come out opaque, unlike Android.
        return num(((argb >> 16) & 0xff) / 255f) + " " + num(((argb >> 8) & 0xff) / 255f) + " " + num((argb & 0xff) / 255f);
    }

    private static String num(float value) {
        String text = String.format(Locale.ROOT, "%.3f", value);
        text = text.replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    private static int winAnsi(char c) {
        if (c < 128 || (c >= 160 && c <= 255)) return c;
        int special = SPECIAL.indexOf(c);
        return special >= 0 ? SPECIAL_CODES[special] : '?';
    }
}
