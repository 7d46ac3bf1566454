/*
 * Callback that receives the decoder's type code and raw content bytes after a barcode is read.
 */
package com.ibm.de.ish.app.barcode_scanning;

public interface IBarcodeEngineResult {

    public void onDecodeResult(int pType, byte[] pContent);

}
