/* Stand-in for the QR scan kit's result (com.huawei.hms.ml.scan.HmsScan): the decoded text. */
package com.huawei.hms.ml.scan;

public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
