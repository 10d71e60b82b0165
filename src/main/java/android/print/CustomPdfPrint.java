/*
 * Drives a PrintDocumentAdapter through its two stages by hand. print asks it for a layout with
 * the stored PrintAttributes. Only when the layout callback fires does it open the target file and
 * ask for every page to be written. The write callback closes the descriptor opened for that file,
 * then tells the caller's PrintCallback that the file is done.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;

/**
 * Prints a PrintDocumentAdapter into a file, without the system's print dialog. It sits in
 * android.print to reach the constructors of the adapter's result callbacks.
 */
public class CustomPdfPrint {
    private static final String TAG = CustomPdfPrint.class.getSimpleName();
    private final PrintAttributes printAttributes;

    public interface PrintCallback {
        void onPrintFinished();
    }

    public CustomPdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /** Lays the document out, writes all its pages into dir/name, then calls the callback. */
    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String name, final PrintCallback callback) {
        // The nulls are the old attributes and the cancellation signal, and the trailing null is
        // the extras Bundle.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    // MODE_TRUNCATE empties a file left by an earlier print, so a shorter new
                    // document does not keep the tail of a longer old one.
                    final ParcelFileDescriptor output = ParcelFileDescriptor.open(new File(dir, name),
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);

                    printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            super.onWriteFinished(pages);
                            try {
                                output.close();
                            } catch (Exception e) {
                                Log.e(TAG, "close", e);
                            }
                            callback.onPrintFinished();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "print", e);
                }
            }
        }, null);
    }
}
