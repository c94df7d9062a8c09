package j.a.a.a;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for a QR code library's Android code (under its short name; outside code, not served): ZXing's QR encoder
 * makes the code, drawn black on white into a bitmap of the size asked for.
 */
public class c_2 extends j.a.a.b.a {

    private c_2(String text) {
        super(text);
    }

    /** A code for the text. */
    public static c_2 d(String text) {
        return new c_2(text);
    }

    /** The code's image, or null if the text does not fit in a QR code. */
    public Bitmap c() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
