package com.calridor.OldNetworkWorking;

/**
 * Receives one OCR result string through its single callback method.
 */
public interface IOCRCallBack {
    public void getOCRCallBackResult(String result);
}
