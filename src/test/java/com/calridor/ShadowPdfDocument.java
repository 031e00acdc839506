/*
 * Lets the real PdfDocument code run its page bookkeeping while this shadow builds a PDFBox
 * document alongside it. startPage and finishPage call through to the real methods via the
 * reflector: startPage gives the page's canvas a bitmap target, and finishPage turns the recorded
 * text into a PDFBox page before the real finish. The native hooks hand out dummy handles, save
 * the PDFBox document on write and close it on close. One PDFBox document lives in each shadow, so
 * it belongs to a single PdfDocument, and its pages follow the order in which they were finished.
 */
package com.calridor;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument, which the
 * Robolectric host lacks (its natives do nothing there). Each finished page becomes a PDFBox page of
 * the same size holding, line by line, the text drawn on the page's canvas (recorded by Robolectric's
 * canvas); writeTo saves the document to the stream.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument real;
    private final PDDocument doc = new PDDocument();

    @Implementation
    protected long nativeCreateDocument() {
        // The other native hooks here ignore their document argument, so any fixed handle serves.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // Returns a raster canvas handle made by Canvas's native init with no bitmap (0); the real
        // startPage wraps this handle into the page's canvas.
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    /** The page's canvas gets a target of the page's size, so views drawn on it are not clipped away. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // @Direct runs the real PdfDocument.startPage rather than this override, which would
        // otherwise call itself.
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, real).startPage(info);
        ReflectionHelpers.setField(Shadow.extract(page.getCanvas()), "targetBitmap",
                Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) throws IOException {
        ShadowCanvas drawn = Shadow.extract(page.getCanvas());
        PDPage pdfPage = new PDPage(new PDRectangle(page.getInfo().getPageWidth(), page.getInfo().getPageHeight()));
        doc.addPage(pdfPage);
        // Spaces the drawn texts evenly down the page with one spare gap. Example: an 842-high
        // page with 3 texts gives lead 842/4 = 210.5, so lines sit at 631.5, 421 and 210.5 from
        // the bottom. With 200 texts the lead is 842/201 ≈ 4.19, and the font shrinks to match so
        // that every line stays on the page.
        float lead = pdfPage.getMediaBox().getHeight() / (drawn.getTextHistoryCount() + 1);
        try (PDPageContentStream out = new PDPageContentStream(doc, pdfPage)) {
            out.beginText();
            // The font size is capped at 8 points and gets smaller only when the lines crowd.
            out.setFont(PDType1Font.HELVETICA, Math.min(8, lead));
            // The text starts 4 points in from the left edge and one lead below the top.
            out.newLineAtOffset(4, pdfPage.getMediaBox().getHeight() - lead);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                // Keeps only printable ASCII, which the standard Helvetica font can always encode.
                // Any other character, line breaks included, becomes '?', since PDFBox's showText
                // rejects characters the font cannot encode.
                out.showText(drawn.getDrawnTextEvent(i).text.replaceAll("[^\\x20-\\x7E]", "?"));
                out.newLineAtOffset(0, -lead);
            }
            out.endText();
        }
        // The recorded text has to be read before this call, because the real finishPage ends the
        // page and releases its canvas.
        reflector(PdfDocumentReflector.class, real).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        doc.save(out);
    }

    @Implementation
    protected void nativeClose(long document) throws IOException {
        doc.close();
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo info);

        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
