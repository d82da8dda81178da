package com.teltelix.passenger.pojo;

/**
 * Booking details message (a = 4), read for the live booking and for the invoice.
 */
public class InvoiceResponse
{
    private StatusData data;

    public StatusData getData() {
        return data;
    }
}
