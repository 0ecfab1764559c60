/*
 * Renders a PdfDataBean into a four-page PDF at pdfFilePath and reports the outcome to registered
 * listeners. printPdf picks the template folder from the default locale, fills each of the four
 * asset templates with HtmlParse and adds each as a page through Pdf, then saves. An IO,
 * reflection or document error stops the remaining pages, and its text is passed to listeners with
 * a false result.
 */
package com.pelveno;

import android.content.Context;

import com.bravitec.app.support.Logger;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PdfHelper {

    public static final String FILENAME_1 = "hero1.html";
    public static final String FILENAME_2 = "hero2.html";
    public static final String FILENAME_3 = "hero3.html";
    public static final String FILENAME_4 = "hero4.html";
    /**
     * Asset path prefix: empty selects the root assets folder, "en_pdf/" selects that subfolder.
     */
    public String FILENAME_5 = "";
    private String pdfFilePath;

    public interface PrintPdfFinish {
        void onPrintPdfFinish(boolean result, String des);
    }

    /**
     * A HashSet, so a listener registered twice is notified once and the notification order is not
     * defined.
     */
    private Set<PrintPdfFinish> listens = new HashSet<>();
    private Context context;
    public PdfHelper(Context context, String pdfFilePath) {
        this.context = context;
        this.pdfFilePath = pdfFilePath;
    }

    private void notifyAllListeners(boolean result, String des) {
        if (!listens.isEmpty()) {
            for (PrintPdfFinish finish : listens) {
                finish.onPrintPdfFinish(result, des);
            }
        }
    }

    public void addPdfListener(PrintPdfFinish listener) {
        if (!listens.contains(listener)) listens.add(listener);
    }

    public void cleanPdfListeners() {
        if (!listens.isEmpty()) listens.clear();
    }

    public void printPdf(PdfDataBean pdfDataBean) {
        Pdf pdf = new Pdf(pdfFilePath);
        boolean result = false;
        String des = "";
        try {
            //中文
            String country = Locale.getDefault().getLanguage();
            Logger.info("PdfHelper", country + "=====");
            // Any language other than zh sets the prefix, so with language "en" the first template
            // opens as en_pdf/hero1.html; the prefix is never reset, so later calls on this
            // instance keep it.
            if (!country.equals("zh")) FILENAME_5 = "en_pdf/";
            InputStream is1 = context.getAssets().open(FILENAME_5 + FILENAME_1);
            InputStream is2 = context.getAssets().open(FILENAME_5 + FILENAME_2);
            InputStream is3 = context.getAssets().open(FILENAME_5 + FILENAME_3);

            InputStream is4 = context.getAssets().open(FILENAME_5 + FILENAME_4);
            HtmlParse hp = new HtmlParse(pdfDataBean);
            // The same bean fills all four templates, each added as its own page.
            pdf.addPageDataToPdf(hp.parseHtml1(is1));
            pdf.addPageDataToPdf(hp.parseHtml1(is2));
            pdf.addPageDataToPdf(hp.parseHtml1(is3));
            pdf.addPageDataToPdf(hp.parseHtml1(is4));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            des = e.toString();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            des = e.toString();
        } catch (DocumentException e) {
            e.printStackTrace();
            des = e.toString();
        }finally {
            // Runs on success and failure alike, so a partly written file is still closed before
            // listeners are told.
            pdf.save();
        }
        // Listeners hear the result only after save has closed the document.
        notifyAllListeners(result, des);
    }

    public void removePdfListener(PrintPdfFinish listener) {
        if (listens.contains(listener)) {
            listens.remove(listener);
        }
    }
}
