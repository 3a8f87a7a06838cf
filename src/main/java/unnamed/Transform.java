package unnamed;

import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPredictionCatalog;

import kotlin.jvm.functions.Function1;

/*
 * Merged one-argument lambda class; the tag selects the body.
 * Tag 4: VehicleEcuPredictionCatalog's byte-to-hex lambda; tag 5: its line-end trim lambda;
 * tag 6: its data-line filter.
 * */
public final class Transform implements Function1<Object, Object> {
    private final int tag;

    public Transform(int tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.tag) {
            case 4:
                return VehicleEcuPredictionCatalog.formatHexByte((Byte) arg);
            case 5:
                return VehicleEcuPredictionCatalog.trimLineEnd((String) arg);
            case 6:
                return VehicleEcuPredictionCatalog.isDataLine((String) arg);
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
