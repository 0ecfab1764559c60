/*
 * Font provider that answers font requests with one fixed, non-embedded Unicode base font for the
 * text in rendered PDF pages.
 */
package com.pelveno;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;

import java.io.IOException;

public class MyFont extends XMLWorkerFontProvider {

    public MyFont() {
        super(null, null);
    }

    @Override
    public Font getFont(final String fontname, final String encoding, final float size, final int style) {

        String fontName = fontname;
        if (fontName == null) {
            fontName = "宋体";
        }
        try {
            // The requested name, encoding, size and style are not used here; the inherited lookup
            // runs only when creating this base font throws.
            BaseFont bfChinese = BaseFont.createFont("STSongStd-Light","UniGB-UCS2-H",
                    BaseFont.NOT_EMBEDDED);
            return new Font(bfChinese);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return super.getFont(fontName, encoding, size, style);
    }
}
