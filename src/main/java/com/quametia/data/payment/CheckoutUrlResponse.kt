/*
 * Gson-parsed body of the checkout call; checkoutUrl may be absent from the reply, hence nullable.
 */
package com.quametia.data.payment

data class CheckoutUrlResponse(val checkoutUrl: String?)
