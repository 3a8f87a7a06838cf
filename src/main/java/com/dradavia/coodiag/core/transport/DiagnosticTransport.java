package com.dradavia.coodiag.core.transport;

public interface DiagnosticTransport {

    DiagnosticTransportCapabilities getCapabilities();

    boolean isOpen();

    /**
     * Returns Object, so callers must cast the result themselves.
     */
    Object open_d1pmJ48();

    void close();

    Object send_IoAF18A(DiagnosticRequest request);
}
