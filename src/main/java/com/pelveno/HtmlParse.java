/*
 * Fills an HTML template with a PdfDataBean's values by reflection, matching each field name to an
 * element id. String fields become element text, or the src attribute for the picture path fields,
 * and the nibpDatas list turns one template table row into one filled row per item. The jsoup
 * Document is changed in place, then serialized with its meta and img tags self-closed for the XML
 * parser in Pdf.
 */
package com.pelveno;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParse {
    private PdfDataBean pdfDataBean;

    public HtmlParse(PdfDataBean pdfDataBean) {
        this.pdfDataBean = pdfDataBean;
    }

    /**
     * Only fields declared on the bean's own class are visited; a field that reflection cannot
     * read throws IllegalAccessException out to the caller.
     */
    private String parse(Document doc) throws IllegalAccessException {
        Field[] fields = pdfDataBean.getClass().getDeclaredFields();
        for (Field field : fields) {
            Object o = field.get(pdfDataBean);
            // Null values are skipped but empty strings are not, so a field left at "" clears the
            // text of its element.
            if (o == null) continue;
            if (o instanceof String) {
                Element ele = doc.getElementById(field.getName());
                if (ele == null) continue;
                if (field.getName().equals("pic1FilePath")) {
                    ele.attr("src", (String) o);
                } else if (field.getName().equals("pic1_1FilePath")) {
                    ele.attr("src", (String) o);
                } else if (field.getName().equals("pic2FilePath")) {
                    ele.attr("src", (String) o);
                } else if (field.getName().equals("pic3FilePath")) {
                    ele.attr("src", (String) o);
                } else if (field.getName().equals("pic4FilePath")) {
                    ele.attr("src", (String) o);
                } else {
                    ele.text((String) o);
                }
            }
            // The element with this id is a template row that stays in place; each item is cloned
            // from the row before it and inserted after it, so three items give template, row 1,
            // row 2, row 3 in list order.
            if (field.getName().equals("nibpDatas")) {
                Element ele = doc.getElementById(field.getName());
                if (ele == null) continue;
                List<PdfDataBean.NibpData> items = (List<PdfDataBean.NibpData>) o;
                if (items.isEmpty()) continue;//如果是空的List,不用
                PdfDataBean.NibpData item;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    Element newRow = ele.clone();
                    // The row must hold at least seven td cells, filled by position from number
                    // through ave.
                    Elements tds = newRow.getElementsByTag("td");
                    tds.get(0).text(item.number);
                    tds.get(1).text(item.date);
                    tds.get(2).text(item.time);
                    tds.get(3).text(item.sys);
                    tds.get(4).text(item.dia);
                    tds.get(5).text(item.hr);
                    tds.get(6).text(item.ave);
                    ele.after(newRow);
                    ele = newRow;
                }
            }
        }
        return doc.html()
                .replace("UTF-8\">", "UTF-8\"/>")
                .replace("alt=\"pic\">", "alt=\"pic\"/>");
    }

    public String parseHtml1(InputStream is) throws IOException, IllegalAccessException {
        String baseUri = "http://example.com";
        String charsetName = "UTF-8";
        Document doc = Jsoup.parse(is, charsetName, baseUri);
        return parse(doc);
    }

    public String parseHtml1(String filePath) throws IOException, IllegalAccessException {
        String baseUri = "http://example.com";
        String charsetName = "UTF-8";
        Document doc = Jsoup.parse(new File(filePath), charsetName, baseUri);
        return parse(doc);
    }
}
