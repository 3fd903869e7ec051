package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A success reply that carries a result. Data is whatever the parser built from the "Data"
 * member: a bean, a WebServiceArray or a primitive.
 */
public class SuccessJsonDataModel<T> extends SuccessJsonModel {

    public static final String $TYPE = "SuccessJsonDataModel";

    @SerializedName("Data")
    private Object Data;

    @SuppressWarnings("unchecked")
    public T getData() {
        return (T) Data;
    }
}
