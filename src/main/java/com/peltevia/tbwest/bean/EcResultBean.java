package com.peltevia.tbwest.bean;

/**
 * Online shop reply: status 201 = OK, result = the typed payload.
 */
public class EcResultBean<T> {

    /**
     * A missing status reads as 0, which is not the 201 success value.
     */
    private int status;
    private T result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
