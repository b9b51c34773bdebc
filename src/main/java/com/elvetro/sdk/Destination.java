package com.elvetro.sdk;

/** One site of a location report, by its csin, with the user's expected arrival time there if known. */
class Destination {
    final String csin;
    final String eta;

    Destination(String csin, String eta) {
        this.csin = csin;
        this.eta = eta;
    }
}
