/*
 * Runnable unit that makes one call on a MeasurementService's proxy. The type code decides which
 * proxy method run invokes and what class the payload is cast to. The Bundle, Boolean and
 * Exception constructors fix the type at 0, 1 and 3. The general constructor accepts any code: 2
 * expects a BatchPayload and any code outside 0 to 3 expects a MeasurementEventListener. Every
 * branch checks that service.proxy is non-null before using it.
 */
package app.core;

import android.os.Bundle;

import j$.util.Objects;

public final class MeasurementTask extends AbstractTask {

    public final Object payload;
    public final MeasurementService service;
    public final int type;

    /**
     * This is the only constructor that leaves the type open, so the caller must supply a payload
     * of the matching class or run fails with a ClassCastException.
     */
    public MeasurementTask(MeasurementService service, Object payload, int type) {
        super(service, true);
        this.type = type;
        this.payload = payload;
        this.service = service;
    }

    public MeasurementTask(MeasurementService service, Bundle payload) {
        super(service, true);
        this.type = 0;
        this.payload = payload;
        // A null service is rejected here at construction, whereas the general and Exception
        // constructors store it unchecked.
        this.service = Objects.requireNonNull(service);
    }

    public MeasurementTask(MeasurementService service, Boolean payload) {
        super(service, true);
        this.type = 1;
        this.payload = payload;
        this.service = Objects.requireNonNull(service);
    }

    public MeasurementTask(MeasurementService service, Exception payload) {
        // Passes false to the superclass, where the other three constructors pass true.
        super(service, false);
        this.type = 3;
        this.payload = payload;
        this.service = service;
    }

    @Override
    public final void run() {
        int type = this.type;
        switch (type) {
            // Any type other than 0 to 3 registers the payload as a measurement event listener.
            default: {
                MeasurementService service = this.service;
                MeasurementEventListener payload = (MeasurementEventListener)this.payload;
                MeasurementProxy proxy = service.proxy;
                ArgChecks.checkNotNull(proxy);
                proxy.registerOnMeasurementEventListener(payload);
                break;
            }
            case 0: {
                MeasurementService service = this.service;
                Bundle payload = (Bundle)this.payload;
                MeasurementProxy proxy = service.proxy;
                ArgChecks.checkNotNull(proxy);
                // timestamp is inherited from the superclass and is sent along with the payload.
                proxy.setConditionalUserProperty(payload, timestamp);
                break;
            }
            case 1: {
                MeasurementService service = this.service;
                Boolean payload = (Boolean)this.payload;
                MeasurementProxy proxy = service.proxy;
                ArgChecks.checkNotNull(proxy);
                proxy.setMeasurementEnabled(payload, timestamp);
                break;
            }
            case 2: {
                MeasurementService service = this.service;
                final BatchPayload payload = (BatchPayload)this.payload;
                MeasurementProxy proxy = service.proxy;
                ArgChecks.checkNotNull(proxy);
                // The callback is handed this task and the batch payload.
                proxy.retrieveAndUploadBatches(new BatchCallback(this, payload));
                break;
            }
            case 3: {
                MeasurementService service = this.service;
                Exception payload = (Exception)this.payload;
                MeasurementProxy proxy = service.proxy;
                ArgChecks.checkNotNull(proxy);
                // Logs the lost data at level 5, with the exception wrapped as the first of three
                // details and the other two wrapping null.
                int level = 5;
                String message = "Error with data collection. Data lost.";
                ErrorDetail detail0 = new ErrorDetail(payload);
                ErrorDetail detail1 = new ErrorDetail(null);
                ErrorDetail detail2 = new ErrorDetail(null);
                proxy.logHealthData(level, message, detail0, detail1, detail2);
                break;
            }
        }
    }

}
