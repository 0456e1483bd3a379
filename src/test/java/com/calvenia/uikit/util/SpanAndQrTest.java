/*
 * Checks two helpers under Robolectric. SpanUtils builds styled text from appended segments: style
 * fields set after an append apply to that segment alone, and create puts the result on the
 * TextView the builder was made with. QRCodeUtil's bitmap is decoded back with ZXing's
 * QRCodeReader to show that it encodes the given string exactly, and createBitmap gives null for
 * an empty string.
 */
package com.calvenia.uikit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpanAndQrTest {

    @Test
    public void styleFieldsGoWithTheSegmentAppendedLast() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        SpanUtils span = SpanUtils.with(view);
        span.append("Pay with ");
        span.append("Card");
        // These fields are set after "Card" is appended and before " now", and every span lands on
        // "Card" alone, so the fields style the segment appended last.
        span.foregroundColor = 0xFFFF6A00;
        span.fontSize = 40;
        span.bold = true;
        span.append(" now");
        CharSequence text = span.create();

        assertEquals("Pay with Card now", text.toString());
        // The spans are read from the view's text, not from the returned value, which shows that
        // create also sets the text on the view.
        Spanned spanned = (Spanned) view.getText();
        ForegroundColorSpan[] colors = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals(0xFFFF6A00, colors[0].getForegroundColor());
        // "Pay with " is 9 characters long, so "Card" runs from 9 to 13.
        assertEquals(9, spanned.getSpanStart(colors[0]));
        assertEquals(13, spanned.getSpanEnd(colors[0]));
        assertEquals(40, spanned.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(Typeface.BOLD, spanned.getSpans(0, text.length(), StyleSpan.class)[0].getStyle());
        // Only one StyleSpan exists, so bold did not carry over onto " now".
        assertEquals(1, spanned.getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void qrCodeReadsBackAsItsContent() throws Exception {
        String url = "https://invite.example/r?code=AB12&lang=zh-CN";
        Bitmap bitmap = QRCodeUtil.createQRCode(url);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills the array row by row with a stride of width, which is the ARGB layout
        // that RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader finds and
        // decodes the code.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
        assertEquals(url, decoded);
        assertTrue(width > 0);

        // An empty string gives no bitmap at all.
        assertNull(QRCodeUtil.createBitmap(""));
    }
}
