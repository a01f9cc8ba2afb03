/*
 * Wraps a coupon's discount sum as a single Double value.
 */
package com.quametia.domain.subscription

data class CouponDiscount(val sum : Double)
