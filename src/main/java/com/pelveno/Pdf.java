/*
 * Builds one PDF file page by page from HTML using iText's XML worker. The first add call creates
 * the PdfWriter on outFilePath and opens the shared Document; each call starts a new page and
 * streams HTML through a CSS resolver, an HTML pipeline and a PDF writer pipeline. save closes the
 * document, which completes the file, so it is called once after the last page is added.
 */
package com.pelveno;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.CssAppliers;
import com.itextpdf.tool.xml.html.CssAppliersImpl;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Pdf {
    /**
     * Created lazily by the first add call and set back to null by save.
     */
    private PdfWriter writer = null;
    private Document document = new Document();
    private String outFilePath;

    public Pdf(String outFilePath) {
        this.outFilePath = outFilePath;
        // Creates missing parent directories up front so that opening the output stream later does
        // not fail on a missing folder.
        String parentPath = new File(outFilePath).getParent();
        File parent = new File(parentPath);
        if (!parent.exists()) parent.mkdirs();
    }
    public void addPageDataToPdf(String html) throws DocumentException, IOException {
        if (null == writer)
            writer = PdfWriter.getInstance(document, new FileOutputStream(outFilePath));
        if (!document.isOpen())
            document.open();
        document.newPage();

        // Encoding with UTF-8 and reading back through a UTF-8 reader keeps non-ASCII text intact
        // through the parser.
        InputStream is = new ByteArrayInputStream(html.getBytes("UTF-8"));
        // A fresh MyFont provider per page makes each element's font come from its fixed base
        // font.
        XMLWorkerFontProvider fontProvider = new MyFont();
        fontProvider.addFontSubstitute("lowagie", "garamond");
        fontProvider.setUseUnicode(true);
        CssAppliers cssAppliers = new CssAppliersImpl(fontProvider);
        HtmlPipelineContext htmlContext = new HtmlPipelineContext(cssAppliers);
        htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
        CSSResolver cssResolver =
                XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
        //Pipeline
        PdfWriterPipeline pdf = new PdfWriterPipeline(document, writer);
        HtmlPipeline html2 = new HtmlPipeline(htmlContext, pdf);
        CssResolverPipeline css = new CssResolverPipeline(
                cssResolver, html2);
        // The true flag makes the worker handle tags as HTML.
        XMLWorker worker = new XMLWorker(css, true);
        XMLParser p = new XMLParser(worker);
        Reader reader = new InputStreamReader(is,"UTF-8");
        p.parse(reader);//传入html文件流
        reader.close();
        is.close();
    }
    /**
     * Same pipeline as addPageDataToPdf, but the HTML is read from the file at path.
     */
    public void addPageToPdf(String path) throws DocumentException, IOException {
        if (null == writer)
            writer = PdfWriter.getInstance(document, new FileOutputStream(outFilePath));
        if (!document.isOpen())
            document.open();
        document.newPage();
        XMLWorkerFontProvider fontProvider = new MyFont();
        fontProvider.addFontSubstitute("lowagie", "garamond");
        fontProvider.setUseUnicode(true);
        CssAppliers cssAppliers = new CssAppliersImpl(fontProvider);
        HtmlPipelineContext htmlContext = new HtmlPipelineContext(cssAppliers);
        htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
        CSSResolver cssResolver =
                XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
        //Pipeline
        PdfWriterPipeline pdf = new PdfWriterPipeline(document, writer);
        HtmlPipeline html2 = new HtmlPipeline(htmlContext, pdf);
        CssResolverPipeline css = new CssResolverPipeline(
                cssResolver, html2);
        XMLWorker worker = new XMLWorker(css, true);
        XMLParser p = new XMLParser(worker);

        p.parse(new InputStreamReader(new FileInputStream(path),"UTF-8"));//传入html文件流
    }
    public void save()
    {
        // Closing the document writes out the PDF; clearing writer lets the next add call open a
        // new writer on outFilePath, which replaces the file.
        document.close();
        writer = null;//用完后复原，下次可以用
    }
}
