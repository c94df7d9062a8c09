package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.glxn.qrgen.core.AbstractQRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for QRGen's Android code (outside code, not served; its core, AbstractQRCode, is): ZXing's QR encoder
 * makes the code, drawn black on white into a bitmap of the size asked for.
 */
public class QRCode extends AbstractQRCode {
    private final String text;

    private QRCode(String text) {
        this.text = text;
        qrWriter = new QRCodeWriter();
    }

    /** A code for the text. */
    public static QRCode from(String text) {
        return new QRCode(text);
    }

    /** The code's image, or null if the text does not fit in a QR code. */
    public Bitmap bitmap() {
        try {
            BitMatrix matrix = createMatrix(text);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // Null here, where QRGen throws QRGenerationException.
            return null;
        }
    }

    @Override
    public File file() {
        return file("QRCode");
    }

    /** The code's image in a temporary file named after the name. */
    @Override
    public File file(String name) {
        try {
            File file = createTempFile(name);
            try (OutputStream out = new FileOutputStream(file)) {
                writeTo(out);
            }
            return file;
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR image file", e);
        }
    }

    @Override
    protected void writeToStream(OutputStream stream) throws IOException, WriterException {
        Bitmap bitmap = bitmap();
        if (bitmap == null) {
            throw new WriterException("The text does not fit in a QR code");
        }
        // Always PNG, whatever image type was set; QRGen writes the chosen type.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
}
