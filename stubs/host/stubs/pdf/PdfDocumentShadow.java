// Stand-in for android.graphics.pdf.PdfDocument (no Robolectric support): a Robolectric shadow that writes a plain PDF 1.4 of what was drawn on each page.
package stubs.pdf;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Pages draw on a {@link PdfPageCanvas}; writeTo writes the finished pages, text in the standard Helvetica fonts. */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    @RealObject private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<PdfPageCanvas> pageCanvases = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
        PdfPageCanvas canvas = new PdfPageCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) throw new IllegalArgumentException("page cannot be null");
        if (page != currentPage) throw new IllegalStateException("invalid page");
        pageInfos.add(page.getInfo());
        pageCanvases.add((PdfPageCanvas) page.getCanvas());
        currentPage = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (out == null) throw new IllegalArgumentException("out cannot be null!");
        // Unlike Android's native writer, this PDF holds only what each PdfPageCanvas recorded.
        // Objects 1 to 4 are the catalog, the page tree and the two fonts. Each page i then takes
        // object 5+2i for the page and 6+2i for its content, so two pages give Kids 5 and 7 with
        // contents 6 and 8.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int pages = pageCanvases.size();
        write(pdf, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(5 + 2 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            PdfPageCanvas canvas = pageCanvases.get(i);
            byte[] content = canvas.content.toString().getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + canvas.width + " " + canvas.height
                    + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
            object(pdf, offsets, "<< /Length " + content.length + " >>\nstream\n" + canvas.content + "endstream");
        }
        int xref = pdf.size();
        StringBuilder trailer = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) trailer.append(String.format("%010d 00000 n \n", offset));
        trailer.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, trailer.toString());
        pdf.writeTo(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pageInfos);
    }

    @Implementation
    protected void close() {
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        closed = true;
        ReflectionHelpers.<dalvik.system.CloseGuard>getField(realDocument, "mCloseGuard").close();
    }

    private void throwIfClosed() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        pdf.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
