/*
 * Single-method callback interface that receives an order ID string.
 */
package br.com.cyletra.appbarber.interfaces;

public interface CallbackInterface {
    void callback(String orderID);
}
